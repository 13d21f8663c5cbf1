/*
 * Holds one performance that tickets can be bought for. Jackson fills it from a JSON response, and
 * it travels between Android components as a Parcel. Most JSON keys map straight onto fields. The
 * dates, the quick-purchase and discount flags, the current state and the locality arrive through
 * annotated setters, and the last two turn unknown names into fallbacks. Getters add defaults: a
 * null state reads as Unknown, a null locality is taken from the app-wide QuavaniaPurchase setting
 * and kept, and the ticket limit is capped at MAX_TICKET_COUNT_ALLOWED. getPosition lets the
 * venue's coordinates place the performance in map clustering.
 */
package sk.quavania.android.purchase.entities.Performance;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

import sk.quavania.android.purchase.QuavaniaPurchase;
import sk.quavania.android.purchase.entities.Event.Event;
import sk.quavania.android.purchase.entities.Performance.SpecialTermsAcceptElements.SpecialTermsAcceptElements;
import sk.quavania.android.purchase.entities.Ticketing.Currency;
import sk.quavania.android.purchase.entities.Ticketing.PickupType;
import sk.quavania.android.purchase.entities.Venue.City;
import sk.quavania.android.purchase.entities.Venue.Venue;
import sk.quavania.library.Locality;

/**
 * Představení, do kterého je možné si koupit vstupenky
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Performance implements Parcelable, ClusterItem {

    /**
     * Maximální počet vstupenek, které mohou uživatelé kupovat
     */
    public static final int MAX_TICKET_COUNT_ALLOWED = 8;

    @JsonProperty("ID")
    private int ID;

    @JsonProperty("Event")
    private Event event;

    @JsonProperty("ID_Event")
    private int ID_Event;

    @JsonProperty("ID_Event_Out")
    private int eventOutId;

    @JsonProperty("EventName")
    private String eventName;

    @JsonProperty("ImageUrl")
    private String imageUrl;

    /**
     * The field has no annotation; Jackson fills it through setBegin under the key "Begin", and
     * end and visibleTill below are filled the same way through their own setters.
     */
    private Date begin;

    private Date end;

    /**
     * May stay null; getVisibleTillInMilliseconds then uses end instead.
     */
    private Date visibleTill;

    @JsonProperty("FormattedDatetimeDescription")
    private String formattedDatetimeDescription;

    @JsonProperty("DatetimeDescription")
    private String datetimeDescription;

    /**
     * Starts as Unknown so an object built from JSON without a CurrentState key still has a state;
     * the Parcel constructor or a null passed to the public setter can leave it null, which
     * getCurrentState repairs.
     */
    private PerformanceCurrentState currentState = PerformanceCurrentState.Unknown;

    @JsonProperty("Venue")
    private Venue venue;

    @JsonProperty("PriceCategories")
    private ArrayList<PriceCategory> priceCategories;

    @JsonProperty("IdVenueOut")
    private int idVenueOut;

    @JsonProperty("City")
    private City city;

    @JsonProperty("Code")
    private String code;

    @JsonProperty("Currency")
    private Currency currency;

    @JsonProperty("Sectors")
    private ArrayList<Sector> sectors;

    /**
     * Filled from the "Locality" string through setLocality(String); a null here is resolved
     * lazily by getLocality.
     */
    private Locality locality;

    private boolean hasQuickPurchase;

    private boolean hasDiscounts;

    /**
     * Raw limit as sent by the server; getMaxTicketCountAllowed caps it before it is used.
     */
    @JsonProperty("MaxTicketCountAllowed")
    private int maxTicketCountAllowed;

    @JsonProperty("PickupTypes")
    private ArrayList<PickupType> pickupTypes;

    @JsonProperty("PayOptions")
    private ArrayList<PayOption> payOptions;

    /**
     * Starts empty so a response without SpecialTermsAcceptElements yields an empty list rather
     * than null.
     */
    @JsonProperty("SpecialTermsAcceptElements")
    private ArrayList<SpecialTermsAcceptElements> specialElements = new ArrayList<SpecialTermsAcceptElements>();

    @JsonProperty("TurniketCheck")
    private boolean turniketVerify;

    @JsonProperty("ShowHiddenSeats")
    private boolean showFreeSeats;

    @JsonProperty("HasDiscountTypes")
    private String[] usedDiscountTypes;

    @JsonProperty("HidePerformanceDate")
    private boolean hideDate;

    /**
     * Read from the JSON key Count; there is no setter, so only Jackson and the Parcel constructor
     * assign it.
     */
    @JsonProperty("Count")
    private int ticketsCount;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public Event getEvent() {
        return event;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    public int getID_Event() {
        return ID_Event;
    }

    public void setID_Event(int ID_Event) {
        this.ID_Event = ID_Event;
    }

    public int getEventOutId() {
        return eventOutId;
    }

    public void setEventOutId(int eventOutId) {
        this.eventOutId = eventOutId;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Date getBegin() {
        return begin;
    }

    /**
     * begin must be set before calling, because the Date is dereferenced without a check.
     */
    public long getBeginInMilliseconds(){
        return getBegin().getTime();
    }

    @JsonProperty("Begin")
    public void setBegin(Date begin) {
        this.begin = begin;
    }

    public Date getEnd() {
        return end;
    }

    @JsonIgnore
    public long getEndInMilliseconds(){
        // end must be set before calling; @JsonIgnore keeps this derived value out of serialized
        // JSON.
        return end.getTime();
    }

    @JsonProperty("End")
    public void setEnd(Date end) {
        this.end = end;
    }

    public Date getVisibleTill() {
        return visibleTill;
    }

    @JsonIgnore
    public long getVisibleTillInMilliseconds(){
        // Falls back to the end time when visibleTill is null. For example, visibleTill null and
        // end at 5000 ms gives 5000, so end must then be non-null.
        return visibleTill != null ? visibleTill.getTime() : end.getTime();
    }

    @JsonProperty("VisibleTill")
    public void setVisibleTill(Date visibleTill) {
        this.visibleTill = visibleTill;
    }

    public String getFormattedDatetimeDescription() {
        return formattedDatetimeDescription;
    }

    public String getDatetimeDescription() {
        return datetimeDescription;
    }

    public PerformanceCurrentState getCurrentState() {
        // Replaces a null, left by the Parcel constructor or the setter, with Unknown and stores
        // it, so callers never receive null.
        if (this.currentState == null) {
            this.currentState = PerformanceCurrentState.Unknown;
        }

        return currentState;
    }

    public void setCurrentState(PerformanceCurrentState currentState) {
        this.currentState = currentState;
    }

    /**
     * Jackson passes the raw name here. A null or a name that is not one of the constants becomes
     * Unknown instead of failing the whole response.
     */
    @JsonProperty("CurrentState")
    private void setCurrentState(String state) {
        // valueOf matches constant names exactly, including case, so "soldout" becomes Unknown
        // while "SoldOut" maps to SoldOut.
        try {
            this.currentState = PerformanceCurrentState.valueOf(state);
        } catch (IllegalArgumentException | NullPointerException e) {
            this.currentState = PerformanceCurrentState.Unknown;
        }
    }

    public Venue getVenue() {
        return venue;
    }

    public void setVenue(Venue venue) {
        this.venue = venue;
    }

    public ArrayList<PriceCategory> getPriceCategories() {
        return priceCategories;
    }

    public void setPriceCategories(ArrayList<PriceCategory> priceCategories) {
        this.priceCategories = priceCategories;
    }

    public int getIdVenueOut() {
        return idVenueOut;
    }

    public void setIdVenueOut(int idVenueOut) {
        this.idVenueOut = idVenueOut;
    }

    public City getCity() {
        return city;
    }

    public void setCity(City city) {
        this.city = city;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Currency getCurrency() {
        return currency;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public ArrayList<Sector> getSectors() {
        return sectors;
    }

    public void setSectors(ArrayList<Sector> sectors) {
        this.sectors = sectors;
    }

    public Locality getLocality() {
        // Lazily copies the app-wide locality from QuavaniaPurchase and keeps it, so a later
        // change of the app setting no longer affects this object.
        if (this.locality == null) {
            this.locality = QuavaniaPurchase.get().getLocality();
        }

        return locality;
    }

    @JsonProperty("Locality")
    public void setLocality(String loc) {
        // A name that matches no Locality constant falls back to the app-wide locality instead of
        // failing deserialization.
        try {
            this.locality = Locality.valueOf(loc);
        } catch(IllegalArgumentException e) {
            this.locality = QuavaniaPurchase.get().getLocality();
        }
    }

    /**
     * Lets code set a Locality directly; a null set here is later replaced by getLocality with the
     * app-wide value.
     */
    public void setLocality(Locality locality) {
        this.locality = locality;
    }

    public boolean hasQuickPurchase() {
        return hasQuickPurchase;
    }

    @JsonProperty("HasQuickPurchase")
    public void setHasQuickPurchase(boolean hasQuickPurchase) {
        this.hasQuickPurchase = hasQuickPurchase;
    }

    public boolean hasDiscounts() {
        return hasDiscounts;
    }

    @JsonProperty("HasDiscounts")
    public void setHasDiscounts(boolean hasDiscounts) {
        this.hasDiscounts = hasDiscounts;
    }

    public int getMaxTicketCountAllowed() {
        // Caps the server value at MAX_TICKET_COUNT_ALLOWED: 12 returns 8 and 5 returns 5. Values
        // below the cap, including 0 or negatives, pass through unchanged.
        if (maxTicketCountAllowed > MAX_TICKET_COUNT_ALLOWED) {
            return MAX_TICKET_COUNT_ALLOWED;
        } else {
            return maxTicketCountAllowed;
        }
    }

    public void setMaxTicketCountAllowed(int maxTicketCountAllowed) {
        this.maxTicketCountAllowed = maxTicketCountAllowed;
    }

    public ArrayList<PickupType> getPickupTypes() {
        return pickupTypes;
    }

    public void setPickupTypes(ArrayList<PickupType> pickupTypes) {
        this.pickupTypes = pickupTypes;
    }

    public ArrayList<PayOption> getPayOptions() {
        return payOptions;
    }

    public void setPayOptions(ArrayList<PayOption> payOptions) {
        this.payOptions = payOptions;
    }

    public ArrayList<SpecialTermsAcceptElements> getSpecialElements() {
        return specialElements;
    }

    public void setSpecialElements(ArrayList<SpecialTermsAcceptElements> specialElements) {
        this.specialElements = specialElements;
    }

    public boolean isTurniketVerify() {
        return turniketVerify;
    }

    public void setTurniketVerify(boolean turniketVerify) {
        this.turniketVerify = turniketVerify;
    }

    public boolean hideDate() {
        return hideDate;
    }

    public String[] getUsedDiscountTypes() {
        return usedDiscountTypes;
    }

    public int getTicketsCount() {
        return ticketsCount;
    }

    /**
     * Comparator, podle kterého je možné porovnávat dvě představení mezi sebou z hlediska
     * datumů začátků
     */
    public static class StartDateTimeComparator implements Comparator<Performance> {

        @Override
        public int compare(Performance lhs, Performance rhs) {
            // A null on either side counts as equal rather than throwing.
            if (lhs == null || rhs == null) {
                return 0;
            }

            // Objects that are equal by equals compare as 0 without their begin dates being read.
            if (lhs.equals(rhs))
                return 0;
            else {
                // Compares begin times in whole seconds, so milliseconds are dropped. Begins at
                // 10500 ms and 12000 ms give 10 - 12 = -2, and two begins within the same second
                // give 0. Both begin dates must be non-null.
                return (int) (lhs.getBegin().getTime() / 1000 - rhs.getBegin().getTime() / 1000);
            }
        }
    }

    public boolean isShowFreeSeats() {
        return showFreeSeats;
    }

    public void setShowFreeSeats(boolean showFreeSeats) {
        this.showFreeSeats = showFreeSeats;
    }

    @Override
    public LatLng getPosition() {
        // Without a venue there is no position, so null is returned to the clustering code.
        if (this.venue == null) return null;
        return new LatLng(this.venue.getLatitude(), this.venue.getLongitude());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor exactly; a new
        // field has to be added at the same point in both.
        dest.writeInt(this.ID);
        dest.writeParcelable(this.event, flags);
        dest.writeInt(this.ID_Event);
        dest.writeInt(this.eventOutId);
        dest.writeString(this.eventName);
        dest.writeString(this.imageUrl);
        // Dates travel as epoch milliseconds with -1 marking null, which the constructor turns
        // back into null.
        dest.writeLong(begin != null ? begin.getTime() : -1);
        dest.writeLong(end != null ? end.getTime() : -1);
        dest.writeLong(visibleTill != null ? visibleTill.getTime() : -1);
        dest.writeString(this.formattedDatetimeDescription);
        dest.writeString(this.datetimeDescription);
        // State and locality travel as ordinals with -1 for null, so the order of constants in
        // each enum has to be the same for writer and reader.
        dest.writeInt(this.currentState == null ? -1 : this.currentState.ordinal());
        dest.writeParcelable(this.venue, flags);
        dest.writeTypedList(priceCategories);
        dest.writeInt(this.idVenueOut);
        dest.writeParcelable(this.city, flags);
        dest.writeString(this.code);
        dest.writeParcelable(this.currency, flags);
        dest.writeTypedList(sectors);
        dest.writeInt(this.locality == null ? -1 : this.locality.ordinal());
        // Booleans are written as single bytes, 1 for true, and read back as true for any non-zero
        // value.
        dest.writeByte(hasQuickPurchase ? (byte) 1 : (byte) 0);
        dest.writeByte(hasDiscounts ? (byte) 1 : (byte) 0);
        // The discount type array sits between the two flags and the ticket limit, the same
        // position the constructor reads it from.
        dest.writeStringArray(this.usedDiscountTypes);
        // Writes the raw stored limit, not the capped getter value, so the cap is applied again
        // after unparcelling.
        dest.writeInt(this.maxTicketCountAllowed);
        dest.writeTypedList(pickupTypes);
        dest.writeTypedList(payOptions);
        dest.writeTypedList(specialElements);
        dest.writeByte(turniketVerify ? (byte) 1 : (byte) 0);
        dest.writeByte(showFreeSeats ? (byte) 1 : (byte) 0);
        dest.writeByte(hideDate ? (byte) 1 : (byte) 0);
        dest.writeInt(this.ticketsCount);
    }

    /**
     * Needed by Jackson, which creates the object empty and then fills it through fields and
     * setters.
     */
    public Performance() {
    }

    protected Performance(Parcel in) {
        this.ID = in.readInt();
        // Each nested Parcelable is read with its own class's loader so the Parcel can instantiate
        // it.
        this.event = in.readParcelable(Event.class.getClassLoader());
        this.ID_Event = in.readInt();
        this.eventOutId = in.readInt();
        this.eventName = in.readString();
        this.imageUrl = in.readString();
        long tmpBegin = in.readLong();
        begin = tmpBegin == -1 ? null : new Date(tmpBegin);
        long tmpEnd = in.readLong();
        end = tmpEnd == -1 ? null : new Date(tmpEnd);
        long tmpVisibleTill = in.readLong();
        visibleTill = tmpVisibleTill == -1 ? null : new Date(tmpVisibleTill);
        this.formattedDatetimeDescription = in.readString();
        this.datetimeDescription = in.readString();
        int tmpCurrentState = in.readInt();
        // The ordinal is mapped back through values(); -1 restores null, which getCurrentState
        // later turns into Unknown.
        this.currentState = tmpCurrentState == -1 ? null : PerformanceCurrentState.values()[tmpCurrentState];
        this.venue = in.readParcelable(Venue.class.getClassLoader());
        this.priceCategories = in.createTypedArrayList(PriceCategory.CREATOR);
        this.idVenueOut = in.readInt();
        this.city = in.readParcelable(City.class.getClassLoader());
        this.code = in.readString();
        this.currency = in.readParcelable(Currency.class.getClassLoader());
        this.sectors = in.createTypedArrayList(Sector.CREATOR);
        int tmpLocality = in.readInt();
        // -1 restores null, which getLocality fills from the app setting on its first call.
        this.locality = tmpLocality == -1 ? null : Locality.values()[tmpLocality];
        this.hasQuickPurchase = in.readByte() != 0;
        this.hasDiscounts = in.readByte() != 0;
        this.usedDiscountTypes = in.createStringArray();
        this.maxTicketCountAllowed = in.readInt();
        this.pickupTypes = in.createTypedArrayList(PickupType.CREATOR);
        this.payOptions = in.createTypedArrayList(PayOption.CREATOR);
        this.specialElements = in.createTypedArrayList(SpecialTermsAcceptElements.CREATOR);
        this.turniketVerify = in.readByte() != 0;
        this.showFreeSeats = in.readByte() != 0;
        this.hideDate = in.readByte() !=0;
        this.ticketsCount = in.readInt();
    }

    /**
     * Used by Android to rebuild Performance objects and arrays from a Parcel, for example when
     * one is passed in an Intent or Bundle.
     */
    public static final Parcelable.Creator<Performance> CREATOR = new Parcelable.Creator<Performance>() {
        @Override
        public Performance createFromParcel(Parcel source) {
            return new Performance(source);
        }

        @Override
        public Performance[] newArray(int size) {
            return new Performance[size];
        }
    };
}
