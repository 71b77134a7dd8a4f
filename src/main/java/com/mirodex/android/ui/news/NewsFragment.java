/*
 * Shows the news items near a given position. The coordinates travel in the fragment arguments,
 * onCreate copies them into fields, onCreateView finds the list, and onActivityCreated starts
 * getData once the view exists. When the network is down, getData offers a retry; otherwise it
 * sends a Volley GET under a progress dialog, and the response callback decodes the JSON, fills
 * the list through AdapterActualites and makes each row open DetailsFragment for that item. The
 * request is tagged with the fragment so onDestroyView can cancel it, and onResume reports a
 * screen view to the analytics tracker.
 */
package com.mirodex.android.ui.news;

import android.app.Dialog;
import android.content.DialogInterface;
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
import com.mirodex.android.models.actualites.Actualites;
import com.mirodex.android.ui.details.DetailsFragment;
import com.mirodex.android.ui.home.HomeActivity;
import com.mirodex.android.utils.Constant;
import com.mirodex.android.utils.FastDialog;
import com.mirodex.android.utils.Network;

import java.io.UnsupportedEncodingException;

/**
 * Fragment pour voir les actus
 *
 */
public class NewsFragment extends CloneFragment {

    private static final String TAG = "News";

    private ListView listViewNews;
    private double latitude;
    private double longitude;

    /**
     * Called on any instance to build a fresh one. The coordinates go into the arguments Bundle so
     * onCreate can read them back, and retaining the instance keeps this fragment object and its
     * fields across a configuration change of the activity.
     */
    public CloneFragment newInstance(double latitude, double longitude) {
        NewsFragment fragment = new NewsFragment();
        Bundle args = new Bundle();
        args.putDouble("INTENT_LATITUDE", latitude);
        args.putDouble("INTENT_LONGITUDE", longitude);
        fragment.setArguments(args);
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The hit is sent only while the fragment is attached to an activity, whose application
        // holds the shared tracker.
        if (getActivity() != null) {
            AppApplication application = (AppApplication) getActivity().getApplication();
            Tracker mTracker = application.getDefaultTracker();
            mTracker.setScreenName("NewsScreen");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both coordinates stay at 0.0, and a key missing from a Bundle that is
        // present also reads as 0.0.
        if (getArguments() != null) {
            latitude = getArguments().getDouble("INTENT_LATITUDE");
            longitude = getArguments().getDouble("INTENT_LONGITUDE");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news, container, false);

        listViewNews = view.findViewById(R.id.listViewNews);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.e(TAG, "onActivityCreated");

        // Loading starts only after the activity exists, and it runs again each time the view of
        // this retained fragment is rebuilt.
        getData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The response fills this view: a request still under way goes with it.
        AppApplication.getRequestQueue(getContext()).cancelAll(this);
    }

    /**
     * GET: récupère les actus en foncton de la localisation
     */
    private void getData() {
        if (Network.isNetworkAvailable(getContext())) {
            // The coordinates fill the URL pattern's placeholders in this order: latitude, then
            // longitude.
            String url = String.format(Constant.URL_NEWS,
                    latitude,
                    longitude);
            Log.e(TAG, "url: " + url);
            RequestQueue queue = AppApplication.getRequestQueue(getContext());
            final Dialog dialog = FastDialog.showProgressDialog(getContext(), getString(R.string.dialog_loading));
            dialog.show();
            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String json) {
                            try {
                                // Turns the text back into the bytes it was read from as
                                // ISO-8859-1 and decodes those bytes as UTF-8, so a UTF-8 body
                                // that was read as Latin-1 shows its accented letters correctly.
                                // Both charsets exist on every Java platform.
                                json = new String(json.getBytes("ISO-8859-1"), "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            try {
                                // Dismissal is guarded because it can throw
                                // IllegalArgumentException when the dialog's window is no longer
                                // attached, for example after the activity has gone away.
                                dialog.dismiss();
                            } catch (IllegalArgumentException throwable) {
                                throwable.printStackTrace();
                            }
                            Gson gson = new Gson();
                            final Actualites actualites;
                            // A body that is not JSON is a server error.
                            try {
                                actualites = gson.fromJson(json, Actualites.class);
                            } catch (JsonSyntaxException e) {
                                FastDialog.showDialog(getContext(), 1, "Erreur du serveur");
                                return;
                            }
                            // Gson returns null for an empty body, and the list itself may be
                            // missing or empty. In all three cases the list is hidden and the user
                            // is told there is no data.
                            if (actualites != null && actualites.actualites != null && actualites.actualites.size() > 0) {
                                listViewNews.setVisibility(View.VISIBLE);
                                listViewNews.setAdapter(new AdapterActualites(getContext(), R.layout.item_news, actualites.actualites));
                                listViewNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // position indexes the same list that the adapter was
                                        // given, so this is the id of the tapped row, and the
                                        // coordinates are passed on to the details screen.
                                        HomeActivity.switchFragment(new DetailsFragment().newInstance(latitude, longitude, actualites.actualites.get(position).id));
                                    }
                                });
                                // The ad data from the same response is shown only when there are
                                // items to list.
                                HomeActivity.displayPub(getContext(), actualites.pub);
                            } else {
                                listViewNews.setVisibility(View.INVISIBLE);
                                FastDialog.showDialog(getContext(), 1, "Aucune données");
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                dialog.dismiss();
                            } catch (IllegalArgumentException throwable) {
                                throwable.printStackTrace();
                            }
                            FastDialog.showDialog(getContext(), 1, "Erreur du serveur");
                        }
                    });
            // Tagging the request with this fragment lets cancelAll(this) in onDestroyView find
            // it.
            stringRequest.setTag(this);
            queue.add(stringRequest);
        } else {
            // When offline, a dialog offers a retry that calls getData again and so checks the
            // network anew. The second button does nothing more here.
            FastDialog.showDialogRetry(getContext(),
                    1,
                    getString(R.string.dialog_network),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getData();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
        }
    }
}
