/*
 * Describes a partner discount project as the server sends it and is carried between components as
 * a Parcelable. Jackson builds it through annotated private setters rather than through fields.
 * Several JSON keys arrive as arrays of which only the first element is kept, and ProjectLink is
 * mapped from its name to an enum constant. getPriceAfterDiscount applies discountPercent to a
 * price.
 */
package sk.quavania.android.purchase.entities.basket;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PartnerDiscount implements Parcelable {
    /**
     * Jackson sets these through the annotated setters below; their defaults (0, null, false)
     * remain when a key is missing.
     */
    int projectId;
    int seatsMinimum;
    int seatsMaximum;
    float discountPercent;
    String name;
    String description;
    ProjectLink projectLink;
    boolean duplicates;

    public PartnerDiscount() {
    }

    public int getProjectId() {
        return projectId;
    }

    @JsonProperty("ID_Project")
    public void setProjectId(int projectId) {
        this.projectId = projectId;
    }

    public int getSeatsMinimum() {
        return seatsMinimum;
    }

    /**
     * Only element 0 is used, and a null or empty array leaves seatsMinimum at 0. The same rule
     * applies to Percents and Duplicates.
     */
    @JsonProperty("MinimumNumberOfSeats")
    private void setMinimumNumberOfSeats(int[] numberOfSeats) {
        if (numberOfSeats != null && numberOfSeats.length > 0)
            this.seatsMinimum = numberOfSeats[0];
    }

    public int getSeatsMaximum() {
        return seatsMaximum;
    }

    @JsonProperty("NumberOfSeats")
    private void setNumberOfSeats(int numberOfSeats) {
        this.seatsMaximum = numberOfSeats;
    }

    public float getDiscountPercent() {
        return discountPercent;
    }

    @JsonProperty("Percents")
    private void setDiscountPercent(float[] percents) {
        if (percents != null && percents.length > 0)
            this.discountPercent = percents[0];
    }

    public String getName() {
        return name;
    }

    @JsonProperty("NameProject")
    private void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    @JsonProperty("Description")
    private void setDescription(String description) {
        this.description = description;
    }

    public ProjectLink getProjectLink() {
        return projectLink;
    }

    /**
     * valueOf needs an exact, case-sensitive constant name.
     */
    @JsonProperty("ProjectLink")
    private void setProjectLink(String projectLink) {
        try {
            this.projectLink = ProjectLink.valueOf(projectLink);
        } catch (IllegalArgumentException | NullPointerException e) {
            // an unknown or null project link leaves the field unchanged
        }
    }

    public boolean isDuplicates() {
        return duplicates;
    }

    @JsonProperty("Duplicates")
    private void setDuplicates(boolean[] duplicates) {
        if (duplicates != null && duplicates.length > 0)
            this.duplicates = duplicates[0];
    }

    /**
     * Dividing the float percent by 100 keeps the fraction: with discountPercent 10 and price 30
     * the result is 30 - 3 = 27. A percent of 0, the default when Percents is missing or empty,
     * returns the price unchanged.
     */
    public float getPriceAfterDiscount(float price) {
        return price - (price * (getDiscountPercent() / 100));
    }

    /**
     * The parcel stores each constant's ordinal, so reordering or inserting constants changes how
     * previously written parcels decode.
     */
    public enum ProjectLink {
        PartnerKodCheck, ckmGetCard, HokejkaCheck, ckmcz
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.projectId);
        dest.writeInt(this.seatsMinimum);
        dest.writeInt(this.seatsMaximum);
        dest.writeFloat(this.discountPercent);
        dest.writeString(this.name);
        dest.writeString(this.description);
        // -1 stands for a null link; the constructor maps it back to null and otherwise indexes
        // values() by the stored ordinal.
        dest.writeInt(this.projectLink == null ? -1 : this.projectLink.ordinal());
        dest.writeByte(this.duplicates ? (byte) 1 : (byte) 0);
    }

    protected PartnerDiscount(Parcel in) {
        this.projectId = in.readInt();
        this.seatsMinimum = in.readInt();
        this.seatsMaximum = in.readInt();
        this.discountPercent = in.readFloat();
        this.name = in.readString();
        this.description = in.readString();
        int tmpProjectLink = in.readInt();
        this.projectLink = tmpProjectLink == -1 ? null : ProjectLink.values()[tmpProjectLink];
        this.duplicates = in.readByte() != 0;
    }

    public static final Creator<PartnerDiscount> CREATOR = new Creator<PartnerDiscount>() {
        @Override
        public PartnerDiscount createFromParcel(Parcel source) {
            return new PartnerDiscount(source);
        }

        @Override
        public PartnerDiscount[] newArray(int size) {
            return new PartnerDiscount[size];
        }
    };
}
