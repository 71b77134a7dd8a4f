/*
 * Shows a paged list of places for one category around a position, fetched from the server with
 * Volley. State lives in static fields, so the static getData, nextData and switchMap share one
 * list, adapter, set of coordinates and page counter. Those methods are reached from the adapter's
 * button and from other screens. onCreate takes the category id and coordinates from the
 * arguments, and onActivityCreated binds the adapter and loads the current page. Each successful
 * page either replaces the list (page 1) or appends to it. A location broadcast, heard between
 * onResume and onPause, updates the coordinates used by later requests and by the map.
 */
package com.mirodex.android.ui.subcategories;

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
import android.widget.ListView;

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
import com.mirodex.android.models.subcategories.SubCategorie;
import com.mirodex.android.models.subcategories.SubCategories;
import com.mirodex.android.ui.details.DetailsFragment;
import com.mirodex.android.ui.home.HomeActivity;
import com.mirodex.android.ui.map.MapFragment;
import com.mirodex.android.utils.Constant;
import com.mirodex.android.utils.FastDialog;
import com.mirodex.android.utils.Network;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class SubCategoriesFragment extends CloneFragment {
    private static final String TAG = "SubCategorie";

    /**
     * Shared with the static methods and replaced each time onActivityCreated runs, while
     * subCategorieList keeps its contents across views.
     */
    private static AdapterSubCategories adapter;
    private static ListView listViewSubCategories;
    private static List<SubCategorie> subCategorieList = new ArrayList<>();

    private ReceiverLocation receiverLocation;

    // Intent SubCategories
    private static int id;
    private static double latitude;
    private static double longitude;

    /**
     * One-based index of the last page loaded; each page sets it once its places have come.
     */
    private static int page = 1;
    /**
     * Set from each non-empty page: true when the server's hasNext is above zero. The adapter
     * receives the raw count separately.
     */
    private static boolean hasNext;


    public SubCategoriesFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment SubCategoriesFragment.
     */
    public CloneFragment newInstance(int id, double latitude, double longitude) {
        SubCategoriesFragment fragment = new SubCategoriesFragment();
        Bundle args = new Bundle();
        args.putInt(Constant.INTENT_ID, id);
        args.putDouble(Constant.INTENT_LATITUDE, latitude);
        args.putDouble(Constant.INTENT_LONGITUDE, longitude);
        fragment.setArguments(args);
        // Kept across configuration changes together with its arguments.
        fragment.setRetainInstance(true);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            id = getArguments().getInt(Constant.INTENT_ID);
            latitude = getArguments().getDouble(Constant.INTENT_LATITUDE);
            longitude = getArguments().getDouble(Constant.INTENT_LONGITUDE);
            // A fresh set of arguments restarts paging, so the first load clears any earlier
            // results.
            page = 1;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_subcategories, container, false);
        // Set Data
        listViewSubCategories = (ListView) view.findViewById(R.id.listViewSubCategories);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.e(TAG, "onActivityCreated");
        receiverLocation = new ReceiverLocation();

        // The adapter wraps the static list itself, so clear and addAll in getData appear after
        // notifyDataSetChanged without a new adapter.
        adapter = new AdapterSubCategories(getContext(), R.layout.item_subcategories, subCategorieList);
        listViewSubCategories.setAdapter(adapter);
        listViewSubCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes subCategorieList directly, the same list the adapter draws,
                // and the current coordinates go along to the details screen.
                HomeActivity.switchFragment(new DetailsFragment().newInstance(
                        latitude, longitude, subCategorieList.get(position).id));
            }
        });

        // Loads the page held in page, which is 1 after onCreate has received arguments.
        getData(getContext(), page);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Send Track
        if(getActivity() != null) {
            AppApplication application = (AppApplication) getActivity().getApplication();
            Tracker mTracker = application.getDefaultTracker();
            mTracker.setScreenName("SubCategoriesScreen");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

        // Registered here and unregistered in onPause, so the coordinates change only while the
        // screen is in the foreground.
        getContext().registerReceiver(receiverLocation, new IntentFilter(Constant.BROADCAST_LOCATION));
    }

    @Override
    public void onPause() {
        super.onPause();
        getContext().unregisterReceiver(receiverLocation);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The response fills this view for the context it was asked with: a request still under
        // way goes with it.
        AppApplication.getRequestQueue(getContext()).cancelAll(TAG);
    }

    private class ReceiverLocation extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getExtras() != null) {
                // Bundle.getDouble gives 0.0 for a missing key, and a zero coordinate later makes
                // switchMap open the map without a position.
                latitude = intent.getExtras().getDouble(Constant.INTENT_LATITUDE);
                longitude = intent.getExtras().getDouble(Constant.INTENT_LONGITUDE);
            }
        }
    }

    /**
     * Display fragment Map
     */
    public static void switchMap() {
        // A coordinate of exactly 0 on either axis counts as no known position, and the map then
        // opens without the list.
        if(latitude != 0 && longitude != 0) {
            HomeActivity.switchFragment(new MapFragment().newInstance(
                    latitude, longitude, subCategorieList));
        } else {
            HomeActivity.switchFragment(new MapFragment());
        }
    }

    /**
     * Get subcategories from server
     */
    private static void getData(final Context context, int page){
        if(Network.isNetworkAvailable(context)) {
            // The arguments follow the template order: latitude, longitude, category id, page. The
            // doubles format through %s as their plain decimal text.
            Log.e(TAG, "url: " + String.format(Constant.URL_SUBCATEGORIES, latitude, longitude, id, page));
            RequestQueue queue = AppApplication.getRequestQueue(context);
            // Shown before the request and dismissed in both listeners, so every outcome closes
            // it.
            final Dialog dialog = FastDialog.showProgressDialog(context,
                    context.getString(R.string.dialog_loading));
            dialog.show();
            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    String.format(Constant.URL_SUBCATEGORIES, latitude, longitude, id, page),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // StringRequest decodes the body with ISO-8859-1 when the response
                            // names no charset. Turning the text back into those bytes and
                            // decoding them as UTF-8 recovers accented characters sent as UTF-8.
                            try {
                                // Re-decode as UTF-8
                                response = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            try {
                                // Dismissing a dialog whose window is already gone throws
                                // IllegalArgumentException; catching it keeps a closed screen from
                                // crashing the callback.
                                dialog.dismiss();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }

                            // Made visible again in case an earlier empty first page hid it.
                            listViewSubCategories.setVisibility(View.VISIBLE);

                            Gson gson = new Gson();
                            SubCategories subCategories;
                            // A body that is not JSON is a server error.
                            try {
                                subCategories = gson.fromJson(response, SubCategories.class);
                            } catch (JsonSyntaxException e) {
                                // Returns before the list or page is touched, so both stay as they
                                // were.
                                FastDialog.showDialog(context, 1, "Erreur du serveur");
                                return;
                            }
                            // A null body, a missing resultats field and an empty list all count
                            // as no data.
                            if (subCategories != null && subCategories.resultats != null && subCategories.resultats.size() > 0) {
                                if (subCategories.hasNext > 0) {
                                    hasNext = true;
                                } else {
                                    hasNext = false;
                                }

                                if (page == 1) {
                                    // Only the first page replaces earlier results; later pages
                                    // append to them.
                                    subCategorieList.clear();
                                }
                                subCategorieList.addAll(subCategories.resultats);
                                // Records the page only once it has arrived. E.g. page 1 with 20
                                // places and hasNext 1 leaves page at 1 and puts the button on row
                                // 20. A tap then asks for page 2, whose 20 places become rows 21
                                // to 40 and set page to 2.
                                SubCategoriesFragment.page = page;

                                adapter.setHasNext(subCategories.hasNext);

                                // Set Pub
                                HomeActivity.displayPub(context, subCategories.pub);

                                // Redraws the rows, which moves the next button to the new last
                                // row.
                                adapter.notifyDataSetChanged();
                            } else {
                                // Empty results show a message on any page; only the first page's
                                // hide the list.
                                if (page == 1)
                                    listViewSubCategories.setVisibility(View.INVISIBLE);
                                FastDialog.showDialog(context, 1, "Aucune données");
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Any network or HTTP error shows the same message and leaves the list
                            // and page unchanged.
                            FastDialog.showDialog(context, 1, "Erreur du serveur");
                            try {
                                dialog.dismiss();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        }
                    }
            );

            // Add Queue Request
            stringRequest.setTag(TAG);
            // Tagged with TAG so that onDestroyView can cancel it through cancelAll.
            queue.add(stringRequest);
        } else {
            // Without a network nothing is queued. Retry calls getData again with the same page,
            // and the second button does nothing.
            FastDialog.showDialogRetry(context, 1,
                    context.getString(R.string.dialog_network),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getData(context, page);
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
        }
    }

    public static void nextData(Context context) {
        // The page after the last one loaded, so a failed load is asked again on the next tap.
        getData(context, page + 1);
    }
}
