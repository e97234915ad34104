/*
 * Defines the login contract: a strategy holds an optional Session, fills it asynchronously
 * through onLoginSuccess, and reports the outcome through TokenCallback.
 */
package be.jaltetec.collecto.auth;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface UserAuthStrategy {
	
	boolean hasActiveSession();
	
	boolean isLoggedIn();
	
	void logout();
	
	@Nullable
	Session getSession();
	
	void onLoginSuccess(@NonNull TokenCallback callback);
	
	interface TokenCallback {
		void onTokenLoaded();
		void onTokenFailure();
	}
	
	interface Session {
		@Nullable
		String getPhoneNumber();
		String getAuthHeader();
		String getAuthConsumerSecret();
		String getAuthToken();
		String getAuthTokenSecret();
	}
}
