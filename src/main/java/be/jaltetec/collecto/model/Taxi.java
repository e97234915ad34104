/*
 * Reports a taxi's number, position, order state and amount as received from JSON through Gson,
 * and can be passed between components as a Parcelable. The only constructor is the private Parcel
 * one used by CREATOR.
 */
package be.jaltetec.collecto.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Taxi implements Parcelable {
	
	@SerializedName("number")
	private Integer mNumber;
	
	@SerializedName("longitude")
	private Double mLongitude;
	
	@SerializedName("latitude")
	private Double mLatitude;
	
	@SerializedName("orderState")
	private String mOrderState;
	
	@SerializedName("amount")
	private int mAmount;
	
	public Integer getNumber() {
		return mNumber;
	}
	
	public Double getLongitude() {
		return mLongitude;
	}
	
	public Double getLatitude() {
		return mLatitude;
	}
	
	public String getOrderState() {
		return mOrderState;
	}
	
	public int getAmount() { return mAmount; }
	
	////////////////////// PARCELABLE //////////////////////
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The boxed number and coordinates are written as primitives, and the Parcel constructor
		// reads all five values back in this same order.
		dest.writeInt(this.mNumber);
		dest.writeDouble(this.mLongitude);
		dest.writeDouble(this.mLatitude);
		dest.writeString(this.mOrderState);
		dest.writeInt(this.mAmount);
	}
	
	private Taxi(Parcel in) {
		this.mNumber = in.readInt();
		this.mLongitude = in.readDouble();
		this.mLatitude = in.readDouble();
		this.mOrderState = in.readString();
		this.mAmount = in.readInt();
	}
	
	public static final Creator<Taxi> CREATOR = new Creator<Taxi>() {
		@Override
		public Taxi createFromParcel(Parcel source) {
			return new Taxi(source);
		}
		
		@Override
		public Taxi[] newArray(int size) {
			return new Taxi[size];
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}
}
