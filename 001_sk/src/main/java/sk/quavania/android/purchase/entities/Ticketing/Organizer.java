/*
 * Binds an event organizer from JSON while ignoring every key, and passes through parcels as an
 * empty object so parents holding it stay parcelable.
 */
package sk.quavania.android.purchase.entities.Ticketing;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Organizer of a reserved event ("Organizer"). No field of it is read, so it keeps none.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Organizer implements Parcelable {

    public Organizer() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    protected Organizer(Parcel in) {
    }

    public static final Parcelable.Creator<Organizer> CREATOR = new Parcelable.Creator<Organizer>() {
        @Override
        public Organizer createFromParcel(Parcel source) {
            return new Organizer(source);
        }

        @Override
        public Organizer[] newArray(int size) {
            return new Organizer[size];
        }
    };
}
