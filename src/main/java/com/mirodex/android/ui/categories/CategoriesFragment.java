/*
 * Shows the categories for a position. onCreate copies the coordinates from the arguments into
 * static fields, and onActivityCreated wires the map button and calls getData, which fetches the
 * categories URL with Volley, parses it with Gson and fills the ListView. Tapping a row switches
 * to a SubCategoriesFragment for that category, passing the current coordinates. Between onResume
 * and onPause a receiver listens for BROADCAST_LOCATION and overwrites the same static
 * coordinates, which the address text, the map button and later taps all read.
 */
package com.mirodex.android.ui.categories;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mirodex.android.AppApplication;
import com.mirodex.android.R;
import com.mirodex.android.models.CloneFragment;
import com.mirodex.android.models.categories.Categories;
import com.mirodex.android.ui.home.HomeActivity;
import com.mirodex.android.ui.map.MapActivity;
import com.mirodex.android.ui.subcategories.SubCategoriesFragment;
import com.mirodex.android.utils.Constant;
import com.mirodex.android.utils.FastDialog;
import com.mirodex.android.utils.Network;
import com.mirodex.android.utils.Preference;
import com.mirodex.android.utils.Tools;

import java.io.UnsupportedEncodingException;

public class CategoriesFragment extends CloneFragment {

    private static final String TAG = "Categories";
    /**
     * Static, so every instance shares these values, and they outlive the fragment. The last
     * writer wins: onCreate's arguments or a location broadcast. Both start at 0.0 before any
     * write.
     */
    private static double latitude;
    private static double longitude;

    private Button buttonHomeEdit;
    private TextView textViewAdress;
    private ListView listViewCategories;

    private ReceiverLocation receiverLocation;

    public CategoriesFragment() {
        // Required empty public constructor
    }

    /**
     * An instance method, so callers need a throwaway instance first. The two keys must match the
     * ones read in onCreate. Retaining the instance keeps it across configuration changes instead
     * of rebuilding it from the arguments.
     */
    public CloneFragment newInstance(double latitude, double longitude) {
        CategoriesFragment fragment = new CategoriesFragment();
        Bundle args = new Bundle();
        args.putDouble("INTENT_LATITUDE", latitude);
        args.putDouble("INTENT_LONGITUDE", longitude);
        fragment.setArguments(args);
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the static coordinates keep whatever value was written last, possibly
        // by another instance.
        if (getArguments() != null) {
            latitude = getArguments().getDouble("INTENT_LATITUDE");
            longitude = getArguments().getDouble("INTENT_LONGITUDE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_categories, container, false);
        buttonHomeEdit = view.findViewById(R.id.buttonHomeEdit);
        textViewAdress = view.findViewById(R.id.textViewAdress);
        listViewCategories = view.findViewById(R.id.listViewCategories);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.e(TAG, "onActivityCreated");
        // Created here because onResume, which registers it, always runs after onActivityCreated.
        receiverLocation = new ReceiverLocation();
        buttonHomeEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MapActivity.show(getActivity(), latitude, longitude);
            }
        });
        // Runs each time the activity is created for this fragment, so every recreation fetches
        // the list again.
        getData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The response fills this view: a request still under way goes with it.
        AppApplication.getRequestQueue(getContext()).cancelAll(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            AppApplication application = (AppApplication) getActivity().getApplication();
            Tracker mTracker = application.getDefaultTracker();
            mTracker.setScreenName("CategoriesScreen");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
        Log.e(TAG, "onResume " + latitude + " " + longitude);
        // Zero means no position yet, so a real coordinate of exactly 0 on either axis also skips
        // the lookup. For example, latitude 48.85 with longitude 0 leaves the address text
        // unchanged.
        if (latitude != 0 && longitude != 0)
            textViewAdress.setText(Tools.getGeocoderAdress(getContext(), latitude, longitude));
        // Paired with the unregister in onPause. Unregistering a receiver that is not registered
        // throws IllegalArgumentException, so the two calls must stay balanced.
        getContext().registerReceiver(receiverLocation, new IntentFilter("BROADCAST_LOCATION"));
    }

