// Stand-in for Firebase Auth: the signed-in user, known by the phone number.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final String mPhoneNumber;

    FirebaseUser(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    /** The ID token names the phone ("phone:" + number); the backend stand-in reads the caller from it. */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return Tasks.forResult(new GetTokenResult("phone:" + mPhoneNumber));
    }
}
