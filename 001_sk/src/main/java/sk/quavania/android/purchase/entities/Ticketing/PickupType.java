/*
 * Holds the settings of one pickup type: id, name and description, fee amounts, price and fee
 * limits, flags and a view-form string. It is filled by Jackson through annotated setters and
 * carried as a Parcelable. Nothing is computed here; the Parcel constructor and writeToParcel must
 * only keep the same field order.
 */
package sk.quavania.android.purchase.entities.Ticketing;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PickupType implements Parcelable {

    private int ID;
    private String name;
    private String description;
    private float priceFee;
    private boolean isPriceFeePerItem;
    private float maxPrice;
    private float minPrice;
    private float percentageFee;
    private float maxFee;
    private float maxFeeValue;
    private boolean enabled;
    private boolean prepocitane;
    private String pickupTypeViewForm;

    /**
     * Lets Jackson create an empty instance before it calls the annotated setters.
     */
    public PickupType() {

    }

    /**
     * Reads in writeToParcel's order: an int, two strings, a float, a byte flag, five floats, two
     * byte flags and a closing string.
     */
    protected PickupType(Parcel in) {
        ID = in.readInt();
        name = in.readString();
        description = in.readString();
        priceFee = in.readFloat();
        // Booleans are sent as single bytes, and any nonzero byte reads as true.
        isPriceFeePerItem = in.readByte() != 0;
        maxPrice = in.readFloat();
        minPrice = in.readFloat();
        percentageFee = in.readFloat();
        maxFee = in.readFloat();
        maxFeeValue = in.readFloat();
        enabled = in.readByte() != 0;
        prepocitane = in.readByte() != 0;
        pickupTypeViewForm = in.readString();
    }

    public int getID() {
        return ID;
    }

    @JsonProperty("ID")
    public void setID(int ID) {
        this.ID = ID;
    }

    public String getName() {
        return name;
    }

    @JsonProperty("Name")
    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    @JsonProperty("Description")
    public void setDescription(String description) {
        this.description = description;
    }

    public float getPriceFee() {
        return priceFee;
    }

    @JsonProperty("PriceFee")
    public void setPriceFee(float priceFee) {
        this.priceFee = priceFee;
    }

    public boolean isPriceFeePerItem() {
        return isPriceFeePerItem;
    }

    /**
     * The JSON key "IsPriceFeePerItem" is mapped through this setter, not through a field.
     */
    @JsonProperty("IsPriceFeePerItem")
    public void setIsPriceFeePerItem(boolean isPriceFeePerItem) {
        this.isPriceFeePerItem = isPriceFeePerItem;
    }

    public float getMaxPrice() {
        return maxPrice;
    }

    @JsonProperty("MaxPrice")
    public void setMaxPrice(float maxPrice) {
        this.maxPrice = maxPrice;
    }

    public float getMinPrice() {
        return minPrice;
    }

    @JsonProperty("MinPrice")
    public void setMinPrice(float minPrice) {
        this.minPrice = minPrice;
    }

    public float getPercentageFee() {
        return percentageFee;
    }

    @JsonProperty("PercentageFee")
    public void setPercentageFee(float percentageFee) {
        this.percentageFee = percentageFee;
    }

    public float getMaxFee() {
        return maxFee;
    }

    @JsonProperty("MaxFee")
    public void setMaxFee(float maxFee) {
        this.maxFee = maxFee;
    }

    public float getMaxFeeValue() {
        return maxFeeValue;
    }

    @JsonProperty("MaxFeeValue")
    public void setMaxFeeValue(float maxFeeValue) {
        this.maxFeeValue = maxFeeValue;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @JsonProperty("Enabled")
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isPrepocitane() {
        return prepocitane;
    }

    /**
     * The JSON key "Prepocitane" fills the prepocitane flag.
     */
    @JsonProperty("Prepocitane")
    public void setPrepocitane(boolean prepocitane) {
        this.prepocitane = prepocitane;
    }

    public String getPickupTypeViewForm() {
        return pickupTypeViewForm;
    }

    @JsonProperty("PickupTypeViewForm")
    public void setPickupTypeViewForm(String pickupTypeViewForm) {
        this.pickupTypeViewForm = pickupTypeViewForm;
    }

    /**
     * Android uses this creator to rebuild pickup types, and arrays of them, from a Parcel;
     * EventReservation and GroupedReservationsDetail read them this way.
     */
    public static final Creator<PickupType> CREATOR = new Creator<PickupType>() {
        @Override
        public PickupType createFromParcel(Parcel in) {
            return new PickupType(in);
        }

        @Override
        public PickupType[] newArray(int size) {
            return new PickupType[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order mirrors the Parcel constructor; inserting a field here without adding it
        // there shifts every later read.
        dest.writeInt(ID);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeFloat(priceFee);
        dest.writeByte((byte) (isPriceFeePerItem ? 1 : 0));
        dest.writeFloat(maxPrice);
        dest.writeFloat(minPrice);
        dest.writeFloat(percentageFee);
        dest.writeFloat(maxFee);
        dest.writeFloat(maxFeeValue);
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeByte((byte) (prepocitane ? 1 : 0));
        // The view-form string comes last and is read last by the constructor.
        dest.writeString(pickupTypeViewForm);
    }
}
