/*
 * Holds the reservation-level data of an EventReservation, without event, performance, organizer
 * or seats, together with a list of ReservationDetailGroup entries that carry the seats. It can be
 * built by Jackson, copied from an EventReservation (starting with an empty group list), or read
 * from a Parcel through readFromParcel, which must mirror writeToParcel's order. Unlike
 * EventReservation, the parcel stores the barcode type as an ordinal with -1 for null.
 * getSummaryPrice walks every group and seat to total seat prices and any insurance prices.
 */
package sk.quavania.android.purchase.entities.Ticketing;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Date;

import sk.quavania.android.purchase.entities.simple.TicketBarcodeType;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupedReservationsDetail implements Parcelable {

    @JsonProperty("ID_Reservation")
    private int ID_Reservation;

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
     * Has no JSON annotation and stays null after the no-argument constructor until setEventGroup,
     * the copy constructor or the parcel fills it; getSummaryPrice needs it non-null.
     */
    private ArrayList<ReservationDetailGroup> eventsGroup;

    public GroupedReservationsDetail() {
    }

    protected GroupedReservationsDetail(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Copies references to the scalar, date, pickup type and currency fields. The event,
     * performance, organizer and seats are not carried over, and the empty group list makes
     * getSummaryPrice return 0 until groups are added.
     */
    public GroupedReservationsDetail(EventReservation eventReservation) {
        this.ID_Reservation = eventReservation.getID_Reservation();
        this.reservationNumber = eventReservation.getReservationNumber();
        this.validTill = eventReservation.getValidTill();
        this.dateOfPayment = eventReservation.getDateOfPayment();
        this.pickupType = eventReservation.getPickupType();
        this.ID_Cardpay = eventReservation.getID_Cardpay();
        this.location = eventReservation.getLocation();
        this.currency = eventReservation.getCurrency();
        this.isPayed = eventReservation.isPayed();
        this.url = eventReservation.getUrl();
        this.createdDate = eventReservation.getCreatedDate();
        this.variableNumber = eventReservation.getVariableNumber();
        this.isTemporary = eventReservation.isTemporary();
        this.barcodeType = eventReservation.getBarcodeType();
        eventsGroup = new ArrayList<ReservationDetailGroup>();
    }

    public static final Creator<GroupedReservationsDetail> CREATOR = new Creator<GroupedReservationsDetail>() {
        @Override
        public GroupedReservationsDetail createFromParcel(Parcel in) {
            return new GroupedReservationsDetail(in);
        }

        @Override
        public GroupedReservationsDetail[] newArray(int size) {
            return new GroupedReservationsDetail[size];
        }
    };

    public int getID_Reservation() {
        return ID_Reservation;
    }

    public void setID_Reservation(int ID_Reservation) {
        this.ID_Reservation = ID_Reservation;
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

    public ArrayList<ReservationDetailGroup> getEventsGroup() {
        return eventsGroup;
    }

    /**
     * The setter is named setEventGroup while the getter is getEventsGroup; callers must use this
     * name.
     */
    public void setEventGroup(ArrayList<ReservationDetailGroup> eventsGroup) {
        this.eventsGroup = eventsGroup;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match readFromParcel exactly, including dateOfPayment coming after
        // createdDate.
        dest.writeInt(ID_Reservation);
        dest.writeString(reservationNumber);
        dest.writeLong(validTill != null ? validTill.getTime() : -1);
        dest.writeParcelable(pickupType, flags); // PARCELABLE
        dest.writeInt(ID_Cardpay);
        dest.writeString(location);
        dest.writeParcelable(currency, flags); // PARCELABLE
        dest.writeByte((byte) (isPayed ? 1 : 0));
        dest.writeString(url);
        dest.writeLong(createdDate != null ? createdDate.getTime() : -1);
        dest.writeLong(dateOfPayment != null ? dateOfPayment.getTime() : -1);
        dest.writeInt(variableNumber);
        dest.writeByte((byte) (isTemporary ? 1 : 0));
        // Stores the barcode type as an ordinal, with -1 for null, to be restored by indexing
        // TicketBarcodeType.values().
        dest.writeInt(barcodeType != null ? barcodeType.ordinal() : -1);

        // The group list goes last, so readFromParcel reads it after every scalar field.
        dest.writeTypedList(eventsGroup); // ARRAYLIST<PARCELABLE>
    }

    private void readFromParcel(Parcel in) {
        ID_Reservation = in.readInt();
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
        int barcodeTypeOrdinal = in.readInt();
        barcodeType = barcodeTypeOrdinal != -1 ? TicketBarcodeType.values()[barcodeTypeOrdinal] : null;
        // Rebuilds each group with its CREATOR; a null list written above comes back as null.
        eventsGroup = in.createTypedArrayList(ReservationDetailGroup.CREATOR);
    }

    /**
     * Adds each seat's price, plus its insurance price when insurance is present, across all
     * groups. For example, seats of 10.0 with 1.5 insurance and 20.0 without give 31.5. Both
     * eventsGroup and each group's seat list must be non-null, and the sum is a float, so small
     * rounding can build up.
     */
    public float getSummaryPrice() {
        float sum = 0.0f;
        for (ReservationDetailGroup group : eventsGroup) {
            for (Seat seat : group.getSeats()) {
                sum += seat.getPrice();
                if (seat.getInsurance() != null) {
                    sum += seat.getInsurance().getPrice();
                }
            }
        }
        return sum;
    }
}
