/*
 * Describes a pickup stop with coordinates, number, name and address. Gson fills it from JSON by
 * the serialized names, and it travels between Android components as a Parcelable. writeToParcel
 * and the Parcel constructor must handle the fields in the same order, because a Parcel carries no
 * field names.
 */
package be.jaltetec.collecto.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CollectoStop implements Parcelable {
	
	@SerializedName("latitude")
	private double mLatitude;
	
	@SerializedName("longitude")
	private double mLongitude;
	
	@SerializedName("number")
	private int mNumber;
	
	@SerializedName("name")
	private String mName;
	
	@SerializedName("address")
	private String mAddress;
	
	public CollectoStop(double latitude, double longitude, int number, String name, String address) {
		mLatitude = latitude;
		mLongitude = longitude;
		mNumber = number;
		mName = name;
		mAddress = address;
	}
	
	public double getLatitude() { return mLatitude; }
	
	public double getLongitude() { return mLongitude; }
	
	public int getNumber() { return mNumber; }
	
	public String getName() { return mName; }
	
	public String getAddress() { return mAddress; }
	
	///////////////////////////  PARCELABLE ///////////////////////////
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order is latitude, longitude, number, name, address. The Parcel constructor
		// reads them back in exactly this sequence, so a new field must go in at the same position
		// in both.
		dest.writeDouble(this.mLatitude);
		dest.writeDouble(this.mLongitude);
		dest.writeInt(this.mNumber);
		dest.writeString(this.mName);
		dest.writeString(this.mAddress);
	}
	
	protected CollectoStop(Parcel in) {
		this.mLatitude = in.readDouble();
		this.mLongitude = in.readDouble();
		this.mNumber = in.readInt();
		this.mName = in.readString();
		this.mAddress = in.readString();
	}
	
	/**
	 * readParcelable, as used when rebuilding an Order, finds this CREATOR to recreate a stop from
	 * its Parcel.
	 */
	public static final Creator<CollectoStop> CREATOR = new Creator<CollectoStop>() {
		@Override
		public CollectoStop createFromParcel(Parcel source) {
			return new CollectoStop(source);
		}
		
		@Override
		public CollectoStop[] newArray(int size) {
			return new CollectoStop[size];
		}
	};
}
