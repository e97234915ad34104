/*
 * Tests the registration form that a phone with no backend account reaches after signing in. The
 * form takes a name, an address chosen through the Places autocomplete screen and checked against
 * the test geocoder, an e-mail and an optional number. Each test starts from the form with three
 * geocoder entries loaded: one complete, one without a house number and one whose postal code has
 * a letter prefix. Submissions are checked on screen through toasts, dialogs and the next
 * activity. They are also checked at the backend through findUser, which answers code 1 while the
 * phone has no account.
 */
package be.jaltetec.collecto;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import be.jaltetec.collecto.ui.activity.HomeActivity;
import be.jaltetec.collecto.ui.activity.RegistrationActivity;
import be.jaltetec.collecto.util.ManageUser;

import com.google.android.libraries.places.widget.AutocompleteActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A phone without an account registers (name, address from the Places screen, e-mail,
 * optional STIB number) and lands home; the backend then holds that account for the phone.
 */
public class RegistrationTest extends TestSupport {

    /**
     * The registration activity reached in setup; every helper reads and clicks views on it.
     */
    private Activity mScreen;

    @Before
    public void reachRegistration() throws Exception {
        // Each entry serves a different search below: a full address, a street with a null house
        // number, and a postal code that is not purely digits.
        ShadowTestGeocoder.add("Rue Neuve", "12", "1000", "Bruxelles", 50.8510, 4.3560);
        ShadowTestGeocoder.add("Rue Haute", null, "1000", "Bruxelles", 50.8400, 4.3480);
        ShadowTestGeocoder.add("Place Flagey", "3", "B-1050", "Ixelles", 50.8270, 4.3720);
        // Signing in a phone the backend does not know must lead to the registration screen.
        mScreen = SignInTest.signInOnScreen(launch(), PHONE);
        assertEquals(RegistrationActivity.class, mScreen.getClass());
    }

