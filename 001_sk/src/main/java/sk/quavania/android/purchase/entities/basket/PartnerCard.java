/*
 * Holds the server's answer for a partner card. It carries the card record, whether the card was
 * verified, seat and performance limits, and the seats it covers as BasketItemBackend entries.
 * Jackson fills it from JSON, including three maps whose string keys it converts to Integer.
 * Parcelable support writes the plain fields and then those maps through the private
 * count-then-pairs helpers. getBasketItems links the card back to the live basket by looking up
 * each seat's place id in BasketController's basket.
 */
package sk.quavania.android.purchase.entities.basket;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import sk.quavania.android.purchase.basket.BasketController;
import sk.quavania.android.purchase.basket.BasketItem;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PartnerCard implements Parcelable {
    @JsonProperty("ID_Project")
    private int projectId;
    @JsonProperty("Record")
    private String record;
    @JsonProperty("Verified")
    private boolean verified;
    @JsonProperty("Performance_count")
    private int performanceCount;
    @JsonProperty("Seat_count")
    private int seatCount;
    @JsonProperty("Message")
    private String message;
    /**
     * Null only if set that way or if the JSON key holds null; getBasketItems returns null in that
     * case.
     */
    @JsonProperty("Seats")
    private ArrayList<BasketItemBackend> basketItemBackends = new ArrayList<>();
    /**
     * These maps are read through getSeatsMinimum, getSeatsMaximum and getPerformanceMessage, each
     * of which uses only one entry.
     */
    @JsonProperty("MinPocetMiest")
    private HashMap<Integer, Integer> seatsMinimumMap = new HashMap<>();
    @JsonProperty("PocetMiest")
    private HashMap<Integer, Integer> seatsMaximumMap = new HashMap<>();
    @JsonProperty("performancesMessages")
    private HashMap<Integer, String> performanceMessageMap = new HashMap<>();

    public PartnerCard() {
    }

    protected PartnerCard(Parcel in) {
        projectId = in.readInt();
        record = in.readString();
        verified = in.readByte() != 0;
        performanceCount = in.readInt();
        seatCount = in.readInt();
        message = in.readString();
        basketItemBackends = in.createTypedArrayList(BasketItemBackend.CREATOR);
        // The casts hold because both read helpers build a HashMap.
        seatsMinimumMap = (HashMap<Integer, Integer>) readParcelableIntIntMap(in);
        seatsMaximumMap = (HashMap<Integer, Integer>) readParcelableIntIntMap(in);
        performanceMessageMap = (HashMap<Integer, String>) readParcelableIntStrMap(in);
    }

    public int getProjectId() {
        return projectId;
    }

    public void setProjectId(int projectId) {
        this.projectId = projectId;
    }

    public String getRecord() {
        return record;
    }

    public void setRecord(String record) {
        this.record = record;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public int getPerformanceCount() {
        return performanceCount;
    }

    public void setPerformanceCount(int performanceCount) {
        this.performanceCount = performanceCount;
    }

    public int getSeatCount() {
        return seatCount;
    }

    public void setSeatCount(int seatCount) {
        this.seatCount = seatCount;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ArrayList<BasketItemBackend> getBasketItemBackends() {
        return basketItemBackends;
    }

    public void setBasketItemBackends(ArrayList<BasketItemBackend> basketItemBackends) {
        this.basketItemBackends = basketItemBackends;
    }

    /**
     * Returns the value of the first entry in the map's iteration order, which is the only one
     * when the server sends a single key. An empty map makes next() throw NoSuchElementException.
     */
    @JsonIgnore
    public int getSeatsMinimum() {
        return seatsMinimumMap.entrySet().iterator().next().getValue();
    }

    @JsonIgnore
    public int getSeatsMaximum() {
        return seatsMaximumMap.entrySet().iterator().next().getValue();
    }

    @JsonIgnore
    public String getPerformanceMessage() {
        return performanceMessageMap.entrySet().iterator().next().getValue();
    }

    /**
     * Produces one element per backend seat, in the same order, holding whatever the basket's
     * getBasketItemById returns for that place id. When there is no basket the list is empty
     * rather than null, so callers can tell a missing seat list (null) from a missing basket
     * (empty).
     */
    @JsonIgnore
    @Nullable
    public ArrayList<BasketItem> getBasketItems() {
        if (basketItemBackends == null)
            return null;
        ArrayList<BasketItem> basketItems = new ArrayList<>();
        if (BasketController.getBasket() != null) {
            for (BasketItemBackend basketItemBackend : basketItemBackends) {
                BasketItem basketItem = BasketController.getBasket().getBasketItemById(basketItemBackend.getIdPlace());
                basketItems.add(basketItem);
            }
        }
        return basketItems;
    }

    public static final Creator<PartnerCard> CREATOR = new Creator<PartnerCard>() {
        @Override
        public PartnerCard createFromParcel(Parcel in) {
            return new PartnerCard(in);
        }

        @Override
        public PartnerCard[] newArray(int size) {
            return new PartnerCard[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(projectId);
        dest.writeString(record);
        dest.writeByte((byte) (verified ? 1 : 0));
        dest.writeInt(performanceCount);
        dest.writeInt(seatCount);
        dest.writeString(message);
        // The three maps follow the typed list so the constructor can read them in the same
        // sequence.
        dest.writeTypedList(basketItemBackends);
        writeParcelableIntIntMap(dest, seatsMinimumMap);
        writeParcelableIntIntMap(dest, seatsMaximumMap);
        writeParcelableIntStrMap(dest, performanceMessageMap);
    }

    /**
     * Writes the entry count and then the key and value of each entry; both are unboxed, so a null
     * key or value throws. For a map {3=1, 5=2} the parcel receives 2 followed by each pair in the
     * map's iteration order.
     */
    private static void writeParcelableIntIntMap(Parcel parcel,
                                                Map<Integer, Integer> map) {
        parcel.writeInt(map.size());
        for (Map.Entry<Integer, Integer> e: map.entrySet()) {
            parcel.writeInt(e.getKey());
            parcel.writeInt(e.getValue());
        }
    }

    /**
     * Reads the count written by the matching writer and then that many key-value pairs. The map
     * is sized to the count, and a count of 0 gives an empty map.
     */
    private static Map<Integer, Integer> readParcelableIntIntMap(Parcel parcel) {
        int size = parcel.readInt();
        Map<Integer, Integer> map = new HashMap<>(size);
        for (int i = 0; i < size; i++) {
            map.put(new Integer(parcel.readInt()), new Integer(parcel.readInt()));
        }
        return map;
    }

    private static void writeParcelableIntStrMap(Parcel parcel,
                                                 Map<Integer, String> map) {
        parcel.writeInt(map.size());
        for (Map.Entry<Integer, String> e: map.entrySet()) {
            parcel.writeInt(e.getKey());
            parcel.writeString(e.getValue());
        }
    }

    /**
     * Same layout as the int map reader, except that each value is read with readString, so a null
     * message written by writeString comes back as null.
     */
    private static Map<Integer, String> readParcelableIntStrMap(Parcel parcel) {
        int size = parcel.readInt();
        Map<Integer, String> map = new HashMap<>(size);
        for (int i = 0; i < size; i++) {
            map.put(new Integer(parcel.readInt()), parcel.readString());
        }
        return map;
    }
}
