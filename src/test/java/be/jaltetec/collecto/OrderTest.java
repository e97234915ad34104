/*
 * Drives the order screen end to end under Robolectric against the local backend. openOrderScreen
 * creates a user with one favourite address through addUser, signs in, puts the device near the
 * Bourse stop and opens the order fragment by tapping the home footer. The helpers then fill in
 * the screen through its own views and through dialogs found by fragment tag. The tests read the
 * outcome from dialogs, toasts, the scheduled alarm and the user record fetched back with
 * findUser. Before each test the default time zone is moved so local time reads 15:00, and
 * afterwards the zone saved when the class loaded is put back.
 */
package be.jaltetec.collecto;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import be.jaltetec.collecto.model.Order;
import be.jaltetec.collecto.receiver.NotificationPublisher;
import be.jaltetec.collecto.ui.activity.HomeActivity;
import be.jaltetec.collecto.ui.fragment.HomeMapFragment;
import be.jaltetec.collecto.ui.fragment.OrderFragment;
import be.jaltetec.collecto.util.ManageCollectoStop;
import be.jaltetec.collecto.util.ManageUser;
import be.jaltetec.collecto.util.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Ordering a ride from the nearest stop (home footer): destination searched or taken from the
 * favourites, passengers, hour, card or cash; the backend's answers to addOrder.
 */
public class OrderTest extends TestSupport {

    static final TimeZone ZONE = TimeZone.getDefault();

    /** The device clock shows mid-afternoon, so every slot of the 22:00-06:00 timetable is still ahead. */
    @Before
    public void afternoon() {
        setAfternoonZone();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(ZONE);
    }

    static void setAfternoonZone() {
        // offset is the number of hours to add to the UTC hour to reach 15, from 0 to 23. At 09:00
        // UTC, (15 − 9 + 24) % 24 = 6, giving GMT+06:00. At 20:00 UTC it is 19, which is over 12,
        // so it becomes 19 − 24 = −5 and 20 − 5 = 15. The minutes stay as in UTC.
        int offset = (15 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 24) % 24;
        // "%+03d" always writes a sign and two digits, so 6 becomes "+06" and −5 becomes "-05";
        // Locale.ROOT keeps the digits ASCII.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.ROOT, "GMT%+03d:00", offset > 12 ? offset - 24 : offset)));
    }

    /** Registers the phone (with one favourite), signs it in, stands at the Bourse and opens the order screen from the footer. */
    static FragmentActivity openOrderScreen(String phone) throws Exception {
        // The body gives the user no orders and exactly one favourite; the phone is both the
        // call's argument and the user's phoneNumber.
        call("POST", "addUser", phone, "{\"user\":{\"name\":\"Ann\",\"phoneNumber\":\"" + phone
                + "\",\"email\":\"a@b.be\",\"address\":{\"street\":\"Rue Neuve\",\"houseNumber\":\"12\","
                + "\"postalCode\":\"1000\",\"city\":\"Bruxelles\",\"country\":\"Belgium\"}},\"orders\":[],"
                + "\"addressFavorites\":[{\"street\":\"Avenue Louise\",\"houseNumber\":\"54\",\"postalCode\":\"1050\","
                + "\"city\":\"Ixelles\",\"country\":\"Belgium\",\"latitude\":50.835,\"longitude\":4.358}]}");
        signIn(phone);
        Context app = RuntimeEnvironment.getApplication();
        // Only fine location is granted here, unlike in the map tests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The fix is near the Bourse stop, which the footer must name before it is tapped.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(50.8481);
        here.setLongitude(4.3501);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        FragmentActivity home = (FragmentActivity) launch();
        View footer = home.findViewById(R.id.footer);
        // The footer is tapped only once the user, the stop list, the stored timetable end of
        // "06:00" and the Bourse footer are all there.
        waitUntil(() -> ManageUser.getUser() != null && ManageCollectoStop.getInstance() != null
                && "06:00".equals(PreferenceUtils.getTimeTableEnd(home)) && visibleText(footer).contains("Bourse"));
        click(footer);
        // The fragment must be found by its tag and must also have its view, since the helpers
        // below read views from it.
        waitUntil(() -> orderFragment(home) != null && orderFragment(home).getView() != null);
        return home;
    }

