/*
 * Wraps a success flag and a basket from a JSON reply, read by Jackson through the @JsonProperty
 * names while fields it does not declare are ignored. As a Parcelable it travels between Android
 * components. writeToParcel stores the flag as a single byte followed by the basket. The Parcel
 * constructor hands off to readFromParcel, which reads them back in that order and uses
 * BasketResponse's class loader to rebuild the nested basket.
 */
package sk.quavania.android.purchase.entities.basket.ResponsePackObjects;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RemoveBasketResponse implements Parcelable {

    @JsonProperty("Succeeded")
    private boolean succeeded;
    @JsonProperty("Basket")
    private BasketResponse basket;

    public RemoveBasketResponse() {
    }

    public RemoveBasketResponse(Parcel in) {
        readFromParcel(in);
    }

    public boolean isSucceeded() {
        return succeeded;
    }

    public void setSucceeded(boolean succeeded) {
        this.succeeded = succeeded;
    }

    public BasketResponse getBasket() {
        return basket;
    }

    public static final Parcelable.Creator<RemoveBasketResponse> CREATOR = new Parcelable.Creator<RemoveBasketResponse>() {
        @Override
        public RemoveBasketResponse createFromParcel(Parcel in) {
            return new RemoveBasketResponse(in);
        }

        @Override
        public RemoveBasketResponse[] newArray(int size) {
            return new RemoveBasketResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeByte((byte) (succeeded ? 1 : 0));
        // The basket is written with flags 0 regardless of the incoming flags; a null basket
        // round-trips as null.
        parcel.writeParcelable(basket, 0);
    }

    private void readFromParcel(Parcel in) {
        // Any nonzero byte reads as true, so only a stored 0 gives succeeded false.
        succeeded = in.readByte() != 0;
        basket = in.readParcelable(BasketResponse.class.getClassLoader());
    }
}
