package be.jaltetec.collecto.builder;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import be.jaltetec.collecto.model.Address;
import be.jaltetec.collecto.model.User;

public class UserBuilder {
	/**
	 * The stib number is set only when non-empty, so null or "" leaves the User default.
	 */
	public static User makeUser(String firstname, Address address, String email, String phoneNumber, String stibNumber) {
		User user = new User(firstname, address, email, phoneNumber);
		
		// Add optional fields
		if (!TextUtils.isEmpty(stibNumber)) {
			user.setStibNumber(stibNumber);
		}
		
		return user;
	}
	
	/**
	 * Returns null for a null user and otherwise a changed copy, so the given instance stays as it
	 * was. Unlike makeUser, the stib number is always overwritten, even with null or "".
	 */
	public static User updateUserProfile(@Nullable User user, String newName, Address newAddress, String newEmail, String newStibNumber) {
		if (user == null)
			return null;
		
		user = new User(user.getName(), user.getAddress(), user.getEmail(), user.getPhoneNumber());
		user.setName(newName);
		user.setAddress(newAddress);
		user.setEmail(newEmail);
		user.setStibNumber(newStibNumber);
		
		return user;
	}
}