    /** Taps the view as a user can: only when it is shown and enabled. */
    static void click(View view) {
        // performClick on its own would also click a hidden or disabled view, so the check stops a
        // test from doing what a user cannot.
        assertTrue(view + " shown and enabled", view.isShown() && view.isEnabled());
        view.performClick();
    }

    static OrderFragment orderFragment(FragmentActivity home) {
        // Null until the order fragment is added, and again once it is removed.
        return (OrderFragment) home.getSupportFragmentManager().findFragmentByTag("TAG_ORDER_FRAGMENT");
    }

    static View orderView(FragmentActivity home, int id) {
        return orderFragment(home).getView().findViewById(id);
    }

    /** Types the text in the Places search screen the order screen opens and picks the first address. */
    static void searchDestination(FragmentActivity home, String text) throws Exception {
        click(orderView(home, R.id.place_autocomplete_button));
        // The order screen starts the search for a result; Robolectric only records it, so the
        // test starts the search itself and later hands the result back with receiveResult under
        // the same intent.
        Intent search = shadowOf(home).getNextStartedActivityForResult().intent;
        Activity places = start(search);
        ((EditText) places.findViewById(android.R.id.edit)).setText(text);
        click(places.findViewById(android.R.id.button1));
        ListView list = places.findViewById(android.R.id.list);
        // The first suggestion is picked only once the list holds at least one.
        waitUntil(() -> list.getAdapter().getCount() > 0);
        shadowOf(list).performItemClick(0);
        shadowOf(home).receiveResult(search, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
        waitUntil(() -> true);
    }

    static String latestDialogMessage() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message is read first, then the dialog is dismissed so it does not stay over the
        // order screen.
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.dismiss();
        return message;
    }

