/*
 * Runs a filtered search against a paged web service, shows the results in a list, and opens a
 * details screen when a row is tapped. newInstance packs the location, category id and optional
 * filters into arguments, and onCreate copies them into static fields. onActivityCreated then
 * builds the adapter over the shared list and asks for the stored page. getData builds the query
 * URL, sends it through Volley and merges the parsed page into the list. Each request carries the
 * class tag, so onDestroyView can cancel whatever is still pending.
 */
package com.mirodex.android.ui.result;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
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
import com.mirodex.android.models.result.Result;
import com.mirodex.android.models.result.Results;
import com.mirodex.android.ui.details.DetailsFragment;
import com.mirodex.android.ui.home.HomeActivity;
import com.mirodex.android.utils.Constant;
import com.mirodex.android.utils.FastDialog;
import com.mirodex.android.utils.Network;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows paged search results. The list, page, filters and views are static and shared by every
 * instance; a new search starts again at page 1, which replaces the old list.
 */
public class ResultFragment extends CloneFragment {

    /**
     * Used both as the log tag and as the tag on every request queued by getData, so all of them
     * can be cancelled with one call.
     */
    private static final String TAG = "Result";

    /**
     * Replaced each time onCreateView inflates a layout; the response callbacks use whichever list
     * view is current when the reply arrives.
     */
    private static ListView listViewResult;
    private static AdapterResult adapter;
    /**
     * Backs the adapter directly, so changes here appear after notifyDataSetChanged; row clicks
     * also index into it by position.
     */
    private static List<Result> resultList = new ArrayList<>();

    /**
     * Sent as id_categorie; SearchFragment passes 0 when no type is chosen.
     */
    private static int id;
    private static double latitude, longitude;
    /**
     * One-based index of the last page loaded; onCreate sets it back to 1 for a new search and
     * each page sets it once its results have come.
     */
    private static int page = 1;
    /**
     * Optional filters: a null value leaves its parameter out of the query.
     */
    private static String name;
    private static String city;
    private static String departement;
    private static String surveillance;
    private static String specialite;
    private static String meatmilk;

    private static boolean hasNext;

