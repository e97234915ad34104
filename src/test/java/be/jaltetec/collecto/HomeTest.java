/*
 * Checks the home drawer for an explorer and for a signed-in user: which screen each item puts in
 * the content frame, which items raise the log-in dialog or start another activity, and the order
 * the back button follows. open() clicks an item through SignInTest's helper and runs pending
 * fragment transactions before reading the frame, so the check sees the new screen. The payment
 * test also fetches the page the web view loaded from the backend and checks its text.
 */
package be.jaltetec.collecto;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import be.jaltetec.collecto.ui.activity.HomeActivity;
import be.jaltetec.collecto.ui.activity.LoginDigitsActivity;
import be.jaltetec.collecto.ui.fragment.FavoriteDestinationFragment;
import be.jaltetec.collecto.ui.fragment.HistoryFragment;
import be.jaltetec.collecto.ui.fragment.HomeMapFragment;
import be.jaltetec.collecto.ui.fragment.OnGoingOrderFragment;
import be.jaltetec.collecto.ui.fragment.SettingsFragment;
import be.jaltetec.collecto.ui.fragment.WebViewFragment;
import be.jaltetec.collecto.util.PreferenceUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Explorer mode, home and its drawer, the payment methods page, inviting friends.
 */
public class HomeTest extends TestSupport {

    /**
     * Tag of the dialog shown when an explorer picks an item that needs an account.
     */
    private static final String LOG_IN_REQUIREMENT = "TAG_DIALOG_FRAGMENT_LOG_IN_REQUIREMENT";

    /** Home of a registered user still signed in, once its drawer is built. */
    private static HomeActivity signedInHome() throws Exception {
        registerAtBackend(PHONE, "Ann");
        signIn(PHONE);
        HomeActivity home = (HomeActivity) launch();
        // Waiting for the drawer adapter keeps the later getView and click calls from meeting a
        // null adapter.
        waitUntil(() -> drawer(home).getAdapter() != null);
        return home;
    }

    private static ListView drawer(Activity home) {
        return (ListView) home.findViewById(R.id.list_slidermenu);
    }

    /** Clicks the drawer item and gives the screen then shown in the home's content. */
    private static Fragment open(HomeActivity home, int position) throws Exception {
        SignInTest.clickDrawerItem(home, position);
        waitUntil(() -> true);
        // Runs the committed fragment change at once; without it, findFragmentById could still
        // return the previous screen.
        home.getSupportFragmentManager().executePendingTransactions();
        return home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    @Test
    public void explorerBrowsesAndIsAskedToLogInForAccountItems() throws Exception {
        // With no one signed in, launch opens the login screen, whose explore button leads to
        // home.
        Activity login = launch();
        login.findViewById(R.id.explore).performClick();
        HomeActivity home = (HomeActivity) follow(login);
        waitUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.frame_container) != null);

        assertEquals(HomeMapFragment.class, home.getSupportFragmentManager().findFragmentById(R.id.frame_container).getClass());
        assertEquals(home.getString(R.string.drawer_explorer),
                ((TextView) home.findViewById(R.id.textview_header)).getText().toString());
        // An explorer gets six drawer items, positions 0 to 5; the checks below use positions 1 to
        // 5.
        assertEquals(6, drawer(home).getAdapter().getCount());

