/*
 * Carries a basket together with a reservation number, filled from JSON via the @JsonProperty
 * names and movable between Android components as a Parcelable. Unlike the other response classes
 * here it has no @JsonIgnoreProperties, so the mapper's own configuration decides what happens to
 * unknown JSON fields. The Parcel constructor reads the basket and then the int, matching
 * writeToParcel.
 */
package sk.quavania.android.purchase.entities.basket.ResponsePackObjects;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PartnerDiscountResponse implements Parcelable {
    @JsonProperty("Basket")
    private BasketResponse basket;
    @JsonProperty("PZtmpIDRezervacia")
    private int reservationId;

    public PartnerDiscountResponse() {
    }

    public BasketResponse getBasket() {
        return basket;
    }

    public void setBasket(BasketResponse basket) {
        this.basket = basket;
    }

    public int getReservationId() {
        return reservationId;
    }

    public void setReservationId(int reservationId) {
        this.reservationId = reservationId;
    }

    protected PartnerDiscountResponse(Parcel in) {
        this.basket = in.readParcelable(BasketResponse.class.getClassLoader());
        this.reservationId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The caller's flags are passed on, so the nested basket is written under the same flags
        // as this object.
        dest.writeParcelable(basket, flags);
        dest.writeInt(reservationId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PartnerDiscountResponse> CREATOR = new Creator<PartnerDiscountResponse>() {
        @Override
        public PartnerDiscountResponse createFromParcel(Parcel in) {
            return new PartnerDiscountResponse(in);
        }

        @Override
        public PartnerDiscountResponse[] newArray(int size) {
            return new PartnerDiscountResponse[size];
        }
    };
}
