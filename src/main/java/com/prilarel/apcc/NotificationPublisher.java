/*
 * Posts a Notification carried in the broadcast intent, using the two static keys to read the
 * parcel and an int id.
 */
package com.prilarel.apcc;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import timber.log.Timber;

public class NotificationPublisher extends BroadcastReceiver {
    public static String notificationIdExtra = "notification-id";
    public static String notificationExtra = "notification";

    public void onReceive(Context context, Intent intent) {
        Timber.d("receive notification publish alarm...");
        final NotificationManager notificationMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        final Notification notification = intent.getParcelableExtra(notificationExtra);
        // The id defaults to 0 when the extra is missing; posting again with an id already shown
        // replaces that notification rather than adding another.
        final int id = intent.getIntExtra(notificationIdExtra, 0);

        notificationMgr.notify(id, notification);
    }
}
