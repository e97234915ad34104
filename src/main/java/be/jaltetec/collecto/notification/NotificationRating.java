/*
 * Posts and removes a notification that opens RatingActivity with an order and taxi number, always
 * under id 2. Its content intent comes from TaskStackBuilder, so Back from the rating screen goes
 * to RatingActivity's declared parent stack.
 */
package be.jaltetec.collecto.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;

import be.jaltetec.collecto.R;
import be.jaltetec.collecto.model.Order;
import be.jaltetec.collecto.ui.activity.RatingActivity;

public class NotificationRating {
    public static void cancelNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(2);
    }

    public static void makeNotification(Context context, Order order, int taxiNumber) {
        NotificationCompat.Builder builder = getNotificationBuilder(context);
        Intent resultIntent = new Intent(context, RatingActivity.class);
        // Order is passed as an extra, so it must be Parcelable or Serializable for putExtra to
        // accept it.
        resultIntent.putExtra("ORDER_INTENT_ARGS", order);
        resultIntent.putExtra("TAXI_NUMBER_INTENT_ARGS", taxiNumber);
        PendingIntent resultPendingIntent = TaskStackBuilder.create(context)
                .addParentStack(RatingActivity.class)
                .addNextIntent(resultIntent)
                .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The same id is used by cancelNotification.
        notificationManager.notify(2, builder.build());
    }

    private static NotificationCompat.Builder getNotificationBuilder(Context context) {
        return new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ico_notification)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.notification_rating_text))
                .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .setAutoCancel(true);
    }
}
