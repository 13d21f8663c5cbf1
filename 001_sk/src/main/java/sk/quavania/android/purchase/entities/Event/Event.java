/*
 * Holds one event as read from JSON by Jackson and passed between Android components as a
 * Parcelable. Most properties map to plain setters. A nested EventOut object, when present, also
 * supplies the outer ID, name, category and exhibit flag. The locality arrives as an enum name and
 * becomes null when unknown, and getName hides a fixed prefix from callers. writeToParcel and the
 * Parcel constructor share a strict field order and encode booleans, nulls and the enum by hand.
 */
package sk.quavania.android.purchase.entities.Event;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import sk.quavania.library.Locality;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Event implements Parcelable{

    private int id;
    private String name;
    private String description;
    private String workName;
    private String imageUrl;
    private int eventOutId;
    private boolean hasActivePerformances;
    private int[] eventCategoriesId;
    private EventCategory category;
    private TicketType ticketType;
    private int vyzdvihnutie;
    private Locality locality;

    private boolean exhibit;

    public Event() {}

    public int getId() {
        return id;
    }

    @JsonProperty("ID")
    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        // When the stored name begins with the prefix, every occurrence of it is removed, not only
        // the leading one, so "~TesT~dEnAx~Gala" returns "Gala". Names without the leading prefix,
        // and null, come back unchanged.
        if (name != null && name.startsWith("~TesT~dEnAx~")) {
            return name.replace("~TesT~dEnAx~", "");
        } else {
            return name;
        }
    }

    @JsonProperty("Name")
    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    @JsonProperty("Description")
    public void setDescription(String description) {
        this.description = description;
    }

    public String getWorkName() {
        return workName;
    }

    @JsonProperty("WorkName")
    public void setWorkName(String workName) {
        this.workName = workName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @JsonProperty("ImageUrl")
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getEventOutId() {
        return eventOutId;
    }

    @JsonProperty("ID_Event_Out")
    public void setEventOutId(int id) {
        this.eventOutId = id;
    }

    /**
     * This setter is private but annotated, so Jackson still calls it for an EventOut property. It
     * overwrites eventOutId, name, category and exhibit, so whichever Jackson reaches last, this
     * or the plain ID_Event_Out, Name or Category property, decides the stored value.
     */
    @JsonProperty("EventOut")
    private void setEventOut(EventOut eventOut) {
        this.eventOutId = eventOut.getID_Out();
        this.name = eventOut.getName();
        this.category = eventOut.getCategory();
        this.exhibit = eventOut.isExhibit();
    }

    public boolean isHasActivePerformances() {
        return hasActivePerformances;
    }

    @JsonProperty("HasActivePerformances")
    public void setHasActivePerformances(boolean hasActivePerformances) {
        this.hasActivePerformances = hasActivePerformances;
    }

    public int[] getEventCategoriesId() {
        return eventCategoriesId;
    }

    @JsonProperty("ID_EventCategory")
    public void setEventCategoriesId(int[] ids) {
        this.eventCategoriesId = ids;
    }

    public EventCategory getCategory() {
        return category;
    }

    @JsonProperty("Category")
    public void setCategory(EventCategory category) {
        this.category = category;
    }

    public TicketType getTicketType() {
        return ticketType;
    }

    @JsonProperty("TicketType")
    public void setTicketType(TicketType ticketType) {
        this.ticketType = ticketType;
    }

    public int getVyzdvihnutie() {
        return vyzdvihnutie;
    }

    @JsonProperty("Vyzdvihnutie")
    public void setVyzdvihnutie(int vyzdvihnutie) {
        this.vyzdvihnutie = vyzdvihnutie;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Locality getLocality() {
        return locality;
    }

    @JsonProperty("Locality")
    public void setLocality(String loc) {
        // An unknown enum name throws IllegalArgumentException and a null name throws
        // NullPointerException. Both leave locality null instead of failing deserialization.
        try {
            this.locality = Locality.valueOf(loc);
        } catch (IllegalArgumentException | NullPointerException e) {
            this.locality = null;
        }
    }

    /**
     * This overload has no annotation, so JSON always goes through the String overload.
     */
    public void setLocality(Locality locality) {
        this.locality = locality;
    }

    public boolean isExhibit() {
        return exhibit;
    }

    public void setExhibit(boolean exhibit) {
        this.exhibit = exhibit;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.workName);
        dest.writeString(this.imageUrl);
        dest.writeInt(this.eventOutId);
        // hasActivePerformances goes out as one byte and exhibit as an int, and the constructor
        // reads each back with the matching width, treating non-zero as true.
        dest.writeByte(this.hasActivePerformances ? (byte) 1 : (byte) 0);
        // A null array or a null parcelable is written as a null marker and reads back as null.
        dest.writeIntArray(this.eventCategoriesId);
        dest.writeParcelable(this.category, flags);
        dest.writeParcelable(this.ticketType, flags);
        dest.writeInt(this.vyzdvihnutie);
        // Locality is stored by its ordinal, with -1 for null, so the Locality constants must be
        // in the same order wherever the parcel is read. For example, the third constant travels
        // as 2.
        dest.writeInt(this.locality == null ? -1 : this.locality.ordinal());
        dest.writeInt(this.exhibit ? 1 : 0);
    }

    protected Event(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.description = in.readString();
        this.workName = in.readString();
        this.imageUrl = in.readString();
        this.eventOutId = in.readInt();
        this.hasActivePerformances = in.readByte() != 0;
        this.eventCategoriesId = in.createIntArray();
        this.category = in.readParcelable(EventCategory.class.getClassLoader());
        this.ticketType = in.readParcelable(TicketType.class.getClassLoader());
        this.vyzdvihnutie = in.readInt();
        int tmpLocality = in.readInt();
        // Maps -1 back to null and any other value to the constant at that ordinal.
        this.locality = tmpLocality == -1 ? null : Locality.values()[tmpLocality];
        this.exhibit = in.readInt() != 0;
    }

    public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel source) {
            return new Event(source);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };
}
