/*
 * Holds the reply to a quick purchase. Jackson fills the annotated fields and the String
 * setLocality from JSON, ignoring unknown keys, and the object then passes between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must handle the same six
 * values in the same order. locality crosses the Parcel as its constant name, or as null.
 */
package sk.quavania.android.purchase.entities.Ticketing;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import sk.quavania.library.Locality;

@JsonIgnoreProperties(ignoreUnknown = true)
public class QuickbuyResponse implements Parcelable {

    @JsonProperty("ID")
    private int id;

    @JsonProperty("UrlToPay")
    private String urlToPay;

    @JsonProperty("Price")
    private float price;

    @JsonProperty("Currency")
    private Currency currency;

    @JsonProperty("ID_Reservations")
    private int[] reservationIds;

    private Locality locality;

    public QuickbuyResponse(){

    }

    /**
     * Reads the values in the order writeToParcel wrote them; changing the order on one side alone
     * shifts every later read.
     */
    protected QuickbuyResponse(Parcel in) {
        id = in.readInt();
        urlToPay = in.readString();
        price = in.readFloat();
        currency = in.readParcelable(Currency.class.getClassLoader());
        reservationIds = in.createIntArray();
        String localityName = in.readString();
        // valueOf needs no catch here because the name was produced by name() in writeToParcel; a
        // null written for a missing locality reads back as null.
        locality = localityName != null ? Locality.valueOf(localityName) : null;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrlToPay() {
        return urlToPay;
    }

    public void setUrlToPay(String urlToPay) {
        this.urlToPay = urlToPay;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public Currency getCurrency() {
        return currency;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public int[] getReservationIds() {
        return reservationIds;
    }

    public void setReservationIds(int[] reservationIds) {
        this.reservationIds = reservationIds;
    }

    public Locality getLocality() {
        return locality;
    }

    /**
     * Jackson binds "Locality" here. A null or a name that matches no Locality constant leaves the
     * field null instead of failing the whole response.
     */
    @JsonProperty("Locality")
    public void setLocality(String loc) {
        try {
            locality = Locality.valueOf(loc);
        } catch (IllegalArgumentException | NullPointerException e) {
            locality = null;
        }
    }

    public void setLocality(Locality locality) {
        this.locality = locality;
    }

    public static final Creator<QuickbuyResponse> CREATOR = new Creator<QuickbuyResponse>() {
        @Override
        public QuickbuyResponse createFromParcel(Parcel in) {
            return new QuickbuyResponse(in);
        }

        @Override
        public QuickbuyResponse[] newArray(int size) {
            return new QuickbuyResponse[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(urlToPay);
        dest.writeFloat(price);
        dest.writeParcelable(currency, flags);
        dest.writeIntArray(reservationIds);
        // Writes the constant name rather than the object so that the Parcel constructor can map
        // it back with valueOf.
        dest.writeString(locality != null ? locality.name() : null);
    }
}
