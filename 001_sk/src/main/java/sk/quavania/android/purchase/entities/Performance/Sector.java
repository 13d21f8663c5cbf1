/*
 * Describes one sector drawn on a venue's seat map: its name, a seat flag, the price bands
 * available in it and its outline as a list of points. Jackson fills most fields by key, while
 * MapCoords arrives as one comma-separated string that setMapCoords parses into Points. The class
 * is Parcelable so Performance can carry its sectors. Unlike Performance, it sends its lists
 * through writeList and readList, which record each element's type.
 */
package sk.quavania.android.purchase.entities.Performance;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * Sektor, definovaný v mapě míst konání akce
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Sector implements Parcelable {

    @JsonProperty("ID")
    private int ID;

    @JsonProperty("Name")
    private String name;

    @JsonProperty("IsNSeat")
    private boolean isNSeat;

    @JsonProperty("PriceCategories")
    private ArrayList<PriceCategory> priceCategories;

    /**
     * Outline in map coordinates; null until setMapCoords accepts a string.
     */
    private ArrayList<Point> mapCoords;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isNSeat() {
        return isNSeat;
    }

    public void setIsNSeat(boolean isNSeat) {
        this.isNSeat = isNSeat;
    }

    public ArrayList<PriceCategory> getPriceCategories() {
        return priceCategories;
    }

    public void setPriceCategories(ArrayList<PriceCategory> priceCategories) {
        this.priceCategories = priceCategories;
    }

    @JsonProperty("MapCoords")
    public void setMapCoords(String coords) {
        // A null or empty string keeps the current outline rather than clearing it.
        if (coords == null || coords.length() == 0) return;
        String[] coordsParts = coords.split(",");
        if (coordsParts == null || coordsParts.length < 2) return;

        ArrayList<Point> mapCoords = new ArrayList<Point>();
        // Reads the parts as x,y pairs: "10,20,30,40" gives (10,20) and (30,40).
        for (int i = 0; i < coordsParts.length; i += 2) {
            // Parts are not trimmed, so "10, 20" fails on " 20". Any unparsable part leaves the
            // old outline in place instead of keeping a partial list.
            try {
                Integer coordX = Integer.valueOf(coordsParts[i]);
                Integer coordY = Integer.valueOf(coordsParts[i + 1]);
                if (coordX == null || coordY == null) return;

                mapCoords.add(new Point(coordX, coordY));
            } catch (IllegalArgumentException e) {
                return;
            }
        }

        // Assigned only after every pair has parsed, so the field is either fully replaced or left
        // untouched.
        this.mapCoords = mapCoords;
    }

    public ArrayList<Point> getMapCoords(){
        return this.mapCoords;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ID);
        dest.writeString(this.name);
        dest.writeByte(isNSeat ? (byte) 1 : (byte) 0);
        // The order (ID, name, flag, price bands, outline) must match the reads in the Parcel
        // constructor.
        dest.writeList(this.priceCategories);
        dest.writeList(this.mapCoords);
    }

    public Sector() {
    }

    protected Sector(Parcel in) {
        this.ID = in.readInt();
        this.name = in.readString();
        this.isNSeat = in.readByte() != 0;
        // The lists are created before readList fills them, so both are non-null after
        // unparcelling, even if they were null when written.
        this.priceCategories = new ArrayList<PriceCategory>();
        in.readList(this.priceCategories, PriceCategory.class.getClassLoader());
        this.mapCoords = new ArrayList<Point>();
        in.readList(this.mapCoords, Point.class.getClassLoader());
    }

    public static final Parcelable.Creator<Sector> CREATOR = new Parcelable.Creator<Sector>() {
        @Override
        public Sector createFromParcel(Parcel source) {
            return new Sector(source);
        }

        @Override
        public Sector[] newArray(int size) {
            return new Sector[size];
        }
    };
}
