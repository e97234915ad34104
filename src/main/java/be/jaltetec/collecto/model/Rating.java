/*
 * Carries the scores given for one order in three categories, keyed by the order id. It has no
 * getters; the serialized names set the JSON key for each field.
 */
package be.jaltetec.collecto.model;

import com.google.gson.annotations.SerializedName;

public class Rating {
	
	@SerializedName("idOrder")
	private long mIdOrder;
	
	@SerializedName("driverQuality")
	private int mDriverQuality;
	
	@SerializedName("reservationSystem")
	private int mReservationSystem;
	
	@SerializedName("punctuality")
	private int mPunctuality;
	
	public Rating(long idOrder, int driverQualityRating, int reservationSystemRating, int punctualityRating) {
		mIdOrder = idOrder;
		mDriverQuality = driverQualityRating;
		mReservationSystem = reservationSystemRating;
		mPunctuality = punctualityRating;
	}
}
