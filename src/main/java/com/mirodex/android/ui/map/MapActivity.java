/*
 * Lets the user pick a position on a Google map, either by tapping the map or by geocoding a typed
 * city name, and hands the last pick back to the caller. The show overload that takes coordinates
 * starts it for a result and seeds the first marker. onCreate stores those coordinates and
 * requests the map. onMapReady enables location controls, installs listeners and draws the seed.
 * Every pick goes through setPoi, which redraws the single marker and replaces the activity
 * result.
 */
package com.mirodex.android.ui.map;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mirodex.android.AppActivity;
import com.mirodex.android.R;
import com.mirodex.android.utils.Constant;
import com.mirodex.android.utils.FastDialog;
import com.mirodex.android.utils.Tools;

public class MapActivity extends AppActivity implements OnMapReadyCallback {
    private final static String TAG = "Map";
    private GoogleMap mMap;
    private EditText editTextCity;
    /**
     * Seed position from the intent; it stays 0 when the plain show overload is used, which means
     * no initial marker.
     */
    private double latitude, longitude;

    /**
     * Uses plain startActivity, so the chosen position reaches no caller.
     */
    public static void show(Context context) {
        context.startActivity(
                new Intent(context, MapActivity.class)
        );
    }

    /**
     * REQUEST_CODE_LATLNG is the request code the caller's onActivityResult sees. The coordinates
     * given here are shown as the initial marker.
     */
    public static void show(Activity context, double latitude, double longitude) {
        context.startActivityForResult(new Intent(context, MapActivity.class)
                .putExtra("INTENT_LATITUDE", latitude)
                .putExtra("INTENT_LONGITUDE", longitude), Constant.REQUEST_CODE_LATLNG);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTracker.setScreenName("MapUserPositionScreen");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives asynchronously in onMapReady; until then mMap is null and setPoi does
        // nothing.
        mapFragment.getMapAsync(this);

        editTextCity = (EditText) findViewById(R.id.editTextCity);

        findViewById(R.id.imageButtonBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (getIntent().getExtras() != null) {
            latitude = getIntent().getExtras().getDouble("INTENT_LATITUDE");
            longitude = getIntent().getExtras().getDouble("INTENT_LONGITUDE");
        }
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // Listeners and the seed marker are installed only when one of the location permissions is
        // granted; otherwise the map shows but taps and info windows do nothing.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
            mMap.getUiSettings().setCompassEnabled(true);
            mMap.getUiSettings().setMyLocationButtonEnabled(true);
            mMap.setTrafficEnabled(false);
            mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    setPoi(latLng);
                }
            });

            mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    // Tapping the marker's bubble closes the screen, and the result last set in
                    // setPoi is what the caller receives.
                    finish();
                }
            });

            // A coordinate of exactly 0 counts as absent, so both must be non-zero for the seed
            // marker to appear.
            if (latitude != 0 && longitude != 0) {
                setPoi(new LatLng(latitude, longitude));
            }
        }
    }

    /**
     * Takes a View so it can serve as a click handler; that view's window token is used to hide
     * the keyboard before the geocoder lookup.
     */
    public void submit(View view) {
        if (editTextCity.getText().toString().isEmpty()) {
            FastDialog.showDialog(this, 1, getString(R.string.map_city_empty));
        } else {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

            LatLng latLng = Tools.getGeocoderCity(this, editTextCity.getText().toString());
            // A city the geocoder cannot resolve gives null and leaves the marker and result
            // unchanged.
            if (latLng != null) {
                Log.e(TAG, "latLng: " + latLng.latitude + " " + latLng.longitude);

                setPoi(latLng);
            }
        }
    }

    private void setPoi(LatLng latLng) {
        if (mMap != null) {
            // Clearing first keeps a single marker on the map. Its snippet is the reverse geocoder
            // lookup of the coordinates, and showInfoWindow opens the bubble at once so it can be
            // tapped to confirm.
            mMap.clear();
            if (latLng != null) {
                Marker marker = mMap.addMarker(new MarkerOptions().position(latLng).
                        snippet(Tools.getFirstCaseUpper(Tools.getGeocoderCity(this, latLng.latitude, latLng.longitude))).
                        title(getString(R.string.map_valid_position)));
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
                marker.showInfoWindow();

                // The chosen position is returned to the caller
                setResult(RESULT_OK, new Intent()
                        .putExtra("INTENT_LATITUDE", latLng.latitude)
                        .putExtra("INTENT_LONGITUDE", latLng.longitude)
                );
            }
        }
    }
}
