/*
 * Checks the reminder chain that a confirmed order sets up. The order schedules an alarm, and
 * firing that alarm's PendingIntent makes the app post one notification whose time equals the
 * alarm's trigger time. Tapping the notification starts the splash screen, which sends a signed-in
 * user home. The default time zone is switched to an afternoon zone before the test and set back
 * to OrderTest.ZONE after it.
 */
package be.jaltetec.collecto;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import be.jaltetec.collecto.ui.activity.HomeActivity;
import be.jaltetec.collecto.ui.activity.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.TimeZone;

import static be.jaltetec.collecto.OrderTest.click;
import static be.jaltetec.collecto.OrderTest.dialog;
import static be.jaltetec.collecto.OrderTest.orderView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The alarm an order sets fires the notification publisher, which posts the pick-up reminder;
 * tapping it opens the app.
 */
public class ReminderTest extends TestSupport {

    @Before
    public void afternoon() {
        OrderTest.setAfternoonZone();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(OrderTest.ZONE);
    }

    @Test
    public void alarmPostsTheReminderThatOpensTheApp() throws Exception {
        ShadowTestGeocoder.add("Rue de la Loi", "16", "1000", "Bruxelles", 50.8462, 4.3690);
        FragmentActivity home = OrderTest.openOrderScreen(PHONE);
        OrderTest.searchDestination(home, "rue de la loi");
        OrderTest.pickPassengersAndHour(home, 2, 0);
        click(orderView(home, R.id.buttonConfirmOrder));
        // Waiting for the confirmation dialog lets the order finish before the alarm is looked up.
        waitUntil(() -> dialog(home, "TAG_ORDER_CONFIRMED_DIALOG_FRAGMENT") != null);

        // The system fires the alarm at its time: it sends the broadcast the app scheduled.
        Context app = RuntimeEnvironment.getApplication();
        // Only the next scheduled alarm is read; the order just confirmed is expected to have set
        // it.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertNotNull(alarm);
        // Sending the alarm's PendingIntent delivers its broadcast at once, without moving any
        // clock.
        alarm.operation.send();
        waitUntil(() -> true);

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is posted, read below by id 0.
        assertEquals(1, shadowOf(notifications).size());
        Notification reminder = shadowOf(notifications).getNotification(0);
        assertEquals(app.getString(R.string.notification_order_start), shadowOf(reminder).getContentText().toString());
        // The notification carries the alarm's trigger time as its time, so it shows when the
        // pick-up is due.
        assertEquals(alarm.triggerAtTime, reminder.when);

        // Tapping it starts the launcher screen, which goes on home for the signed-in user.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // Screens the order opened earlier.
        }
        // The loop above emptied the application's queue of started activities, so the start read
        // next is the one caused by this tap.
        reminder.contentIntent.send();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
        // The splash screen is started and followed to the screen it ends on, which for the
        // signed-in user must be home.
        assertEquals(HomeActivity.class, follow(start(opened)).getClass());
    }
}
