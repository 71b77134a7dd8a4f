package com.mirodex.android;

import android.app.Application;
import android.content.Intent;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Application of the manifest: holds the analytics tracker shared by every screen.
 */
public class AppApplication extends Application {

    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // MyFirebaseService starts the messaging service
        startService(new Intent(this, MyFirebaseService.class));
    }

    /**
     * Created on the first call, then the same tracker for every caller.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getPackageName());
        }
        return mTracker;
    }
}
