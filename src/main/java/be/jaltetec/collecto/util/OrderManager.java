/*
 * Picks orders out of the ones stored in ManageUser. getRunningOrders filters out orders in a
 * finished state. getNearestOrder takes such a list and returns the order whose time is closest to
 * now, in either direction.
 */
package be.jaltetec.collecto.util;

import android.support.annotation.Nullable;

import be.jaltetec.collecto.model.Order;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class OrderManager {

    @Nullable
    public static List<Order> getRunningOrders() {
        // Returns null only when no user is set. A set user with null orders throws when isEmpty
        // is called.
        if (ManageUser.getUser() != null) {
            List<Order> allOrders = ManageUser.getOrders();
            List<Order> runningOrders = new ArrayList<>();

            // Collect only orders that are still running.
            if (!allOrders.isEmpty()) {
                for (Order order : allOrders) {
                    // The states are exact, case-sensitive matches. Any other state, including an
                    // unknown one, counts as running.
                    if (!order.getOrderState().equals("FINISHED")
                            && !order.getOrderState().equals("CUSTOMER CANCELLED")
                            && !order.getOrderState().equals("NO SHOW")
                            && !order.getOrderState().equals("NOT SERVED")
                            && !order.getOrderState().equals("DELETED")) {
                        runningOrders.add(order);
                    }
                }
            }
            return runningOrders;

        } else {
            return null;
        }
    }

    @Nullable
    public static Order getNearestOrder(List<Order> runningOrders) {
        // A null list gives null, and an empty list also gives null because the loop never runs.
        if (runningOrders == null) {
            return null;
        } else {
            Order nearestOrder = null;

            // Get current date and time
            long currentDateTime = Calendar.getInstance().getTime().getTime();
            // -1 marks "no candidate yet", because a real gap is never negative.
            long nearestDateTime = -1L;

            for (Order order : runningOrders) {
                long orderTime = order.getDateTime().getTime();
                // Uses the absolute gap, so past orders compete with future ones. At 12:00, an
                // order at 11:50 (10 min) beats one at 12:30 (30 min). Ties keep the earlier order
                // in the list.
                if (nearestDateTime == -1L ||
                        Math.abs(orderTime - currentDateTime) < nearestDateTime) {
                    nearestDateTime = Math.abs(orderTime - currentDateTime);
                    nearestOrder = order;
                }
            }
            return nearestOrder;
        }
    }
}
