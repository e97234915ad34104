/*
 * Holds one ride order: when, where to, from which stop and how many passengers. It also carries
 * state, taxi, payment and amount fields that the server fills or the app sets later. Gson maps it
 * from JSON by the serialized names. The Parcelable code writes and reads every field in one fixed
 * order, nesting Address and CollectoStop as parcelables. compareTo sorts orders by date and time.
 */
package be.jaltetec.collecto.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.Locale;

public class Order implements Parcelable, Comparable {
	
	@SerializedName("idOrder")
	private long mId;
	
	@SerializedName("datetime")
	private Date mDateTime;
	
	@SerializedName("address")
	private Address mDestination;
	
	@SerializedName("collectoStop")
	private CollectoStop mCollectoStop;
	
	@SerializedName("passengerNumber")
	private int mPassengerNumber;
	
	@SerializedName("stateOrder")
	private String mOrderState;
	
	@SerializedName("idTaxi")
	private Integer mIdTaxi;
	
	@SerializedName("paymentType")
	private String mPaymentType;
	
	@SerializedName("promoCode")
	private String mPromoCode;
	
	/**
	 * Kept in hundredths of a euro, since getAmountInEuro divides it by 100.
	 */
	@SerializedName("amount")
	private int mAmount;
	
	public Order(Date dateTime, Address destination, CollectoStop pickupStop, String orderState, int people) {
		mDateTime = dateTime;
		mDestination = destination;
		mCollectoStop = pickupStop;
		mOrderState = orderState;
		mPassengerNumber = people;
	}
	
	public Date getDateTime() { return mDateTime; }
	
	public Address getDestination() { return mDestination; }
	
	public CollectoStop getCollectoStop() { return mCollectoStop; }
	
	public int getPassengerNumber() {
		return mPassengerNumber;
	}
	
	public long getId() {
		return mId;
	}
	
	public void setId(long id) {
		mId = id;
	}
	
	public String getOrderState() {
		return mOrderState;
	}
	
	public void setOrderState(String orderState) {
		mOrderState = orderState;
	}
	
	public Integer getIdTaxi() {
		return mIdTaxi;
	}
	
	public void setIdTaxi(Integer idTaxi) {
		mIdTaxi = idTaxi;
	}
	
	public String getPaymentType() {
		return mPaymentType;
	}
	
	public void setPaymentType(String paymentType) {
		mPaymentType = paymentType;
	}
	
	public void setPromoCode(String promoCode) {
		mPromoCode = promoCode;
	}
	
	public String getAmountInEuro() {
		// Whole amounts print without decimals, others with two in the device locale: 1500 gives
		// "15", while 1550 gives "15.50" or "15,50" depending on the locale's decimal separator.
		return mAmount % 100 == 0 ?
				String.valueOf(mAmount / 100) :
				String.format(Locale.getDefault(), "%.2f", mAmount / 100f);
	}
	
	public void setAmount(int amount) {
		mAmount = amount;
	}
	
	////////////////////// PARCELABLE //////////////////////
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.mId);
		// A null date is written as -1 so the Parcel constructor can turn it back into null.
		dest.writeLong(mDateTime != null ? mDateTime.getTime() : -1);
		dest.writeParcelable(this.mDestination, 0);
		dest.writeParcelable(this.mCollectoStop, 0);
		dest.writeInt(this.mPassengerNumber);
		dest.writeString(this.mOrderState);
		// Flag telling the reader whether a taxi id follows
		dest.writeByte((byte) (mIdTaxi != null ? 1 : 0));
		if (mIdTaxi != null) {
			dest.writeInt(mIdTaxi);
		}
		dest.writeString(this.mPaymentType);
		dest.writeString(this.mPromoCode);
		dest.writeInt(this.mAmount);
	}
	
	private Order(Parcel in) {
		this.mId = in.readLong();
		long time = in.readLong();
		this.mDateTime = time == -1 ? null : new Date(time);
		// Each nested parcelable is read with its own class loader so the Parcel can find that
		// class's CREATOR.
		this.mDestination = in.readParcelable(Address.class.getClassLoader());
		this.mCollectoStop = in.readParcelable(CollectoStop.class.getClassLoader());
		this.mPassengerNumber = in.readInt();
		this.mOrderState = in.readString();
		// The int is read only when the flag byte is nonzero, so a null taxi id survives the round
		// trip.
		this.mIdTaxi = in.readByte() != 0 ? Integer.valueOf(in.readInt()) : null;
		this.mPaymentType = in.readString();
		this.mPromoCode = in.readString();
		this.mAmount = in.readInt();
	}
	
	public static final Creator<Order> CREATOR = new Creator<Order>() {
		@Override
		public Order createFromParcel(Parcel source) {
			return new Order(source);
		}
		
		@Override
		public Order[] newArray(int size) {
			return new Order[size];
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public int compareTo(Object o) {
		if (o instanceof Order) {
			// Earlier dates sort first; for any object that is not an Order, this order reports
			// itself as smaller by returning -1.
			return getDateTime().compareTo(((Order) o).getDateTime());
		} else {
			return -1;
		}
	}
}
