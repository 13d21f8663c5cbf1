/*
 * Mirrors a basket as it arrives in JSON: an owner id, an item count, a price, a service fee base,
 * and lists of items, discounts and partner discounts. Each list starts empty, so a reply that
 * omits one leaves an empty list rather than null. Jackson fills the object through the
 * no-argument constructor and the @JsonProperty names, and drops unknown fields. For Parcel
 * transport the Parcel constructor reads exactly the sequence writeToParcel writes: a string, an
 * int, two floats, then three lists. Adding a field means changing both methods in step.
 */
package sk.quavania.android.purchase.entities.basket.ResponsePackObjects;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import sk.quavania.android.purchase.entities.basket.BasketItemBackend;
import sk.quavania.android.purchase.entities.basket.Discount;
import sk.quavania.android.purchase.entities.basket.PartnerDiscount;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BasketResponse implements Parcelable {
    @JsonProperty("UserGuid")
    private String userGuid;
    @JsonProperty("Count")
    private int count;
    @JsonProperty("Price")
    private float price;
    @JsonProperty("ServiceFeeBase")
    private float serviceFeeBasePrice;
    @JsonProperty("Items")
    private ArrayList<BasketItemBackend> items = new ArrayList<>();
    @JsonProperty("Discounts")
    private ArrayList<Discount> discounts = new ArrayList<>();
    @JsonProperty("PZDiscount")
    private ArrayList<PartnerDiscount> partnerDiscounts = new ArrayList<>();

    public BasketResponse() {
    }

    public String getUserGuid() {
        return userGuid;
    }

    public int getCount() {
        return count;
    }

    public float getPrice() {
        return price;
    }

    public float getServiceFeeBasePrice() {
        return serviceFeeBasePrice;
    }

    /**
     * The getters hand out these same list objects, so changes made by a caller show up in this
     * basket.
     */
    public ArrayList<BasketItemBackend> getItems() {
        return items;
    }

    public ArrayList<Discount> getDiscounts() {
        return discounts;
    }

    public ArrayList<PartnerDiscount> getPartnerDiscounts() {
        return partnerDiscounts;
    }

    public static final Creator<BasketResponse> CREATOR = new Creator<BasketResponse>() {
        @Override
        public BasketResponse createFromParcel(Parcel in) {
            return new BasketResponse(in);
        }

        @Override
        public BasketResponse[] newArray(int size) {
            return new BasketResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public BasketResponse(Parcel in) {
        userGuid = in.readString();
        count = in.readInt();
        price = in.readFloat();
        serviceFeeBasePrice = in.readFloat();
        // items is replaced by a fresh list before readList fills it. discounts and
        // partnerDiscounts rely on their field initializers, which have already run before this
        // constructor body starts, so readList appends into empty lists.
        items = new ArrayList<BasketItemBackend>();
        in.readList(items, BasketItemBackend.class.getClassLoader());
        in.readList(discounts, Discount.class.getClassLoader());
        in.readList(partnerDiscounts, PartnerDiscount.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(userGuid);
        parcel.writeInt(count);
        parcel.writeFloat(price);
        parcel.writeFloat(serviceFeeBasePrice);
        // writeList records each element with its type, and the constructor's readList uses that
        // to rebuild the elements in the same order.
        parcel.writeList(items);
        parcel.writeList(discounts);
        parcel.writeList(partnerDiscounts);
    }
}
