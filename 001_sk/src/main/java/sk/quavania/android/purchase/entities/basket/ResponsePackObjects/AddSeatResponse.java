/*
 * Holds a reply with a success flag and a basket, filled from JSON by Jackson through the
 * @JsonProperty names, with undeclared fields skipped. The object can also be passed between
 * Android components as a Parcelable. writeToParcel stores the flag and then the basket. CREATOR
 * and the Parcel constructor hand off to readFromParcel, which takes the two back in that same
 * order.
 */
package sk.quavania.android.purchase.entities.basket.ResponsePackObjects;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import sk.quavania.android.purchase.basket.Basket;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AddSeatResponse implements Parcelable {
    @JsonProperty("Succeeded")
    private boolean succeeded;
    @JsonProperty("Basket")
    private BasketResponse basket;

    public AddSeatResponse() {
    }

    public AddSeatResponse(Parcel in) {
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

    public static final Creator<AddSeatResponse> CREATOR = new Creator<AddSeatResponse>() {
        @Override
        public AddSeatResponse createFromParcel(Parcel in) {
            return new AddSeatResponse(in);
        }

        @Override
        public AddSeatResponse[] newArray(int size) {
            return new AddSeatResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The boolean is stored as one byte, 1 for true and 0 for false; readFromParcel treats any
        // nonzero byte as true.
        parcel.writeByte((byte) (succeeded ? 1 : 0));
        // The basket always gets flags 0, whatever flags this call received; a null basket is
        // written as null and reads back as null.
        parcel.writeParcelable(basket, 0);
    }

    private void readFromParcel(Parcel in) {
        succeeded = in.readByte() != 0;
        basket = in.readParcelable(Basket.class.getClassLoader());
    }
}
