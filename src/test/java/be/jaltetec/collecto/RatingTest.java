/*
 * Drives the rating flow against the test backend. A FINISHED dispatch for the stored last order
 * makes the app post a notification, and tapping it opens the rating screen. The three marks sent
 * from that screen end up in the backend's user record, and the preferences then show the order as
 * rated. The second test opens the rating screen with no order and checks that a zero mark sends
 * nothing. It also checks that a rating sent across a screen rotation reports the failure on the
 * recreated screen, which stays open.
 */
package be.jaltetec.collecto;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RatingBar;

import be.jaltetec.collecto.ui.activity.HomeActivity;
import be.jaltetec.collecto.ui.activity.RatingActivity;
import be.jaltetec.collecto.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static be.jaltetec.collecto.FollowOrderTest.addOrder;
import static be.jaltetec.collecto.FollowOrderTest.dispatch;
import static be.jaltetec.collecto.FollowOrderTest.home;
import static be.jaltetec.collecto.FollowOrderTest.poll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A finished ride is rated from the rating notification; all three marks are needed.
 */
public class RatingTest extends TestSupport {

    /**
     * Sets the three bars in the screen's order and then confirms; passing 0 for a mark is how the
     * second test leaves one blank.
     */
    private static void rate(Activity rating, int driver, int reservation, int punctuality) {
        ((RatingBar) rating.findViewById(R.id.ratingBarDriverQuality)).setRating(driver);
        ((RatingBar) rating.findViewById(R.id.ratingBarReservationSystem)).setRating(reservation);
        ((RatingBar) rating.findViewById(R.id.ratingBarPunctuality)).setRating(punctuality);
        rating.findViewById(R.id.buttonConfirmRating).performClick();
    }

    @Test
    public void finishedRideIsRatedFromTheNotification() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        registerAtBackend(PHONE, "Ann");
        // The returned id feeds both the stored last order and the dispatch below, so the finished
        // order is the one the app waits to have rated.
        long idOrder = addOrder(PHONE, "2026-12-18 23:30:00");
        // As ordering in the app leaves them.
        PreferenceUtils.setIsLastOrderRated(app, false);
        PreferenceUtils.setLastOrderId(app, idOrder);
        HomeActivity home = home();
        dispatch(idOrder, "FINISHED", 50.8333, 4.3600);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits, through the home screen, until a notification with id 2 exists; the same id is
        // read again below to take its tap intent.
        poll(home, () -> shadowOf(notifications).getNotification(2) != null);

        // Starts the intent saved in the notification's PendingIntent directly, as a tap would.
        Activity rating = start(shadowOf(shadowOf(notifications).getNotification(2).contentIntent).getSavedIntent());
        assertEquals(RatingActivity.class, rating.getClass());
        // Opening the rating screen is expected to cancel that notification.
        assertNull(shadowOf(notifications).getNotification(2));
        String text = visibleText(rating.getWindow().getDecorView());
        // The header joins the order's destination, its day and month, the localised word for "at"
        // and the time, all from the order added above.
        assertTrue(text, text.contains(FollowOrderTest.DESTINATION + " - 18/12 " + app.getString(R.string.at) + " 23:30"));

        rate(rating, 4, 5, 3);
        // Home is started only after the rating has been sent, so the test waits for that start
        // rather than checking at once.
        waitUntil(() -> shadowOf(rating).peekNextStartedActivity() != null);
        Intent next = shadowOf(rating).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(call("GET", "findUser", PHONE, null)
                .contains("\"rating\":{\"driverQuality\":4,\"reservationSystem\":5,\"punctuality\":3}"));
        assertTrue(PreferenceUtils.isLastOrderRated(app));
        // A last order id of 0 means no order is left pending once the rating is accepted.
        assertEquals(0L, PreferenceUtils.getLastOrderId(app));
    }

    @Test
    public void missingMarkIsRefusedAndUnknownOrderIsAnswered() throws Exception {
        registerAtBackend(PHONE, "Ann");
        signIn(PHONE);
        launch();
        // Opened with no order at hand: the app sends order 0, which the backend does not know.
        ActivityController<RatingActivity> screen = Robolectric.buildActivity(RatingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RatingActivity.class)).setup();
        Activity rating = screen.get();

        rate(rating, 4, 0, 3);
        waitUntil(() -> true);
        // With a 0 mark neither a sending dialog nor a toast appears, so the confirm was refused
        // before any request.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getTextOfLatestToast());

        rate(rating, 4, 2, 3);
        // Turned while the rating is sent: the dialog goes with the old screen, the answer comes to the new one.
        Dialog sending = ShadowDialog.getLatestDialog();
        assertTrue(sending.isShowing());
        screen.recreate();
        assertFalse(sending.isShowing());
        // The wait ends only when the toast shows this exact text, the answer given for order 0.
        waitUntil(() -> "Order can not be find".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
        // A failed rating keeps the user on the rating screen: home is not started and the screen
        // is not finishing.
        assertFalse(screen.get().isFinishing());
    }
}
