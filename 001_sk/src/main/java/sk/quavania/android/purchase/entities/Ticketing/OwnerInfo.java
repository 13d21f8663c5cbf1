/*
 * Binds an owner's title/value pair from the JSON keys Name and Value and copies both strings
 * through a Parcel.
 */
package sk.quavania.android.purchase.entities.Ticketing;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One title/value row about a ticket's owner, shown under the ticket.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OwnerInfo implements Parcelable {

    @JsonProperty("Name")
    private String name;

    @JsonProperty("Value")
    private String value;

    public OwnerInfo() {
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.value);
    }

    protected OwnerInfo(Parcel in) {
        // Either string is null when its JSON key was missing; readString returns the null that
        // writeString stored.
        this.name = in.readString();
        this.value = in.readString();
    }

    public static final Parcelable.Creator<OwnerInfo> CREATOR = new Parcelable.Creator<OwnerInfo>() {
        @Override
        public OwnerInfo createFromParcel(Parcel source) {
            return new OwnerInfo(source);
        }

        @Override
        public OwnerInfo[] newArray(int size) {
            return new OwnerInfo[size];
        }
    };
}
