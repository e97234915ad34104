// Stand-in for Firebase Auth: remembers the phone number signed in on the stand-in sign-in screen.
package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

public class FirebaseAuth {
    /** The stand-in's own preferences file in the app's data, so a sign-in outlives app restarts. */
    private static final String PREFS_NAME = "firebase_auth_stand_in";
    private static final String KEY_PHONE_NUMBER = "phone_number";
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        String phoneNumber = prefs().getString(KEY_PHONE_NUMBER, null);
        return phoneNumber == null ? null : new FirebaseUser(phoneNumber);
    }

    public void signOut() {
        prefs().edit().remove(KEY_PHONE_NUMBER).apply();
    }

    /** Signs the phone number in; called by the stand-in sign-in screen once the user confirms it. */
    public void signInWithPhoneNumber(String phoneNumber) {
        prefs().edit().putString(KEY_PHONE_NUMBER, phoneNumber).apply();
    }

    private static SharedPreferences prefs() {
        return FirebaseApp.getInstance().getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
