/*
 * Wraps one page of ChangeCancelation records from a JSON response. Its Object array holds the
 * items, and its Pages and Records properties hold the counts. The whole page can travel in a
 * Parcel: the list is parcelled with writeList and readList, and the two counts follow it in the
 * same order on both sides.
 */
package sk.quavania.android.purchase.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChangeCancelationWrapper implements Parcelable {

    ArrayList<ChangeCancelation> items;
    int pages;
    int records;

    /**
     * Constructors
     */
    public ChangeCancelationWrapper() {
    }

    protected ChangeCancelationWrapper(Parcel in) {
        // Always starts from a fresh list, so items is non-null after unparcelling. The class
        // loader lets readList rebuild the ChangeCancelation elements.
        this.items = new ArrayList<>();
        in.readList(this.items, ChangeCancelation.class.getClassLoader());
        this.pages = in.readInt();
        this.records = in.readInt();
    }

    /**
     * Gets
     */
    public ArrayList<ChangeCancelation> getItems() {
        return items;
    }

    public int getPages() {
        return pages;
    }

    public int getRecords() {
        return records;
    }

    /**
     * Sets
     */

    @JsonProperty("Object")
    public void setItems(ArrayList<ChangeCancelation> items) {
        this.items = items;
    }

    @JsonProperty("Pages")
    public void setPages(int pages) {
        this.pages = pages;
    }

    @JsonProperty("Records")
    public void setRecords(int records) {
        this.records = records;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the list first, then pages, then records, matching the Parcel constructor.
        dest.writeList(this.items);
        dest.writeInt(this.pages);
        dest.writeInt(this.records);
    }

    public static final Parcelable.Creator<ChangeCancelationWrapper> CREATOR = new Parcelable.Creator<ChangeCancelationWrapper>() {
        @Override
        public ChangeCancelationWrapper createFromParcel(Parcel source) {
            return new ChangeCancelationWrapper(source);
        }

        @Override
        public ChangeCancelationWrapper[] newArray(int size) {
            return new ChangeCancelationWrapper[size];
        }
    };
}
