/*
 * Holds a postal address as five text fields plus optional coordinates. Gson names fix the JSON
 * keys, and Parcelable lets the address pass between components. The constructors set only the
 * text fields. The coordinates start null and are filled only through the setters or when read
 * from a parcel. equals and hashCode use the same five text fields, so equal addresses always get
 * equal hashes.
 */
package be.jaltetec.collecto.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * Postal address. Equality compares the text fields only, so a favourite is found again whatever
 * its coordinates. toString gives "street number, city postal, country", the form that
 * AddressHelper.fromString reads back.
 */
public class Address implements Parcelable {
	
	@SerializedName("street")
	private String mStreet;
	
	@SerializedName("houseNumber")
	private String mHouseNumber;
	
	@SerializedName("postalCode")
	private String mPostalCode;
	
	@SerializedName("city")
	private String mCity;
	
	@SerializedName("country")
	private String mCountry;
	
	/**
	 * Boxed so that null means no position is known. Latitude and longitude are set separately, so
	 * one can be set without the other.
	 */
	@SerializedName("latitude")
	private Double mLatitude;
	
	@SerializedName("longitude")
	private Double mLongitude;
	
	public Address(String street, String city, String postalCode, String country) {
		// The four-argument form leaves the house number null, and toString then leaves it out.
		this(street, city, postalCode, country, null);
	}
	
	public Address(String street, String city, String postalCode, String country, String houseNumber) {
		mStreet = street;
		mCity = city;
		mPostalCode = postalCode;
		mCountry = country;
		mHouseNumber = houseNumber;
	}
	
	public String getStreet() { return mStreet; }
	
	public void setStreet(String street) { mStreet = street; }
	
	public String getHouseNumber() { return mHouseNumber; }
	
	public void setHouseNumber(String houseNumber) { mHouseNumber = houseNumber; }
	
	public String getPostalCode() { return mPostalCode; }
	
	public String getCity() { return mCity; }
	
	public void setCity(String city) { mCity = city; }
	
	public String getCountry() { return mCountry; }
	
	public void setCountry(String country) { mCountry = country; }
	
	public Double getLatitude() { return mLatitude; }
	
	/**
	 * Takes a primitive, so this setter can never put a null back into the field.
	 */
	public void setLatitude(double latitude) { mLatitude = latitude; }
	
	public Double getLongitude() { return mLongitude; }
	
	public void setLongitude(double longitude) { mLongitude = longitude; }
	
	@Override
	public String toString() {
		// Street Rue Haute with number 10 gives "Rue Haute 10". A null or empty number gives just
		// "Rue Haute".
		String street = TextUtils.isEmpty(mHouseNumber) ? mStreet : mStreet + " " + mHouseNumber;
		// A null city, postal code or country prints as the text null, because string
		// concatenation does not skip it.
		return street + ", " + mCity + " " + mPostalCode + ", " + mCountry;
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof Address)) return false;
		Address other = (Address) o;
		// TextUtils.equals treats two nulls as equal, so two addresses that both lack a house
		// number can still match.
		return TextUtils.equals(mStreet, other.mStreet) && TextUtils.equals(mHouseNumber, other.mHouseNumber)
				&& TextUtils.equals(mPostalCode, other.mPostalCode) && TextUtils.equals(mCity, other.mCity)
				&& TextUtils.equals(mCountry, other.mCountry);
	}
	
	@Override
	public int hashCode() {
		return java.util.Arrays.hashCode(new Object[]{mStreet, mHouseNumber, mPostalCode, mCity, mCountry});
	}
	
	///////////////////////////  PARCELABLE ///////////////////////////
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mStreet);
		dest.writeString(mHouseNumber);
		dest.writeString(mPostalCode);
		dest.writeString(mCity);
		dest.writeString(mCountry);
		// writeValue tags each Double with its type, so a null coordinate survives the parcel.
		dest.writeValue(mLatitude);
		dest.writeValue(mLongitude);
	}
	
	/**
	 * Reads in the same order that writeToParcel writes.
	 */
	protected Address(Parcel in) {
		mStreet = in.readString();
		mHouseNumber = in.readString();
		mPostalCode = in.readString();
		mCity = in.readString();
		mCountry = in.readString();
		// readValue gives back null for a coordinate that was written as null, so the boxed field
		// stays empty.
		mLatitude = (Double) in.readValue(Double.class.getClassLoader());
		mLongitude = (Double) in.readValue(Double.class.getClassLoader());
	}
	
	public static final Creator<Address> CREATOR = new Creator<Address>() {
		@Override
		public Address createFromParcel(Parcel source) {
			return new Address(source);
		}
		
		@Override
		public Address[] newArray(int size) {
			return new Address[size];
		}
	};
}
