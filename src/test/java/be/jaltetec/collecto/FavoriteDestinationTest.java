/*
 * Robolectric tests of the favourite destinations screen, opened as drawer item 3. Each test seeds
 * the backend and ShadowTestGeocoder with known addresses, then signs in. It drives the Places
 * search through pickPlace and the swipeable rows through swipe. The rows on screen are checked
 * against favouritesAtBackend, which reads the backend's findUser answer. The cases cover add,
 * edit and delete, a recreated screen, refused picks, no connection, and a stopped backend.
 */
package be.jaltetec.collecto;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import be.jaltetec.collecto.ui.activity.HomeActivity;
import be.jaltetec.collecto.util.ManageUser;

import backend.BackendServer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Favourite destinations are added through the Places screen, edited and deleted from the
 * swiped row, and each change reaches the backend through updateUser.
 */
public class FavoriteDestinationTest extends TestSupport {

    @Test
    public void addEditAndDeleteFavouriteReachTheBackend() throws Exception {
        registerAtBackend(PHONE, "Ann");
        // Registers each address with its coordinates in the test geocoder, so searches and
        // lookups for it have an answer.
        ShadowTestGeocoder.add("Rue Haute", "10", "1000", "Bruxelles", 50.8400, 4.3480);
        ShadowTestGeocoder.add("Boulevard Anspach", "5", "1000", "Bruxelles", 50.8480, 4.3500);
        signIn(PHONE);
        // No favourite exists yet, so the empty-list text must be visible.
        Activity home = HistoryTest.openDrawerItem(3);
        RecyclerView list = home.findViewById(R.id.favoriteDestinationRecyclerView);
        assertEquals(View.VISIBLE, home.findViewById(R.id.noDestinationAddedTextView).getVisibility());

        home.findViewById(R.id.buttonAddDestination).performClick();
        pickPlace(home, "Rue Haute");
        // The change reaches the backend in the background, so the test waits for one favourite
        // before comparing the text.
        waitUntil(() -> favouritesAtBackend().size() == 1);
        // favouritesAtBackend joins street, number, postal code and city with spaces, giving "Rue
        // Haute 10 1000 Bruxelles".
        assertEquals("[Rue Haute 10 1000 Bruxelles]", favouritesAtBackend().toString());
        // The row shows only the street and number.
        assertEquals("Rue Haute 10", rowText(list, 0));
        assertEquals(View.GONE, home.findViewById(R.id.noDestinationAddedTextView).getVisibility());

        // Dragging the row to the left shows its edit button.
        View row = swipe(list, -400);
        assertEquals(View.VISIBLE, row.findViewById(R.id.editLayout).getVisibility());
        // The edit reopens the Places screen. The new pick replaces the favourite rather than
        // adding another, so the backend list still holds a single entry.
        row.findViewById(R.id.buttonEdit).performClick();
        pickPlace(home, "Anspach");
        waitUntil(() -> favouritesAtBackend().toString().contains("Anspach"));
        assertEquals("[Boulevard Anspach 5 1000 Bruxelles]", favouritesAtBackend().toString());
        assertEquals("Boulevard Anspach 5", rowText(list, 0));

        // Dragging it to the right shows delete.
        row = swipe(list, 400);
        assertEquals(View.VISIBLE, row.findViewById(R.id.deleteLayout).getVisibility());
        row.findViewById(R.id.buttonDelete).performClick();
        // Deleting the only favourite brings back the empty-list text.
        waitUntil(() -> favouritesAtBackend().isEmpty());
        assertEquals(View.VISIBLE, home.findViewById(R.id.noDestinationAddedTextView).getVisibility());
    }

    @Test
    public void favouriteEditedAndDeletedAfterTheScreenTurnsReachesTheBackend() throws Exception {
        registerWithFavourite();
        ShadowTestGeocoder.add("Boulevard Anspach", "5", "1000", "Bruxelles", 50.8480, 4.3500);
        signIn(PHONE);
        // This first screen is used only to load the profile into ManageUser. It is then finished,
        // and HomeActivity is built directly from its intent.
        Activity started = launch();
        waitUntil(() -> ManageUser.getUser() != null);
        started.finish();
        // setup takes the controller through create, start and resume, so the screen is ready for
        // clicks.
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class, started.getIntent()).setup();
        Activity home = screen.get();
        HistoryTest.pickDrawerItem(home, 3);
        swipe(home.findViewById(R.id.favoriteDestinationRecyclerView), -400).findViewById(R.id.buttonEdit).performClick();

