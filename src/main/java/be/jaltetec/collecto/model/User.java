/*
 * Plain holder of the profile, with Gson names fixing the JSON keys for the name, phone, e-mail,
 * STIB number and the nested Address. The phone number can only be set through the constructor,
 * because it has no setter. The STIB number is set only through its setter and starts out null.
 */
package be.jaltetec.collecto.model;

import com.google.gson.annotations.SerializedName;

/**
 * The account's profile. The phone number comes from the sign-in and identifies the user.
 */
public class User {
	
	@SerializedName("name")
	private String mName;
	
	@SerializedName("phoneNumber")
	private String mPhoneNumber;
	
	@SerializedName("email")
	private String mEmail;
	
	@SerializedName("stibNumber")
	private String mStibNumber;
	
	@SerializedName("address")
	private Address mAddress;
	
	public User(String name, Address address, String email, String phoneNumber) {
		mName = name;
		mAddress = address;
		mEmail = email;
		mPhoneNumber = phoneNumber;
	}
	
	public String getName() { return mName; }
	
	public void setName(String name) { mName = name; }
	
	public String getPhoneNumber() { return mPhoneNumber; }
	
	public String getEmail() { return mEmail; }
	
	public void setEmail(String email) { mEmail = email; }
	
	public String getStibNumber() { return mStibNumber; }
	
	public void setStibNumber(String stibNumber) { mStibNumber = stibNumber; }
	
	public Address getAddress() { return mAddress; }
	
	public void setAddress(Address address) { mAddress = address; }
}
