/*
 * Binds a mandatory service from the JSON keys Name, Price and Description, exposes them through
 * getters for display, and copies all three through a Parcel.
 */
package sk.quavania.android.purchase.entities.Performance;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Service always added to a ticket of its price category; its price comes on top of the ticket.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MandatoryService implements Parcelable {

    @JsonProperty("Name")
    private String name;

    @JsonProperty("Price")
    private float price;

    @JsonProperty("Description")
    private String description;

    public MandatoryService() {
    }

    public String getName() {
        return name;
    }

    public float getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeFloat(this.price);
        dest.writeString(this.description);
    }

    protected MandatoryService(Parcel in) {
        this.name = in.readString();
        this.price = in.readFloat();
        this.description = in.readString();
    }

    public static final Parcelable.Creator<MandatoryService> CREATOR = new Parcelable.Creator<MandatoryService>() {
        @Override
        public MandatoryService createFromParcel(Parcel source) {
            return new MandatoryService(source);
        }

        @Override
        public MandatoryService[] newArray(int size) {
            return new MandatoryService[size];
        }
    };
}
