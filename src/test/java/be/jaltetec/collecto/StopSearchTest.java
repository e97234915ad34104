/*
 * Checks the home map's search bar: text typed into its box filters the stop list by name, address
 * or number, a click on a row opens that stop's details dialog, and text that matches nothing
 * hides the list behind a no-stop-found message. A Robolectric shadow puts the platform Filter
 * back, so filtering runs off the caller as on a device, which is why each search polls the list
 * with waitUntil instead of reading it at once. launchSearchBar must run first: it stores the
 * search bar's view in mSearchBar, which search, shownStops, list and noStopFoundShown all read.
 */
package be.jaltetec.collecto;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;

import be.jaltetec.collecto.model.CollectoStop;
import be.jaltetec.collecto.ui.activity.HomeActivity;
import be.jaltetec.collecto.util.ManageCollectoStop;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.reflector.Reflector.reflector;

/** Searching the stops by name, address or number from the home map's search bar. */
@Config(shadows = StopSearchTest.DeviceFilter.class)
public class StopSearchTest extends TestSupport {

    /**
     * The platform's own Filter, as on a device: it filters on its own thread and publishes on a
     * later turn of the main loop (Robolectric's default shadow filters at once, in the caller).
     */
    @Implements(Filter.class)
    public static class DeviceFilter {
        /**
         * Robolectric injects the Filter instance that this shadow stands for.
         */
        @RealObject
        private Filter mFilter;

        @Implementation
        protected void filter(CharSequence constraint, Filter.FilterListener listener) {
            // The @Direct method reaches the real Filter.filter and bypasses this shadow; calling
            // mFilter.filter here would land back in this method.
            reflector(PlatformFilter.class, mFilter).filter(constraint, listener);
        }
    }

    @ForType(Filter.class)
    interface PlatformFilter {
        @Direct
        void filter(CharSequence constraint, Filter.FilterListener listener);
    }

    /**
     * Null until launchSearchBar has run.
     */
    private View mSearchBar;

    private HomeActivity launchSearchBar() throws Exception {
        HomeActivity home = MapTest.launchHome();
        Fragment searchBar = MapTest.mapFragment(home).getChildFragmentManager().findFragmentById(R.id.searchBarContainer);
        mSearchBar = searchBar.getView();
        return home;
    }

    /** Types the text into the search box and waits for the list to show the wanted stops. */
    private void search(String text, List<Integer> wanted) throws Exception {
        ((EditText) mSearchBar.findViewById(R.id.searchBar)).setText(text);
        try {
            waitUntil(() -> shownStops().equals(wanted));
        } catch (AssertionError timedOut) {
            assertEquals(text, wanted, shownStops());
        }
    }

    /**
     * Numbers come back in adapter order, and List.equals compares order, so every wanted list
     * must be in the order the list shows.
     */
    private List<Integer> shownStops() {
        List<Integer> numbers = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            numbers.add(((CollectoStop) list().getAdapter().getItem(i)).getNumber());
        }
        return numbers;
    }

    /**
     * Looked up again on each call, so it always reflects the current view.
     */
    private ListView list() {
        return mSearchBar.findViewById(R.id.searchListView);
    }

    private boolean noStopFoundShown() {
        return mSearchBar.findViewById(R.id.noCollectoFoundTextView).getVisibility() == View.VISIBLE;
    }

    @Test
    public void stopFoundByNameOpensItsDetails() throws Exception {
        HomeActivity home = launchSearchBar();

        search("midi", Arrays.asList(7));
        assertEquals(View.VISIBLE, list().getVisibility());
        // Renders row 0 through the adapter with no recycled view, so the row's text can be read
        // without scrolling the list.
        String item = visibleText(list().getAdapter().getView(0, null, list()));
        assertTrue(item, item.contains("Collecto N°0007 Gare du Midi"));
        assertTrue(item, item.contains("1060 Saint-Gilles"));

        // Clicks position 0 with a null view and id 0; the single idle after it lets the dialog's
        // transaction commit.
        list().performItemClick(null, 0, 0);
        waitUntil(() -> true);
        Fragment searchBar = MapTest.mapFragment(home).getChildFragmentManager().findFragmentById(R.id.searchBarContainer);
        // This dialog is added to the search bar fragment's child manager under a different tag
        // than the dialog opened from a marker.
        DialogFragment details = (DialogFragment) searchBar.getChildFragmentManager().findFragmentByTag("COLLECTO_DETAIL_DIALOG_TAG");
        String text = visibleText(details.getDialog().getWindow().getDecorView());
        assertTrue(text, text.contains("COLLECTO N°0007"));
    }

    @Test
    public void searchRulesAndUnknownText() throws Exception {
        launchSearchBar();
        // Every stop's number in ManageCollectoStop's iteration order; the empty search below
        // compares against it, so the list must show the stops in that same order.
        List<Integer> all = new ArrayList<>();
        for (CollectoStop stop : ManageCollectoStop.getInstance()) {
            all.add(stop.getNumber());
        }

        // This upper-case query and the lower-case one below both expect a hit, which requires
        // matching to ignore case.
        search("FLAGEY", Arrays.asList(4));
        search("koekelberg", Arrays.asList(11));
        // The zero-padded number finds the stop just as it is displayed, as N°0012.
        search("0012", Arrays.asList(12));
        // "12" is also in the postcode 1210 of stop 10.
        search("12", Arrays.asList(10, 12));
        // One letter keeps the last result; an empty box shows every stop again.
        search("s", Arrays.asList(10, 12));
        // Clearing the box shows every stop again, and the no-stop-found message stays hidden.
        search("", all);
        assertFalse(noStopFoundShown());

        search("zzz", new ArrayList<>());
        // With no match, the message is shown and the list is set to GONE rather than left empty.
        assertTrue("no stop found shown", noStopFoundShown());
        assertEquals(View.GONE, list().getVisibility());

        // A match after an empty result must bring the list back and hide the message again.
        search("grand", Arrays.asList(1));
        assertFalse("no stop found shown", noStopFoundShown());
        assertEquals(View.VISIBLE, list().getVisibility());
    }
}
