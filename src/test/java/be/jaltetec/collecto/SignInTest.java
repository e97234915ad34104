package be.jaltetec.collecto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import be.jaltetec.collecto.model.Order;
import be.jaltetec.collecto.ui.activity.HomeActivity;
import be.jaltetec.collecto.ui.activity.LoginDigitsActivity;
import be.jaltetec.collecto.ui.activity.RatingActivity;
import be.jaltetec.collecto.ui.activity.RegistrationActivity;
import be.jaltetec.collecto.util.ManageUser;
import be.jaltetec.collecto.util.PreferenceUtils;

import com.firebase.ui.auth.PhoneSignInActivity;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Signing in by phone on the sign-in screen leads home, to registration or to the rating of
 * the last ride. Logging out from the drawer goes back to the sign-in screen for good.
 */
public class SignInTest extends TestSupport {

    /**
     * Taps the sign-in button, signs the phone in on the sign-in screen it opens (null: leaves it
     * with Back), hands its result back and follows the screens the app then opens.
     */
    public static Activity signInOnScreen(Activity login, String phone) throws Exception {
        login.findViewById(R.id.auth_button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(PhoneSignInActivity.class.getName(), request.intent.getComponent().getClassName());
        shadowOf(login).getNextStartedActivity(); // the same start, also listed among the plain ones
        Activity screen = Robolectric.buildActivity(PhoneSignInActivity.class, request.intent).setup().get();
        if (phone != null) {
            ((EditText) screen.findViewById(android.R.id.edit)).setText(phone);
            screen.findViewById(android.R.id.button1).performClick();
        } else {
            screen.onBackPressed();
        }
        assertTrue(screen.isFinishing());
        shadowOf(login).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return follow(login);
    }

    /** Clicks the drawer item at the position, as the user does. */
    public static void clickDrawerItem(Activity home, int position) {
        ListView list = (ListView) home.findViewById(R.id.list_slidermenu);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Books a ride for the phone at the backend and lets the dispatcher end it as FINISHED; gives its id. */
    private static long finishedRide(String phone) throws Exception {
        String answer = call("POST", "addOrder", phone, "{\"datetime\":\"2026-12-19 23:30:00\",\"passengerNumber\":1,"
                + "\"collectoStop\":{\"number\":1,\"name\":\"Grand-Place\",\"latitude\":50.8467,\"longitude\":4.3525},"
                + "\"paymentType\":\"CASH\"}");
        long id = Long.parseLong(answer.replaceAll(".*\"idOrder\":(\\d+).*", "$1"));
        call("POST", "control/dispatch", null, "{\"idOrder\":" + id + ",\"orderState\":\"FINISHED\","
                + "\"taxi\":{\"number\":42,\"latitude\":50.84,\"longitude\":4.35},\"amount\":1550}");
        return id;
    }

    @Test
    public void knownUserSignsInAndGoesHome() throws Exception {
        registerAtBackend(PHONE, "Ann");
        Activity login = launch();
        assertEquals(LoginDigitsActivity.class, login.getClass());

        Activity screen = signInOnScreen(login, "+32 470 00 00 01");

        assertEquals(HomeActivity.class, screen.getClass());
        assertEquals("Ann", ManageUser.getUser().getName());
        assertEquals(PHONE, FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber());
    }

    @Test
    public void unknownPhoneGoesToRegistrationAndCancelledSignInStays() throws Exception {
        Activity login = launch();

        // Back on the sign-in screen: nothing is signed in and the sign-in screen stays.
        assertEquals(login, signInOnScreen(login, null));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // The backend knows no account for this phone (code 1).
        Activity screen = signInOnScreen(login, PHONE);
        assertEquals(RegistrationActivity.class, screen.getClass());
        assertNull(ManageUser.getUser());
    }

    @Test
    public void unratedFinishedLastRideOpensRatingElseHome() throws Exception {
        registerAtBackend(PHONE, "Ann");
        long id = finishedRide(PHONE);
        Context app = RuntimeEnvironment.getApplication();
        // As OrderFragment leaves it once the ride was ordered.
        PreferenceUtils.setLastOrderId(app, id);
        PreferenceUtils.setIsLastOrderRated(app, false);

        Activity screen = signInOnScreen(launch(), PHONE);
        assertEquals(RatingActivity.class, screen.getClass());
        assertEquals(id, ((Order) screen.getIntent()
                .getParcelableExtra(RatingActivity.ORDER_INTENT_ARGS)).getId());

        // A rated ride, or one this install did not order, leads home (signed in again after a log-out).
        PreferenceUtils.setIsLastOrderRated(app, true);
        ManageUser.setUser(null);
        assertEquals(HomeActivity.class, signInOnScreen(start(new Intent(app, LoginDigitsActivity.class)), PHONE).getClass());

        PreferenceUtils.setIsLastOrderRated(app, false);
        PreferenceUtils.setLastOrderId(app, id + 1);
        ManageUser.setUser(null);
        assertEquals(HomeActivity.class, signInOnScreen(start(new Intent(app, LoginDigitsActivity.class)), PHONE).getClass());
    }

    @Test
    public void logOutReturnsToSignInAlsoAfterRestart() throws Exception {
        registerAtBackend(PHONE, "Ann");
        signIn(PHONE);
        Activity home = launch();
        assertEquals(HomeActivity.class, home.getClass());
        waitUntil(() -> ((ListView) home.findViewById(R.id.list_slidermenu)).getAdapter() != null);

        clickDrawerItem(home, 7);

        assertTrue(home.isFinishing());
        assertEquals(LoginDigitsActivity.class, follow(home).getClass());
        assertNull(ManageUser.getUser());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(LoginDigitsActivity.class, launch().getClass());
    }
}
