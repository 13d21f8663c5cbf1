/*
 * Holds ticket service data: seat, stage seat, performance and seat-category-service ids, a price
 * and an optional flag, filled from JSON by Jackson with unknown keys ignored. isSameThat matches
 * an instance to an OptionalService by comparing only two ids. writeToParcel and the Parcel
 * constructor share one field order for Parcel transport.
 */
package sk.quavania.android.purchase.entities.basket;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TicketService implements Parcelable {

    public TicketService() {
    }

    public int getIdSeat() {
        return idSeat;
    }

    public int getIdPerformance() {
        return idPerformance;
    }

    public void setIdPerformance(int idPerformance) {
        this.idPerformance = idPerformance;
    }

    public float getPrice() {
        return price;
    }

    public int getIdSeatCategoryService() {
        return idSeatCategoryService;
    }

    public boolean isOptional() {
        return isOptional;
    }

    /**
     * Both the performance id and the seat-category-service id must be equal; seat and price play
     * no part. For example, performance 10 with seat-category-service 3 matches an OptionalService
     * reporting 10 and 3, but not one reporting 10 and 4. A null argument throws
     * NullPointerException.
     */
    public boolean isSameThat(OptionalService optionalService) {
        boolean samePerformance = getIdPerformance() == optionalService.getIdPerformanceService();
        boolean sameSeatCategoryService = getIdSeatCategoryService() == optionalService.getIdSeatCategoryService();
        return samePerformance && sameSeatCategoryService;
    }

    @JsonProperty("ID_miesto")
    private int idSeat;

    @JsonProperty("id_miesto_javisko")
    private int idSeatStage;

    @JsonProperty("ID_Predstavenie")
    private int idPerformance;

    @JsonProperty("Cena")
    private float price;

    @JsonProperty("ID_Sedadlo_Kat_Sluzba")
    private int idSeatCategoryService;

    @JsonProperty("IsOptional")
    private boolean isOptional;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here (seat, performance, price, seat-category-service, flag) is the order the
        // Parcel constructor reads; changing one method without the other shifts every later
        // field.
        dest.writeInt(this.idSeat);
        dest.writeInt(this.idPerformance);
        dest.writeFloat(this.price);
        dest.writeInt(this.idSeatCategoryService);
        // The optional flag takes one byte, 1 or 0, and the reader turns any nonzero byte into
        // true.
        dest.writeByte(this.isOptional ? (byte) 1 : (byte) 0);
    }

    protected TicketService(Parcel in) {
        this.idSeat = in.readInt();
        this.idPerformance = in.readInt();
        this.price = in.readFloat();
        this.idSeatCategoryService = in.readInt();
        this.isOptional = in.readByte() != 0;
    }

    public static final Parcelable.Creator<TicketService> CREATOR = new Parcelable.Creator<TicketService>() {
        @Override
        public TicketService createFromParcel(Parcel source) {
            return new TicketService(source);
        }

        @Override
        public TicketService[] newArray(int size) {
            return new TicketService[size];
        }
    };
}
