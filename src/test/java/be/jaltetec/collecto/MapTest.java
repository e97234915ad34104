/*
 * Exercises the home map under Robolectric against a local backend. The helpers register and sign
 * in a phone, grant location and set the device's last known fix, then launch home and poll until
 * the footer names the nearest stop. The tests read the shared stop list from ManageCollectoStop
 * and run stop positions through the map's projection to get screen points, both to check the
 * camera and to tap markers. They also drive the activity lifecycle and the permission callback by
 * hand. One test puts an HTTP server that answers 500 on the backend's port, then restarts the
 * backend there to see the stop call made again.
 */
package be.jaltetec.collecto;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;

import be.jaltetec.collecto.model.CollectoStop;
import be.jaltetec.collecto.ui.activity.HomeActivity;
import be.jaltetec.collecto.ui.fragment.HomeMapFragment;
import be.jaltetec.collecto.util.CollectoParserANSI;
import be.jaltetec.collecto.util.ManageCollectoStop;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.sun.net.httpserver.HttpServer;

import backend.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The stops on the map around the user, the nearest one in the footer; the stop list's rules. */
public class MapTest extends TestSupport {

    /** About 300 m south of stop 1 (Grand-Place), its nearest stop. */
    static final double USER_LAT = 50.8440;
    /**
     * The longitude equals stop 1's (50.8467, 4.3525, used below), so only latitude differs:
     * 50.8467 − 50.8440 = 0.0027°, about 0.30 km, which the footer shows as "0.3 km".
     */
    static final double USER_LNG = 4.3525;

    /** A signed-in user with location granted and known, launched to the home map's stops. */
    static HomeActivity launchHome() throws Exception {
        // The phone is registered at the backend before signIn, and the fix is set before launch,
        // so home finds a signed-in user and a known location from its first start.
        registerAtBackend(PHONE, "Ann");
        signIn(PHONE);
        locateUser(USER_LAT, USER_LNG);
        HomeActivity home = (HomeActivity) launch();
        // footerText yields "" until the fragment and footer exist, so this poll only ends once
        // the stop list and the location have both been used to fill the footer.
        waitUntil(() -> footerText(home).contains("Grand-Place"));
        return home;
    }

