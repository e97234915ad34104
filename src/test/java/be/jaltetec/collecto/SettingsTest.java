/*
 * Exercises the settings screen reached from the home screen's drawer. It covers editing the
 * profile and saving it at the backend, and refusing bad input by turning field labels to the
 * error colour. It also covers retrying a save after offline and backend-down failures, and the
 * contact, terms and language entries. Profile checks read the stored user back from findUser
 * through userAtBackend. The language check restarts home and reads its drawer and toolbar in
 * Dutch. One test stops the backend and starts it again on the same port, so later calls reach the
 * new server.
 */
package be.jaltetec.collecto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import be.jaltetec.collecto.ui.activity.HomeActivity;
import be.jaltetec.collecto.ui.dialogFragment.LanguagePickerFragment;
import be.jaltetec.collecto.util.ManageUser;

import backend.BackendServer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings edit the profile (saved at the backend through updateUser), change the app's
 * language, and open the contact e-mail and the terms page.
 */
public class SettingsTest extends TestSupport {

    @Test
    public void editedProfileIsSavedAtTheBackend() throws Exception {
        registerAtBackend(PHONE, "Ann");
        ShadowTestGeocoder.add("Avenue Louise", "54", "1050", "Ixelles", 50.8300, 4.3600);
        signIn(PHONE);
        // Drawer position 6 is the settings entry, as the toolbar title check confirms.
        Activity home = HistoryTest.openDrawerItem(6);
        assertEquals(home.getString(R.string.settings_title), ((TextView) home.findViewById(R.id.toolbar_title)).getText());

        home.findViewById(R.id.displayProfileLayout).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_edit_profile).getVisibility());
        assertEquals("Ann", text(home, R.id.name));
        // The form starts from the profile that registerAtBackend created for the phone.
        assertEquals("Rue Neuve 12, Bruxelles 1000, Belgium", text(home, R.id.address_selected));
        ((EditText) home.findViewById(R.id.name)).setText("Ann Peeters");
        ((EditText) home.findViewById(R.id.mail)).setText("ann@example.be");
        ((EditText) home.findViewById(R.id.stib_number)).setText("123456");
        // The autocomplete button opens the place picker that pickPlace then drives with the
        // search text.
        home.findViewById(R.id.place_autocomplete_button).performClick();
        FavoriteDestinationTest.pickPlace(home, "Louise");
        assertEquals("Avenue Louise 54, Ixelles 1050, Belgium", text(home, R.id.address_selected));
        home.findViewById(R.id.buttonSaveSettings).performClick();

        // A successful save starts home, so that start marks the end of the update.
        waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        JsonObject user = userAtBackend();
        assertEquals("Ann Peeters", user.get("name").getAsString());
        assertEquals("ann@example.be", user.get("email").getAsString());
        assertEquals("123456", user.get("stibNumber").getAsString());
        JsonObject address = user.getAsJsonObject("address");
        // The backend keeps the address as separate fields, so the four fields are joined with
        // spaces before comparing.
        assertEquals("Avenue Louise 54 1050 Ixelles", address.get("street").getAsString() + " "
                + address.get("houseNumber").getAsString() + " " + address.get("postalCode").getAsString() + " "
                + address.get("city").getAsString());
    }

    @Test
    public void incompleteProfileIsRefusedAndFailedSaveCanBeRetried() throws Exception {
        registerAtBackend(PHONE, "Ann");
        ShadowTestGeocoder.add("Rue de la Loi", null, "1040", "Etterbeek", 50.8440, 4.3800);
        signIn(PHONE);
        Activity home = HistoryTest.openDrawerItem(6);
        home.findViewById(R.id.displayProfileLayout).performClick();
        View save = home.findViewById(R.id.buttonSaveSettings);
        // Labels of refused fields take this colour; each check below reads the label of a
        // different field.
        int error = home.getColor(R.color.color_textinput_error);

        ((EditText) home.findViewById(R.id.mail)).setText("ann@example");
        save.performClick();
        // An e-mail with no dot after the domain name is refused on the mail label.
        assertEquals(error, ((TextView) home.findViewById(R.id.mail_update_text_view)).getCurrentTextColor());
        ((EditText) home.findViewById(R.id.name)).setText("");
        save.performClick();
        assertEquals(error, ((TextView) home.findViewById(R.id.name_update_text_view)).getCurrentTextColor());
        // A street without a house number is refused and leaves the profile without an address.
        ((EditText) home.findViewById(R.id.name)).setText("Ann");
        home.findViewById(R.id.place_autocomplete_button).performClick();
        FavoriteDestinationTest.pickPlace(home, "Loi");
        assertTrue(visibleText(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(home.getString(R.string.address_no_number_title)));
        ShadowDialog.getLatestDialog().dismiss();
        // The house-number refusal left the profile with no address, so this save is refused on
        // the address label.
        save.performClick();
        assertEquals(error, ((TextView) home.findViewById(R.id.address_update_text_view)).getCurrentTextColor());
        waitUntil(() -> true);
        assertTrue(save.isEnabled());
        // Nothing reached the backend: the stored name and e-mail are still those set by
        // registerAtBackend.
        assertEquals("Ann a@b.be", userAtBackend().get("name").getAsString() + " " + userAtBackend().get("email").getAsString());

        // Opened again, the form holds the stored profile. Offline, then with the backend out of
        // reach, the app says so and lets the user save again.
        home.findViewById(R.id.buttonCancel).performClick();
        home.findViewById(R.id.displayProfileLayout).performClick();
        // Cancel drops the edits, and reopening the form shows the stored address again.
        assertEquals("Rue Neuve 12, Bruxelles 1000, Belgium", text(home, R.id.address_selected));
        ((EditText) home.findViewById(R.id.mail)).setText("ann@example.be");
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        save.performClick();
        // Offline, the save never starts a request, so the button is still enabled right after the
        // click.
        assertTrue(save.isEnabled());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The port is kept so the backend can be started again where the app already sends its
        // requests.
        int port = mBackend.port();
        mBackend.stop();
        save.performClick();
        // With the backend stopped the request is still attempted, so the button stays disabled
        // until it fails.
        assertFalse(save.isEnabled());
        waitUntil(() -> save.isEnabled());
        assertEquals(home.getString(R.string.update_profile_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
        // The failed save leaves the cached user with the old e-mail.
        assertEquals("a@b.be", ManageUser.getUser().getEmail());
        mBackend = BackendServer.start(port, Paths.get("stubs/backend/data"));
        // The account is registered again on the restarted server before the save is retried.
        registerAtBackend(PHONE, "Ann");
        save.performClick();
        waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals("ann@example.be", userAtBackend().get("email").getAsString());
    }

    @Test
    public void languageContactAndTermsOpenWhatTheyName() throws Exception {
        registerAtBackend(PHONE, "Ann");
        signIn(PHONE);
        Activity home = HistoryTest.openDrawerItem(6);

        home.findViewById(R.id.contact_layout).performClick();
        // The contact entry wraps an e-mail send intent in a chooser; the inner intent is read
        // from EXTRA_INTENT.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        // The type message/rfc822 limits the chooser to apps that send e-mail.
        assertEquals("message/rfc822", email.getType());
        assertArrayEquals(new String[]{home.getString(R.string.label_email)}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));

        home.findViewById(R.id.terms_layout).performClick();
        Intent terms = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        // The terms entry opens the English terms page through a view intent.
        assertEquals(Uri.parse("https://company.example/en/terms-and-conditions/"), terms.getData());

        // Dutch, picked in the language dialog, is what the restarted home screen speaks.
        home.findViewById(R.id.language_layout).performClick();
        waitUntil(() -> true);
        Fragment settings = ((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.frame_container);
        LanguagePickerFragment picker = (LanguagePickerFragment) settings.getChildFragmentManager()
                .findFragmentByTag("TAG_DIALOG_FRAG_LANGUAGE_PICKER");
        View dialog = picker.getView();
        // English is marked as selected before any choice is made.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.englishSelectedImageView).getVisibility());
        dialog.findViewById(R.id.dutch).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dutchSelectedImageView).getVisibility());
        dialog.findViewById(R.id.buttonConfirm).performClick();
        // Confirming a language finishes home, and follow then picks up the restarted home.
        assertTrue(home.isFinishing());

        Activity dutchHome = follow(home);
        assertEquals(HomeActivity.class, dutchHome.getClass());
        // The restarted home loads the user again, so the drawer is read only after ManageUser
        // holds one.
        waitUntil(() -> ManageUser.getUser() != null);
        ListView drawer = dutchHome.findViewById(R.id.list_slidermenu);
        String row = visibleText(drawer.getAdapter().getView(1, null, drawer));
        // Drawer row 1 must show the Dutch title of the current-order entry.
        assertEquals("Huidige bestelling\n", row);
        HistoryTest.pickDrawerItem(dutchHome, 6);
        assertEquals("Instellingen", ((TextView) dutchHome.findViewById(R.id.toolbar_title)).getText().toString());
        dutchHome.findViewById(R.id.terms_layout).performClick();
        // The terms link also follows the language and points to the Dutch page.
        assertEquals(Uri.parse("https://company.example/nl/algemene-voorwaarden/"),
                shadowOf(dutchHome).getNextStartedActivity().getData());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static JsonObject userAtBackend() throws Exception {
        // The findUser answer holds the profile under its user member, and only that object is
        // returned.
        return JsonParser.parseString(call("GET", "findUser", PHONE, null)).getAsJsonObject().getAsJsonObject("user");
    }
}
