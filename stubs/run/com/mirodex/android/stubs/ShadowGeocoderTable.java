// Stand-in for geocoding: android.location.Geocoder asks Google's service, which no machine here
// has. This Robolectric shadow, registered for every test and the start (robolectric.properties),
// answers from a small table, the backend replacement's cities: a name gives its city (case and
// accents aside), a position the nearest city.
package com.mirodex.android.stubs;

import android.location.Address;
import android.location.Geocoder;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Answers Geocoder lookups from the backend replacement's city list, giving at most one Address
 * whatever maxResults asks.
 */
@Implements(Geocoder.class)
public class ShadowGeocoderTable {

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        JsonObject nearest = null;
        for (JsonObject city : cities()) {
            if (nearest == null || distance(city, latitude, longitude) < distance(nearest, latitude, longitude)) {
                nearest = city;
            }
        }
        return addresses(nearest);
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        for (JsonObject city : cities()) {
            if (plain(city.get("nom_ville").getAsString()).equals(plain(locationName))) {
                return addresses(city);
            }
        }
        return addresses(null);
    }

    private static List<JsonObject> cities() {
        List<JsonObject> cities = new ArrayList<>();
        for (JsonElement city : Backend.data().getAsJsonArray("villes")) {
            cities.add(city.getAsJsonObject());
        }
        return cities;
    }

    private static double distance(JsonObject city, double latitude, double longitude) {
        return Backend.metres(latitude, longitude, city.get("latitude").getAsDouble(), city.get("longitude").getAsDouble());
    }

    private static String plain(String name) {
        return Normalizer.normalize(name.trim(), Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.FRENCH);
    }

    private static List<Address> addresses(JsonObject city) {
        List<Address> addresses = new ArrayList<>();
        if (city != null) {
            Address address = new Address(Locale.FRANCE);
            address.setLocality(city.get("nom_ville").getAsString());
            address.setPostalCode(city.get("id_codepostal").getAsString());
            address.setCountryName("France");
            address.setLatitude(city.get("latitude").getAsDouble());
            address.setLongitude(city.get("longitude").getAsDouble());
            address.setAddressLine(0, address.getPostalCode() + " " + address.getLocality() + ", France");
            addresses.add(address);
        }
        return addresses;
    }
}