    /** Grants the location permission and gives the device its last known location. */
    static void locateUser(double lat, double lng) {
        Application app = RuntimeEnvironment.getApplication();
        // Both fine and coarse permissions are granted on the application's shadow, so a check for
        // either one passes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // The fix gets the current time as its timestamp instead of the default of zero.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        // Only the GPS provider is given this fix; a later call replaces it, which the return test
        // relies on when it moves the user.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /**
     * Returns the first HomeMapFragment among the activity's fragments, or null while none is
     * attached yet.
     */
    static HomeMapFragment mapFragment(HomeActivity home) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeMapFragment) {
                return (HomeMapFragment) fragment;
            }
        }
        return null;
    }

    static String footerText(HomeActivity home) {
        HomeMapFragment fragment = mapFragment(home);
        // Returning "" instead of failing lets waitUntil conditions call this before the map
        // screen is built.
        return fragment == null || fragment.getFooter() == null ? "" : visibleText(fragment.getFooter());
    }

    /** The map the fragment was handed (the stand-in gives every caller the same one). */
    static GoogleMap map(HomeActivity home) throws Exception {
        // A one-slot array lets the callback lambda store the map, since a lambda may only capture
        // effectively final locals.
        final GoogleMap[] map = new GoogleMap[1];
        mapView(home).getMapAsync(googleMap -> map[0] = googleMap);
        // getMapAsync may hand the map over later, so the slot is polled until it is filled.
        waitUntil(() -> map[0] != null);
        return map[0];
    }

    static MapView mapView(HomeActivity home) {
        return (MapView) mapFragment(home).getView().findViewById(R.id.mapView);
    }

    /** Taps the map view at the screen point of the position, as a finger would. */
    static void tap(HomeActivity home, LatLng position) throws Exception {
        // The projection turns latitude and longitude into pixel coordinates inside the map view,
        // where the marker is drawn.
        Point point = map(home).getProjection().toScreenLocation(position);
        MapView view = mapView(home);
        // Both events share `now` as their down time; the up event comes 50 ms later, which makes
        // a short press.
        long now = SystemClock.uptimeMillis();
        // Just above the position, on the marker's image that stands on it.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point.x, point.y - 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, point.x, point.y - 5, 0));
        waitUntil(() -> true);
    }

    /**
     * Checks twelve stops, stop 1 with its town and distance in the footer, a camera that frames
     * both user and stop, and an info window with the address for every stop's marker.
     */
    @Test
    public void homeMapShowsAllStopsAroundUserAndNearestInFooter() throws Exception {
        HomeActivity home = launchHome();

        List<CollectoStop> stops = ManageCollectoStop.getInstance();
        assertEquals(12, stops.size());
        String footer = footerText(home);
        assertTrue(footer, footer.contains(home.getString(R.string.homepage_default_closeststop_label)));
        assertTrue(footer, footer.contains("N°1 Grand-Place"));
        assertTrue(footer, footer.contains("1000 Bruxelles"));
        assertTrue(footer, footer.contains("0.3 km"));
        // The camera fits the user and the nearest stop, both inside the map.
        MapView view = mapView(home);
        for (LatLng position : new LatLng[]{new LatLng(USER_LAT, USER_LNG), new LatLng(50.8467, 4.3525)}) {
            Point point = map(home).getProjection().toScreenLocation(position);
            // A point counts as inside only when it is strictly between 0 and the view's width and
            // height, so a point on the edge fails.
            assertTrue(point.toString(), point.x > 0 && point.x < view.getWidth() && point.y > 0 && point.y < view.getHeight());
        }
        // Every stop has its marker: tapping it opens its info window, with its address.
        for (CollectoStop stop : stops) {
            // Each stop's position is given to the test geocoder with no house number and "1000
            // Bruxelles", the text each info window must then contain.
            ShadowTestGeocoder.add(stop.getName(), null, "1000", "Bruxelles", stop.getLatitude(), stop.getLongitude());
        }
        for (CollectoStop stop : stops) {
            tap(home, new LatLng(stop.getLatitude(), stop.getLongitude()));
            // Exactly one child after each tap means the window of the previous stop is gone and
            // only the new one is shown.
            assertEquals("stop " + stop.getNumber(), 1, view.getChildCount());
            assertTrue(stop.getName(), visibleText(view.getChildAt(0)).contains(stop.getName() + ", 1000 Bruxelles"));
        }
    }

    /**
     * Stopping home, moving the fix and bringing it back checks that the nearest stop is worked
     * out again on return.
     */
    @Test
    public void nearestStopFollowsTheUserWhenHeComesBack() throws Exception {
        registerAtBackend(PHONE, "Ann");
        signIn(PHONE);
        locateUser(USER_LAT, USER_LNG);
        // A controller is built here instead of calling launch() so the test can step the activity
        // through pause, stop, start and resume.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup();
        HomeActivity home = controller.get();
        waitUntil(() -> footerText(home).contains("N°1 Grand-Place"));

        // The fix changes only while home is stopped, so only the way back through start and
        // resume can pick it up.
        controller.pause().stop();
        locateUser(50.8378, 4.3363); // about 220 m north of stop 7
        controller.start().resume();
        waitUntil(() -> true);

        String footer = footerText(home);
        assertTrue(footer, footer.contains("N°7 Gare du Midi"));
        assertTrue(footer, footer.contains("1060 Saint-Gilles"));
        // About 220 m, shown to one decimal as "0.2 km".
        assertTrue(footer, footer.contains("0.2 km"));
    }

    /**
     * With location denied at start, home shows the searching text and asks for permission;
     * replaying a grant must then bring stop 1 into the footer.
     */
    @Test
    public void locationIsAskedForThenUsedOnceGranted() throws Exception {
        registerAtBackend(PHONE, "Ann");
        signIn(PHONE);
        locateUser(USER_LAT, USER_LNG);
        // Denying after locateUser keeps the fix in place but blocks access to it, so the fix is
        // ready as soon as the grant comes.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        HomeActivity home = (HomeActivity) launch();
        // The wait is on the stop list, not the footer, because the footer is expected to keep its
        // searching text.
        waitUntil(() -> ManageCollectoStop.getInstance() != null);
        assertTrue(footerText(home), footerText(home).contains(home.getString(R.string.screens_searching_stop)));

        // Robolectric only records the permission request, so the test grants the very permissions
        // home asked for and calls onRequestPermissionsResult itself.
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // One GRANTED code for each of the two permissions.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitUntil(() -> footerText(home).contains("N°1 Grand-Place"));
    }

    @Test
    public void failedStopListCallIsRetried() throws Exception {
        // The stop service is down: it answers every call with HTTP 500.
        int port = mBackend.port();
        mBackend.stop();
        AtomicInteger soapCalls = new AtomicInteger();
        HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        down.createContext("/", exchange -> {
            // A length of -1 sends the 500 status with no body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
            // Only calls to "/soap" are counted; every other path also gets 500 but is not
            // counted.
            if (exchange.getRequestURI().getPath().equals("/soap")) {
                soapCalls.incrementAndGet();
            }
        });
        down.start();
        locateUser(USER_LAT, USER_LNG);
        HomeActivity home = startExplorer();
        // After one failed stop call the footer must still show the searching text.
        waitUntil(() -> soapCalls.get() == 1);
        assertTrue(footerText(home), footerText(home).contains(home.getString(R.string.screens_searching_stop)));

        down.stop(0);
        // The backend is started again on the same port from its data folder, so the next stop
        // call succeeds.
        mBackend = BackendServer.start(port, Paths.get("stubs/backend/data"));
        // The call is made again 3 s later.
        waitUntil(() -> {
            // Each poll moves the main looper's clock on by one second, so a call planned 3 s
            // ahead comes due after about three polls, without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return footerText(home).contains("N°1 Grand-Place");
        });
        assertEquals(12, ManageCollectoStop.getInstance().size());
        // Still 1, since only the failing server counted; the successful call went to the
        // restarted backend.
        assertEquals(1, soapCalls.get());
    }

    @Test
    public void withoutNetworkTheUserIsTold() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A null active network is how ConnectivityManager reports no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        locateUser(USER_LAT, USER_LNG);
        HomeActivity home = startExplorer();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);

        String text = visibleText(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(text, text.contains(home.getString(R.string.popup_network_title)));
        // The stop list stays null, not just empty.
        assertNull(ManageCollectoStop.getInstance());
    }

    /** Starts home as the explorer button does, without an account. */
    static HomeActivity startExplorer() throws Exception {
        // true starts home as the explorer button does; Robolectric only records the intent, so it
        // is taken from the application's shadow and started by hand.
        HomeActivity.startActivity(RuntimeEnvironment.getApplication(), true);
        return (HomeActivity) start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void stopListTextIsParsed() {
        // One header row, then tab-separated latitude, longitude, "Stop N° n 'name'" and "(nnn)
        // postal code town", each line ending in CRLF.
        List<CollectoStop> stops = CollectoParserANSI.fromANSI("Latitude\tLongitude\tStop\tAddress\r\n"
                + "50.8358\t4.3363\tStop N° 7 'Gare du Midi'\t(007) 1060 Saint-Gilles\r\n"
                + "50.1\t4.2\tStop N° 123 'Bourse'\t(123) 1000 Bruxelles\r\n");

        assertEquals(2, stops.size());
        assertEquals(7, stops.get(0).getNumber());
        assertEquals("Gare du Midi", stops.get(0).getName());
        // The address keeps the postal code and town but not the number in brackets before them.
        assertEquals("1060 Saint-Gilles", stops.get(0).getAddress());
        assertEquals(50.8358, stops.get(0).getLatitude(), 0);
        assertEquals(4.3363, stops.get(0).getLongitude(), 0);
        assertEquals(123, stops.get(1).getNumber());
        // A text with only the header gives an empty list, not null.
        assertTrue(CollectoParserANSI.fromANSI("Latitude\tLongitude\tStop\tAddress\r\n").isEmpty());
    }
}
