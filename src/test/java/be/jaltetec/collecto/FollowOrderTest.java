/*
 * Drives a signed-in home screen through an order's life and checks what the map, its footer and
 * the end-of-ride dialogs and notification show. Each test registers the user and creates orders
 * with addOrder. It then moves them with dispatch, which sets a state, taxi 42's position and an
 * amount. After each move, poll asks the app's service to query now and waits until the footer, a
 * marker, a toast or a dialog matches. home() prepares location and sign-in before launching, and
 * waits until orders, the service and a settled footer are there. The footer and marker lookups go
 * through the map fragment and the map view, so they only work while the home map is shown.
 */
package be.jaltetec.collecto;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import be.jaltetec.collecto.model.Order;
import be.jaltetec.collecto.ui.activity.HomeActivity;
import be.jaltetec.collecto.ui.activity.RatingActivity;
import be.jaltetec.collecto.ui.fragment.footerState.AssignedStateFooterFragment;
import be.jaltetec.collecto.ui.fragment.footerState.OnBoardStateFooterFragment;
import be.jaltetec.collecto.ui.fragment.footerState.PendingStateFooterFragment;
import be.jaltetec.collecto.ui.fragment.footerState.SearchingNearestCollectoFragment;
import be.jaltetec.collecto.util.ManageUser;

import backend.BackendServer;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The service polls the running order, the map and its footer follow the taxi, and the end
 * states open their dialogs. Also holds the order helpers of the order tests.
 */
public class FollowOrderTest extends TestSupport {

    /**
     * The destination address that addOrder sends, in the form the on-board footer prints it; the
     * on-board check looks for it in the footer text.
     */
    static final String DESTINATION = "Avenue Louise 54, Ixelles 1050, Belgium";

    /** Creates an order for the phone at the backend, paid cash, and returns its id. */
    static long addOrder(String phone, String dateTime) throws Exception {
        // Uses the IMMEDIATE payment type, which the history rows show as Cash; pass IN-APP to the
        // three-argument form for a card order.
        return addOrder(phone, dateTime, "IMMEDIATE");
    }

    static long addOrder(String phone, String dateTime, String paymentType) throws Exception {
        // The order carries two passengers, a destination with coordinates and stop number 1; the
        // on-board marker is expected at the destination coordinates and the pending marker at the
        // stop's.
        String answer = call("POST", "addOrder", phone, "{\"datetime\":\"" + dateTime + "\",\"passengerNumber\":2,"
                + "\"paymentType\":\"" + paymentType + "\",\"address\":{\"street\":\"Avenue Louise\",\"houseNumber\":\"54\","
                + "\"postalCode\":\"1050\",\"city\":\"Ixelles\",\"country\":\"Belgium\",\"latitude\":50.8333,\"longitude\":4.3600},"
                + "\"collectoStop\":{\"number\":1,\"name\":\"Grand-Place\",\"latitude\":50.8467,\"longitude\":4.3525}}");
        return JsonParser.parseString(answer).getAsJsonObject().get("idOrder").getAsLong();
    }

    /** Moves the order as the dispatcher does, with taxi 42 at the given place. */
    static void dispatch(long idOrder, String state, double lat, double lng) throws Exception {
        // No phone is passed, unlike addOrder; the amount 1550 goes with every dispatch, and the
        // card footer shows it as 15.50.
        String answer = call("POST", "control/dispatch", null, "{\"idOrder\":" + idOrder + ",\"orderState\":\"" + state
                + "\",\"taxi\":{\"number\":42,\"latitude\":" + lat + ",\"longitude\":" + lng + "},\"amount\":1550}");
        assertTrue(answer, answer.contains("\"code\":0"));
    }

