/*
 * Answers one question through ConnectivityManager: is there an active network that is connected.
 */
package com.mirodex.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Network {

    /**
     * True when the phone has a connected network.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when no network is active, and that case counts as unavailable.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is active but still connecting counts as unavailable.
        return networkInfo != null && networkInfo.isConnected();
    }
}
