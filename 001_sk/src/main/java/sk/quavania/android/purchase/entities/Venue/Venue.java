/*
 * Binds a venue from JSON, including its nested City, and carries every field through a Parcel so
 * it can travel inside intents. getFullAddress builds a one-line address from the address, the
 * postal code and the city's name through the static joinAddress, which other code can also call
 * with plain strings. The parcel layout is fixed and shared by writer and reader: an int, strings,
 * the nested City, two floats, three boolean bytes, then the image.
 */
package sk.quavania.android.purchase.entities.Venue;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Venue of a performance. HasSvg picks the SVG seat map, otherwise Image is the bitmap map;
 * ShowImage and ShowStage steer how the seat map draws it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Venue implements Parcelable {

    @JsonProperty("ID")
    private int ID;

    @JsonProperty("Name")
    private String name;

    @JsonProperty("Address")
    private String address;

    @JsonProperty("City")
    private City city;

    @JsonProperty("PostalCode")
    private String postalCode;

    @JsonProperty("Latitude")
    private float latitude;

    @JsonProperty("Longitude")
    private float longitude;

    @JsonProperty("HasSvg")
    private boolean hasSvg;

    @JsonProperty("ShowImage")
    private boolean showImage;

    @JsonProperty("ShowStage")
    private boolean showStage;

    @JsonProperty("Image")
    private String image;

    public Venue() {
    }

    public int getID() {
        return ID;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public City getCity() {
        return city;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public float getLatitude() {
        return latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public boolean isHasSvg() {
        return hasSvg;
    }

    public boolean isShowImage() {
        return showImage;
    }

    public boolean isShowStage() {
        return showStage;
    }

    public String getImage() {
        return image;
    }

    /**
     * Address, postal code and city name joined, leaving out the empty ones.
     */
    public String getFullAddress() {
        // A venue without a City passes null here, so only the address and the postal code remain.
        return joinAddress(address, postalCode, city != null ? city.getName() : null);
    }

    /**
     * "Main 1, 811 01 Bratislava"; a missing part is left out with its separator.
     */
    public static String joinAddress(String address, String postalCode, String city) {
        // The postal code and the city form one part. Postal code "811 01" with a null city gives
        // "811 01 ", trimmed to "811 01"; both null give an empty part.
        String place = ((postalCode != null ? postalCode : "") + " " + (city != null ? city : "")).trim();
        // With no address, the result is that part alone, which may be empty.
        if (address == null || address.isEmpty()) return place;
        // The comma is added only when both sides have text; for example, address "Main 1" with an
        // empty part returns "Main 1".
        return place.isEmpty() ? address : address + ", " + place;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ID);
        dest.writeString(this.name);
        dest.writeString(this.address);
        // The city is written as a nested Parcelable and the reader passes City's class loader to
        // recreate it; a null city comes back as null.
        dest.writeParcelable(this.city, flags);
        dest.writeString(this.postalCode);
        dest.writeFloat(this.latitude);
        dest.writeFloat(this.longitude);
        // Each boolean goes as a single byte, 1 for true; the reader treats any non-zero byte as
        // true.
        dest.writeByte(hasSvg ? (byte) 1 : (byte) 0);
        dest.writeByte(showImage ? (byte) 1 : (byte) 0);
        dest.writeByte(showStage ? (byte) 1 : (byte) 0);
        dest.writeString(this.image);
    }

    protected Venue(Parcel in) {
        this.ID = in.readInt();
        this.name = in.readString();
        this.address = in.readString();
        this.city = in.readParcelable(City.class.getClassLoader());
        this.postalCode = in.readString();
        this.latitude = in.readFloat();
        this.longitude = in.readFloat();
        this.hasSvg = in.readByte() != 0;
        this.showImage = in.readByte() != 0;
        this.showStage = in.readByte() != 0;
        this.image = in.readString();
    }

    public static final Parcelable.Creator<Venue> CREATOR = new Parcelable.Creator<Venue>() {
        @Override
        public Venue createFromParcel(Parcel source) {
            return new Venue(source);
        }

        @Override
        public Venue[] newArray(int size) {
            return new Venue[size];
        }
    };
}
