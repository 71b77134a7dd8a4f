package com.mirodex.android;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Application of the manifest: holds the analytics tracker and the request queue shared by every
 * screen.
 */
public class AppApplication extends Application {

    private Tracker mTracker;
    /**
     * Created lazily by getRequestQueue, never in onCreate.
     */
    private RequestQueue requestQueue;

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
        // Synchronized, so two threads calling at once cannot each create a tracker.
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getPackageName());
        }
        return mTracker;
    }

    /**
     * The app's one request queue: its dispatcher threads are started on the first call only.
     */
    public static synchronized RequestQueue getRequestQueue(Context context) {
        // Any context works, because the queue lives on the application. The static lock covers
        // both the null check and the creation, so no second queue is made.
        AppApplication application = (AppApplication) context.getApplicationContext();
        if (application.requestQueue == null) {
            application.requestQueue = Volley.newRequestQueue(application);
        }
        return application.requestQueue;
    }
}