    static DialogFragment dialog(FragmentActivity home, String tag) {
        return (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Picks the passengers and the hour slot (0 = the first, 22:00) in their dialogs. */
    static void pickPassengersAndHour(FragmentActivity home, int passengers, int slot) throws Exception {
        click(orderView(home, R.id.passengerClickable));
        waitUntil(() -> dialog(home, "TAG_PASSENGER_DIALOG_FRAGMENT") != null);
        View picker = dialog(home, "TAG_PASSENGER_DIALOG_FRAGMENT").getView();
        // passengers 1 to 4 select one of the four buttons; any other value is outside the array
        // and throws.
        click(picker.findViewById(new int[]{R.id.passenger1, R.id.passenger2, R.id.passenger3, R.id.passenger4}[passengers - 1]));
        click(picker.findViewById(R.id.buttonConfirm));
        click(orderView(home, R.id.hourClickable));
        waitUntil(() -> dialog(home, "TAG_HOUR_DIALOG_FRAGMENT") != null);
        View hours = dialog(home, "TAG_HOUR_DIALOG_FRAGMENT").getView();
        ((NumberPicker) hours.findViewById(R.id.hour_picker)).setValue(slot);
        click(hours.findViewById(R.id.buttonConfirm));
        waitUntil(() -> true);
    }

    static String today(String hour) {
        // Today's date in the shifted default zone, a space, then the hour with ":00" seconds, so
        // "22:00" becomes the date followed by " 22:00:00".
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(Calendar.getInstance().getTime()) + " " + hour + ":00";
    }

    /**
     * A searched destination that is starred, three passengers at 22:00 paid by card; then the
     * summary, the stored order, the reminder alarm and the return to the map are checked.
     */
    @Test
    public void orderByCardFromTheNearestStop() throws Exception {
        ShadowTestGeocoder.add("Rue de la Loi", "16", "1000", "Bruxelles", 50.8462, 4.3690);
        FragmentActivity home = openOrderScreen(PHONE);

        searchDestination(home, "rue de la loi");
        // Street, number, town, postal code and country all come from the geocoder entry added
        // above.
        assertEquals("Rue de la Loi 16, Bruxelles 1000, Belgium", visibleText(orderView(home, R.id.address_selected)).trim());
        // The star keeps the destination among the favourites, at the backend too.
        click(orderView(home, R.id.favoriteAddress));
        // The star saves the favourite at the backend, so findUser is polled until the street
        // shows up there.
        waitUntil(() -> call("GET", "findUser", PHONE, null).contains("Rue de la Loi"));
        pickPassengersAndHour(home, 3, 0);
        assertEquals("22:00", visibleText(orderView(home, R.id.time_order)).trim());
        click(orderView(home, R.id.buttonConfirmOrder));

        waitUntil(() -> dialog(home, "TAG_ORDER_CONFIRMED_DIALOG_FRAGMENT") != null);
        String summary = visibleText(dialog(home, "TAG_ORDER_CONFIRMED_DIALOG_FRAGMENT").getView());
        // The summary is in capitals, so the stop and the street are matched in upper case.
        assertTrue(summary, summary.contains("STOP 3") && summary.contains("RUE DE LA LOI") && summary.contains("22:00"));
        // The newest order is the last one in the local list; as this phone's first order it has
        // id 1.
        Order order = ManageUser.getOrders().get(ManageUser.getOrders().size() - 1);
        assertEquals(1, order.getId());
        String stored = call("GET", "findUser", PHONE, null);
        // "IN-APP" is what a card order is stored with; the cash order in the next test is stored
        // as "IMMEDIATE".
        assertTrue(stored, stored.contains("\"passengerNumber\":3") && stored.contains(today("22:00")) && stored.contains("IN-APP"));
        // The reminder: an exact alarm 20 minutes before pick-up, aimed at the notification publisher.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertNotNull(alarm);
        // 20 × 60000 ms = 1 200 000 ms, so the alarm is set exactly 20 minutes before the pick-up
        // time.
        assertEquals(order.getDateTime().getTime() - 20 * 60000, alarm.triggerAtTime);
        // The alarm's PendingIntent still holds its intent, whose component names the receiver it
        // will reach.
        assertEquals(NotificationPublisher.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        click(dialog(home, "TAG_ORDER_CONFIRMED_DIALOG_FRAGMENT").getView().findViewById(R.id.buttonClose));
        // Closing the summary goes back to the map.
        waitUntil(() -> !orderFragment(home).isAdded() && dialog(home, "TAG_ORDER_CONFIRMED_DIALOG_FRAGMENT") == null);
        // Once closed, the frame container holds the map fragment again.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof HomeMapFragment);
    }

    /**
     * A favourite picked from the menu, a card error saying no card was found, then the same order
     * paid cash, and a single Back press on the summary.
     */
    @Test
    public void noCardOnFileThenFavouriteDestinationPaidCash() throws Exception {
        FragmentActivity home = openOrderScreen("+32470000003");

        shadowOf(home).clickMenuItem(R.id.favoritesList);
        waitUntil(() -> dialog(home, "TAG_FAVORITE_DESTINATION_DIALOG_FRAGMENT") != null);
        View popup = dialog(home, "TAG_FAVORITE_DESTINATION_DIALOG_FRAGMENT").getView();
        ListView list = popup.findViewById(R.id.favoriteDestinationListView);
        assertTrue(visibleText(list), visibleText(list).contains("Avenue Louise 54"));
        // Confirm stays disabled until a favourite is selected.
        assertFalse(popup.findViewById(R.id.buttonConfirm).isEnabled());
        shadowOf(list).performItemClick(0);
        click(popup.findViewById(R.id.buttonConfirm));
        assertEquals("Avenue Louise 54, Ixelles 1050, Belgium", visibleText(orderView(home, R.id.address_selected)).trim());
        pickPassengersAndHour(home, 1, 0);

        click(orderView(home, R.id.buttonConfirmOrder));
        waitUntil(() -> cardError(home) != null);
        // assertCardError also closes the dialog, so the order screen can be used again.
        assertCardError(home, R.string.credit_card_not_found);

        click(orderView(home, R.id.cash));
        click(orderView(home, R.id.buttonConfirmOrder));
        waitUntil(() -> dialog(home, "TAG_ORDER_CONFIRMED_DIALOG_FRAGMENT") != null);
        String stored = call("GET", "findUser", "+32470000003", null);
        assertTrue(stored, stored.contains("Avenue Louise") && stored.contains("\"paymentType\":\"IMMEDIATE\""));

        // One press of Back on the summary opens the home screen once and closes the summary.
        Dialog summary = dialog(home, "TAG_ORDER_CONFIRMED_DIALOG_FRAGMENT").getDialog();
        // Down and up are sent as one real press; getNextStartedActivity returning null afterwards
        // shows home was started only once for the pair.
        summary.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        summary.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitUntil(() -> dialog(home, "TAG_ORDER_CONFIRMED_DIALOG_FRAGMENT") == null);
        assertEquals(HomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    static DialogFragment cardError(FragmentActivity home) {
        // The card error dialog belongs to the order fragment, so it is looked up in the
        // fragment's child manager, not the activity's.
        return (DialogFragment) orderFragment(home).getChildFragmentManager().findFragmentByTag("CreditCardErrorFragment");
    }

    /** The card error dialog tells its message; its button closes it. */
    static void assertCardError(FragmentActivity home, int message) throws Exception {
        View view = cardError(home).getView();
        assertEquals(home.getString(message), visibleText(view.findViewById(R.id.credit_card_error_message)).trim());
        click(view.findViewById(R.id.credit_card_error_close));
        // Waits until the close button has removed the dialog.
        waitUntil(() -> cardError(home) == null);
    }

    /**
     * Checks the local form rules first, then the backend's refusals, and ends with no order kept
     * locally and no summary shown.
     */
    @Test
    public void incompleteOrderAndRefusedAnswers() throws Exception {
        ShadowTestGeocoder.add("Rue de la Loi", "16", "1000", "Bruxelles", 50.8462, 4.3690);
        ShadowTestGeocoder.add("Boulevard Anspach", null, "1000", "Bruxelles", 50.8490, 4.3490);
        ShadowTestGeocoder.add("Meir", "50", "2000", "Antwerpen", 51.2180, 4.4100);
        String phone = "+32470000002";
        FragmentActivity home = openOrderScreen(phone);

        // Nothing filled in: the first missing field is named and nothing is sent.
        click(orderView(home, R.id.buttonConfirmOrder));
        // With nothing filled in, the address is the first field named.
        assertEquals("Please complete address field", ShadowToast.getTextOfLatestToast());
        // A street without a house number, or an address outside Brussels (1000-1299), is refused.
        searchDestination(home, "boulevard anspach");
        // The Boulevard Anspach entry has no house number; Meir's postal code, 2000, is outside
        // 1000 to 1299.
        assertEquals(home.getString(R.string.address_no_number_message), latestDialogMessage());
        searchDestination(home, "meir 50");
        assertEquals(home.getString(R.string.popup_register_message_badAddress), latestDialogMessage());
        searchDestination(home, "loi 16");
        click(orderView(home, R.id.buttonConfirmOrder));
        // With the address set, the passenger number is the next field named.
        assertEquals("Please complete passenger number field", ShadowToast.getTextOfLatestToast());
        pickPassengersAndHour(home, 2, 0);

        // 8: the card on file is refused.
        click(orderView(home, R.id.buttonConfirmOrder));
        waitUntil(() -> cardError(home) != null);
        assertCardError(home, R.string.credit_card_refused);

        // 3: the same pick-up time was already ordered (from another device).
        call("POST", "addOrder", phone, "{\"datetime\":\"" + today("22:00") + "\",\"collectoStop\":{\"number\":3},"
                + "\"passengerNumber\":1,\"paymentType\":\"IMMEDIATE\"}");
        // Cash avoids the card refusal above, so the duplicate pick-up time is what the backend
        // answers.
        click(orderView(home, R.id.cash));
        click(orderView(home, R.id.buttonConfirmOrder));
        waitUntil(() -> home.getString(R.string.order_already_exists).equals(ShadowToast.getTextOfLatestToast()));

        // 4: a stored timetable that opens before the backend's 22:00 offers 21:30, which it refuses.
        PreferenceUtils.setTimeTableStart(home, "21:30");
        pickPassengersAndHour(home, 2, 0);
        assertEquals("21:30", visibleText(orderView(home, R.id.time_order)).trim());
        click(orderView(home, R.id.buttonConfirmOrder));
        waitUntil(() -> home.getString(R.string.order_cannot_made).equals(ShadowToast.getTextOfLatestToast()));
        // The order posted straight to the backend is not in the local list, and none of the
        // refused attempts added one.
        assertTrue(ManageUser.getOrders().isEmpty());
        assertTrue(dialog(home, "TAG_ORDER_CONFIRMED_DIALOG_FRAGMENT") == null);
    }
}
