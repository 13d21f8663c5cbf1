/*
 * Binds a city's ID and Name from JSON and copies both through a Parcel; getName is the only
 * accessor.
 */
package sk.quavania.android.purchase.entities.Venue;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * City of a performance or venue; only its name is shown.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class City implements Parcelable {

    @JsonProperty("ID")
    private int ID;

    @JsonProperty("Name")
    private String name;

    public City() {
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ID);
        dest.writeString(this.name);
    }

    protected City(Parcel in) {
        this.ID = in.readInt();
        this.name = in.readString();
    }

    public static final Parcelable.Creator<City> CREATOR = new Parcelable.Creator<City>() {
        @Override
        public City createFromParcel(Parcel source) {
            return new City(source);
        }

        @Override
        public City[] newArray(int size) {
            return new City[size];
        }
    };
}