        // Current order, history and favourites need an account: the log-in dialog shows instead.
        for (int position = 2; position <= 4; position++) {
            // Each refused item leaves the map in place, and the dialog is closed before the next
            // item so the tag lookup finds the new dialog.
            assertEquals(HomeMapFragment.class, open(home, position).getClass());
            DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(LOG_IN_REQUIREMENT);
            assertTrue(dialog.getDialog().isShowing());
            dialog.getView().findViewById(R.id.buttonClose).performClick();
            waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag(LOG_IN_REQUIREMENT) == null);
        }
        // Its log-in button opens the sign-in screen, as the drawer's "Log in" item does.
        SignInTest.clickDrawerItem(home, 3);
        waitUntil(() -> true);
        // Clears the started-activity queue so the next check sees only what the log-in button
        // starts.
        shadowOf(home).clearNextStartedActivities();
        ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag(LOG_IN_REQUIREMENT))
                .getView().findViewById(R.id.buttonLogin).performClick();
        assertEquals(LoginDigitsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Drawer item 1 reaches the same sign-in screen directly.
        SignInTest.clickDrawerItem(home, 1);
        assertEquals(LoginDigitsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Inviting friends needs no account.
        SignInTest.clickDrawerItem(home, 5);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void homeDrawerOpensEachScreenAndTimetableIsStored() throws Exception {
        HomeActivity home = signedInHome();

        // The header shows the registered name, where an explorer's header shows the explorer
        // label.
        assertEquals("Ann", ((TextView) home.findViewById(R.id.textview_header)).getText().toString());
        String[] titles = home.getResources().getStringArray(R.array.nav_drawer_items_logged);
        assertEquals(titles.length, drawer(home).getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            View row = drawer(home).getAdapter().getView(i, null, drawer(home));
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.drawer_item_title)).getText().toString());
        }
        // The backend's service hours (stubs/backend/data/timetable.txt), not the defaults.
        waitUntil(() -> "22:00".equals(PreferenceUtils.getTimeTableStart(home)));
        assertEquals("06:00", PreferenceUtils.getTimeTableEnd(home));

        assertEquals(HomeMapFragment.class, open(home, 0).getClass());
        assertEquals(OnGoingOrderFragment.class, open(home, 1).getClass());
        assertEquals(HistoryFragment.class, open(home, 2).getClass());
        assertEquals(FavoriteDestinationFragment.class, open(home, 3).getClass());
        // Positions 4 and 5 are left out here: 4 is the payment web page, tested below, and 5
        // starts a share chooser instead of showing a screen.
        assertEquals(SettingsFragment.class, open(home, 6).getClass());

        // Back goes to the screen before; on the first screen it leaves home.
        home.onBackPressed();
        home.getSupportFragmentManager().executePendingTransactions();
        assertEquals(FavoriteDestinationFragment.class, home.getSupportFragmentManager().findFragmentById(R.id.frame_container).getClass());
        assertEquals(HomeMapFragment.class, open(home, 0).getClass());
        // Presses back until the activity finishes; the map is still in the frame at the end, so
        // the back stack unwinds down to it before home closes.
        while (!home.isFinishing()) {
            home.onBackPressed();
            home.getSupportFragmentManager().executePendingTransactions();
        }
        assertEquals(HomeMapFragment.class, home.getSupportFragmentManager().findFragmentById(R.id.frame_container).getClass());
    }

    @Test
    public void paymentMethodsPageNamesTheUsersPhone() throws Exception {
        HomeActivity home = signedInHome();

        Fragment page = open(home, 4);

        assertEquals(WebViewFragment.class, page.getClass());
        WebView webView = (WebView) page.getView().findViewById(R.id.web_view);
        // The URL is the configured payment-page template filled in with the user's phone.
        assertEquals(home.getString(R.string.config_payment_methods_web_view_url, PHONE), shadowOf(webView).getLastLoadedUrl());
        // Strips the base URL so the remaining path can be fetched from the backend with the same
        // call helper the tests use for the API.
        String html = call("GET", shadowOf(webView).getLastLoadedUrl().substring(home.getString(R.string.config_base_url).length()), null, null);
        assertTrue(html, html.contains(PHONE) && html.contains("accepted"));
        assertEquals(home.getString(R.string.paymentmethod_title),
                ((TextView) home.findViewById(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void paymentMethodsNeedAnAccount() throws Exception {
        // Signed in, but the backend holds no account for the phone (findUser answers 1).
        signIn(PHONE);
        HomeActivity home = (HomeActivity) launch();
        waitUntil(() -> drawer(home).getAdapter() != null);
        // An empty header shows that no account was found for the phone.
        assertEquals("", ((TextView) home.findViewById(R.id.textview_header)).getText().toString());

        // Item 4 is refused and the map stays, as with an explorer's account items.
        assertEquals(HomeMapFragment.class, open(home, 4).getClass());
    }

    @Test
    public void inviteFriendsSharesTheInvitation() throws Exception {
        HomeActivity home = signedInHome();
        // Clears the activities started during launch so the next started one is the share
        // chooser.
        shadowOf(home).clearNextStartedActivities();

        SignInTest.clickDrawerItem(home, 5);

        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual share intent, a plain-text ACTION_SEND carrying the
        // invitation text.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(home.getString(R.string.invite_friends_text), share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
