package sk.quavania.android.purchase.entities.basket.ResponsePackObjects.VenueLayout;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * One seat row of a price category: its name, where the name is drawn, and its seats ("Seats").
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VenueLayoutRow {

    @JsonProperty("N")
    private String name;
    @JsonProperty("X")
    private int x;
    @JsonProperty("Y")
    private int y;
    @JsonProperty("Seats")
    public ArrayList<VenueLayoutSeat> seats;

    public String getName() {
        return name;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

}
