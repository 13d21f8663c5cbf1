/*
 * Binds the Symbol key from JSON into a single string and copies that string through a Parcel.
 */
package sk.quavania.android.purchase.entities.Ticketing;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Currency of prices; its Symbol (e.g. "€") follows every price label.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Currency implements Parcelable {

    @JsonProperty("Symbol")
    private String symbol;

    public Currency() {
    }

    public String getSymbol() {
        return symbol;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.symbol);
    }

    protected Currency(Parcel in) {
        this.symbol = in.readString();
    }

    public static final Parcelable.Creator<Currency> CREATOR = new Parcelable.Creator<Currency>() {
        @Override
        public Currency createFromParcel(Parcel source) {
            return new Currency(source);
        }

        @Override
        public Currency[] newArray(int size) {
            return new Currency[size];
        }
    };
}
