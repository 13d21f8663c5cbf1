/*
 * Holds a change flag and the resulting basket from a JSON reply, with Jackson mapping the Change
 * and Basket keys and skipping any others. Parcel support writes the flag as one byte and then the
 * basket. readFromParcel reverses this in the same order, so the two methods must stay aligned.
 */
package sk.quavania.android.purchase.entities.basket.ResponsePackObjects;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SetNSeatsResponse implements Parcelable {

    @JsonProperty("Change")
    private boolean change;
    @JsonProperty("Basket")
    private BasketResponse basket;

    public SetNSeatsResponse() {
    }

    public SetNSeatsResponse(Parcel in) {
        readFromParcel(in);
    }

    public boolean isChange() {
        return change;
    }

    public void setChange(boolean change) {
        this.change = change;
    }

    public BasketResponse getBasket() {
        return basket;
    }

    public static final Creator<SetNSeatsResponse> CREATOR = new Creator<SetNSeatsResponse>() {
        @Override
        public SetNSeatsResponse createFromParcel(Parcel in) {
            return new SetNSeatsResponse(in);
        }

        @Override
        public SetNSeatsResponse[] newArray(int size) {
            return new SetNSeatsResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // true is stored as 1 and false as 0; reading accepts any nonzero byte as true.
        parcel.writeByte((byte) (change ? 1 : 0));
        // The nested basket always gets flags 0, not the flags passed in as i.
        parcel.writeParcelable(basket, 0);
    }

    private void readFromParcel(Parcel in) {
        change = in.readByte() != 0;
        basket = in.readParcelable(BasketResponse.class.getClassLoader());
    }
}
