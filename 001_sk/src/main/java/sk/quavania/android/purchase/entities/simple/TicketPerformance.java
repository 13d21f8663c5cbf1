/*
 * Parcelable holder for one performance inside a ticket package, linked to it by packageId and
 * carrying event data, venue, formatted strings and the seats bought for it. Fields are set
 * through protected setters and read through public getters. writeToParcel and the Parcel
 * constructor must match field for field. The order here differs from TicketPackage's, with
 * activationAvailable written after description, so the two layouts are not interchangeable. Seats
 * are parceled as a typed list through TicketSeat.CREATOR.
 */
package sk.quavania.android.purchase.entities.simple;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

import sk.quavania.library.Locality;

public class TicketPerformance implements Parcelable {

    private int id;
    private Locality locality;
    /**
     * Id of the owning package, kept as a plain int rather than a reference back to it.
     */
    private int packageId;
    private int eventId;
    private String imageUrl;
    private String name;
    /**
     * Start of the performance; parceled as epoch milliseconds, with -1 standing for null.
     */
    private Date begin;
    private String dateFormatted;
    private String placeFormatted;
    private Venue venue;
    private String description;

    private boolean activationAvailable;
    private int ticketsCount;
    /**
     * May be null; the typed-list encoding keeps null and empty lists apart across parceling.
     */
    private ArrayList<TicketSeat> ticketSeats;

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

    public int getPackageId() {
        return packageId;
    }

    protected void setPackageId(int packageId) {
        this.packageId = packageId;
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

    public Date getBegin() {
        return begin;
    }

    protected void setBegin(Date begin) {
        this.begin = begin;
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

    public String getDescription() {
        return description;
    }

    protected void setDescription(String description) {
        this.description = description;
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

    public int getTicketsCount() {
        return ticketsCount;
    }

    protected void setTicketsCount(int ticketsCount) {
        this.ticketsCount = ticketsCount;
    }

    public ArrayList<TicketSeat> getTicketSeats() {
        return ticketSeats;
    }

    protected void setTicketSeats(ArrayList<TicketSeat> ticketSeats) {
        this.ticketSeats = ticketSeats;
    }

    /**
     * Public empty constructor that leaves all fields at their defaults until the setters fill
     * them.
     */
    public TicketPerformance() {
    }

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        // A null locality is written as -1 and anything else as its ordinal, so the mapping
        // depends on the order of the Locality constants.
        dest.writeInt(this.locality == null ? -1 : this.locality.ordinal());
        dest.writeInt(this.packageId);
        dest.writeInt(this.eventId);
        dest.writeString(this.imageUrl);
        dest.writeString(this.name);
        // A null begin date is written as -1, otherwise as milliseconds since the epoch.
        dest.writeLong(this.begin != null ? this.begin.getTime() : -1);
        dest.writeString(this.dateFormatted);
        dest.writeString(this.placeFormatted);
        // Nested Parcelable is written with its class name, so the read side supplies Venue's
        // class loader.
        dest.writeParcelable(this.venue, flags);
        dest.writeString(this.description);
        // The flag is written after description here, not after placeFormatted as in
        // TicketPackage, and the constructor below follows this order.
        dest.writeByte(this.activationAvailable ? (byte) 1 : (byte) 0);
        dest.writeInt(this.ticketsCount);
        // Seats go last; each one is written through TicketSeat.writeToParcel.
        dest.writeTypedList(this.ticketSeats);
    }

    /**
     * Must read in the same order writeToParcel writes; a mismatch shifts every later field, for
     * example reading part of a string as packageId.
     */
    protected TicketPerformance(Parcel in) {
        this.id = in.readInt();
        int tmpLocality = in.readInt();
        // -1 becomes null; other values index Locality.values() and throw
        // ArrayIndexOutOfBoundsException if out of range.
        this.locality = tmpLocality == -1 ? null : Locality.values()[tmpLocality];
        this.packageId = in.readInt();
        this.eventId = in.readInt();
        this.imageUrl = in.readString();
        this.name = in.readString();
        long tmpDate = in.readLong();
        // Reverses the -1 encoding for a null begin date.
        this.begin = tmpDate == -1 ? null : new Date(tmpDate);
        this.dateFormatted = in.readString();
        this.placeFormatted = in.readString();
        this.venue = in.readParcelable(Venue.class.getClassLoader());
        this.description = in.readString();
        this.activationAvailable = in.readByte() != 0;
        this.ticketsCount = in.readInt();
        // Rebuilds each seat through TicketSeat.CREATOR; gives null if a null list was written.
        this.ticketSeats = in.createTypedArrayList(TicketSeat.CREATOR);
    }

    /**
     * CREATOR field that Android looks up by name, used here by TicketPackage when it unpacks its
     * performance list.
     */
    public static final Parcelable.Creator<TicketPerformance> CREATOR = new Parcelable.Creator<TicketPerformance>() {
        @Override
        public TicketPerformance createFromParcel(Parcel source) {
            return new TicketPerformance(source);
        }

        @Override
        public TicketPerformance[] newArray(int size) {
            return new TicketPerformance[size];
        }
    };
}
