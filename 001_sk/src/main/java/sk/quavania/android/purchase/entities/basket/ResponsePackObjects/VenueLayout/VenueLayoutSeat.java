/*
 * Jackson-bound seat in a venue layout, holding its id, label, X/Y position and two flags read
 * from the server's short keys ("N", "X", "Y", "Na", "Ok"); unknown keys are ignored and only
 * getters are public.
 */
package sk.quavania.android.purchase.entities.basket.ResponsePackObjects.VenueLayout;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VenueLayoutSeat {

    @JsonProperty("Id")
    private int id;
    @JsonProperty("N")
    private String name;
    @JsonProperty("X")
    private int x;
    @JsonProperty("Y")
    private int y;
    /**
     * Has no annotation of its own and is filled only through the int setter mapped to "Ok", so it
     * stays false when that key is absent.
     */
    private boolean available;
    @JsonProperty("Na")
    private boolean exists;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public boolean isExists() {
        return exists;
    }

    // The server sends availability as an int flag, 1 meaning available
    @JsonProperty("Ok")
    private void setAvailable(int ok) {
        available = (ok == 1);
    }

    public boolean isAvailable() {
        return available;
    }

    /**
     * Private no-argument constructor, so instances come only from Jackson deserialization, which
     * can reach private constructors.
     */
    private VenueLayoutSeat() {

    }

}