    @Override
    public void onPause() {
        super.onPause();
        getContext().unregisterReceiver(receiverLocation);
    }

    private void getData() {
        // Offline, a retry dialog is shown instead; retry calls getData again, and the other
        // button does nothing.
        if (Network.isNetworkAvailable(getContext())) {
            String url = Constant.URL_CATEGORIES;
            Log.e(TAG, "url: " + url);
            RequestQueue queue = AppApplication.getRequestQueue(getContext());
            // Shown before the request is queued; both the success and the error listener dismiss
            // it.
            Dialog dialog = FastDialog.showProgressDialog(getContext(), getString(R.string.dialog_loading));
            dialog.show();
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String json) {
                    try {
                        // Volley's StringRequest decodes the body as ISO-8859-1 when no charset
                        // header is sent. Turning the chars back into those bytes and decoding
                        // them as UTF-8 repairs the text. For example, é arrives as Ã©, which
                        // gives bytes C3 A9, which decode to é. If the charset is unknown, json is
                        // left as it was.
                        json = new String(json.getBytes("ISO-8859-1"), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    try {
                        // Dismissing can throw IllegalArgumentException when the dialog's window
                        // is no longer attached; the catch lets parsing go on.
                        dialog.dismiss();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    Gson gson = new Gson();
                    Categories categories;
                    // A body that is not JSON is a server error.
                    try {
                        // Gson returns null for an empty body, so categories can be null past this
                        // point.
                        categories = gson.fromJson(json, Categories.class);
                    } catch (JsonSyntaxException e) {
                        FastDialog.showDialog(getContext(), 1, "Erreur du serveur");
                        return;
                    }
                    // Stored before the emptiness check, so a null or empty result is saved too.
                    Preference.setCategories(getContext(), categories);
                    // Only a non-null list with at least one entry fills the view, and only then
                    // are the pubs shown.
                    if (categories != null && categories.categories != null && categories.categories.size() > 0) {
                        listViewCategories.setVisibility(View.VISIBLE);
                        listViewCategories.setAdapter(new AdapterCategories(getContext(), R.layout.item_categories, categories.categories));
                        listViewCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                                // The position indexes the same list the adapter was built from,
                                // so rows and categories line up. The coordinates are read at tap
                                // time, so a broadcast received after loading is used.
                                HomeActivity.switchFragment(new SubCategoriesFragment().newInstance(categories.categories.get(position).id, latitude, longitude));
                            }
                        });
                        HomeActivity.displayPub(getContext(), categories.pub);
                    }
                    else {
                        // INVISIBLE keeps the list's layout space while hiding stale rows.
                        listViewCategories.setVisibility(View.INVISIBLE);
                        FastDialog.showDialog(getContext(), 1, "Aucune données");
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Errors skip the charset fix and parsing entirely; the progress dialog is
                    // still dismissed.
                    FastDialog.showDialog(getContext(), 1, "Erreur du serveur");
                    try {
                        dialog.dismiss();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            });
            // This tag is what onDestroyView's cancelAll(this) matches, so the request is dropped
            // with the view.
            stringRequest.setTag(this);
            queue.add(stringRequest);
        } else FastDialog.showDialogRetry(getContext(), 1, getString(R.string.dialog_network), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                getData();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
    }

    // Réception des mises à jour de position diffusées sur BROADCAST_LOCATION
    private class ReceiverLocation extends BroadcastReceiver {

        /**
         * Writes the static coordinates, so the next map button click and the next row tap use the
         * new position. A missing key reads as 0.0. Unlike onResume, the address here is looked up
         * even when a coordinate is zero.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras() != null) {
                latitude = intent.getExtras().getDouble("INTENT_LATITUDE");
                longitude = intent.getExtras().getDouble("INTENT_LONGITUDE");
                textViewAdress.setText(Tools.getGeocoderAdress(getContext(), latitude, longitude));
            }
        }
    }
}
