/*
 * Holds a venue's id, name, address parts and coordinates as plain fields filled one setter at a
 * time, and moves between Android components as a Parcelable. writeToParcel flattens all seven
 * fields, and CREATOR rebuilds an instance from a parcel through the protected Parcel constructor.
 * getFullAddress is the only method that combines fields; everything else reads or writes one
 * field.
 */
package sk.quavania.android.purchase.entities.simple;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Flat copy of a performance venue, with the city kept as its name. writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
public class Venue implements Parcelable {

    private int id;
    private String name;
    private String address;
    private String city;
    private String postalCode;
    /**
     * Coordinates are kept as float, so they go through the parcel with writeFloat and readFloat.
     */
    private float longitude;
    private float latitude;

    public Venue() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * postalCode has no getter; it is read only by getFullAddress and the parcel code.
     */
    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    /**
     * Address, postal code and city joined, leaving out the empty ones: "Main 1, 811 01 Bratislava".
     */
    public String getFullAddress() {
        // Passes the parts to joinAddress in the order address, postal code, city.
        return sk.quavania.android.purchase.entities.Venue.Venue.joinAddress(address, postalCode, city);
    }

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so no special content is reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any of the strings may be null, since Parcel.writeString accepts null and readString
        // hands it back.
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.address);
        dest.writeString(this.city);
        dest.writeString(this.postalCode);
        dest.writeFloat(this.longitude);
        dest.writeFloat(this.latitude);
    }

    /**
     * A read out of order or of the wrong type shifts every later field, e.g. putting the city
     * into address.
     */
    protected Venue(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.address = in.readString();
        this.city = in.readString();
        this.postalCode = in.readString();
        this.longitude = in.readFloat();
        this.latitude = in.readFloat();
    }

    public static final Parcelable.Creator<Venue> CREATOR = new Parcelable.Creator<Venue>() {
        @Override
        public Venue createFromParcel(Parcel source) {
            return new Venue(source);
        }

        @Override
        public Venue[] newArray(int size) {
            // The array comes back filled with nulls, for the parcel framework to fill.
            return new Venue[size];
        }
    };
}
