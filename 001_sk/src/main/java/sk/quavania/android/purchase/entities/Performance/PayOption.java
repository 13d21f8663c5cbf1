/*
 * Describes one payment option: a name, icon strings, a disabled period, price limits overall and
 * per item, a view-form string and a service charge. Jackson fills it from JSON, and Android
 * components carry it as a Parcelable. hasFees derives a flag from the service charge.
 * writeToParcel and the Parcel constructor use the same field order and types, so the two must be
 * edited together. Dates are sent as epoch milliseconds with -1 for null, and the icon list is
 * sent as a string list that keeps null as null.
 */
package sk.quavania.android.purchase.entities.Performance;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Date;

/**
 * Keys with no matching field are skipped instead of throwing during deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class PayOption implements Parcelable {

	@JsonProperty("ID")
	private int ID;
	
	@JsonProperty("Name")
	private String name;
	
	/**
	 * Stays null when the JSON has no Icons key, and the Parcel code preserves that null.
	 */
	@JsonProperty("Icons")
	private ArrayList<String> icons;
	
	@JsonProperty("DisableFrom")
	private Date disableFrom;
	
	@JsonProperty("DisableTill")
	private Date disableTill;

	@JsonProperty("Description")
	private String description;
	
	@JsonProperty("ID_CMS_Disabled")
	private int ID_CMS_Disabled;
	
	@JsonProperty("MinPrice")
	private float minPrice;
	
	@JsonProperty("MaxPrice")
	private float maxPrice;
	
	@JsonProperty("MinPricePerItem")
	private float minPricePerItem;
	
	@JsonProperty("MaxPricePerItem")
	private float maxPricePerItem;
	
	@JsonProperty("CardpayOptionViewForm")
	private String cardpayOptionViewForm;
	
	/**
	 * The only double field; it goes through writeDouble and readDouble, unlike the float price
	 * limits.
	 */
	@JsonProperty("ServiceChargePrice")
	private double serviceChargePrice;
	
	/**
	 * No-argument constructor for Jackson, which creates the object and then sets the annotated
	 * fields.
	 */
	public PayOption() {
	}

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<String> getIcons() {
		return icons;
	}

	public void setIcons(ArrayList<String> icons) {
		this.icons = icons;
	}

	public Date getDisableFrom() {
		return disableFrom;
	}

	public void setDisableFrom(Date disableFrom) {
		this.disableFrom = disableFrom;
	}

	public Date getDisableTill() {
		return disableTill;
	}

	public void setDisableTill(Date disableTill) {
		this.disableTill = disableTill;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getID_CMS_Disabled() {
		return ID_CMS_Disabled;
	}

	public void setID_CMS_Disabled(int iD_CMS_Disabled) {
		ID_CMS_Disabled = iD_CMS_Disabled;
	}

	public float getMinPrice() {
		return minPrice;
	}

	public void setMinPrice(float minPrice) {
		this.minPrice = minPrice;
	}

	public float getMaxPrice() {
		return maxPrice;
	}

	public void setMaxPrice(float maxPrice) {
		this.maxPrice = maxPrice;
	}

	public float getMinPricePerItem() {
		return minPricePerItem;
	}

	public void setMinPricePerItem(float minPricePerItem) {
		this.minPricePerItem = minPricePerItem;
	}

	public float getMaxPricePerItem() {
		return maxPricePerItem;
	}

	public void setMaxPricePerItem(float maxPricePerItem) {
		this.maxPricePerItem = maxPricePerItem;
	}

	public String getCardpayOptionViewForm() {
		return cardpayOptionViewForm;
	}

	public void setCardpayOptionViewForm(String cardpayOptionViewForm) {
		this.cardpayOptionViewForm = cardpayOptionViewForm;
	}

	public double getServiceChargePrice() {
		return serviceChargePrice;
	}

	public void setServiceChargePrice(double serviceChargePrice) {
		this.serviceChargePrice = serviceChargePrice;
	}

	/**
	 * True for any nonzero charge: 2.5 gives true and 0.0 gives false. -0.0 also gives false
	 * because it compares equal to 0, while NaN gives true.
	 */
	public boolean hasFees() {
		return serviceChargePrice != 0;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(ID);
		dest.writeString(name);
		// writeStringList writes the list length first, using -1 for a null list, and
		// createStringArrayList reads -1 back as null, so a missing icon list stays missing.
		dest.writeStringList(icons);
		// -1 stands for a null date, and the constructor maps it back to null.
		dest.writeLong(disableFrom != null ? disableFrom.getTime() : -1);
		dest.writeLong(disableTill != null ? disableTill.getTime() : -1);
		dest.writeString(description);
		dest.writeInt(ID_CMS_Disabled);
		dest.writeFloat(minPrice);
		dest.writeFloat(maxPrice);
		dest.writeFloat(minPricePerItem);
		dest.writeFloat(maxPricePerItem);
		dest.writeString(cardpayOptionViewForm);
		// Written as a double, so the matching read must use readDouble; reading a float here
		// would take the wrong width.
		dest.writeDouble(serviceChargePrice);
	}

	/**
	 * Reads the fields in exactly the order writeToParcel wrote them; CREATOR calls this.
	 */
	protected PayOption(Parcel in) {
		ID = in.readInt();
		name = in.readString();
		icons = in.createStringArrayList();
		long tmpDisableFrom = in.readLong();
		disableFrom = tmpDisableFrom == -1 ? null : new Date(tmpDisableFrom);
		long tmpDisableTill = in.readLong();
		disableTill = tmpDisableTill == -1 ? null : new Date(tmpDisableTill);
		description = in.readString();
		ID_CMS_Disabled = in.readInt();
		minPrice = in.readFloat();
		maxPrice = in.readFloat();
		minPricePerItem = in.readFloat();
		maxPricePerItem = in.readFloat();
		cardpayOptionViewForm = in.readString();
		serviceChargePrice = in.readDouble();
	}

	/**
	 * Android uses CREATOR to rebuild a PayOption from a Parcel and to allocate PayOption arrays.
	 */
	public static final Parcelable.Creator<PayOption> CREATOR = new Parcelable.Creator<PayOption>() {
		
		@Override
		public PayOption[] newArray(int size) {
			return new PayOption[size];
		}
		
		@Override
		public PayOption createFromParcel(Parcel source) {
			return new PayOption(source);
		}
	};
}
