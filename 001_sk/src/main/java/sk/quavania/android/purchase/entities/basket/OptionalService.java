/*
 * Carries one optional add-on service offered for a seat, with its price and availability counts.
 * Jackson reads it from JSON and it is passed between components as a Parcelable. Identity rests
 * on the service name alone: equals and hashCode compare only name. So two entries with different
 * ids or prices but the same name count as the same service in sets and maps.
 */
package sk.quavania.android.purchase.entities.basket;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OptionalService implements Parcelable {
	@JsonProperty("ServiceName")
	private String name;
	@JsonProperty("ID_Predstavenie_Sluzba")
	private int idPerformanceService;
	@JsonProperty("ID_Sedadlo_Kat_Sluzba")
	private int idSeatCategoryService;
	@JsonProperty("ID_Sektor_Sluzba")
	private int idSectorService;
	@JsonProperty("Cena")
	private float price;
	@JsonProperty("Available")
	private int availableCount;
	@JsonProperty("MaxAvailable")
	private int maxAvailableCount;

	public String getName() {
		return name;
	}

	public int getIdPerformanceService() {
		return idPerformanceService;
	}

	public int getIdSeatCategoryService() {
		return idSeatCategoryService;
	}

	public int getIdSectorService() {
		return idSectorService;
	}

	public float getPrice() {
		return price;
	}

	public int getAvailableCount() {
		return availableCount;
	}

	public int getMaxAvailableCount() {
		return maxAvailableCount;
	}

	/**
	 * Both hashCode and equals dereference name, so an instance without a name throws
	 * NullPointerException here. equals first returns false for null or non-OptionalService
	 * arguments.
	 */
	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof OptionalService))
			return false;
		return name.equals(((OptionalService) o).name);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes name first, then the ints and the float price in the order the Parcel constructor
	 * reads them.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeInt(idPerformanceService);
		dest.writeInt(idSeatCategoryService);
		dest.writeInt(idSectorService);
		dest.writeFloat(price);
		dest.writeInt(availableCount);
		dest.writeInt(maxAvailableCount);
	}

	public OptionalService() {
	}

	protected OptionalService(Parcel in) {
		this.name = in.readString();
		this.idPerformanceService = in.readInt();
		this.idSeatCategoryService = in.readInt();
		this.idSectorService = in.readInt();
		this.price = in.readFloat();
		this.availableCount = in.readInt();
		this.maxAvailableCount = in.readInt();
	}

	public static final Creator<OptionalService> CREATOR = new Creator<OptionalService>() {
		@Override
		public OptionalService createFromParcel(Parcel source) {
			return new OptionalService(source);
		}

		@Override
		public OptionalService[] newArray(int size) {
			return new OptionalService[size];
		}
	};
}
