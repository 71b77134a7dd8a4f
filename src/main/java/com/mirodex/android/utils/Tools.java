package com.mirodex.android.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class Tools {

    /**
     * Manufacturer and model, e.g. "Samsung SM-G930F", sent as the token's devicemodel.
     */
    public static String getDeviceName() {
        // An empty or null manufacturer gives " SM-G930F", with a leading space.
        return getFirstCaseUpper(Build.MANUFACTURER) + " " + Build.MODEL;
    }

    /**
     * Android version, e.g. "7.1.1", sent as the token's deviceversion.
     */
    public static String getVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Address line of the position, or "" when the geocoder finds none.
     */
    public static String getGeocoderAdress(Context context, double latitude, double longitude) {
        Address address = getAddress(context, latitude, longitude);
        // getAddressLine(0) can be null even for a found address, so callers always get a string.
        return address != null && address.getAddressLine(0) != null ? address.getAddressLine(0) : "";
    }

    /**
     * Position of the named city, or null when the geocoder finds none.
     */
    public static LatLng getGeocoderCity(Context context, String city) {
        try {
            // Only the first match is requested. An IOException, such as when no geocoder service
            // answers, gives null.
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocationName(city, 1);
            if (addresses != null && addresses.size() > 0) {
                return new LatLng(addresses.get(0).getLatitude(), addresses.get(0).getLongitude());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * City of the position, or null when the geocoder finds none.
     */
    public static String getGeocoderCity(Context context, double latitude, double longitude) {
        Address address = getAddress(context, latitude, longitude);
        // getLocality can itself be null for an address that was found.
        return address != null ? address.getLocality() : null;
    }

    private static Address getAddress(Context context, double latitude, double longitude) {
        try {
            // Only the first match is requested. An IOException gives null, the same as no match.
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                return addresses.get(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * "paris" gives "Paris"; null gives "".
     */
    public static String getFirstCaseUpper(String str) {
        if (str == null || str.isEmpty()) {
            return "";
        }
        // Only the first char changes, and toUpperCase uses the default locale. For example,
        // "élan" gives "Élan" and "" gives "".
        return str.substring(0, 1).toUpperCase() + str.substring(1);
    }

    /**
     * Distance in metres between two positions.
     */
    public static float calculateDistance(double latitude1, double longitude1, double latitude2, double longitude2) {
        float[] results = new float[1];
        // distanceBetween writes the distance into results[0]; a one-element array leaves out the
        // bearings.
        Location.distanceBetween(latitude1, longitude1, latitude2, longitude2, results);
        return results[0];
    }
}
