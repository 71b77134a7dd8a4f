/*
 * Turns each incoming push message into a system notification whose text comes from the data
 * payload's "title" and "body", with the app name as the title when none is sent. Tapping the
 * notification opens HomeActivity. Every message is posted under the same notification id, so a
 * newer message replaces one that is still shown.
 */
package com.mirodex.android;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.mirodex.android.ui.home.HomeActivity;

/**
 * Shows each push message as a notification that opens HomeActivity.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The title comes from the data map, not from a notification payload. A missing key gives
        // null, which the builder below replaces with the app name.
        String title = remoteMessage.getData().get("title");
        // FLAG_ONE_SHOT lets this pending intent fire only once. CLEAR_TOP brings an existing
        // HomeActivity to the top instead of stacking a second one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
                PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title != null ? title : getString(R.string.app_name))
                .setContentText(remoteMessage.getData().get("body"))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Every message uses id 0, so a message that arrives while an earlier one is still shown
        // updates it instead of adding a second notification.
        notificationManager.notify(0, builder.build());
    }
}