    /**
     * Builds a new fragment carrying the search in its arguments and retains it across
     * configuration changes. The receiving instance plays no part, and filters may be null.
     */
    public CloneFragment newInstance(double latitude, double longitude, int id, String name, String city, String departement, String surveillance, String specialite, String meatmilk) {
        ResultFragment resultFragment = new ResultFragment();
        Log.e(TAG, "name: " + name);
        Bundle bundle = new Bundle();
        bundle.putDouble("INTENT_LATITUDE", latitude);
        bundle.putDouble("INTENT_LONGITUDE", longitude);
        bundle.putInt("INTENT_ID", id);
        bundle.putString("INTENT_NAME", name);
        bundle.putString("INTENT_CITY", city);
        bundle.putString("INTENT_DEPARTEMENT", departement);
        bundle.putString("INTENT_SURVEILLANCE", surveillance);
        bundle.putString("INTENT_SPECIALITE", specialite);
        bundle.putString("INTENT_MEATMILK", meatmilk);
        resultFragment.setArguments(bundle);
        // A retained fragment is not recreated on rotation, so onCreate does not run again and
        // page is not reset to 1.
        resultFragment.setRetainInstance(true);
        return resultFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments the static fields keep the previous search, and that search is what
        // gets requested.
        if (getArguments() != null) {
            latitude = getArguments().getDouble("INTENT_LATITUDE");
            longitude = getArguments().getDouble("INTENT_LONGITUDE");
            this.id = getArguments().getInt("INTENT_ID");
            this.name = getArguments().getString("INTENT_NAME");
            this.city = getArguments().getString("INTENT_CITY");
            this.departement = getArguments().getString("INTENT_DEPARTEMENT");
            this.surveillance = getArguments().getString("INTENT_SURVEILLANCE");
            this.specialite = getArguments().getString("INTENT_SPECIALITE");
            this.meatmilk = getArguments().getString("INTENT_MEATMILK");
            // Resetting here makes the first request of a new search ask for page 1, which in
            // getData clears the old list before adding results.
            page = 1;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subcategories, container, false);
        // Stored statically so that nextData and the response callbacks, which hold no fragment
        // reference, can reach the list view.
        listViewResult = (ListView) view.findViewById(R.id.listViewSubCategories);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            AppApplication application = (AppApplication) getActivity().getApplication();
            // A screen-view hit is sent on every resume, including each return from the details
            // screen.
            Tracker mTracker = application.getDefaultTracker();
            mTracker.setScreenName("SearchResultScreen");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.e(TAG, "onActivityCreated");
        // Each rebuilt view gets a new adapter, but it wraps the same static list, so rows already
        // loaded show at once.
        adapter = new AdapterResult(getContext(), R.layout.item_result, resultList);
        listViewResult.setAdapter(adapter);
        listViewResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes resultList directly; the details screen receives the
                // same location and the tapped result's id.
                HomeActivity.switchFragment(new DetailsFragment().newInstance(latitude, longitude, resultList.get(position).id));
            }
        });
        // Asks for the stored page, which is 1 right after a new search.
        getData(getContext(), page);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The response fills this view for the context it was asked with: a request still under
        // way goes with it.
        AppApplication.getRequestQueue(getContext()).cancelAll(TAG);
    }

    /**
     * Builds the query from the static filters, shows a progress dialog and queues a GET whose
     * reply replaces or extends resultList. With no network, it offers a retry that calls this
     * again with the same page. The parameter shadows the static page, so the static value changes
     * only when results arrive.
     */
    private static void getData(final Context context, final int page) {
        if (Network.isNetworkAvailable(context)) {
            // The template is filled with latitude, longitude and page in that order; the filters
            // are appended after it as extra query parameters.
            String url = String.format(Constant.URL_RECHERCHE, latitude, longitude, page);
            url = url + "&id_categorie=" + id;
            if (name != null) {
                url = url + "&nom=" + Uri.encode(name);
            }
            if (city != null) {
                url = url + "&villeCodePostal=" + Uri.encode(city);
            }
            if (departement != null) {
                url = url + "&departement=" + departement;
            }
            if (surveillance != null) {
                url = url + "&surveillance=" + surveillance;
            }
            if (specialite != null) {
                url = url + "&specialite=" + specialite;
            }
            if (meatmilk != null) {
                url = url + "&viandeLait=" + meatmilk;
            }

            // Name and city, which may hold any sign, are encoded whole; of the other values only
            // spaces are escaped.
            url = url.replaceAll(" ", "%20");

            Log.e(TAG, "url: " + url);

            RequestQueue queue = AppApplication.getRequestQueue(context);

            // Shown before the request is queued and dismissed in both the success and error
            // callbacks.
            final Dialog dialog = FastDialog.showProgressDialog(context, context.getString(R.string.dialog_loading));
            dialog.show();

            StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Re-read the body as UTF-8
                            try {
                                // Taking the chars back as ISO-8859-1 gives one byte per char
                                // below 256, and those bytes are decoded again as UTF-8; if the
                                // charset is unavailable, the body is kept as it was.
                                response = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            try {
                                dialog.dismiss();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                            // Made visible again because an empty first page from an earlier
                            // search may have hidden it.
                            listViewResult.setVisibility(View.VISIBLE);
                            Gson gson = new Gson();
                            Results results;
                            // A body that is not JSON is a server error.
                            try {
                                results = gson.fromJson(response, Results.class);
                            } catch (JsonSyntaxException e) {
                                FastDialog.showDialog(context, 1, "Erreur du serveur");
                                return;
                            }
                            // A null parse result, which Gson returns for an empty body, a null
                            // list and an empty list all fall to the no-data branch.
                            if (results != null && results.resultats != null && results.resultats.size() > 0) {
                                // For example, a hasNext of 1 means more pages follow and 0 means
                                // this was the last.
                                if (results.hasNext > 0) {
                                    hasNext = true;
                                } else {
                                    hasNext = false;
                                }
                                // Page 1 replaces the list and later pages append to it. A first
                                // page with no results hides the list; a later one leaves it shown.
                                if (page == 1) {
                                    resultList.clear();
                                }
                                resultList.addAll(results.resultats);
                                // After page 2 arrives, page becomes 2, so the next tap asks for
                                // 3; a failed request leaves it unchanged.
                                ResultFragment.page = page;
                                // The adapter receives the raw count and shows its next button on
                                // the last row only when it is above zero.
                                adapter.setHasNext(results.hasNext);
                                // The reply's pub field goes to the home screen along with the
                                // context the request was made with.
                                HomeActivity.displayPub(context, results.pub);
                                adapter.notifyDataSetChanged();
                            } else {
                                if (page == 1)
                                    listViewResult.setVisibility(View.INVISIBLE);
                                FastDialog.showDialog(context, 1, "Aucune donn\u00e9es");
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Any network or HTTP failure ends here; the list and page stay as they were.
                    FastDialog.showDialog(context, 1, "Erreur du serveur");
                    try {
                        dialog.dismiss();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            });
            stringRequest.setTag(TAG);
            queue.add(stringRequest);
        } else {
            // The retry button requests the same page with the same context again; the other
            // button only closes the dialog.
            FastDialog.showDialogRetry(context, 1,
                    context.getString(R.string.dialog_network),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            getData(context, page);
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
        }
    }

    /**
     * Fetches the page after the last one loaded, so a failed request is asked again on the next
     * tap.
     */
    public static void nextData(Context context) {
        // With page 3 loaded this asks for page 4, and since 4 is not 1 the response appends it to
        // the list.
        getData(context, page + 1);
    }
}
