/*
 * Holds one insurance record, with its seat id, insurer staff and client names, payment date,
 * price, currency, end date and nested info. Jackson fills it from JSON using the keys named in
 * the @JsonProperty annotations, and Android components pass it around as a Parcelable. Jackson
 * goes through the public no-argument constructor and the fields and skips any JSON key not mapped
 * here. writeToParcel and readFromParcel form a pair: a Parcel stores values without names, so
 * both must touch the fields in the same order with matching types, or every later read shifts.
 * Both dates travel as epoch milliseconds with -1 standing for null, and the currency and nested
 * info travel as Parcelables of their own.
 */
package sk.quavania.android.purchase.entities.Insurance;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

import sk.quavania.android.purchase.entities.Ticketing.Currency;

/**
 * Keys in the input with no matching field are dropped, so extra keys do not make deserialization
 * throw.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Insurance implements Parcelable {

	@JsonProperty("ID_Insurance")
	private int ID_Insurance;
	
	@JsonProperty("ID_Seat")
	private int ID_Seat;
	
	//Spolocnost poistovna
	@JsonProperty("Insurer")
	private String insurer;
	
	//PoistÍcke èislo
	@JsonProperty("InsuranceNumber")
	private int insuranceNumber;
	
	//Meno zamestnanca
	@JsonProperty("InsurerFirstName")
	private String insurerFirstName;
	
	//Priezvisko zamestnanca
	@JsonProperty("InsurerLastName")
	private String insurerLastName;
	
	//Kontakt zamestnanca
	@JsonProperty("InsurerEmail")
	private String insurerEmail;
	
	//Meno klienta
	@JsonProperty("FirstName")
	private String firstName;
	
	//Priezvisko klienta
	@JsonProperty("LastName")
	private String lastName;
	
	@JsonProperty("DateOfPayment")
	private Date dateOfPayment;
	
	@JsonProperty("Price")
	private float price;
	
	@JsonProperty("FormattedPrice")
	private String formattedPrice;
	
	@JsonProperty("Currency")
	private Currency currency;
	
	//Koniec poistenia
	@JsonProperty("EndOfInsurance")
	private Date endOfInsurance;
	
	@JsonProperty("InsuranceInfo")
	private InsuranceInfo insuranceInfo;

	/**
	 * Jackson needs this no-argument constructor to create the object before it sets the annotated
	 * fields; Parcel decoding uses the separate protected constructor below.
	 */
	public Insurance() {
	}
	
	public int getID_Insurance() {
		return ID_Insurance;
	}

	public void setID_Insurance(int iD_Insurance) {
		ID_Insurance = iD_Insurance;
	}

	public int getID_Seat() {
		return ID_Seat;
	}

	public void setID_Seat(int iD_Seat) {
		ID_Seat = iD_Seat;
	}

	public String getInsurer() {
		return insurer;
	}

	public void setInsurer(String insurer) {
		this.insurer = insurer;
	}

	public int getInsuranceNumber() {
		return insuranceNumber;
	}

	public void setInsuranceNumber(int insuranceNumber) {
		this.insuranceNumber = insuranceNumber;
	}

	public String getInsurerFirstName() {
		return insurerFirstName;
	}

	public void setInsurerFirstName(String insurerFirstName) {
		this.insurerFirstName = insurerFirstName;
	}

	public String getInsurerLastName() {
		return insurerLastName;
	}

	public void setInsurerLastName(String insurerLastName) {
		this.insurerLastName = insurerLastName;
	}

	public String getInsurerEmail() {
		return insurerEmail;
	}

	public void setInsurerEmail(String insurerEmail) {
		this.insurerEmail = insurerEmail;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public Date getDateOfPayment() {
		return dateOfPayment;
	}

	public void setDateOfPayment(Date dateOfPayment) {
		this.dateOfPayment = dateOfPayment;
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
	
	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public Date getEndOfInsurance() {
		return endOfInsurance;
	}

	public void setEndOfInsurance(Date endOfInsurance) {
		this.endOfInsurance = endOfInsurance;
	}

	public InsuranceInfo getInsuranceInfo() {
		return insuranceInfo;
	}

	public void setInsuranceInfo(InsuranceInfo insuranceInfo) {
		this.insuranceInfo = insuranceInfo;
	}

	/**
	 * Android calls CREATOR to rebuild instances from a Parcel and to allocate typed arrays;
	 * createFromParcel delegates to the protected Parcel constructor.
	 */
	public static final Creator<Insurance> CREATOR = new Creator<Insurance>() {
		
		@Override
		public Insurance[] newArray(int size) {
			return new Insurance[size];
		}
		
		@Override
		public Insurance createFromParcel(Parcel source) {
			return new Insurance(source);
		}
	};
	
	@Override
	public int describeContents() {
		// Zero means the flattened form holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order of these writes is the Parcel layout: readFromParcel reads in exactly this
		// order, so any field that is added, removed or moved must change in both methods
		// together.
		dest.writeInt(ID_Insurance);
		dest.writeInt(ID_Seat);
		dest.writeString(insurer);
		dest.writeInt(insuranceNumber);
		dest.writeString(insurerFirstName);
		dest.writeString(insurerLastName);
		dest.writeString(insurerEmail);
		dest.writeString(firstName);
		dest.writeString(lastName);
		// A null date is written as -1. For example, a payment at epoch 1000 ms is written as
		// 1000, and a missing one as -1, which readFromParcel turns back into null.
		dest.writeLong(dateOfPayment != null ? dateOfPayment.getTime() : -1);
		dest.writeFloat(price);
		dest.writeString(formattedPrice);
		// writeParcelable records the object's class name before its contents, and a null currency
		// is written as null and read back as null.
		dest.writeParcelable(currency, flags);
		dest.writeLong(endOfInsurance != null ? endOfInsurance.getTime() : -1);
		dest.writeParcelable(insuranceInfo, flags);
	}

	/**
	 * Reached through CREATOR; all decoding is done by readFromParcel.
	 */
	protected Insurance(Parcel in) {
		readFromParcel(in);
	}
	
	private void readFromParcel(Parcel in) {
		ID_Insurance = in.readInt();
		ID_Seat = in.readInt();
		insurer = in.readString();
		insuranceNumber = in.readInt();
		insurerFirstName = in.readString();
		insurerLastName = in.readString();
		insurerEmail = in.readString();
		firstName = in.readString();
		lastName = in.readString();
		// The long is read into a temporary first so the -1 marker can be checked before a Date is
		// built.
		long tmpDateOfPayment = in.readLong();
		dateOfPayment = tmpDateOfPayment == -1 ? null : new Date(tmpDateOfPayment);
		price = in.readFloat();
		formattedPrice = in.readString();
		// Passing the Currency class loader lets readParcelable resolve the class name that
		// writeParcelable stored.
		currency = in.readParcelable(Currency.class.getClassLoader());
		long tmpEndOfInsurance = in.readLong();
		endOfInsurance = tmpEndOfInsurance == -1 ? null : new Date(tmpEndOfInsurance);
		insuranceInfo = in.readParcelable(InsuranceInfo.class.getClassLoader());
	}
}
