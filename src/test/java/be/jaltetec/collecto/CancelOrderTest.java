/*
 * Robolectric tests that register a user at the test backend, add an order, open the current-order
 * screen from the drawer and drive its cancel flow. Helpers imported from FollowOrderTest create
 * and move orders at the backend and start the home screen. After the steps, the tests check the
 * backend's findUser answer, ManageUser's stored orders and which screen or dialog is showing. The
 * cases cover a normal cancel, a backend lost partway through a cancel, a ride already under way,
 * a finished ride, and two backend refusals.
 */
package be.jaltetec.collecto;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import be.jaltetec.collecto.ui.activity.HomeActivity;
import be.jaltetec.collecto.ui.fragment.HomeMapFragment;
import be.jaltetec.collecto.util.ManageUser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static be.jaltetec.collecto.FollowOrderTest.addOrder;
import static be.jaltetec.collecto.FollowOrderTest.byTag;
import static be.jaltetec.collecto.FollowOrderTest.dispatch;
import static be.jaltetec.collecto.FollowOrderTest.home;
import static be.jaltetec.collecto.FollowOrderTest.restartBackend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The current order from the drawer, and its cancellation with the backend's answers.
 */
public class CancelOrderTest extends TestSupport {

    /** Opens the drawer's second item, the current order. */
    private static Fragment openCurrentOrder(HomeActivity home) throws Exception {
        ListView drawer = home.findViewById(R.id.list_slidermenu);
        // performItemClick needs the clicked row, so the adapter builds one for position 1 without
        // a recycled view.
        drawer.performItemClick(drawer.getAdapter().getView(1, null, drawer), 1, 1);
        // The test waits until a fragment with this tag is found before returning it, so callers
        // never get a screen that has not appeared yet.
        waitUntil(() -> byTag(home, "TAG_FRAGMENT_ONGOING_ORDER") != null);
        return byTag(home, "TAG_FRAGMENT_ONGOING_ORDER");
    }

    /** Taps the current order's cancel button and returns the confirmation it opens, if any. */
    private static Fragment askToCancel(HomeActivity home, Fragment current) throws Exception {
        current.getView().findViewById(R.id.buttonCancelOrder).performClick();
        waitUntil(() -> true);
        // Gives null when no confirmation fragment appeared, as happens when cancelling is
        // refused.
        return byTag(home, "TAG_ON_ORDER_CANCELLED");
    }

    @Test
    public void currentOrderIsShownAndCancelled() throws Exception {
        registerAtBackend(PHONE, "Ann");
        // addOrder returns the order's id, which is kept to check that the same order is still
        // first in ManageUser after the cancel.
        long idOrder = addOrder(PHONE, "2026-12-18 23:30:00");
        HomeActivity home = home();

        Fragment current = openCurrentOrder(home);
        String text = visibleText(current.getView());
        // The visible text is passed as the assertion message, so a failure shows what the screen
        // held.
        assertTrue(text, text.contains("N°001 Grand-Place") && text.contains(FollowOrderTest.DESTINATION));
        assertTrue(text, text.contains(home.getString(R.string.ongoingorder_status_notbegin)));
        assertTrue(text, text.contains("23:30") && text.contains(home.getString(R.string.common_cash)));

        askToCancel(home, current).getView().findViewById(R.id.buttonYes).performClick();
        waitUntil(() -> byTag(home, "TAG_ORDER_CANCELLED_CONFIRMATION") != null);
        // Checks that the state changed at the backend itself, not only on screen.
        assertTrue(call("GET", "findUser", PHONE, null).contains("\"stateOrder\":\"CUSTOMER CANCELLED\""));
        assertEquals("CUSTOMER CANCELLED", ManageUser.getOrders().get(0).getOrderState());
        assertNull(byTag(home, "TAG_ON_ORDER_CANCELLED"));
        // After a cancel, the confirmation is gone and the frame shows the map fragment again.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof HomeMapFragment);
        assertEquals(idOrder, ManageUser.getOrders().get(0).getId());
    }

