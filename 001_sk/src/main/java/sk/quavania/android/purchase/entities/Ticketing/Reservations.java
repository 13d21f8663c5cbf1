/*
 * Describes one reservation as returned in JSON. Jackson binds keys through the annotated setters,
 * unknown keys are ignored, and plain getters expose the values. For passing between Android
 * components, writeToParcel flattens every field into a fixed sequence, and readFromParcel, called
 * by the Parcel constructor, reads them back in exactly that sequence, so the two lists must
 * change together. Dates travel as epoch milliseconds with -1 standing for null, and the paid flag
 * travels as an int.
 */
package sk.quavania.android.purchase.entities.Ticketing;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

import sk.quavania.android.purchase.entities.Event.Event;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Reservations implements Parcelable {


    /**
     * The id fields carry no annotation; they get their values from the setters annotated with the
     * JSON keys "ID", "ID_Cardpay" and "ID_Performance".
     */
    private int ID;

    private int ID_Cardpay;

    private int ID_Performance;

    private String reservationNumber;

    private Date validTill;

    private Date dateOfPayment;

    /**
     * Filled from the JSON key "Locality" as a plain string with no conversion to a Locality
     * constant, so any text the server sends is kept as is.
     */
    private String location;

    private Currency currency;

    private float insurancePrice;

    private int seatsCount;

    private float price;

    private String formattedPrice;

    /**
     * Bound from the JSON key "IsPaid" and carried through a Parcel as 1 or 0.
     */
    private boolean isPayed;

    private String url;

    private Date begin;

    private String datetimeDescription;

    private String formattedDatetimeDescription;

    /**
     * Event and PickupType are written as nested Parcelables and rebuilt with their own class
     * loaders in readFromParcel.
     */
    private Event event;

    private PickupType pickupType;

    public Reservations(){}

    /**
     * Delegates to readFromParcel so that the read order sits in one method next to writeToParcel.
     */
    protected Reservations(Parcel in) {
        readFromParcel(in);
    }

    public int getID() {
        return ID;
    }

    @JsonProperty("ID")
    public void setID(int ID) {
        this.ID = ID;
    }

    public int getIdCardpay() {
        return ID_Cardpay;
    }

    @JsonProperty("ID_Cardpay")
    public void setIdCardpay(int idCardpay) {
        this.ID_Cardpay = idCardpay;
    }

    public String getReservationNumber() {
        return reservationNumber;
    }

    @JsonProperty("ReservationNumber")
    public void setReservationNumber(String reservationNumber) {
        this.reservationNumber = reservationNumber;
    }

    public int getID_Performance() {
        return ID_Performance;
    }

    @JsonProperty("ID_Performance")
    public void setID_Performance(int ID_Performance) {
        this.ID_Performance = ID_Performance;
    }

    public Date getValidTill() {
        return validTill;
    }

    @JsonProperty("ValidTill")
    public void setValidTill(Date validTill) {
        this.validTill = validTill;
    }

    public Date getDateOfPayment() {
        return dateOfPayment;
    }

    @JsonProperty("DateOfPayment")
    public void setDateOfPayment(Date dateOfPayment) {
        this.dateOfPayment = dateOfPayment;
    }

    public String getLocation() {
        return location;
    }

    @JsonProperty("Locality")
    public void setLocation(String location) {
        this.location = location;
    }

    public Currency getCurrency() {
        return currency;
    }

    @JsonProperty("Currency")
    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public float getInsurancePrice() {
        return insurancePrice;
    }

    @JsonProperty("InsurancePrice")
    public void setInsurancePrice(float insurancePrice) {
        this.insurancePrice = insurancePrice;
    }

    public int getSeatsCount() {
        return seatsCount;
    }

    @JsonProperty("SeatsCount")
    public void setSeatsCount(int seatsCount) {
        this.seatsCount = seatsCount;
    }

    public float getPrice() {
        return price;
    }

    @JsonProperty("Price")
    public void setPrice(float price) {
        this.price = price;
    }

    public String getFormattedPrice() {
        return formattedPrice;
    }

    @JsonProperty("FormattedPrice")
    public void setFormattedPrice(String formattedPrice) {
        this.formattedPrice = formattedPrice;
    }

    public boolean isPayed() {
        return isPayed;
    }

    /**
     * The JSON key is "IsPaid" while the field and getter say "Payed"; only the annotation string
     * decides which key is read.
     */
    @JsonProperty("IsPaid")
    public void setIsPayed(boolean isPayed) {
        this.isPayed = isPayed;
    }

    public String getUrl() {
        return url;
    }

    @JsonProperty("Url")
    public void setUrl(String url) {
        this.url = url;
    }

    public Date getBegin() {
        return begin;
    }

    @JsonProperty("Begin")
    public void setBegin(Date begin) {
        this.begin = begin;
    }

    public String getDatetimeDescription() {
        return datetimeDescription;
    }

    @JsonProperty("DatetimeDescription")
    public void setDatetimeDescription(String datetimeDescription) {
        this.datetimeDescription = datetimeDescription;
    }

    public String getFormattedDatetimeDescription() {
        return formattedDatetimeDescription;
    }

    @JsonProperty("FormattedDatetimeDescription")
    public void setFormattedDatetimeDescription(String formattedDatetimeDescription) {
        this.formattedDatetimeDescription = formattedDatetimeDescription;
    }

    public Event getEvent() {
        return event;
    }

    @JsonProperty("Event")
    public void setEvent(Event event) {
        this.event = event;
    }

    public PickupType getPickupType() {
        return pickupType;
    }

    @JsonProperty("PickupType")
    public void setPickupType(PickupType pickupType) {
        this.pickupType = pickupType;
    }

    public static final Creator<Reservations> CREATOR = new Creator<Reservations>() {
        @Override
        public Reservations createFromParcel(Parcel in) {
            return new Reservations(in);
        }

        @Override
        public Reservations[] newArray(int size) {
            return new Reservations[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ID);
        dest.writeInt(ID_Cardpay);
        dest.writeInt(ID_Performance);
        // -1 marks a missing date
        dest.writeLong(validTill!=null?validTill.getTime():-1);
        dest.writeLong(dateOfPayment!=null?dateOfPayment.getTime():-1);
        dest.writeString(location);
        // writeParcelable also records the class name, which lets readFromParcel rebuild the
        // object with Currency's class loader; a null currency reads back as null.
        dest.writeParcelable(currency,0);
        dest.writeFloat(insurancePrice);
        dest.writeFloat(price);
        dest.writeString(formattedPrice);
        dest.writeInt(seatsCount);
        // Stored as 1 for true and 0 for false.
        dest.writeInt(isPayed?1:0);
        dest.writeString(url);
        dest.writeLong(begin!=null?begin.getTime():-1);
        dest.writeString(datetimeDescription);
        dest.writeString(formattedDatetimeDescription);
        dest.writeParcelable(event,0);
        dest.writeParcelable(pickupType,0);
    }

    /**
     * Must mirror writeToParcel value for value: three ints, two date longs, location, currency,
     * insurancePrice then price, formattedPrice, seatsCount, the paid flag, url, begin, the two
     * description strings, event and pickupType.
     */
    private void readFromParcel(Parcel in){
        ID = in.readInt();
        ID_Cardpay = in.readInt();
        ID_Performance = in.readInt();
        long validTillTime = in.readLong();
        // A -1 written for a null validTill becomes null again; any other value, 0 included,
        // becomes a Date that many milliseconds after the epoch.
        validTill = validTillTime != -1 ? new Date(validTillTime) : null;
        long dateOfPaymentTime = in.readLong();
        dateOfPayment = dateOfPaymentTime != -1 ? new Date(dateOfPaymentTime) : null;
        location = in.readString();
        currency = in.readParcelable(Currency.class.getClassLoader());
        insurancePrice = in.readFloat();
        // insurancePrice is read first, matching the write order. Both values are floats, so
        // swapping the two reads would raise no error and would silently exchange the prices.
        price = in.readFloat();
        formattedPrice = in.readString();
        seatsCount = in.readInt();
        // Any value other than 1 reads as false.
        isPayed = in.readInt()==1;
        url = in.readString();
        long beginTime = in.readLong();
        begin = beginTime != -1 ? new Date(beginTime) : null;
        datetimeDescription = in.readString();
        formattedDatetimeDescription = in.readString();
        // Nested objects are read with their own class's loader so the matching Creator can be
        // found; a null that writeToParcel wrote reads back as null.
        event = in.readParcelable(Event.class.getClassLoader());
        pickupType = in.readParcelable(PickupType.class.getClassLoader());
    }
}
