/*
 * Holds a password record keyed by performance and sector ids, with a validity window and fanclub
 * and auction ids. Jackson reads it from JSON, and Android components pass it around as a
 * Parcelable. writeToParcel and the Parcel constructor handle the fields in one fixed order, and a
 * null date is sent as -1 and restored as null.
 */
package sk.quavania.android.purchase.entities.Performance;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

/**
 * Keys with no matching field are skipped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Password implements Parcelable {

	@JsonProperty("ID_Performance")
	private int ID_Performance;
	
	@JsonProperty("ID_Sector")
	private int ID_Sector;
	
	@JsonProperty("ValidFrom")
	private Date validFrom;
	
	/**
	 * The annotation sets the JSON key whatever the field is called; getValidTill and setValidTill
	 * read and write this field.
	 */
	@JsonProperty("ValidTill")
	private Date ValidTill;
	
	@JsonProperty("Password")
	private String password;
	
	@JsonProperty("Info")
	private String info;
	
	@JsonProperty("ID_Fanclub")
	private int ID_Fanclub;
	
	@JsonProperty("ID_Auction")
	private int ID_Auction;

	/**
	 * Jackson builds the object through this no-argument constructor and then sets the annotated
	 * fields.
	 */
	public Password() {
	}

	public int getID_Performance() {
		return ID_Performance;
	}

	public void setID_Performance(int iD_Performance) {
		ID_Performance = iD_Performance;
	}

	public int getID_Sector() {
		return ID_Sector;
	}

	public void setID_Sector(int iD_Sector) {
		ID_Sector = iD_Sector;
	}

	public Date getValidFrom() {
		return validFrom;
	}

	public void setValidFrom(Date validFrom) {
		this.validFrom = validFrom;
	}

	public Date getValidTill() {
		return ValidTill;
	}

	public void setValidTill(Date validTill) {
		ValidTill = validTill;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public int getID_Fanclub() {
		return ID_Fanclub;
	}

	public void setID_Fanclub(int iD_Fanclub) {
		ID_Fanclub = iD_Fanclub;
	}

	public int getID_Auction() {
		return ID_Auction;
	}

	public void setID_Auction(int iD_Auction) {
		ID_Auction = iD_Auction;
	}

	/**
	 * Android uses CREATOR to rebuild a Password from a Parcel and to allocate Password arrays.
	 */
	public static final Creator<Password> CREATOR = new Creator<Password>() {
		
		@Override
		public Password[] newArray(int size) {
			return new Password[size];
		}
		
		@Override
		public Password createFromParcel(Parcel source) {
			return new Password(source);
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// These writes must match the reads in the Parcel constructor one for one, since the
		// Parcel stores values in sequence without names.
		dest.writeInt(ID_Performance);
		dest.writeInt(ID_Sector);
		// Both validity dates go out as epoch milliseconds, with -1 for a null date.
		dest.writeLong(validFrom != null ? validFrom.getTime() : -1);
		dest.writeLong(ValidTill != null ? ValidTill.getTime() : -1);
		dest.writeString(password);
		dest.writeString(info);
		dest.writeInt(ID_Fanclub);
		dest.writeInt(ID_Auction);
	}

	/**
	 * Decodes inline rather than through a helper; a -1 read back for either date restores null,
	 * and the ints return in the order they were written.
	 */
	protected Password(Parcel in) {
		ID_Performance = in.readInt();
		ID_Sector = in.readInt();
		long tmpValidFrom = in.readLong();
		validFrom = tmpValidFrom == -1 ? null : new Date(tmpValidFrom);
		long tmpValidTill = in.readLong();
		ValidTill = tmpValidTill == -1 ? null : new Date(tmpValidTill);
		password = in.readString();
		info = in.readString();
		ID_Fanclub = in.readInt();
		ID_Auction = in.readInt();
	}
}
