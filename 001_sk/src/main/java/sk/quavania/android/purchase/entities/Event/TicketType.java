/*
 * Binds a ticket type from JSON and passes it between screens as a Parcelable, while carrying no
 * data; ignoreUnknown lets any JSON object bind to an empty instance.
 */
package sk.quavania.android.purchase.entities.Event;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Ticket type of an event ("TicketType"). No field of it is read, so it keeps none.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TicketType implements Parcelable {

    public TicketType() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    protected TicketType(Parcel in) {
    }

    public static final Parcelable.Creator<TicketType> CREATOR = new Parcelable.Creator<TicketType>() {
        @Override
        public TicketType createFromParcel(Parcel source) {
            return new TicketType(source);
        }

        @Override
        public TicketType[] newArray(int size) {
            return new TicketType[size];
        }
    };
}
