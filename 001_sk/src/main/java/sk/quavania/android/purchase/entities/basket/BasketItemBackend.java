/*
 * Holds one seat in the basket as the server describes it. Jackson maps it from JSON and it is
 * passed between Android components as a Parcelable. Jackson fills the plain fields by their JSON
 * keys and ignores unknown keys. The "Services" array goes through setServices, which sorts each
 * service into the mandatory or optional list. writeToParcel and readFromParcel must keep the same
 * field order, because the parcel carries values by position only, and CREATOR builds instances
 * through the Parcel constructor.
 */
package sk.quavania.android.purchase.entities.basket;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BasketItemBackend implements Parcelable {
	@JsonProperty("ID_Miesto")
	private int idPlace;
	@JsonProperty("ID_Miesto_sluzba")
	private int idPlaceService;
	@JsonProperty("Cena")
	private float price;
	@JsonProperty("ID_Predstavenie")
	private int idPerformance;
	@JsonProperty("ID_Miesto_Javisko")
	private int idPlaceStage;
	@JsonProperty("SecondsElapsed")
	private int secondsElapsed;
	@JsonProperty("ID_Price_Kategory")
	private int idPriceCategory;
	@JsonProperty("ID_Sector")
	private int idSector;
	@JsonProperty("ID_Discount")
	private int idDiscount;
	@JsonProperty("AkciaToken")
	private String optionalDiscountToken;
	@JsonProperty("ID_PZ_Discount")
	private int idPartnerDiscount;
	/**
	 * Filled only by setServices and never read from or written to JSON directly; together with
	 * optionalTicketServices it splits the incoming "Services" array in two.
	 */
	@JsonIgnore
	private ArrayList<TicketService> mandatoryTicketServices = new ArrayList<>();
	@JsonIgnore
	private ArrayList<TicketService> optionalTicketServices = new ArrayList<>();
	/**
	 * Unlike the two ticket service lists, this one is read straight from the "OptionalServices"
	 * key.
	 */
	@JsonProperty("OptionalServices")
	private ArrayList<OptionalService> optionalServices = new ArrayList<>();

	public BasketItemBackend() {
	}

	/**
	 * Used by CREATOR; fields are filled in the order writeToParcel wrote them.
	 */
	public BasketItemBackend(Parcel pc) {
		readFromParcel(pc);
	}

	public int getIdPlace() {
		return idPlace;
	}

	public void setIdPlace(int idPlace) {
		this.idPlace = idPlace;
	}

	public int getIdPlaceService() {
		return idPlaceService;
	}

	public void setIdPlaceService(int idPlaceService) {
		this.idPlaceService = idPlaceService;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public int getIdPerformance() {
		return idPerformance;
	}

	public void setIdPerformance(int idPerformance) {
		this.idPerformance = idPerformance;
	}

	public int getIdPlaceStage() {
		return idPlaceStage;
	}

	public void setIdPlaceStage(int idPlaceStage) {
		this.idPlaceStage = idPlaceStage;
	}

	public int getSecondsElapsed() {
		return secondsElapsed;
	}

	public void setSecondsElapsed(int secondsElapsed) {
		this.secondsElapsed = secondsElapsed;
	}

	public int getIdPriceCategory() {
		return idPriceCategory;
	}

	public void setIdPriceCategory(int idPriceCategory) {
		this.idPriceCategory = idPriceCategory;
	}

	public int getIdSector() {
		return idSector;
	}

    public int getIdDiscount() {
        return idDiscount;
    }

    public void setIdDiscount(int idDiscount) {
        this.idDiscount = idDiscount;
    }

    public String getOptionalDiscountToken() { return optionalDiscountToken; }

    public int getIdPartnerDiscount() {
        return idPartnerDiscount;
    }

    public void setIdPartnerDiscount(int idPartnerDiscount) {
        this.idPartnerDiscount = idPartnerDiscount;
    }

	/**
	 * Jackson calls this private setter for the "Services" key. Each entry goes to
	 * optionalTicketServices when isOptional() is true, and to mandatoryTicketServices otherwise,
	 * keeping the JSON order within each list. It appends rather than replaces, so items already
	 * in either list stay. For example, three services of which one is optional give a mandatory
	 * list of two and an optional list of one.
	 */
	@JsonProperty("Services")
	private void setServices(ArrayList<TicketService> ticketServices) {
		for (TicketService ticketService : ticketServices) {
			if (ticketService.isOptional())
				optionalTicketServices.add(ticketService);
			else
				mandatoryTicketServices.add(ticketService);
		}
	}

	public ArrayList<TicketService> getMandatoryTicketServices() {
		return mandatoryTicketServices;
	}

	public void setMandatoryTicketServices(ArrayList<TicketService> mandatoryTicketServices) {
		this.mandatoryTicketServices = mandatoryTicketServices;
	}

	public ArrayList<TicketService> getOptionalTicketServices() {
		return optionalTicketServices;
	}

	public void setOptionalTicketServices(ArrayList<TicketService> optionalTicketServices) {
		this.optionalTicketServices = optionalTicketServices;
	}

	public ArrayList<OptionalService> getOptionalServices() {
		return optionalServices;
	}

	public static final Creator<BasketItemBackend> CREATOR = new Creator<BasketItemBackend>() {
		@Override
		public BasketItemBackend createFromParcel(Parcel in) {
			return new BasketItemBackend(in);
		}

		@Override
		public BasketItemBackend[] newArray(int size) {
			return new BasketItemBackend[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes ten scalar values and then three typed lists, and readFromParcel reads the same
	 * sequence. Inserting or reordering a field here needs the same change there, or every later
	 * value is read into the wrong field.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeInt(idPlace);
		parcel.writeInt(idPlaceService);
		parcel.writeFloat(price);
		parcel.writeInt(idPerformance);
		parcel.writeInt(idPlaceStage);
		parcel.writeInt(idPriceCategory);
		parcel.writeInt(idSector);
        parcel.writeInt(idDiscount);
        parcel.writeString(optionalDiscountToken);
        parcel.writeInt(idPartnerDiscount);
		parcel.writeTypedList(mandatoryTicketServices);
		parcel.writeTypedList(optionalTicketServices);
		parcel.writeTypedList(optionalServices);
	}

	private void readFromParcel(Parcel in) {
		idPlace = in.readInt();
		idPlaceService = in.readInt();
		price = in.readFloat();
		idPerformance = in.readInt();
		idPlaceStage = in.readInt();
		idPriceCategory = in.readInt();
		idSector = in.readInt();
        idDiscount = in.readInt();
        optionalDiscountToken = in.readString();
        idPartnerDiscount = in.readInt();
		// createTypedArrayList replaces the lists made by the field initializers and rebuilds each
		// element through its CREATOR.
		mandatoryTicketServices = in.createTypedArrayList(TicketService.CREATOR);
		optionalTicketServices = in.createTypedArrayList(TicketService.CREATOR);
		optionalServices = in.createTypedArrayList(OptionalService.CREATOR);
	}
}
