package com.mirodex.android;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.analytics.Tracker;

/**
 * Base of every activity: gives its onResume the application's tracker.
 */
public class AppActivity extends FragmentActivity {

    /**
     * Null until onCreate has run; every subclass shares the application's one tracker.
     */
    protected Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the manifest's application to be AppApplication.
        mTracker = ((AppApplication) getApplication()).getDefaultTracker();
    }
}
