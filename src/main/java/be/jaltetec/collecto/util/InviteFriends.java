/*
 * Static helper that hands an invitation text to whichever app the user picks to share it.
 */
package be.jaltetec.collecto.util;

import android.app.Activity;
import android.content.Intent;

import be.jaltetec.collecto.R;

public class InviteFriends {

    /**
     * Opens a share chooser holding the invitation text.
     */
    public static void onSendMessage(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The plain-text type means the chooser offers every app that accepts shared text.
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.invite_friends_subject));
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.invite_friends_text));
        // Wrapping the intent in a chooser makes Android ask each time instead of using a default
        // app.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.invite_friends_chooser)));
    }
}
