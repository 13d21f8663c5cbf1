/*
 * Describes one discount the server offers; Jackson deserializes it and it is carried between
 * components as a Parcelable. A discount is either a percentage or a fixed sum, and -1 in the
 * unused field marks which one applies. isSum and isPercentage read those markers, and
 * getPriceAfterDiscount picks its formula from them. Two discounts are equal when their idDiscount
 * matches, and hashCode returns that id, so sets and maps treat discounts with the same id as one.
 */
package sk.quavania.android.purchase.entities.basket;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Discount implements Parcelable {
    /**
     * Sentinel for an idPriceCategory that the JSON does not supply; the field initializer keeps
     * it when the key is missing.
     */
    private static final int PRICE_CATEGORY_UNKNOWN = -1;
    private static final int DISCOUNT_UNKNOWN = -1;

    @JsonProperty("ID_Discount")
    private int idDiscount;
    @JsonProperty("Name")
    private String name;
    /**
     * If discount sum is equal to -1, then it is not used (percentage discount is used instead)
     */
    @JsonProperty("Sum")
    private float sum = DISCOUNT_UNKNOWN;
    /**
     * If discount percentage is equal to -1, then it is not used (sum discount is used instead)
     */
    @JsonProperty("Percentage")
    private int percentage = DISCOUNT_UNKNOWN;
    @JsonProperty("ID_Performance")
    private int idPerformance;
    @JsonProperty("ID_Price_Kategory")
    private int idPriceCategory = PRICE_CATEGORY_UNKNOWN;

    public Discount() {
    }

    public int getIdDiscount() {
        return idDiscount;
    }

    public void setIdDiscount(int idDiscount) {
        this.idDiscount = idDiscount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getSum() {
        return sum;
    }

    public void setSum(float sum) {
        this.sum = sum;
    }

    public int getPercentage() {
        return percentage;
    }

    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }

    public int getIdPerformance() {
        return idPerformance;
    }

    public void setIdPerformance(int idPerformance) {
        this.idPerformance = idPerformance;
    }

    public int getIdPriceCategory() {
        return idPriceCategory;
    }

    public void setIdPriceCategory(int idPriceCategory) {
        this.idPriceCategory = idPriceCategory;
    }

    @JsonIgnore
    public boolean isSum() {
        return sum != DISCOUNT_UNKNOWN;
    }

    @JsonIgnore
    public boolean isPercentage() {
        return percentage != DISCOUNT_UNKNOWN;
    }
    /**
     * True when idPriceCategory differs from -1, which stays its value unless the JSON or
     * setIdPriceCategory supplied another.
     */
    @JsonIgnore
    public boolean isPriceCategoryDiscount() {
        return idPriceCategory != PRICE_CATEGORY_UNKNOWN;
    }

    /**
     * Percentage wins when both markers are set. With percentage 25 and price 20 the result is 20
     * - 20 * 0.25 = 15; the 100f keeps the division in floating point, so 25 does not truncate to
     * 0. A sum discount returns the sum itself whatever price is passed. A discount with both
     * fields at -1 throws RuntimeException.
     */
    public float getPriceAfterDiscount(float price) {
        if (isPercentage()) {
            return price - (price * (percentage / 100f));
        } else if (isSum()) {
            return sum;
        } else {
            throw new RuntimeException("Neznama sleva");
        }
    }

    @Override
    public int hashCode() {
        return this.getIdDiscount();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof Discount) {
            Discount discount = (Discount) o;
            if (discount.getIdDiscount() == this.getIdDiscount())
                return true;
            return false;
        } else
            return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.idDiscount);
        dest.writeString(this.name);
        dest.writeFloat(this.sum);
        dest.writeInt(this.percentage);
        dest.writeInt(this.idPerformance);
        dest.writeInt(this.idPriceCategory);
    }

    public static final Creator<Discount> CREATOR = new Creator<Discount>() {
        @Override
        public Discount createFromParcel(Parcel source) {
            return new Discount(source);
        }

        @Override
        public Discount[] newArray(int size) {
            return new Discount[size];
        }
    };

    /**
     * Protected constructor reached through CREATOR; it reads the six values in the order
     * writeToParcel wrote them.
     */
    protected Discount(Parcel in) {
        this.idDiscount = in.readInt();
        this.name = in.readString();
        this.sum = in.readFloat();
        this.percentage = in.readInt();
        this.idPerformance = in.readInt();
        this.idPriceCategory = in.readInt();
    }
}
