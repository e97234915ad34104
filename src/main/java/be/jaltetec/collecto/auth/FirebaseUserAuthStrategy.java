/*
 * Keeps the signed-in user's session by asking Firebase Authentication for a fresh ID token after
 * login, then wrapping the current user and that token in a private session object. A session
 * exists only after onLoginSuccess has loaded a token. hasActiveSession, isLoggedIn and getSession
 * all read that one field. logout signs out of Firebase and clears it.
 */
package be.jaltetec.collecto.auth;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;

public class FirebaseUserAuthStrategy implements UserAuthStrategy {
	
	/**
	 * Null until a token load succeeds, and null again after logout; it is the only state both
	 * login checks rely on.
	 */
	private FirebaseUserAuthSession mSession;
	
	@Override
	public boolean hasActiveSession() {
		return mSession != null;
	}
	
	@Override
	public boolean isLoggedIn() {
		return hasActiveSession();
	}
	
	@Override
	public void logout() {
		FirebaseAuth.getInstance().signOut();
		mSession = null;
	}
	
	@Nullable
	@Override
	public Session getSession() {
		return mSession;
	}
	
	@Override
	public void onLoginSuccess(@NonNull final TokenCallback callback) {
		final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
		if (firebaseUser != null) {
			// Passing true forces Firebase to refresh the ID token instead of handing back a
			// cached one.
			firebaseUser.getIdToken(true)
					.addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
						@Override
						public void onComplete(@NonNull Task<GetTokenResult> task) {
							// A task that failed with an exception is reported by the failure
							// listener alone. isSuccessful is checked first because getResult throws
							// on a failed task; a null token also counts as failure.
							if (task.getException() != null) {
								return;
							}
							if (!task.isSuccessful() || task.getResult().getToken() == null) {
								callback.onTokenFailure();
							} else {
								// The session is stored before onTokenLoaded runs, so the callback
								// can already read it through getSession.
								mSession = new FirebaseUserAuthSession(firebaseUser, task.getResult().getToken());
								callback.onTokenLoaded();
							}
						}
					})
					.addOnFailureListener(new OnFailureListener() {
						@Override
						public void onFailure(@NonNull Exception e) {
							callback.onTokenFailure();
						}
					});
		} else {
			// With no signed-in Firebase user there is nothing to fetch a token for, so the
			// callback fails at once and any existing session is left as it was.
			callback.onTokenFailure();
		}
	}
	
	/**
	 * Only the phone number and the header token carry data here; the other three auth values
	 * always return null.
	 */
	private class FirebaseUserAuthSession implements Session {
		
		@NonNull private FirebaseUser mFirebaseUser;
		@NonNull private String mToken;
		
		FirebaseUserAuthSession(@NonNull FirebaseUser firebaseUser, @NonNull String token) {
			mFirebaseUser = firebaseUser;
			mToken = token;
		}
		
		@Nullable
		@Override
		public String getPhoneNumber() {
			return mFirebaseUser.getPhoneNumber();
		}
		
		@Override
		public String getAuthHeader() {
			return mToken;
		}
		
		@Override
		public String getAuthConsumerSecret() {
			return null;
		}
		
		@Override
		public String getAuthToken() {
			return null;
		}
		
		@Override
		public String getAuthTokenSecret() {
			return null;
		}
	}
}
