/*
 * Describes an event category by its ID, parent ID, name and locality. Jackson reads it from JSON
 * through the annotated fields and the String locality setter, and it can be carried in a Parcel.
 * A missing or unrecognised locality falls back to the locality reported by QuavaniaPurchase, so
 * in those cases both JSON reading and unparcelling need that singleton to be ready. Hashing and
 * the ID comparator both key on ID alone.
 */
package sk.quavania.android.purchase.entities.Event;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Comparator;

import sk.quavania.android.purchase.QuavaniaPurchase;
import sk.quavania.library.Locality;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EventCategory implements Parcelable{

    @JsonProperty("ID")
    private int ID;

    @JsonProperty("ID_Parent")
    private int idParent;

    @JsonProperty("Name")
    private String name;

    private Locality locality;

    public EventCategory(){}

    protected EventCategory(Parcel in) {
        readFromParcel(in);
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getIdParent() {
        return idParent;
    }

    public void setIdParent(int idParent) {
        this.idParent = idParent;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Locality getLocality() {
        return locality;
    }

    /**
     * Requires QuavaniaPurchase to be initialized whenever the value is null or not a Locality
     * name.
     */
    @JsonProperty("Locality")
    public void setLocality(String locality) {
        if (locality == null) {
            this.locality = QuavaniaPurchase.get().getLocality();
        } else {
            try {
                this.locality = Locality.valueOf(locality);
            } catch (IllegalArgumentException e) {
                this.locality = QuavaniaPurchase.get().getLocality();
            }
        }
    }

    public void setLocality(Locality locality) {
        this.locality = locality;
    }

    public static final Creator<EventCategory> CREATOR = new Creator<EventCategory>() {
        @Override
        public EventCategory createFromParcel(Parcel in) {
            return new EventCategory(in);
        }

        @Override
        public EventCategory[] newArray(int size) {
            return new EventCategory[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ID);
        dest.writeInt(idParent);
        dest.writeString(name);
        // Writes the enum name, or null. On reading, a null here passes through
        // setLocality(String) and becomes the QuavaniaPurchase locality rather than null.
        dest.writeString(locality == null ? null : locality.name());
    }

    private void readFromParcel(Parcel in) {
        ID = in.readInt();
        idParent = in.readInt();
        name = in.readString();
        // Uses the String setter, so the same fallback rules apply to parcelled data as to JSON.
        setLocality(in.readString());
    }

    @Override
    public int hashCode() {
        // Two categories with the same ID hash alike regardless of their name or locality.
        return ID;
    }

    public static Comparator<? super EventCategory> getIdComparator() {
        // Returns a new comparator on each call.
        return new IdComparator();
    }

    public static class IdComparator implements Comparator<EventCategory> {

        @Override
        public int compare(EventCategory o1, EventCategory o2) {
            // Sorts ascending by ID. Integer.compareTo avoids the overflow that subtracting large
            // IDs of opposite sign could cause.
            return Integer.valueOf(o1.getID()).compareTo(o2.getID());
        }
    }

}
