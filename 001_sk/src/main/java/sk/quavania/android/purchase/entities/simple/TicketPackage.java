/*
 * Parcelable holder for a purchased ticket package: event data, venue, formatted date and place
 * strings, and the list of TicketPerformance entries it contains. Values come in through protected
 * setters, so they are filled by subclasses or same-package code, while readers use the public
 * getters. writeToParcel and the Parcel constructor must handle fields in exactly the same order
 * and encoding, because a Parcel carries no field names. Nested Venue, EventCategory and
 * TicketPerformance objects are parceled in turn through their own Parcelable code.
 */
package sk.quavania.android.purchase.entities.simple;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

import sk.quavania.android.purchase.entities.Event.EventCategory;
import sk.quavania.library.Locality;

public class TicketPackage implements Parcelable {

    private int id;
    private Locality locality;
    private int eventId;
    private String imageUrl;
    private String name;
    private Date date;
    private String dateFormatted;
    private String placeFormatted;
    private boolean activationAvailable;
    private Venue venue;
    private String description;

    /**
     * Can be null, which isSinglePerformance and the parcel code both handle.
     */
    private ArrayList<TicketPerformance> ticketPerformances;

    /**
     * Kept separately from the performance list and not derived from it.
     */
    private int ticketsCount;
    private EventCategory category;
    private long createTime;

    public int getId() {
        return id;
    }

    protected void setId(int id) {
        this.id = id;
    }

    public Locality getLocality() {
        return locality;
    }

    protected void setLocality(Locality locality) {
        this.locality = locality;
    }

    public int getEventId() {
        return eventId;
    }

    protected void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    protected void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getName() {
        return name;
    }

    protected void setName(String name) {
        this.name = name;
    }

    public Date getDate() {
        return date;
    }

    protected void setDate(Date date) {
        this.date = date;
    }

    public String getDateFormatted() {
        return dateFormatted;
    }

    protected void setDateFormatted(String dateFormatted) {
        this.dateFormatted = dateFormatted;
    }

    public String getPlaceFormatted() {
        return placeFormatted;
    }

    protected void setPlaceFormatted(String placeFormatted) {
        this.placeFormatted = placeFormatted;
    }

    public boolean isActivationAvailable() {
        return activationAvailable;
    }

    protected void setActivationAvailable(boolean activationAvailable) {
        this.activationAvailable = activationAvailable;
    }

    public Venue getVenue() {
        return venue;
    }

    protected void setVenue(Venue venue) {
        this.venue = venue;
    }

    public String getDescription() {
        return description;
    }

    protected void setDescription(String description) {
        this.description = description;
    }

    public ArrayList<TicketPerformance> getTicketPerformances() {
        return ticketPerformances;
    }

    protected void setTicketPerformances(ArrayList<TicketPerformance> ticketPerformances) {
        this.ticketPerformances = ticketPerformances;
    }

    /**
     * A null list and an empty list both give false; only a list of exactly one performance gives
     * true.
     */
    public boolean isSinglePerformance() {
        return ticketPerformances != null && ticketPerformances.size() == 1;
    }

    public int getTicketsCount() {
        return ticketsCount;
    }

    protected void setTicketsCount(int ticketsCount) {
        this.ticketsCount = ticketsCount;
    }

    public EventCategory getCategory() {
        return category;
    }

    protected void setCategory(EventCategory category) {
        this.category = category;
    }

    public long getCreateTime() {
        return createTime;
    }

    protected void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * Public empty constructor, which leaves every field at its default until the setters run.
     */
    public TicketPackage() {
    }

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        // A null locality is written as -1 and anything else as its ordinal, so the value read
        // back depends on the order of the Locality constants.
        dest.writeInt(this.locality == null ? -1 : this.locality.ordinal());
        dest.writeInt(this.eventId);
        dest.writeString(this.imageUrl);
        dest.writeString(this.name);
        // A null date is stored as -1, and otherwise as milliseconds since the epoch.
        dest.writeLong(this.date != null ? this.date.getTime() : -1);
        dest.writeString(this.dateFormatted);
        dest.writeString(this.placeFormatted);
        // Parcel has no boolean write here, so the flag travels as a byte: 1 for true, 0 for
        // false.
        dest.writeByte(this.activationAvailable ? (byte) 1 : (byte) 0);
        // writeParcelable also records the object's class name, which is why the reading side has
        // to pass a class loader.
        dest.writeParcelable(this.venue, flags);
        dest.writeString(this.description);
        // writeTypedList writes a marker for a null list, so createTypedArrayList returns null
        // again instead of an empty list.
        dest.writeTypedList(this.ticketPerformances);
        dest.writeInt(this.ticketsCount);
        dest.writeParcelable(this.category, flags);
        dest.writeLong(this.createTime);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; any field added or moved must
     * change in both places, or every later value is read from the wrong position.
     */
    protected TicketPackage(Parcel in) {
        this.id = in.readInt();
        int tmpLocality = in.readInt();
        // -1 becomes null; any other value indexes Locality.values(), so a value outside that
        // range would throw ArrayIndexOutOfBoundsException.
        this.locality = tmpLocality == -1 ? null : Locality.values()[tmpLocality];
        this.eventId = in.readInt();
        this.imageUrl = in.readString();
        this.name = in.readString();
        long tmpDate = in.readLong();
        // -1 is turned back into a null date, mirroring the write side.
        this.date = tmpDate == -1 ? null : new Date(tmpDate);
        this.dateFormatted = in.readString();
        this.placeFormatted = in.readString();
        this.activationAvailable = in.readByte() != 0;
        this.venue = in.readParcelable(Venue.class.getClassLoader());
        this.description = in.readString();
        // Each element is rebuilt through TicketPerformance.CREATOR, which in turn unpacks that
        // performance's seats.
        this.ticketPerformances = in.createTypedArrayList(TicketPerformance.CREATOR);
        this.ticketsCount = in.readInt();
        this.category = in.readParcelable(EventCategory.class.getClassLoader());
        this.createTime = in.readLong();
    }

    /**
     * Static CREATOR field that Android looks up by name to rebuild TicketPackage objects and
     * arrays from a Parcel.
     */
    public static final Parcelable.Creator<TicketPackage> CREATOR = new Parcelable.Creator<TicketPackage>() {
        @Override
        public TicketPackage createFromParcel(Parcel source) {
            return new TicketPackage(source);
        }

        @Override
        public TicketPackage[] newArray(int size) {
            return new TicketPackage[size];
        }
    };
}
