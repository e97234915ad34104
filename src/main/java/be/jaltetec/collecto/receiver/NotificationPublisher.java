/*
 * Posts a ready-built Notification when NotificationOrderStart's alarm broadcast arrives. It reads
 * the Notification from the "NOTIFICATION" extra and the id from "NOTIFICATION_ID_ARGS", with 0 as
 * the default id.
 */
package be.jaltetec.collecto.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationPublisher extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = intent.getParcelableExtra("NOTIFICATION");
        int id = intent.getIntExtra("NOTIFICATION_ID_ARGS", 0);
        notificationManager.notify(id, notification);
    }
}
