/*
 * Background service that starts MyFirebaseMessagingService on every start command. It returns
 * START_STICKY so the system recreates it after killing it.
 */
package com.mirodex.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MyFirebaseService extends Service {

    public MyFirebaseService() {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        this.startService(new Intent(this, MyFirebaseMessagingService.class));
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
