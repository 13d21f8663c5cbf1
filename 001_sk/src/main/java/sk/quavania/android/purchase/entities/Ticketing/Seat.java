/*
 * Carries one seat's data. Jackson fills the annotated fields from JSON and ignores unknown keys,
 * the object passes between Android components as a Parcelable, and writeJSON turns it back into a
 * JSON string. The Parcel constructor reads the eleven values in the order writeToParcel writes
 * them, with ownerInfo last as a typed list. Two getters reshape their results: getSeatName cuts
 * out text in braces, and getBarcode substitutes a placeholder when no barcode is stored. The
 * fields themselves keep the raw values.
 */
package sk.quavania.android.purchase.entities.Ticketing;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;

import sk.quavania.android.purchase.entities.Insurance.Insurance;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Seat implements Parcelable {


    @JsonProperty("ID_Seat")
    private int ID_Seat;

    @JsonProperty("SeatName")
    private String seatName;

    @JsonProperty("RowName")
    private String rowName;

    @JsonProperty("SectorName")
    private String sectorName;

    @JsonProperty("SeatSide")
    private String seatSide;

    @JsonProperty("Price")
    private float price;

    @JsonProperty("FormattedPrice")
    private String formattedPrice;

    @JsonProperty("Insurance")
    private Insurance insurance;

    @JsonProperty("Barcode")
    private String barcode;

    @JsonProperty("Discount")
    private String discount;

    /**
     * Null when the JSON omits it; writeTypedList and createTypedArrayList keep that null across a
     * Parcel.
     */
    @JsonProperty("OwnerInfo")
    private ArrayList<OwnerInfo> ownerInfo;

    public Seat(){

    }

    protected Seat(Parcel in) {
        ID_Seat = in.readInt();
        seatName = in.readString();
        rowName = in.readString();
        sectorName = in.readString();
        seatSide = in.readString();
        price = in.readFloat();
        formattedPrice = in.readString();
        insurance = in.readParcelable(Insurance.class.getClassLoader());
        barcode = in.readString();
        discount = in.readString();
        // Each element is rebuilt through OwnerInfo.CREATOR, matching writeTypedList in
        // writeToParcel.
        ownerInfo = in.createTypedArrayList(OwnerInfo.CREATOR);
    }

    public int getID_Seat() {
        return ID_Seat;
    }

    public void setID_Seat(int ID_Seat) {
        this.ID_Seat = ID_Seat;
    }

    public String getSeatName() {
        // The greedy pattern removes everything from the first "{" to the last "}". For example,
        // "12{a}" gives "12", and "A{x}B{y}" gives "A" because the B between the braces is removed
        // too. A name with no braces comes back unchanged.
        return seatName.replaceAll("\\{.*\\}","");
    }

    public void setSeatName(String seatName) {
        this.seatName = seatName;
    }

    public String getRowName() {
        return rowName;
    }

    public void setRowName(String rowName) {
        this.rowName = rowName;
    }

    public String getSectorName() {
        return sectorName;
    }

    public void setSectorName(String sectorName) {
        this.sectorName = sectorName;
    }

    public String getSeatSide() {
        return seatSide;
    }

    public void setSeatSide(String seatSide) {
        this.seatSide = seatSide;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getFormattedPrice() {
        return formattedPrice;
    }

    public void setFormattedPrice(String formattedPrice) {
        this.formattedPrice = formattedPrice;
    }

    public Insurance getInsurance() {
        return insurance;
    }

    public void setInsurance(Insurance insurance) {
        this.insurance = insurance;
    }

    public String getBarcode() {
        // A null or empty barcode yields a fixed ten-character string of zeros, so this getter
        // always returns some text; the field itself keeps the raw value.
        return barcode!=null && !barcode.isEmpty()?barcode:"0000000000";
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public ArrayList<OwnerInfo> getOwnerInfo() {
        return ownerInfo;
    }

    public void setOwnerInfo(ArrayList<OwnerInfo> ownerInfo) {
        this.ownerInfo = ownerInfo;
    }

    public static final Creator<Seat> CREATOR = new Creator<Seat>() {
        @Override
        public Seat createFromParcel(Parcel in) {
            return new Seat(in);
        }

        @Override
        public Seat[] newArray(int size) {
            return new Seat[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ID_Seat);
        dest.writeString(seatName);
        dest.writeString(rowName);
        dest.writeString(sectorName);
        dest.writeString(seatSide);
        dest.writeFloat(price);
        dest.writeString(formattedPrice);
        dest.writeParcelable(insurance,0);
        // Writes the raw field rather than getBarcode(), so a missing barcode stays null after a
        // Parcel round trip.
        dest.writeString(barcode);
        dest.writeString(discount);
        dest.writeTypedList(ownerInfo);
    }

    public String writeJSON() {
        // A new mapper is built on every call. The NON_NULL setting applies to this local mapper
        // only and leaves out null fields; for example, a seat without insurance produces no
        // "Insurance" key.
        ObjectMapper mapper = new ObjectMapper();

        try {
            return mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL).writeValueAsString(this);
        } catch (JsonProcessingException e) {
            // On failure the stack trace is printed and the method returns null, so callers must
            // handle a null result.
            e.printStackTrace();
        }

        return null;
    }
}
