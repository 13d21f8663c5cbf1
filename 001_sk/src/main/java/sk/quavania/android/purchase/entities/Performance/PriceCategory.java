/*
 * Holds one price band of a performance: its name, display colour, price, free seat count and the
 * mandatory services bundled with it. Jackson fills the fields straight from their JSON keys. The
 * class is Parcelable so that Performance and Sector can carry their lists of bands between
 * Android components. writeToParcel and the Parcel constructor must list the fields in the same
 * order.
 */
package sk.quavania.android.purchase.entities.Performance;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * Cenové pásmo
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PriceCategory implements Parcelable {

    @JsonProperty("ID")
    private int ID;

    @JsonProperty("Name")
    private String name;

    @JsonProperty("Color")
    private String color;

    /**
     * Stored as a float and carried through the Parcel as a float, so the value keeps float
     * precision end to end.
     */
    @JsonProperty("Price")
    private float price;

    @JsonProperty("SeatsFreeCount")
    private int seatsFreeCount;

    /**
     * Set independently of seatsFreeCount; neither getter derives one value from the other.
     */
    @JsonProperty("HasFreeSeats")
    private boolean hasFreeSeats;

    /**
     * Starts empty so a response without MandatoryServices leaves an empty list rather than null.
     */
    @JsonProperty("MandatoryServices")
    private ArrayList<MandatoryService> mandatoryServices = new ArrayList<MandatoryService>();

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getSeatsFreeCount() {
        return seatsFreeCount;
    }

    public void setSeatsFreeCount(int seatsFreeCount) {
        this.seatsFreeCount = seatsFreeCount;
    }

    public boolean hasFreeSeats() {
        return hasFreeSeats;
    }

    public void setHasFreeSeats(boolean hasFreeSeats) {
        this.hasFreeSeats = hasFreeSeats;
    }

    public ArrayList<MandatoryService> getMandatoryServices() {
        return mandatoryServices;
    }

    public void setMandatoryServices(ArrayList<MandatoryService> mandatoryServices) {
        this.mandatoryServices = mandatoryServices;
    }

    /**
     * Lets Android rebuild PriceCategory objects; Performance's createTypedArrayList call uses it
     * to read its list of bands.
     */
    public static final Creator<PriceCategory> CREATOR = new Creator<PriceCategory>() {
        public PriceCategory createFromParcel(Parcel in) {
            return new PriceCategory(in);
        }

        public PriceCategory[] newArray(int size) {
            return new PriceCategory[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public PriceCategory() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: ID, name, colour, price, free count, flag,
     * services.
     */
    protected PriceCategory(Parcel in) {
        this.ID = in.readInt();
        this.name = in.readString();
        this.color = in.readString();
        this.price = in.readFloat();
        this.seatsFreeCount = in.readInt();
        this.hasFreeSeats = in.readByte() != 0;
        this.mandatoryServices = in.createTypedArrayList(MandatoryService.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ID);
        dest.writeString(this.name);
        dest.writeString(this.color);
        dest.writeFloat(this.price);
        dest.writeInt(this.seatsFreeCount);
        // The flag goes out as one byte and comes back as true for any non-zero value.
        dest.writeByte((byte) (this.hasFreeSeats ? 1 : 0));
        dest.writeTypedList(this.mandatoryServices);
    }
}
