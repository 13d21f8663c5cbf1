/*
 * Binds insurance terms from JSON while ignoring every key, and travels in parcels as an empty
 * object so it can sit inside parcelable parents.
 */
package sk.quavania.android.purchase.entities.Insurance;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Terms of a seat insurance ("InsuranceInfo"). No field of it is read, so it keeps none.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InsuranceInfo implements Parcelable {

    public InsuranceInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    protected InsuranceInfo(Parcel in) {
    }

    public static final Parcelable.Creator<InsuranceInfo> CREATOR = new Parcelable.Creator<InsuranceInfo>() {
        @Override
        public InsuranceInfo createFromParcel(Parcel source) {
            return new InsuranceInfo(source);
        }

        @Override
        public InsuranceInfo[] newArray(int size) {
            return new InsuranceInfo[size];
        }
    };
}
