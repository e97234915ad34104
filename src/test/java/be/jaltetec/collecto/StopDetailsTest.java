/*
 * Drives HomeActivity's map under Robolectric through a collection stop's flow: tapping its marker
 * shows an info window as the MapView's only child, clicking that window opens a details dialog in
 * the map fragment's child fragment manager, and the dialog's order button either opens an
 * OrderFragment for that stop or, for an explorer, a log-in requirement dialog. The first test
 * registers the stop's address with the geocoder shadow and expects it in the window, while the
 * second registers none and expects the no-address text instead. tapStop must run before
 * openDetails, because openDetails clicks the window that tapStop brought up.
 */
package be.jaltetec.collecto;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import be.jaltetec.collecto.model.CollectoStop;
import be.jaltetec.collecto.ui.activity.HomeActivity;
import be.jaltetec.collecto.ui.dialogFragment.LogInRequirementFragment;
import be.jaltetec.collecto.ui.fragment.OrderFragment;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A stop's info window on the map, its details dialog with the photo, and ordering from it. */
public class StopDetailsTest extends TestSupport {

    /**
     * Position tapped to hit the stop whose dialog and order the first test expect to carry number
     * 1.
     */
    private static final LatLng GRAND_PLACE = new LatLng(50.8467, 4.3525);

    /** Taps the stop's marker and returns the text of its info window. */
    private static String tapStop(HomeActivity home, LatLng position) throws Exception {
        MapTest.tap(home, position);
        MapView mapView = MapTest.mapView(home);
        // Exactly one child means the info window and nothing else is shown, so child 0 is the
        // window whose text is returned.
        assertEquals(1, mapView.getChildCount());
        return visibleText(mapView.getChildAt(0));
    }

    /** Clicks the info window shown and returns the details dialog it opens. */
    private static DialogFragment openDetails(HomeActivity home) throws Exception {
        MapTest.mapView(home).getChildAt(0).performClick();
        // With an always-true condition, waitUntil skips its loop but still idles the main looper
        // once, which lets the click's fragment transaction commit before the lookup below.
        waitUntil(() -> true);
        // Gives null when no dialog was added under this tag, and the callers would then fail with
        // a NullPointerException rather than an assertion.
        return (DialogFragment) MapTest.mapFragment(home).getChildFragmentManager()
                .findFragmentByTag("COLLECTO_STOP_DIALOG_FRAG_TRANS");
    }

    @Test
    public void stopInfoWindowOpensDetailsWithPhotoAndOrdersFromIt() throws Exception {
        ShadowTestGeocoder.add("Grand-Place", "1", "1000", "Bruxelles", GRAND_PLACE.latitude, GRAND_PLACE.longitude);
        HomeActivity home = MapTest.launchHome();

        String window = tapStop(home, GRAND_PLACE);
        assertTrue(window, window.contains("Grand-Place 1"));
        Fragment searchBar = MapTest.mapFragment(home).getChildFragmentManager().findFragmentById(R.id.searchBarContainer);
        // The search bar is expected to be hidden while the info window is open.
        assertTrue(searchBar.isHidden());

        DialogFragment details = openDetails(home);
        // The dialog's text is read from its own window's decor view, since the dialog does not
        // sit under the activity's view tree.
        View dialog = details.getDialog().getWindow().getDecorView();
        String text = visibleText(dialog);
        assertTrue(text, text.contains("COLLECTO N°0001"));
        assertTrue(text, text.contains("1000 Bruxelles"));
        ImageView photo = dialog.findViewById(R.id.stopPicture);
        // Picasso hands the photo over after a short delay on its own thread, which runs only as
        // the clock moves on.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return photo.getDrawable() != null;
        });

        // The order click is followed by one idle pass, as in openDetails, so the fragment
        // transactions have run before the checks.
        dialog.findViewById(R.id.buttonOrder).performClick();
        waitUntil(() -> true);
        Fragment order = home.getSupportFragmentManager().findFragmentByTag("TAG_ORDER_FRAGMENT");
        assertTrue(order instanceof OrderFragment);
        // The OrderFragment gets the chosen stop as a parcelable argument, and number 1 confirms
        // it is the stop that was tapped.
        assertEquals(1, ((CollectoStop) order.getArguments().getParcelable("TAG_COLLECTO_STOP_ARGS")).getNumber());
        // Null here means the details dialog was dismissed once the order screen opened.
        assertNull(MapTest.mapFragment(home).getChildFragmentManager().findFragmentByTag("COLLECTO_STOP_DIALOG_FRAG_TRANS"));
    }

    @Test
    public void explorerIsAskedToLogInAndUnknownAddressIsSaid() throws Exception {
        MapTest.locateUser(MapTest.USER_LAT, MapTest.USER_LNG);
        HomeActivity home = MapTest.startExplorer();
        // Waits for the footer to mention Grand-Place before any tap, so the background loads the
        // explorer screen starts have come back.
        waitUntil(() -> MapTest.footerText(home).contains("Grand-Place"));

        String window = tapStop(home, GRAND_PLACE);
        assertTrue(window, window.contains(home.getString(R.string.screens_info_window_no_address)));

        DialogFragment details = openDetails(home);
        details.getDialog().findViewById(R.id.buttonOrder).performClick();
        waitUntil(() -> true);
        // The log-in dialog is looked up in the details dialog's child fragment manager, not the
        // activity's, because that is where it is expected to be added.
        assertTrue(details.getChildFragmentManager().findFragmentByTag("TAG_LOGIN_DIALOG_FRAGMENT")
                instanceof LogInRequirementFragment);
        // An explorer must not reach the order screen.
        assertNull(home.getSupportFragmentManager().findFragmentByTag("TAG_ORDER_FRAGMENT"));
    }
}
