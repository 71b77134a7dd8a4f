/*
 * Shows the product documents near a given position and opens a tapped one as a PDF. The
 * coordinates pass through the fragment arguments into fields in onCreate, the list is found in
 * onCreateView, and getData runs from onActivityCreated. When offline, getData offers a retry;
 * otherwise it sends a Volley GET under a progress dialog whose callback decodes the JSON, may
 * show the ad and fills the list through AdapterProduct. The request carries the fragment as its
 * tag so onDestroyView cancels it, and onResume reports a screen view to the analytics tracker.
 */
package com.mirodex.android.ui.product;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import com.mirodex.android.models.product.Products;
import com.mirodex.android.ui.home.HomeActivity;
import com.mirodex.android.utils.Constant;
import com.mirodex.android.utils.FastDialog;
import com.mirodex.android.utils.Network;
import com.mirodex.android.utils.Preference;

import java.io.UnsupportedEncodingException;

/**
 * Fragment pour voir les produits cacher
 *
 */
public class ProductFragment extends CloneFragment {

    private static final String TAG = "Product";

    private ListView listViewProduct;
    private double latitude;
    private double longitude;

    /**
     * Builds a new retained fragment and stores the coordinates in its arguments; the instance it
     * is called on is not changed. The keys are the same text that onCreate reads back.
     */
    public Fragment newInstance(double latitude, double longitude) {
        ProductFragment fragment = new ProductFragment();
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
        // The check is needed because the tracker is reached through the hosting activity's
        // application.
        if (getActivity() != null) {
            AppApplication application = (AppApplication) getActivity().getApplication();
            Tracker mTracker = application.getDefaultTracker();
            mTracker.setScreenName("ProductScreen");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments leave both coordinates at 0.0, and those values then go into the
        // request URL.
        if (getArguments() != null) {
            latitude = getArguments().getDouble("INTENT_LATITUDE");
            longitude = getArguments().getDouble("INTENT_LONGITUDE");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product, container, false);

        listViewProduct = view.findViewById(R.id.listViewProduct);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.e(TAG, "onActivityCreated");

        // Loading starts once the activity exists, and again whenever the view of this retained
        // fragment is rebuilt.
        getData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The response fills this view: a request still under way goes with it.
        AppApplication.getRequestQueue(getContext()).cancelAll(this);
    }

    /**
     * GET: récupère les produits en fonction de la localisation
     */
    private void getData() {
        if (Network.isNetworkAvailable(getContext())) {
            // Latitude fills the first placeholder of the URL pattern and longitude the second.
            String url = String.format(Constant.URL_PRODUCT,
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
                                // Guarded because dismissing can throw IllegalArgumentException
                                // when the dialog's window is no longer attached.
                                dialog.dismiss();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                            Gson gson = new Gson();
                            final Products products;
                            // A body that is not JSON is a server error.
                            try {
                                products = gson.fromJson(json, Products.class);
                            } catch (JsonSyntaxException e) {
                                FastDialog.showDialog(getContext(), 1, "Erreur du serveur");
                                return;
                            }

                            // Affichage de la pub selon la préférence de bannière
                            if (products != null && !Preference.getBannerFull(getContext())) {
                                // This runs before the item check, so the ad still appears when
                                // the response parsed to an object that holds no products.
                                HomeActivity.displayPub(getContext(), products.pub);
                            }
                            // The products are in the actus field. A null object from an empty
                            // body, a missing list or an empty list each hide the list and report
                            // that there is no data.
                            if (products != null && products.actus != null && products.actus.size() > 0) {
                                listViewProduct.setVisibility(View.VISIBLE);
                                listViewProduct.setAdapter(new AdapterProduct(getContext(), R.layout.item_product, products.actus));
                                listViewProduct.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // The tapped position indexes the same list as the
                                        // adapter, so this is the urlPdf of that row.
                                        Log.e(TAG, "onItemClick " + products.actus.get(position).urlPdf);
                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                                        // Data and type are set in one call because setting the
                                        // data alone would clear the type. The PDF type narrows
                                        // the apps that are offered for this address.
                                        browserIntent.setDataAndType(Uri.parse(products.actus.get(position).urlPdf), "application/pdf");

                                        // The chooser asks the user to pick a viewer, and it is
                                        // started with FLAG_ACTIVITY_NEW_TASK so it opens in a new
                                        // task.
                                        Intent intent = Intent.createChooser(browserIntent, getString(R.string.product_chooser));
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    }
                                });
                            } else {
                                listViewProduct.setVisibility(View.INVISIBLE);
                                FastDialog.showDialog(getContext(), 1, "Aucune données");
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Here the error message appears before the progress dialog is
                            // dismissed, which is the reverse of the order in NewsFragment.
                            FastDialog.showDialog(getContext(), 1, "Erreur du serveur");
                            try {
                                dialog.dismiss();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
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
