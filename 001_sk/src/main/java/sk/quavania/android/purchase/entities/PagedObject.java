/*
 * Holds the page count and the record count of a paged JSON response, which Jackson binds from
 * Pages and Records, and writes both to a Parcel as two ints. Subclasses add their own items and
 * call the Parcel constructor and writeToParcel first, so these two ints lead the parcel.
 */
package sk.quavania.android.purchase.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PagedObject implements Parcelable {

    @JsonProperty("Pages")
    private int pages;
    @JsonProperty("Records")
    private int records;
    
    public PagedObject() {
    }

    protected PagedObject(Parcel in) {
        pages = in.readInt();
        records = in.readInt();
    }

    /**
     * Builds only the base type, so a subclass needs its own CREATOR to restore its extra fields.
     */
    public static final Creator<PagedObject> CREATOR = new Creator<PagedObject>() {
        @Override
        public PagedObject createFromParcel(Parcel in) {
            return new PagedObject(in);
        }

        @Override
        public PagedObject[] newArray(int size) {
            return new PagedObject[size];
        }
    };

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public int getRecords() {
        return records;
    }

    public void setRecords(int records) {
        this.records = records;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pages);
        dest.writeInt(records);
    }
}
