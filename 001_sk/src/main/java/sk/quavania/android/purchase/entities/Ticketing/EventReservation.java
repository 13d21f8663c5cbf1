/*
 * Holds one reservation read from JSON: the nested event, performance, organizer and seats, plus
 * payment, pickup, currency and barcode details. It is also Parcelable, and the Parcel constructor
 * hands off to readFromParcel, which must follow writeToParcel field for field. In the parcel,
 * dates are epoch milliseconds with -1 for null and the barcode type is stored by its name.
 * isFutureTicket sorts paid reservations by the performance times, and isPastTicket is its
 * negation. Two nested comparators order reservations by performance start in whole seconds, one
 * ascending and one descending.
 */
package sk.quavania.android.purchase.entities.Ticketing;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

import sk.quavania.android.purchase.entities.Event.Event;
import sk.quavania.android.purchase.entities.Performance.Performance;
import sk.quavania.android.purchase.entities.simple.TicketBarcodeType;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EventReservation implements Parcelable {

    @JsonProperty("ID_Reservation")
    private int ID_Reservation;

    @JsonProperty("Event")
    private Event event;

    @JsonProperty("Performance")
    private Performance performance;

    @JsonProperty("Organizer")
    private Organizer organizer;

    @JsonProperty("Seats")
    private ArrayList<Seat> seats;

    @JsonProperty("ReservationNumber")
    private String reservationNumber;

    @JsonProperty("ValidTill")
    private Date validTill;

    @JsonProperty("DateOfPayment")
    private Date dateOfPayment;

    @JsonProperty("PickupType")
    private PickupType pickupType;

    @JsonProperty("ID_Cardpay")
    private int ID_Cardpay;

    /**
     * The JSON key "Locality" fills the field named location.
     */
    @JsonProperty("Locality")
    private String location;

    @JsonProperty("Currency")
    private Currency currency;

    @JsonProperty("IsPayed")
    private boolean isPayed;

    @JsonProperty("Url")
    private String url;

    @JsonProperty("CreatedDate")
    private Date createdDate;

    @JsonProperty("VariableNumber")
    private int variableNumber;

    @JsonProperty("IsTemporary")
    private boolean isTemporary;

    @JsonProperty("BarcodeType")
    private TicketBarcodeType barcodeType;

    /**
     * No-argument constructor that Jackson uses to create the instance before it fills the
     * annotated fields.
     */
    public EventReservation() {

    }

    /**
     * Delegates to readFromParcel so the full read order lives in one method.
     */
    protected EventReservation(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Android uses this creator to rebuild reservations, and arrays of them, from a Parcel.
     */
    public static final Creator<EventReservation> CREATOR = new Creator<EventReservation>() {
        @Override
        public EventReservation createFromParcel(Parcel in) {
            return new EventReservation(in);
        }

        @Override
        public EventReservation[] newArray(int size) {
            return new EventReservation[size];
        }
    };

    public int getID_Reservation() {
        return ID_Reservation;
    }

    public void setID_Reservation(int ID_Reservation) {
        this.ID_Reservation = ID_Reservation;
    }

    public Event getEvent() {
        return event;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    public Performance getPerformance() {
        return performance;
    }

    public void setPerformance(Performance performance) {
        this.performance = performance;
    }

    public Organizer getOrganizer() {
        return organizer;
    }

    public void setOrganizer(Organizer organizer) {
        this.organizer = organizer;
    }

    public ArrayList<Seat> getSeats() {
        return seats;
    }

    public void setSeats(ArrayList<Seat> seats) {
        this.seats = seats;
    }

    public String getReservationNumber() {
        return reservationNumber;
    }

    public void setReservationNumber(String reservationNumber) {
        this.reservationNumber = reservationNumber;
    }

    public Date getValidTill() {
        return validTill;
    }

    public void setValidTill(Date validTill) {
        this.validTill = validTill;
    }

    public Date getDateOfPayment() {
        return dateOfPayment;
    }

    public void setDateOfPayment(Date dateOfPayment) {
        this.dateOfPayment = dateOfPayment;
    }

    public PickupType getPickupType() {
        return pickupType;
    }

    public void setPickupType(PickupType pickupType) {
        this.pickupType = pickupType;
    }

    public int getID_Cardpay() {
        return ID_Cardpay;
    }

    public void setID_Cardpay(int ID_Cardpay) {
        this.ID_Cardpay = ID_Cardpay;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public Currency getCurrency() {
        return currency;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public boolean isPayed() {
        return isPayed;
    }

    public void setIsPayed(boolean isPayed) {
        this.isPayed = isPayed;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public int getVariableNumber() {
        return variableNumber;
    }

    public void setVariableNumber(int variableNumber) {
        this.variableNumber = variableNumber;
    }

    public boolean isTemporary() {
        return isTemporary;
    }

    public void setIsTemporary(boolean isTemporary) {
        this.isTemporary = isTemporary;
    }

    public TicketBarcodeType getBarcodeType() {
        return barcodeType;
    }

    public void setBarcodeType(TicketBarcodeType barcodeType) {
        this.barcodeType = barcodeType;
    }

    public boolean isFutureTicket() {
        // An unpaid reservation is never future. For a paid one, the performance must be non-null
        // because it is dereferenced without a check.
        if (!isPayed())
        {
            return false;
        }
        // performance ending past midnight: still future until 4 hours after its begin
        if (getPerformance().getBeginInMilliseconds() > getPerformance().getEndInMilliseconds()
                && getPerformance().getBegin().after(new Date(System.currentTimeMillis() - 4 * 3600000)))
        {
            // Reached when the begin milliseconds exceed the end milliseconds and begin is later
            // than now minus 14,400,000 ms (4 × 3600000). For example, with begin 20:00 this
            // branch returns true up to 23:59 and stops at 00:00.
            return true;
        }
        // Otherwise the ticket stays future while the end is strictly after now, so an end exactly
        // equal to the current time counts as past.
        if (getPerformance().getEnd().after(new Date(System.currentTimeMillis())))
        {
            return true;
        }
        return false;
    }

    /**
     * Because it negates isFutureTicket, every unpaid reservation also counts as past.
     */
    public boolean isPastTicket() {
        return !isFutureTicket();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order written here is the contract with readFromParcel; adding or moving a field
        // means changing both methods.
        dest.writeInt(ID_Reservation);
        dest.writeParcelable(event, flags); // PARCELABLE
        dest.writeParcelable(performance, flags); // PARCELABLE
        dest.writeParcelable(organizer, flags); // PARCELABLE
        // A null seats list is written so that createTypedArrayList reads it back as null.
        dest.writeTypedList(seats); // ARRAYLIST<PARCELABLE>
        dest.writeString(reservationNumber);
        // A null date is written as the sentinel -1 and turned back into null on reading.
        dest.writeLong(validTill != null ? validTill.getTime() : -1);
        dest.writeParcelable(pickupType, flags); // PARCELABLE
        dest.writeInt(ID_Cardpay);
        dest.writeString(location);
        dest.writeParcelable(currency, flags); // PARCELABLE
        dest.writeByte((byte) (isPayed ? 1 : 0));
        dest.writeString(url);
        dest.writeLong(createdDate != null ? createdDate.getTime() : -1);
        // dateOfPayment is written after createdDate, not in declaration order, and readFromParcel
        // reads it at the same position.
        dest.writeLong(dateOfPayment != null ? dateOfPayment.getTime() : -1);
        dest.writeInt(variableNumber);
        dest.writeByte((byte) (isTemporary ? 1 : 0));
        // The barcode type is stored by enum name, so readFromParcel converts it with valueOf; a
        // null type becomes a null string.
        dest.writeString(barcodeType != null ? barcodeType.name() : null);
    }

    private void readFromParcel(Parcel in) {
        ID_Reservation = in.readInt();
        event = in.readParcelable(Event.class.getClassLoader());
        performance = in.readParcelable(Performance.class.getClassLoader());
        organizer = in.readParcelable(Organizer.class.getClassLoader());
        seats = in.createTypedArrayList(Seat.CREATOR);
        reservationNumber = in.readString();
        long validTillTime = in.readLong();
        validTill = validTillTime != -1 ? new Date(validTillTime) : null;
        pickupType = in.readParcelable(PickupType.class.getClassLoader());
        ID_Cardpay = in.readInt();
        location = in.readString();
        currency = in.readParcelable(Currency.class.getClassLoader());
        isPayed = in.readByte() != 0;
        url = in.readString();
        long createdDateTime = in.readLong();
        createdDate = createdDateTime != -1 ? new Date(createdDateTime) : null;
        long dateOfPaymentTime = in.readLong();
        dateOfPayment = dateOfPaymentTime != -1 ? new Date(dateOfPaymentTime) : null;
        variableNumber = in.readInt();
        isTemporary = in.readByte() != 0;
        String barcodeTypeStr = in.readString();
        // When the string is null the field is not assigned and keeps its default of null.
        if (barcodeTypeStr != null) {
            barcodeType = TicketBarcodeType.valueOf(barcodeTypeStr);
        }
    }

    /**
     * Returns 0 when either side is null or the two are equal. Otherwise it subtracts the
     * performance begin times, each truncated to whole seconds, and casts the result to int. For
     * example, begins at 10:00:05.900 and 10:00:05.100 both become the same second and compare as
     * 0.
     */
    public static class StartDateTimeComparator implements Comparator<EventReservation> {

        @Override
        public int compare(EventReservation lhs, EventReservation rhs) {
            int ret = 0;
            if (lhs == null || rhs == null) {
                return ret;
            }
            if (lhs.equals(rhs)) {
                return ret;
            }
            ret = (int) ((lhs.getPerformance().getBegin().getTime() / 1000) - (rhs.getPerformance().getBegin().getTime() / 1000));
            return ret;
        }

    }

    /**
     * Uses the same seconds difference as StartDateTimeComparator but negates it, so later
     * performances sort first; null or equal pairs still give 0.
     */
    public static class StartDateTimeComparatorDescending implements Comparator<EventReservation> {

        @Override
        public int compare(EventReservation lhs, EventReservation rhs) {
            int ret = 0;
            if (lhs == null || rhs == null) {
                return ret;
            }
            if (lhs.equals(rhs)) {
                return ret;
            }
            ret = (int) ((lhs.getPerformance().getBegin().getTime() / 1000) - (rhs.getPerformance().getBegin().getTime() / 1000));
            return -ret;
        }

    }
}
