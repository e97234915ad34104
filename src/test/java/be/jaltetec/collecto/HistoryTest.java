/*
 * Checks the history screen by booking rides at the backend in a chosen end state, signing in,
 * opening drawer item 2 and reading the laid-out rows. order() books each ride and dispatches it,
 * asserting both answers. openDrawerItem waits for the user to be loaded before clicking, and
 * rows() forces a layout so the list has child views to read.
 */
package be.jaltetec.collecto;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import be.jaltetec.collecto.util.ManageUser;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The ride history lists the caller's ended rides (finished, cancelled, no-show, not served),
 * newest first, with the month names of R.array.months; running and future rides stay out.
 */
public class HistoryTest extends TestSupport {

    /**
     * An address without coordinates, reused for every ride; each row expects it as street,
     * number, city, postal code and country.
     */
    private static final String DESTINATION = "{\"street\":\"Rue Haute\",\"houseNumber\":\"10\",\"postalCode\":\"1000\","
            + "\"city\":\"Bruxelles\",\"country\":\"Belgium\"}";

    @Test
    public void historyListsEndedRidesNewestFirst() throws Exception {
        registerAtBackend(PHONE, "Ann");
        // Rides are booked out of date order and with mixed end states; the rows below expect them
        // sorted by date, newest first, whatever their state.
        order("2025-03-07 23:45:00", "IN-APP", "FINISHED", 1550);
        order("2025-05-02 01:05:00", "IMMEDIATE", "CUSTOMER CANCELLED", null);
        order("2024-11-20 22:10:00", "IMMEDIATE", "NO SHOW", null);
        order("2025-01-15 05:30:00", "IN-APP", "NOT SERVED", 2000);
        signIn(PHONE);

        Activity home = openDrawerItem(2);

        RecyclerView list = home.findViewById(R.id.orderHistoryRecyclerView);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.noOrderHistoryTextView).getVisibility());
        assertEquals(home.getString(R.string.history_title), ((TextView) home.findViewById(R.id.toolbar_title)).getText());
        List<String> rows = rows(list);
        assertEquals(4, rows.size());
        // Each row shows the day, the short month, the destination with the hour written as hours,
        // H and minutes, and the payment: IMMEDIATE as Cash, IN-APP as Card with the amount, 1550
        // as 15.50 and 2000 as 20 with no decimals.
        assertEquals("2|May|Rue Haute 10, Bruxelles 1000, Belgium. at 01H05|Cash", rows.get(0));
        assertEquals("7|Mar|Rue Haute 10, Bruxelles 1000, Belgium. at 23H45|Card - 15.50 €", rows.get(1));
        assertEquals("15|Jan|Rue Haute 10, Bruxelles 1000, Belgium. at 05H30|Card - 20 €", rows.get(2));
        assertEquals("20|Nov|Rue Haute 10, Bruxelles 1000, Belgium. at 22H10|Cash", rows.get(3));
    }

    @Test
    public void runningAndFutureRidesAreLeftOut() throws Exception {
        registerAtBackend(PHONE, "Ann");
        order("2025-03-07 23:45:00", "IMMEDIATE", "ON BOARD", null);
        order("2099-03-07 23:45:00", "IMMEDIATE", "FINISHED", 1200);
        signIn(PHONE);

        Activity home = openDrawerItem(2);

        // Both rides reach ManageUser, so they are left out by the history screen, not when the
        // orders are loaded.
        assertEquals(2, ManageUser.getOrders().size());
        assertEquals(View.GONE, home.findViewById(R.id.orderHistoryRecyclerView).getVisibility());
        TextView empty = home.findViewById(R.id.noOrderHistoryTextView);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(home.getString(R.string.screens_no_history), empty.getText().toString());
    }

    /** Books a ride at the backend for PHONE and lets the dispatcher move it to the state. */
    private static void order(String dateTime, String payment, String state, Integer amount) throws IOException {
        String answer = call("POST", "addOrder", PHONE, "{\"datetime\":\"" + dateTime + "\",\"address\":" + DESTINATION
                + ",\"collectoStop\":{\"number\":1,\"latitude\":50.8467,\"longitude\":4.3525},\"passengerNumber\":1,"
                + "\"paymentType\":\"" + payment + "\"}");
        // Keeps only the digits after idOrder; if the answer holds no idOrder, replaceAll leaves
        // it whole and the dispatch below carries that text.
        String id = answer.replaceAll(".*\"idOrder\":(\\d+).*", "$1");
        // Removing every non-digit from the dispatch answer must leave exactly 0, so the answer
        // may hold no digit but its code; the amount is left out when null.
        assertEquals(answer, "0", call("POST", "control/dispatch", null, "{\"idOrder\":" + id + ",\"orderState\":\""
                + state + "\",\"taxi\":{\"number\":42,\"latitude\":50.84,\"longitude\":4.35}"
                + (amount == null ? "" : ",\"amount\":" + amount) + "}").replaceAll("\\D", ""));
    }

    /** Starts the app signed in, waits for findUser, then picks the drawer item. */
    static Activity openDrawerItem(int position) throws Exception {
        Activity home = launch();
        // The drawer's items depend on whether a user is signed in, so the click waits until
        // ManageUser holds the user.
        waitUntil(() -> ManageUser.getUser() != null);
        pickDrawerItem(home, position);
        return home;
    }

    static void pickDrawerItem(Activity home, int position) throws Exception {
        ListView drawer = home.findViewById(R.id.list_slidermenu);
        assertNotNull(drawer.getAdapter());
        // The row view is built from the adapter only to hand performItemClick a view; the
        // position is also passed as the item id.
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        waitUntil(() -> true);
    }

    /** Lays the list out and reads each row as day|month|destination and hour|payment. */
    private static List<String> rows(RecyclerView list) {
        // A RecyclerView has no child views until it is measured and laid out; 1080 by 4000 pixels
        // is tall enough for the four rows expected here, and only laid-out children are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(text(row, R.id.orderDayTextView) + "|" + text(row, R.id.orderMonthTextView) + "|"
                    + text(row, R.id.orderDestinationHourTextView) + "|" + text(row, R.id.orderPayment));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
