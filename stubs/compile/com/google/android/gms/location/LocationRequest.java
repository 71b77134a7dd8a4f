// Stand-in for Google Play services' LocationRequest (not served here): the fused provider
// stand-in passes every fix of the phone on, whatever the request says.
package com.google.android.gms.location;

/**
 * Every setter ignores its value, unlike Play services, which keeps it for the request.
 */
public class LocationRequest {
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    public LocationRequest setInterval(long millis) {
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }
}