    /** Opens the Places screen from the address field, searches the text and picks the first address. */
    private void pickAddress(String search) throws Exception {
        mScreen.findViewById(R.id.registration_address).performClick();
        // The click starts the autocomplete screen for a result; Robolectric also lists that start
        // among plain starts, so the next line drains it and later checks see only newer starts.
        ShadowActivity.IntentForResult request = shadowOf(mScreen).getNextStartedActivityForResult();
        shadowOf(mScreen).getNextStartedActivity();
        assertEquals(AutocompleteActivity.class.getName(), request.intent.getComponent().getClassName());
        // The autocomplete screen is built from the exact intent the app requested, so its result
        // can be handed back to that request.
        Activity places = Robolectric.buildActivity(AutocompleteActivity.class, request.intent).setup().get();
        ((EditText) places.findViewById(android.R.id.edit)).setText(search);
        places.findViewById(android.R.id.button1).performClick();
        ListView list = (ListView) places.findViewById(android.R.id.list);
        // Results may arrive after the search click, so the list is waited on before its first row
        // is clicked.
        waitUntil(() -> list.getAdapter().getCount() > 0);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(places.isFinishing());
        // Delivers the picked result to the registration screen as the system would, which runs
        // its address handling.
        shadowOf(mScreen).receiveResult(request.intent, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
    }

    private void fill(int id, String text) {
        ((EditText) mScreen.findViewById(id)).setText(text);
    }

    /**
     * Returns the screen that follow ends on; a refused submit leaves it on the registration
     * screen itself.
     */
    private Activity submit() throws Exception {
        mScreen.findViewById(R.id.registration_submit).performClick();
        return follow(mScreen);
    }

    @Test
    public void newAccountIsRegisteredAndLandsHome() throws Exception {
        fill(R.id.registration_name, "Bea");
        pickAddress("rue neuve 12");
        // The field shows street and number, then city before postal code, then country, an order
        // different from the geocoder's own address line.
        assertEquals("Rue Neuve 12, Bruxelles 1000, Belgium",
                ((TextView) mScreen.findViewById(R.id.registration_address)).getText().toString());
        fill(R.id.registration_email, "bea@example.be");
        fill(R.id.registration_stib, "123456");

        assertEquals(HomeActivity.class, submit().getClass());
        // The user cached by ManageUser carries the registered name.
        assertEquals("Bea", ManageUser.getUser().getName());

        String account = call("GET", "findUser", PHONE, null);
        assertTrue(account, account.contains("\"phoneNumber\":\"" + PHONE + "\""));
        assertTrue(account, account.contains("\"email\":\"bea@example.be\""));
        assertTrue(account, account.contains("\"stibNumber\":\"123456\""));
        // The address reaches the backend split into separate fields, with the country taken from
        // the geocoder entry.
        assertTrue(account, account.contains("\"street\":\"Rue Neuve\",\"houseNumber\":\"12\",\"postalCode\":\"1000\","
                + "\"city\":\"Bruxelles\",\"country\":\"Belgium\""));
    }

    @Test
    public void incompleteFormOrUnusableAddressIsRefused() throws Exception {
        fill(R.id.registration_name, "Bea");
        fill(R.id.registration_email, "bea@example.be");
        // No address yet.
        assertEquals(mScreen, submit());
        // A missing address gives the same missing-fields toast that the invalid e-mail gives
        // further down.
        assertEquals(mScreen.getString(R.string.registration_missing_fields), ShadowToast.getTextOfLatestToast());

        // A street without a house number, then a postal code that is not a number.
        pickAddress("rue haute");
        // A street without a house number raises the no-number dialog, which is dismissed before
        // the next pick.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(visibleText(dialog.getWindow().getDecorView()).contains(mScreen.getString(R.string.address_no_number_title)));
        dialog.dismiss();
        pickAddress("flagey");
        assertTrue(visibleText(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(mScreen.getString(R.string.popup_register_title_badAddress)));
        // After the bad-address refusal the address field is left empty.
        assertEquals("", ((TextView) mScreen.findViewById(R.id.registration_address)).getText().toString());

        // A good address but an invalid e-mail.
        pickAddress("rue neuve");
        fill(R.id.registration_email, "bea@example");
        // Resetting the toasts makes sure the check below sees a new toast and not the one left by
        // the first refused submit.
        ShadowToast.reset();
        assertEquals(mScreen, submit());
        assertEquals(mScreen.getString(R.string.registration_missing_fields), ShadowToast.getTextOfLatestToast());
        // Code 1 from findUser shows that none of these attempts created an account.
        assertTrue(call("GET", "findUser", PHONE, null).contains("\"code\":1"));
    }

    @Test
    public void accountNotMadeOfflineOrWhenBackendRefuses() throws Exception {
        fill(R.id.registration_name, "Bea");
        pickAddress("rue neuve");
        fill(R.id.registration_email, "bea@example.be");

        // Offline: the connection-lost alert, and nothing is sent.
        ConnectivityManager connectivity = (ConnectivityManager) mScreen.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Removing the active network makes the phone look offline; the saved network is put back
        // once the offline check is done.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(mScreen, submit());
        assertTrue(visibleText(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(mScreen.getString(R.string.popup_network_title)));
        assertTrue(call("GET", "findUser", PHONE, null).contains("\"code\":1"));
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // Another install registered this phone meanwhile: the backend answers 2 (user exists).
        registerAtBackend(PHONE, "Ann");
        // Clicked directly rather than through submit, so the test can wait for the failure toast
        // before following any screen.
        mScreen.findViewById(R.id.registration_submit).performClick();
        waitUntil(() -> mScreen.getString(R.string.registration_failed).equals(ShadowToast.getTextOfLatestToast()));

        // After the refusal the form stays open with submit enabled again, and the backend record
        // does not take the entered name.
        assertEquals(mScreen, follow(mScreen));
        assertTrue(mScreen.findViewById(R.id.registration_submit).isEnabled());
        assertFalse(call("GET", "findUser", PHONE, null).contains("Bea"));
    }
}
