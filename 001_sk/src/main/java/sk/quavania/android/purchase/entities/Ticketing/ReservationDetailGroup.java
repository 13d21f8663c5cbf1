/*
 * Holds the seats of one event group and copies them through a Parcel using Seat's own CREATOR; it
 * has no JSON annotations.
 */
package sk.quavania.android.purchase.entities.Ticketing;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The seats of one event of a grouped reservation.
 */
public class ReservationDetailGroup implements Parcelable {

    /**
     * Starts empty rather than null for groups made with the no-argument constructor.
     */
    private ArrayList<Seat> seats = new ArrayList<Seat>();

    public ReservationDetailGroup() {
    }

    /**
     * Returns the live list, so a caller that adds to it changes this group.
     */
    public ArrayList<Seat> getSeats() {
        return seats;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.seats);
    }

    protected ReservationDetailGroup(Parcel in) {
        // Rebuilds the list with Seat.CREATOR, matching the writeTypedList in writeToParcel.
        this.seats = in.createTypedArrayList(Seat.CREATOR);
    }

    public static final Parcelable.Creator<ReservationDetailGroup> CREATOR = new Parcelable.Creator<ReservationDetailGroup>() {
        @Override
        public ReservationDetailGroup createFromParcel(Parcel source) {
            return new ReservationDetailGroup(source);
        }

        @Override
        public ReservationDetailGroup[] newArray(int size) {
            return new ReservationDetailGroup[size];
        }
    };
}
