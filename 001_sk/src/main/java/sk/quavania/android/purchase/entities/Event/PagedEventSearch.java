/*
 * Jackson fills the inherited Pages and Records counts as well as the Event list. Parcel round
 * trips keep the base class fields in front of the list.
 */
package sk.quavania.android.purchase.entities.Event;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import sk.quavania.android.purchase.entities.PagedObject;

/**
 * Paged event search result: the "Object" array of Event items on top of PagedObject's
 * counts.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PagedEventSearch extends PagedObject implements Parcelable {

    @JsonProperty("Object")
    private ArrayList<Event> eventSearches;

    public PagedEventSearch() {
    }

    protected PagedEventSearch(Parcel in) {
        // The base fields must be read first because writeToParcel writes them first through
        // super.writeToParcel.
        super(in);
        // Rebuilds each Event through Event.CREATOR. A null list written by writeTypedList comes
        // back as null.
        eventSearches = in.createTypedArrayList(Event.CREATOR);
    }

    public ArrayList<Event> getEventSearches() {
        return eventSearches;
    }

    public void setEventSearches(ArrayList<Event> eventSearches) {
        this.eventSearches = eventSearches;
    }

    public static final Creator<PagedEventSearch> CREATOR = new Creator<PagedEventSearch>() {
        @Override
        public PagedEventSearch createFromParcel(Parcel in) {
            return new PagedEventSearch(in);
        }

        @Override
        public PagedEventSearch[] newArray(int size) {
            return new PagedEventSearch[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Each Event is written without its class name, which is why reading needs Event.CREATOR
        // rather than a class loader.
        dest.writeTypedList(eventSearches);
    }
}
