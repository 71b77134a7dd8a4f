/*
 * Follows a push message from app start to a notification. Starting the app starts
 * MyFirebaseService, and running that service starts MyFirebaseMessagingService. A message with
 * title and body extras then becomes a notification that opens HomeActivity.
 */
package com.mirodex.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.mirodex.android.ui.home.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends PhoneCase {

    @Test
    public void startedAppReceivesAPushMessageAsANotification() {
        Application application = RuntimeEnvironment.getApplication();
        // The first service started by the app must be MyFirebaseService.
        Intent firebase = shadowOf(application).getNextStartedService();
        assertEquals(MyFirebaseService.class.getName(), firebase.getComponent().getClassName());
        // Robolectric does not run started services by itself, so the test builds the service and
        // gives it start id 1.
        Robolectric.buildService(MyFirebaseService.class, firebase).create().startCommand(0, 1);
        Intent messaging = shadowOf(application).getNextStartedService();
        assertEquals(MyFirebaseMessagingService.class.getName(), messaging.getComponent().getClassName());

        // The push service delivers a message.
        Intent message = new Intent(messaging).putExtra("title", "Nouveau").putExtra("body", "Chez Élie ouvre le dimanche");
        // The message keeps the messaging service's component and adds title and body extras;
        // start id 2 follows the first.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 2);

        NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification posted must carry the message's title and body.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Nouveau", shadowOf(notification).getContentTitle());
        assertEquals("Chez Élie ouvre le dimanche", shadowOf(notification).getContentText());
        // The notification's PendingIntent wraps an intent for HomeActivity, so tapping it opens
        // the app's home screen.
        assertEquals(HomeActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
