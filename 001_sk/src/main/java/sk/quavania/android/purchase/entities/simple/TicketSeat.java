/*
 * Parcelable holder for one ticketed seat: seat, row and sector labels, price strings, the barcode
 * and its type, discount data, a payment number and owner details. Fields are set through
 * protected setters and read through public getters. writeToParcel and the Parcel constructor must
 * stay in lockstep, because the parcel is a plain sequence of values. The barcode type is stored
 * as an enum ordinal and the owner list is parceled through OwnerInfo.CREATOR.
 */
package sk.quavania.android.purchase.entities.simple;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import sk.quavania.android.purchase.entities.Ticketing.OwnerInfo;

public class TicketSeat implements Parcelable {

    private int id;
    /**
     * Parceled as a single byte, 1 or 0.
     */
    private boolean turniketCheck;
    private String seatName;
    private String rowName;
    private String sectorName;
    private String seatSide;
    private String seatDescription;
    /**
     * Both the price and its formatted form are kept as strings, so no numeric conversion happens
     * in this class.
     */
    private String price;
    private String formattedPrice;
    private String barcode;
    /**
     * Decides which ZXing format and writer render the barcode string; parceled by ordinal.
     */
    private TicketBarcodeType barcodeType;
    private String discount;
    /**
     * A plain int sent next to the discount text; this class does not use it to compute any price.
     */
    private int discountValue;
    private String cardpayNo;

    /**
     * May be null; the typed-list encoding keeps null and empty lists apart across parceling.
     */
    private ArrayList<OwnerInfo> ownerInfo;

    public int getId() {
        return id;
    }

    public boolean isTurniketCheck() {
        return turniketCheck;
    }

    public String getSeatName() {
        return seatName;
    }

    public String getRowName() {
        return rowName;
    }

    public String getSectorName() {
        return sectorName;
    }

    public String getSeatSide() {
        return seatSide;
    }

    public String getSeatDescription() {
        return seatDescription;
    }

    public String getPrice() {
        return price;
    }

    public String getFormattedPrice() {
        return formattedPrice;
    }

    public String getBarcode() {
        return barcode;
    }

    public TicketBarcodeType getBarcodeType() {
        return barcodeType;
    }

    public String getDiscount() {
        return discount;
    }

    public int getDiscountValue() {
        return discountValue;
    }

    public String getCardpayNo() {
        return cardpayNo;
    }

    public ArrayList<OwnerInfo> getOwnerInfo() {
        return ownerInfo;
    }

    protected void setId(int id) {
        this.id = id;
    }

    protected void setTurniketCheck(boolean turniketCheck) {
        this.turniketCheck = turniketCheck;
    }

    protected void setSeatName(String seatName) {
        this.seatName = seatName;
    }

    protected void setRowName(String rowName) {
        this.rowName = rowName;
    }

    protected void setSectorName(String sectorName) {
        this.sectorName = sectorName;
    }

    protected void setSeatSide(String seatSide) {
        this.seatSide = seatSide;
    }

    protected void setSeatDescription(String seatDescription) {
        this.seatDescription = seatDescription;
    }

    protected void setPrice(String price) {
        this.price = price;
    }

    protected void setFormattedPrice(String formattedPrice) {
        this.formattedPrice = formattedPrice;
    }

    protected void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    protected void setBarcodeType(TicketBarcodeType barcodeType) {
        this.barcodeType = barcodeType;
    }

    protected void setDiscount(String discount) {
        this.discount = discount;
    }

    protected void setDiscountValue(int discountValue) {
        this.discountValue = discountValue;
    }

    protected void setCardpayNo(String cardpayNo) {
        this.cardpayNo = cardpayNo;
    }

    protected void setOwnerInfo(ArrayList<OwnerInfo> ownerInfo) {
        this.ownerInfo = ownerInfo;
    }

    /**
     * Public empty constructor that leaves every field at its default until the setters run.
     */
    public TicketSeat() {
    }

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        // The boolean travels as a byte: 1 for true, 0 for false.
        dest.writeByte(this.turniketCheck ? (byte) 1 : (byte) 0);
        dest.writeString(this.seatName);
        dest.writeString(this.rowName);
        dest.writeString(this.sectorName);
        dest.writeString(this.seatSide);
        dest.writeString(this.seatDescription);
        dest.writeString(this.price);
        dest.writeString(this.formattedPrice);
        dest.writeString(this.barcode);
        // A null type is written as -1, anything else as its ordinal; with the current constant
        // order, code_ean13 is written as 4, so reordering TicketBarcodeType constants changes
        // what reads back.
        dest.writeInt(this.barcodeType == null ? -1 : this.barcodeType.ordinal());
        dest.writeString(this.discount);
        dest.writeInt(this.discountValue);
        dest.writeString(this.cardpayNo);
        // Owner entries go last, each written by OwnerInfo's own Parcelable code.
        dest.writeTypedList(this.ownerInfo);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; adding a field means inserting
     * it at the same position on both sides.
     */
    protected TicketSeat(Parcel in) {
        this.id = in.readInt();
        this.turniketCheck = in.readByte() != 0;
        this.seatName = in.readString();
        this.rowName = in.readString();
        this.sectorName = in.readString();
        this.seatSide = in.readString();
        this.seatDescription = in.readString();
        this.price = in.readString();
        this.formattedPrice = in.readString();
        this.barcode = in.readString();
        int tmpBarcodeType = in.readInt();
        // -1 gives null; any other value indexes TicketBarcodeType.values(), and one outside 0..5
        // would throw ArrayIndexOutOfBoundsException.
        this.barcodeType = tmpBarcodeType == -1 ? null : TicketBarcodeType.values()[tmpBarcodeType];
        this.discount = in.readString();
        this.discountValue = in.readInt();
        this.cardpayNo = in.readString();
        // Rebuilds the owner list through OwnerInfo.CREATOR, giving null if a null list was
        // written.
        this.ownerInfo = in.createTypedArrayList(OwnerInfo.CREATOR);
    }

    /**
     * CREATOR field that Android looks up by name, used here by TicketPerformance when it unpacks
     * its seat list.
     */
    public static final Parcelable.Creator<TicketSeat> CREATOR = new Parcelable.Creator<TicketSeat>() {
        @Override
        public TicketSeat createFromParcel(Parcel source) {
            return new TicketSeat(source);
        }

        @Override
        public TicketSeat[] newArray(int size) {
            return new TicketSeat[size];
        }
    };
}
