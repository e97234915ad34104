// Stand-in for Firebase core: gives the other Firebase stand-ins the running application's context.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static final FirebaseApp INSTANCE = new FirebaseApp();

    public static FirebaseApp getInstance() {
        return INSTANCE;
    }

    /**
     * The app never hands Firebase a context (FirebaseAuth.getInstance() takes none), so the running
     * application is looked up through the framework's ActivityThread.currentApplication(). That
     * method is not public API, hence the reflection; it answers on devices and under Robolectric.
     */
    public Context getApplicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No running application", e);
        }
    }
}
