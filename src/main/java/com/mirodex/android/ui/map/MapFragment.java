/*
 * Shows a map of subcategory places around the user, where each SubCategorie in the arguments gets
 * a marker whose info window opens its details screen. newInstance packs coordinates and list into
 * arguments, and onCreate reads them. onCreateView asks the nested map fragment for the map, and
 * onMapReady hands it to setMap, which wires location, clicks and the first drawing. setPoi keeps
 * listMarker paired by index with subCategories. The location listener and onPause share latLng to
 * decide when to redraw.
 */
package com.mirodex.android.ui.map;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mirodex.android.AppApplication;
import com.mirodex.android.R;
import com.mirodex.android.models.CloneFragment;
import com.mirodex.android.models.subcategories.SubCategorie;
import com.mirodex.android.ui.details.DetailsFragment;
import com.mirodex.android.ui.home.HomeActivity;
import com.mirodex.android.utils.Tools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MapFragment extends CloneFragment implements OnMapReadyCallback {
    private final static String TAG = "MapFragment";
    private GoogleMap mMap;
    /**
     * Location fix that caused the last redraw; null means the next fix redraws unconditionally.
     */
    private LatLng latLng;
    /**
     * Entry i is the marker built from subCategories.get(i); the list is refilled on each setPoi.
     */
    private List<Marker> listMarker = new ArrayList<>();

    /**
     * Centre from the arguments, also passed to DetailsFragment as the origin; 0 in either
     * coordinate means no initial camera move.
     */
    private double latitude, longitude;
    private ArrayList<SubCategorie> subCategories;

    /**
     * Returns a new fragment; the list must be Serializable at runtime to go into the Bundle, and
     * setRetainInstance(true) keeps this object and its fields across configuration changes.
     */
    public CloneFragment newInstance(double latitude, double longitude, List<SubCategorie> subCategories) {
        MapFragment fragment = new MapFragment();
        Bundle args = new Bundle();
        args.putDouble("INTENT_LATITUDE", latitude);
        args.putDouble("INTENT_LONGITUDE", longitude);
        args.putSerializable("INTENT_OBJECT", (Serializable) subCategories);
        fragment.setArguments(args);
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            latitude = getArguments().getDouble("INTENT_LATITUDE");
            longitude = getArguments().getDouble("INTENT_LONGITUDE");
            subCategories = (ArrayList<SubCategorie>) getArguments().getSerializable("INTENT_OBJECT");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_maps, container, false);
        // The map fragment sits inside this fragment's own layout, so it is found through the
        // child fragment manager.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forgetting the last fix makes the first location update after returning redraw the
        // markers and circle even if the user has not moved.
        latLng = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {

            AppApplication application = (AppApplication) getActivity().getApplication();
            Tracker mTracker = application.getDefaultTracker();
            mTracker.setScreenName("MapScreen");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    private void setMap() {
        // Without a location permission nothing below runs, so no listeners are set and no markers
        // are drawn.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
            mMap.getUiSettings().setCompassEnabled(true);
            mMap.getUiSettings().setMyLocationButtonEnabled(true);
            mMap.setInfoWindowAdapter(new MapInfoWindowAdapter(getContext()));

            mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                @Override
                public void onMyLocationChange(Location location) {
                    if (location != null) {
                        // Redraw only on the first fix or when the user has moved more than 50
                        if (latLng == null || (latLng != null && Tools.calculateDistance(location.getLatitude(), location.getLongitude(), latLng.latitude, latLng.longitude) > 50)) {
                            if (latLng != null) {
                                Log.e(TAG, "latlng: " + Tools.calculateDistance(location.getLatitude(), location.getLongitude(), latLng.latitude, latLng.longitude));
                            }
                            latLng = new LatLng(location.getLatitude(), location.getLongitude());

                            // The circle radius is in metres in the Maps API.
                            CircleOptions circleOptions = new CircleOptions()
                                    .center(latLng)
                                    .radius(150)
                                    .strokeWidth(2)
                                    .strokeColor(Color.BLUE)
                                    .fillColor(Color.parseColor("#500084d3"));

                            // setPoi clears the whole map, so the circle is added afterwards or it
                            // would be wiped.
                            setPoi(latLng);
                            mMap.addCircle(circleOptions);
                        }
                    }
                }
            });

            mMap.setTrafficEnabled(false);
            mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    // A tap redraws the markers from subCategories, which also clears the location
                    // circle until the listener redraws it.
                    setPoi(latLng);
                }
            });

            mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    // Marker IDs are matched back to their index to find the subcategory; this
                    // depends on listMarker and subCategories staying in the same order.
                    for (int i = 0; i < listMarker.size(); i++) {
                        if (listMarker.get(i).getId().equals(marker.getId())) {
                            // The details screen receives this fragment's starting coordinates and
                            // the tapped subcategory's id.
                            HomeActivity.switchFragment(new DetailsFragment().newInstance(latitude, longitude, subCategories.get(i).id));
                        }
                    }
                }
            });

            // The camera jumps to zoom 14 on the given centre without animation, and markers are
            // drawn at once rather than after the first location fix.
            if (latitude != 0 && longitude != 0) {
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 14));
                setPoi(new LatLng(latitude, longitude));
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        setMap();
    }

    private void setPoi(LatLng latLng) {
        // Clearing listMarker along with the map keeps marker indices in step with subCategories
        // for the info window lookup.
        mMap.clear();
        listMarker.clear();

        // A null list leaves the map and listMarker empty after the clear.
        if (subCategories != null) {
            for (int i = 0; i < subCategories.size(); i++) {
                // The snippet joins the street and "postal code city" with a newline; rue "1 main
                // st", codePostal "75001" and ville "paris" give two lines, each part passed
                // through getFirstCaseUpper.
                Marker marker = mMap.addMarker(new MarkerOptions().position(new LatLng(subCategories.get(i).latitude, subCategories.get(i).longitude)).
                        title(Tools.getFirstCaseUpper(subCategories.get(i).nom))
                        .snippet(Tools.getFirstCaseUpper(subCategories.get(i).rue) + "\n" + Tools.getFirstCaseUpper(subCategories.get(i).codePostal) + " " + Tools.getFirstCaseUpper(subCategories.get(i).ville))
                );
                listMarker.add(marker);
            }
        }
    }
}