    @Test
    public void cancelWhoseProfileCannotBeReadIsReported() throws Exception {
        registerAtBackend(PHONE, "Ann");
        long idOrder = addOrder(PHONE, "2026-12-18 23:30:00");
        HomeActivity home = home();

        askToCancel(home, openCurrentOrder(home)).getView().findViewById(R.id.buttonYes).performClick();
        // The backend goes away once it has cancelled the order, before the app reads the profile.
        long end = System.currentTimeMillis() + 10000;
        while (!call("GET", "findUser", PHONE, null).contains("CUSTOMER CANCELLED")) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        // With the backend stopped, the app's follow-up profile read fails, and the test expects
        // the order_cancel_error toast.
        mBackend.stop();
        waitUntil(() -> home.getString(R.string.order_cancel_error).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(byTag(home, "TAG_ON_ORDER_CANCELLED"));
        // The local order keeps its id; the failed read does not remove it.
        assertEquals(idOrder, ManageUser.getOrders().get(0).getId());
    }

    @Test
    public void rideUnderWayCannotBeCancelled() throws Exception {
        registerAtBackend(PHONE, "Ann");
        long idOrder = addOrder(PHONE, "2026-12-18 23:30:00");
        // The order is moved to ON BOARD before the home screen opens, so the app sees a ride
        // already in progress.
        dispatch(idOrder, "ON BOARD", 50.85, 4.35);
        HomeActivity home = home();

        Fragment current = openCurrentOrder(home);
        assertTrue(visibleText(current.getView()).contains(home.getString(R.string.ongoingorder_status_begin)));
        // No confirmation fragment appears; a dialog explaining that cancelling is not allowed
        // shows instead, and the backend state stays ON BOARD.
        assertNull(askToCancel(home, current));
        Dialog refusal = ShadowDialog.getLatestDialog();
        assertTrue(refusal.isShowing());
        assertTrue(visibleText(refusal.getWindow().getDecorView())
                .contains(home.getString(R.string.order_cancellation_notallowed_message)));
        assertTrue(call("GET", "findUser", PHONE, null).contains("\"stateOrder\":\"ON BOARD\""));
    }

    @Test
    public void finishedRideIsNoCurrentOrder() throws Exception {
        registerAtBackend(PHONE, "Ann");
        // An order moved to FINISHED is not current, so the screen shows the no-order text and
        // hides the order container.
        dispatch(addOrder(PHONE, "2026-12-18 23:30:00"), "FINISHED", 50.85, 4.35);
        HomeActivity home = home();

        Fragment current = openCurrentOrder(home);
        assertEquals(View.VISIBLE, current.getView().findViewById(R.id.noOrderTextView).getVisibility());
        assertEquals(View.GONE, current.getView().findViewById(R.id.orderContainer).getVisibility());
    }

    @Test
    public void backendRefusalsAreShown() throws Exception {
        registerAtBackend(PHONE, "Ann");
        long idOrder = addOrder(PHONE, "2026-12-18 23:30:00");
        HomeActivity home = home();
        // The confirmation is opened while the order has not yet begun, and the backend then
        // changes state underneath it.
        Fragment confirm = askToCancel(home, openCurrentOrder(home));

        // The taxi picked the user up since the app last looked: 7, cannot be cancelled now.
        dispatch(idOrder, "ON BOARD", 50.85, 4.35);
        confirm.getView().findViewById(R.id.buttonYes).performClick();
        waitUntil(() -> home.getString(R.string.order_cannot_cancelled).equals(ShadowToast.getTextOfLatestToast()));

        // The backend no longer knows the order: 5, not found (the service's polls, which would
        // say the same, are stopped).
        mOrderStateService.onUnbind(null);
        mBackend = restartBackend(mBackend);
        confirm.getView().findViewById(R.id.buttonYes).performClick();
        waitUntil(() -> home.getString(R.string.order_error_cannot_found).equals(ShadowToast.getTextOfLatestToast()));
        // After both refusals, which only show toasts, the confirmation is still visible.
        assertTrue(confirm.isVisible());
    }
}