    /** The registered user, signed in, at home (the user standing near the Grand-Place). */
    static HomeActivity home() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Permissions and the last known GPS fix are set before signing in and launching, so they
        // are in place when the activity starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(50.8466);
        here.setLongitude(4.3528);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        signIn(PHONE);
        HomeActivity home = (HomeActivity) launch();
        // Settled once the map's footer shows the order or, after the stops came, the nearest stop.
        waitUntil(() -> ManageUser.getOrders() != null && home.getService() != null && footer(home) != null
                && !(footer(home) instanceof SearchingNearestCollectoFragment));
        return home;
    }

    /** Asks the service to poll now, as the app does after ordering, and idles until the condition holds. */
    static void poll(HomeActivity home, Callable<Boolean> condition) throws Exception {
        home.resetTimer();
        waitUntil(condition);
    }

    /** A fresh backend stand-in in place of the given one, with the user registered again but no orders. */
    static BackendServer restartBackend(BackendServer backend) throws Exception {
        backend.stop();
        BackendServer fresh = BackendServer.start(Uri.parse(RuntimeEnvironment.getApplication()
                .getString(R.string.config_base_url)).getPort(), Paths.get("stubs/backend/data"));
        registerAtBackend(PHONE, "Ann");
        return fresh;
    }

    /** The fragment (screen or dialog) the activity holds under the tag. */
    static Fragment byTag(FragmentActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static Fragment footer(HomeActivity home) {
        // Returns null while no fragment is attached under the map's tag; the footer is that
        // fragment's child in R.id.footer, and callers check for null before using it.
        Fragment map = home.getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_HOME");
        return map == null ? null : map.getChildFragmentManager().findFragmentById(R.id.footer);
    }

    @SuppressWarnings("unchecked")
    private static List<Marker> markers(HomeActivity home) throws Exception {
        // A one-element array lets the lambda store the map, since a captured local must be
        // effectively final; waitUntil returns once the callback has stored it.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) home.findViewById(R.id.mapView)).getMapAsync(googleMap -> map[0] = googleMap);
        waitUntil(() -> map[0] != null);
        // Reads the map's private mMarkers list by reflection, so a change of that field's name or
        // type breaks every marker check.
        Field markers = GoogleMap.class.getDeclaredField("mMarkers");
        markers.setAccessible(true);
        return (List<Marker>) markers.get(map[0]);
    }

    /** Whether a marker stands at the place (within a screen pixel), once the taxi marker's 500 ms move is over. */
    private static boolean hasMarkerAt(HomeActivity home, double lat, double lng) throws Exception {
        // A full second, twice the move's length, so a move started by the latest poll has ended
        // before positions are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (Marker marker : markers(home)) {
            LatLng position = marker.getPosition();
            // Both coordinates must lie within 1e-4 degrees: 50.84675 against 50.8467 differs by
            // 0.00005 and matches, while 50.8480 against 50.8500 differs by 0.002 and does not,
            // which tells the taxi's two positions apart.
            if (Math.abs(position.latitude - lat) < 1e-4 && Math.abs(position.longitude - lng) < 1e-4) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void mapAndFooterFollowTheRideUntilItEnds() throws Exception {
        registerAtBackend(PHONE, "Ann");
        long idOrder = addOrder(PHONE, "2026-12-18 23:30:00");
        HomeActivity home = home();

        // A new order starts pending, so no dispatch is needed before the first poll; the marker
        // at the stop's coordinates is the pickup stop.
        poll(home, () -> footer(home) instanceof PendingStateFooterFragment && footer(home).getView() != null);
        String text = visibleText(footer(home).getView());
        assertTrue(text, text.contains(home.getString(R.string.homepage_ongoing_statusbar_pending_stop_label)));
        assertTrue(text, text.contains("N°001") && text.contains("Grand-Place"));
        assertTrue(hasMarkerAt(home, 50.8467, 4.3525));

        dispatch(idOrder, "ASSIGNED", 50.8500, 4.3500);
        poll(home, () -> footer(home) instanceof AssignedStateFooterFragment && footer(home).getView() != null
                && hasMarkerAt(home, 50.8500, 4.3500));
        text = visibleText(footer(home).getView());
        assertTrue(text, text.contains(home.getString(R.string.homepage_ongoing_statusbar_assigned_taxiarrives_label)));
        // The taxi number is expected space-padded to three characters, while the stop number
        // checked above is zero-padded.
        assertTrue(text, text.contains("N°   42") && text.contains(home.getString(R.string.homepage_statusbar_distance_km)));

        // The taxi moves: the same state, its marker follows.
        dispatch(idOrder, "ASSIGNED", 50.8480, 4.3510);
        poll(home, () -> hasMarkerAt(home, 50.8480, 4.3510));

        dispatch(idOrder, "ON BOARD", 50.8467, 4.3525);
        // On board, the expected marker is at the order's destination coordinates, not at the taxi
        // position just dispatched.
        poll(home, () -> footer(home) instanceof OnBoardStateFooterFragment && footer(home).getView() != null
                && hasMarkerAt(home, 50.8333, 4.3600));
        text = visibleText(footer(home).getView());
        assertTrue(text, text.contains(home.getString(R.string.homepage_ongoing_statusbar_arrived_rideisongoing_label)));
        assertTrue(text, text.contains(DESTINATION));

        dispatch(idOrder, "FINISHED", 50.8333, 4.3600);
        poll(home, () -> byTag(home, "TAG_DIALOG_FRAGMENT_FINISHED") != null);
        // The polled state is stored in the first of the orders ManageUser holds, the only order
        // in this test.
        assertEquals("FINISHED", ManageUser.getOrders().get(0).getOrderState());
        NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification with id 2 holds a pending intent whose saved intent must open
        // RatingActivity for this order.
        Notification rating = shadowOf(notifications).getNotification(2);
        assertNotNull(rating);
        Intent toRating = shadowOf(rating.contentIntent).getSavedIntent();
        assertEquals(RatingActivity.class.getName(), toRating.getComponent().getClassName());
        assertEquals(idOrder, ((Order) toRating.getParcelableExtra(RatingActivity.ORDER_INTENT_ARGS)).getId());

        // The finished dialog's button opens the rating screen for the same order and taxi.
        byTag(home, "TAG_DIALOG_FRAGMENT_FINISHED").getView().findViewById(R.id.buttonRating).performClick();
        // Only the button starts an activity here; the notification's intent is only read, so the
        // next started activity comes from the click.
        toRating = shadowOf(home).getNextStartedActivity();
        assertEquals(RatingActivity.class.getName(), toRating.getComponent().getClassName());
        assertEquals(idOrder, ((Order) toRating.getParcelableExtra(RatingActivity.ORDER_INTENT_ARGS)).getId());
        // The taxi number comes from the dispatched taxi 42; 0 is the default returned if the
        // extra is missing, which fails the check.
        assertEquals(42, toRating.getIntExtra(RatingActivity.TAXI_NUMBER_INTENT_ARGS, 0));
    }

    @Test
    public void noShowAndNotServedOpenTheirDialogsAndTheNextOrderIsFollowed() throws Exception {
        registerAtBackend(PHONE, "Ann");
        // Both past, so the later one is the nearest and is followed first.
        long first = addOrder(PHONE, "2025-12-01 23:00:00");
        long second = addOrder(PHONE, "2025-11-01 23:00:00");
        HomeActivity home = home();
        dispatch(first, "ASSIGNED", 50.85, 4.35);
        poll(home, () -> footer(home) instanceof AssignedStateFooterFragment && hasMarkerAt(home, 50.85, 4.35));

        // The map turns to the second order, whose stop marker replaces the taxi's.
        dispatch(first, "NO SHOW", 50.85, 4.35);
        poll(home, () -> byTag(home, "TAG_DIALOG_FRAGMENT_NO_SHOW") != null && footer(home) instanceof PendingStateFooterFragment);
        // Counting the markers, rather than looking one up, shows the taxi marker was removed and
        // not left beside the new stop marker.
        assertEquals(1, markers(home).size());

        dispatch(second, "NOT SERVED", 50.85, 4.35);
        poll(home, () -> byTag(home, "TAG_DIALOG_FRAGMENT_NOT_SERVED") != null);
        // Unlike a finished ride, a not-served ride posts no notification under id 2.
        assertNull(shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2));
    }

    @Test
    public void cardOrderFooterShowsTheAmountTheBackendSets() throws Exception {
        registerAtBackend(PHONE, "Ann");
        long idOrder = addOrder(PHONE, "2026-12-18 23:30:00", "IN-APP");
        HomeActivity home = home();
        String card = home.getString(R.string.common_card);
        // Before any dispatch, an in-app order shows the card label with an amount of zero.
        assertTrue(visibleText(footer(home).getView()).contains(card + " - €0"));

        dispatch(idOrder, "PENDING", 50.85, 4.35);
        // The PENDING dispatch keeps the state and only adds the amount 1550, which the footer
        // prints as 15.50.
        poll(home, () -> visibleText(footer(home).getView()).contains(card + " - €15.50"));
        assertTrue(footer(home) instanceof PendingStateFooterFragment);
    }

    @Test
    public void orderUnknownToTheBackendIsReported() throws Exception {
        registerAtBackend(PHONE, "Ann");
        addOrder(PHONE, "2026-12-18 23:30:00");
        HomeActivity home = home();
        // The new server holds no orders, and mBackend is set to it so the field refers to the
        // running server.
        mBackend = restartBackend(mBackend);

        poll(home, () -> home.getString(R.string.order_error_cannot_found).equals(ShadowToast.getTextOfLatestToast()));
        // The unknown order is not treated as finished: no finished dialog opens, and the footer
        // stays pending.
        assertNull(byTag(home, "TAG_DIALOG_FRAGMENT_FINISHED"));
        assertTrue(footer(home) instanceof PendingStateFooterFragment);
    }
}
