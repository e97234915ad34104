/*
 * Schedules a reminder notification 20 minutes before an order's date-time and can cancel it. The
 * Notification is built up front and carried in a broadcast intent to NotificationPublisher, which
 * posts it when the AlarmManager alarm fires. Scheduling and cancelling build the PendingIntent
 * with the same component and request code 0. Intent matching ignores extras, so
 * cancelNotification finds the scheduled alarm. Only one reminder can be pending at a time, since
 * a new schedule reuses that PendingIntent and replaces the earlier alarm.
 */
package be.jaltetec.collecto.notification;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import be.jaltetec.collecto.R;
import be.jaltetec.collecto.model.Order;
import be.jaltetec.collecto.receiver.NotificationPublisher;
import be.jaltetec.collecto.ui.activity.SplashActivity;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class NotificationOrderStart {
    public static void makeNotification(Context context, Order order) {
        scheduleNotification(context, order);
    }

    public static void cancelNotification(Context context) {
        Intent notificationIntent = new Intent(context, NotificationPublisher.class);
        notificationIntent.putExtra("NOTIFICATION_ID_ARGS", 0);
        notificationIntent.putExtra("NOTIFICATION", getNotification(context));
        // FLAG_UPDATE_CURRENT yields the same PendingIntent the schedule used, which is what
        // cancel needs to match.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    private static void scheduleNotification(Context context, Order order) {
        Intent notificationIntent = new Intent(context, NotificationPublisher.class);
        notificationIntent.putExtra("NOTIFICATION_ID_ARGS", 0);
        // The notification's displayed time is derived from the order time, see getNotification.
        notificationIntent.putExtra("NOTIFICATION", getNotification(context, order.getDateTime().getTime()));
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(order.getDateTime());
        // Calendar is lenient, so a negative minute rolls back the hour and day: an order at 10:05
        // sets minute to -15, which normalises to 09:45.
        calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) - 20);

        long futureInMillis = calendar.getTimeInMillis();

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // From KitKat on, plain set may be deferred or batched by the system, so setExact is used
        // to fire at the computed time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setExact(alarmManager, futureInMillis, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, futureInMillis, pendingIntent);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void setExact(AlarmManager alarmManager, long futureInMillis, PendingIntent pendingIntent) {
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, futureInMillis, pendingIntent);
    }

    private static Notification getNotification(Context context) {
        // -1 means no order time: offset stays 0 and the notification's time is -1.
        return getNotification(context, -1);
    }

    private static Notification getNotification(Context context, long when) {
        Intent notificationIntent = new Intent(context, SplashActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

        // Must stay equal to the 20 minutes subtracted in scheduleNotification, so the shown time
        // matches when the alarm fires.
        int minutes = -20;

        long offset = 0;
        if (when != -1) {
            // 20 minutes is 1,200,000 ms: an order at 10:05 shows 09:45, the alarm time.
            offset = TimeUnit.MINUTES.toMillis(Math.abs(minutes));
        }

        Notification notification = new NotificationCompat.Builder(context)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.notification_order_start))
                .setSmallIcon(R.drawable.ico_notification)
                .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .setWhen(when - offset)
                .setContentIntent(intent)
                .build();
        // Assigning replaces any flags the builder set. FLAG_AUTO_CANCEL removes it on tap, and
        // FLAG_INSISTENT repeats its sound until it is dismissed or opened.
        notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT | Notification.FLAG_SHOW_LIGHTS;
        return notification;
    }
}