        // The screen turns while the Places screen is open; the place picked comes back to the new one.
        screen.recreate();
        // The search was started by the first instance, home, but its result goes to screen.get(),
        // the instance that recreate produced.
        pickPlace(home, screen.get(), "Anspach");
        waitUntil(() -> favouritesAtBackend().toString().contains("Anspach"));
        assertEquals("[Boulevard Anspach 5 1000 Bruxelles]", favouritesAtBackend().toString());
        // The list is looked up again in the new instance, because the old list belongs to the
        // destroyed screen.
        swipe(screen.get().findViewById(R.id.favoriteDestinationRecyclerView), 400).findViewById(R.id.buttonDelete).performClick();
        waitUntil(() -> favouritesAtBackend().isEmpty());
    }

    @Test
    public void streetWithoutNumberFarAddressAndDuplicateAreRefused() throws Exception {
        registerWithFavourite();
        // A street with no house number, which the app must refuse.
        ShadowTestGeocoder.add("Rue de la Loi", null, "1040", "Etterbeek", 50.8440, 4.3800);
        ShadowTestGeocoder.add("Grand-Place", "3", "1300", "Wavre", 50.7170, 4.6110);
        signIn(PHONE);
        Activity home = HistoryTest.openDrawerItem(3);
        RecyclerView list = home.findViewById(R.id.favoriteDestinationRecyclerView);
        assertEquals("Rue Haute 10", rowText(list, 0));

        // Each pair is a search text and the dialog title that picking its first result must show:
        // missing number, bad address, and an address already in the list.
        String[][] refusals = {
                {"Loi", home.getString(R.string.address_no_number_title)},
                {"Wavre", home.getString(R.string.popup_register_title_badAddress)},
                {"Rue Haute", home.getString(R.string.dialog_address_exists_title)}};
        for (String[] refusal : refusals) {
            home.findViewById(R.id.buttonAddDestination).performClick();
            pickPlace(home, refusal[0]);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(refusal[0], dialog.isShowing() && visibleText(dialog.getWindow().getDecorView()).contains(refusal[1]));
            dialog.dismiss();
            layOut(list);
            // After each refusal the list still holds exactly one row.
            assertEquals(1, list.getChildCount());
        }
        waitUntil(() -> true);
        // The backend still holds only the original favourite, so none of the refused picks was
        // sent.
        assertEquals("[Rue Haute 10 1000 Bruxelles]", favouritesAtBackend().toString());
    }

    @Test
    public void withoutConnectionRowIsKeptAndFailedUpdateIsShown() throws Exception {
        registerWithFavourite();
        ShadowTestGeocoder.add("Boulevard Anspach", "5", "1000", "Bruxelles", 50.8480, 4.3500);
        signIn(PHONE);
        Activity home = HistoryTest.openDrawerItem(3);
        RecyclerView list = home.findViewById(R.id.favoriteDestinationRecyclerView);
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored later. Setting the active network
        // to null makes the app see no connection.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        // Deleting while offline shows the network dialog instead of removing the row.
        swipe(list, 400).findViewById(R.id.buttonDelete).performClick();
        assertTrue(visibleText(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(home.getString(R.string.popup_network_title)));
        ShadowDialog.getLatestDialog().dismiss();
        // Editing gets as far as picking a place before the offline check stops it with the same
        // dialog.
        swipe(list, -400).findViewById(R.id.buttonEdit).performClick();
        pickPlace(home, "Anspach");
        assertTrue(visibleText(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(home.getString(R.string.popup_network_title)));
        layOut(list);
        assertEquals(1, list.getChildCount());
        assertEquals("Rue Haute 10", rowText(list, 0));
        // Neither action changed the row on screen or the favourite at the backend.
        assertEquals("[Rue Haute 10 1000 Bruxelles]", favouritesAtBackend().toString());

        // Back online but the backend is down: the new favourite stays on the phone and the failure is shown.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The port is kept so the backend can be started again at the same address the app already
        // uses.
        int port = mBackend.port();
        mBackend.stop();
        home.findViewById(R.id.buttonAddDestination).performClick();
        pickPlace(home, "Anspach");
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast shows the loader's failure text word for word.
        assertEquals("onLoadFinished: no response from WS", ShadowToast.getTextOfLatestToast());
        mBackend = BackendServer.start(port, Paths.get("stubs/backend/data"));
        // Row 0 now shows the new favourite even though the backend never received it.
        assertEquals("Boulevard Anspach 5", rowText(list, 0));
    }

    /** Registers PHONE at the backend with Rue Haute 10 as its one favourite, which the geocoder also knows. */
    private static void registerWithFavourite() throws Exception {
        // Seeds the backend directly through addUser with one favourite, so the test does not go
        // through the registration screen.
        call("POST", "addUser", PHONE, "{\"user\":{\"name\":\"Ann\",\"phoneNumber\":\"" + PHONE + "\",\"email\":\"a@b.be\","
                + "\"address\":{\"street\":\"Rue Neuve\",\"houseNumber\":\"12\",\"postalCode\":\"1000\",\"city\":\"Bruxelles\","
                + "\"country\":\"Belgium\"}},\"orders\":[],\"addressFavorites\":[{\"street\":\"Rue Haute\",\"houseNumber\":\"10\","
                + "\"postalCode\":\"1000\",\"city\":\"Bruxelles\",\"country\":\"Belgium\"}]}");
        ShadowTestGeocoder.add("Rue Haute", "10", "1000", "Bruxelles", 50.8400, 4.3480);
    }

    /** Searches the text on the Places screen that the app opened, picks the first address and hands it back. */
    static void pickPlace(Activity home, String query) throws Exception {
        pickPlace(home, home, query);
    }

    /** As above, handing the place to the receiver: the screen that opened the search or the one that replaced it. */
    static void pickPlace(Activity home, Activity receiver, String query) throws Exception {
        // The app started the Places screen for a result, and the request code is kept so the
        // result can be routed back with it.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        // The same intent must also be the next started activity. Reading it this way also removes
        // it from Robolectric's queue of started activities.
        assertEquals(request.intent, shadowOf(home).getNextStartedActivity());
        Activity places = start(request.intent);
        ((EditText) places.findViewById(android.R.id.edit)).setText(query);
        places.findViewById(android.R.id.button1).performClick();
        ListView found = places.findViewById(android.R.id.list);
        // Results arrive in the background, so the test waits for at least one before clicking the
        // first.
        waitUntil(() -> found.getAdapter().getCount() > 0);
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        // Picking a result must finish the Places screen with its result set.
        assertTrue(places.isFinishing());
        Intent result = shadowOf(places).getResultIntent();
        // Delivers the result by calling the protected onActivityResult through reflection. It
        // passes the app's own request code with the code and intent that the Places screen set.
        ReflectionHelpers.callInstanceMethod(receiver, "onActivityResult", ClassParameter.from(int.class, request.requestCode),
                ClassParameter.from(int.class, shadowOf(places).getResultCode()), ClassParameter.from(Intent.class, result));
        waitUntil(() -> true);
    }

    /** Drags the first row sideways by dx pixels, as a finger would, and returns it. */
    private static View swipe(RecyclerView list, int dx) {
        // Lays out the list first so that row 0 exists and has a height.
        layOut(list);
        View row = list.getChildAt(0);
        long time = SystemClock.uptimeMillis();
        float y = row.getHeight() / 2f;
        // Starts at x=500, takes a first 30-pixel step in the swipe's direction, then moves to
        // 500+dx and lifts there. For dx=-400 the x values are 500, 470, 100, 100.
        int[][] moves = {{MotionEvent.ACTION_DOWN, 500}, {MotionEvent.ACTION_MOVE, 500 + Integer.signum(dx) * 30},
                {MotionEvent.ACTION_MOVE, 500 + dx}, {MotionEvent.ACTION_UP, 500 + dx}};
        for (int[] move : moves) {
            // downTime is read before time += 10 updates it, so each event's time is 10 ms after
            // its downTime. The first event gets times 0 and 10 past the start, the second 10 and
            // 20.
            MotionEvent event = MotionEvent.obtain(time, time += 10, move[0], move[1], y, 0);
            row.dispatchTouchEvent(event);
            event.recycle();
        }
        return row;
    }

    private static void layOut(RecyclerView list) {
        // A fixed size of 1080 by 2000 pixels lets the RecyclerView create its rows without a real
        // window.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
    }

    private static String rowText(RecyclerView list, int position) {
        layOut(list);
        // Reads the street text view of the child at that index. The index matches the adapter
        // position only while the list is not scrolled.
        return ((TextView) list.getChildAt(position).findViewById(R.id.address_street_text_view)).getText().toString();
    }

    /** The caller's favourites as the backend keeps them: street, number, postcode and city. */
    private static List<String> favouritesAtBackend() throws Exception {
        JsonObject answer = JsonParser.parseString(call("GET", "findUser", PHONE, null)).getAsJsonObject();
        List<String> favourites = new ArrayList<>();
        for (JsonElement element : answer.getAsJsonArray("addressFavorites")) {
            JsonObject address = element.getAsJsonObject();
            StringBuilder text = new StringBuilder();
            for (String field : new String[]{"street", "houseNumber", "postalCode", "city"}) {
                // A field missing from the answer prints as "-", and fields are joined by single
                // spaces. A favourite without a number therefore reads, for example, "Rue de la
                // Loi - 1040 Etterbeek".
                text.append(text.length() == 0 ? "" : " ").append(address.has(field) ? address.get(field).getAsString() : "-");
            }
            favourites.add(text.toString());
        }
        return favourites;
    }
}
