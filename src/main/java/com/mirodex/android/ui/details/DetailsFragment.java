/*
 * Shows one listing's details. When the activity is created it builds a URL from either a pub
 * string or an id with coordinates, fetches it with Volley under a progress dialog, and parses the
 * body with Gson into a Details. It then fills the header views and reveals only the tab buttons
 * whose content fields are non-empty. Tab taps go through switchFragment, which hides all four
 * indicators and swaps a child fragment into the container. The Details record and the
 * FragmentManager are static so the static share and switchFragment reach the latest screen, which
 * means onCreate and onCreateView must run before either is used.
 */
package com.mirodex.android.ui.details;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mirodex.android.AppApplication;
import com.mirodex.android.R;
import com.mirodex.android.models.CloneFragment;
import com.mirodex.android.models.details.Details;
import com.mirodex.android.ui.details.description.DescriptionFragment;
import com.mirodex.android.ui.details.infos.InfosFragment;
import com.mirodex.android.ui.details.menu.MenuFragment;
import com.mirodex.android.ui.details.promos.PromosFragment;
import com.mirodex.android.ui.gallery.GalleryActivity;
import com.mirodex.android.utils.Constant;
import com.mirodex.android.utils.FastDialog;
import com.mirodex.android.utils.Network;

import java.io.UnsupportedEncodingException;

/**
 * Handles clicks for the photo and the four tab buttons itself, and routes them through the single
 * onClick switch.
 */
public class DetailsFragment extends CloneFragment implements View.OnClickListener {

    private static final String TAG = "Details";
    // Views
    private TextView textViewName, textViewPhotosNumber, textViewSubCategorie, textViewSurveillance,
            textViewViandeLait;
    private Button buttonInfos, buttonDescription, buttonMenu, buttonPromos;
    private ImageView imageViewPhoto;
    private LinearLayout linearLayoutDetailsFragment;
    /**
     * The tab indicator views are static so the static switchFragment can hide them. Each
     * onCreateView overwrites them with the newest layout's views.
     */
    private static View viewInfos, viewDescription, viewMenu, viewPromo;
    // Fields
    private int id;
    private double latitude, longitude;
    /**
     * When non-null, this selects the pub form of the request. The latitude and longitude fields
     * are then never assigned and stay at 0.0.
     */
    private String pub;
    /**
     * Null from a new screen's onCreate until its response is parsed; onClick and share ignore
     * taps until it is set.
     */
    private static Details details;
    private static FragmentManager fragmentManager;

    /**
     * Hides every tab indicator before swapping the child fragment. The caller makes the selected
     * tab's indicator visible again afterwards. Needs onCreateView to have run first so the static
     * fields are set.
     */
    public static void switchFragment(Fragment fragment) {
        viewInfos.setVisibility(View.GONE);
        viewDescription.setVisibility(View.GONE);
        viewMenu.setVisibility(View.GONE);
        viewPromo.setVisibility(View.GONE);
        // The response opens the Infos tab even when it comes while the app is in the background.
        fragmentManager.beginTransaction()
                .replace(R.id.linearLayoutDetailsFragment, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * Called on a throwaway instance, it returns a separate, new fragment carrying the arguments.
     * The retained instance keeps its fields across activity recreation, because onCreate does not
     * run again.
     */
    public CloneFragment newInstance(double latitude, double longitude, int id) {
        DetailsFragment fragment = new DetailsFragment();
        Bundle args = new Bundle();
        args.putDouble("INTENT_LATITUDE", latitude);
        args.putDouble("INTENT_LONGITUDE", longitude);
        args.putInt("INTENT_ID", id);
        fragment.setArguments(args);
        fragment.setRetainInstance(true);
        return fragment;
    }

    public CloneFragment newInstance(String pub) {
        DetailsFragment fragment = new DetailsFragment();
        Bundle args = new Bundle();
        args.putString("INTENT_PUB", pub);
        fragment.setArguments(args);
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The previous screen's record is not this one's.
        details = null;
        // With no arguments, pub stays null and id and the coordinates stay zero, so getData
        // requests the id form with zeros.
        if (getArguments() != null) {
            // pub wins: a bundle holding both a pub and an id is read only for the pub.
            if (getArguments().getString("INTENT_PUB") != null)
                pub = getArguments().getString("INTENT_PUB");
            else {
                id = getArguments().getInt("INTENT_ID");
                latitude = getArguments().getDouble("INTENT_LATITUDE");
                longitude = getArguments().getDouble("INTENT_LONGITUDE");
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_details, container, false);
        textViewName = (TextView) view.findViewById(R.id.textViewName);
        textViewPhotosNumber = (TextView) view.findViewById(R.id.textViewPhotosNumber);
        textViewSubCategorie = (TextView) view.findViewById(R.id.textViewSubCategorie);
        imageViewPhoto = (ImageView) view.findViewById(R.id.imageViewPhoto);
        buttonInfos = (Button) view.findViewById(R.id.buttonInfos);
        buttonDescription = (Button) view.findViewById(R.id.buttonDescription);
        buttonMenu = (Button) view.findViewById(R.id.buttonMenu);
        buttonPromos = (Button) view.findViewById(R.id.buttonPromos);
        linearLayoutDetailsFragment = (LinearLayout) view.findViewById(R.id.linearLayoutDetailsFragment);
        textViewSurveillance = (TextView) view.findViewById(R.id.textViewSurveillance);
        textViewViandeLait = (TextView) view.findViewById(R.id.textViewViandeLait);
        viewInfos = view.findViewById(R.id.viewInfos);
        viewDescription = view.findViewById(R.id.viewDescription);
        viewMenu = view.findViewById(R.id.viewMenu);
        viewPromo = view.findViewById(R.id.viewPromo);
        // Captured statically so switchFragment can commit into the child container of this view;
        // a retained fragment builds its view again without onCreate.
        fragmentManager = getChildFragmentManager();

        imageViewPhoto.setOnClickListener(this);
        buttonInfos.setOnClickListener(this);
        buttonDescription.setOnClickListener(this);
        buttonMenu.setOnClickListener(this);
        buttonPromos.setOnClickListener(this);

        // These start hidden and are shown by onResponse only when the matching field is
        // non-empty, so a screen whose request fails keeps just the Infos button.
        buttonDescription.setVisibility(View.GONE);
        buttonMenu.setVisibility(View.GONE);
        buttonPromos.setVisibility(View.GONE);
        textViewSurveillance.setVisibility(View.GONE);
        textViewViandeLait.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Analytics
        if (getActivity() != null) {
            // Runs on every resume, so a screen view hit is sent each time the fragment returns to
            // the foreground. The null check skips it while the fragment is detached.
            AppApplication application = (AppApplication) getActivity().getApplication();
            Tracker mTracker = application.getDefaultTracker();
            mTracker.setScreenName("DetailsScreen");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs on every activity creation, including after rotation for this retained
        // fragment, so the details are fetched again whenever the view is rebuilt.
        getData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The response fills this view: a request still under way goes with it.
        AppApplication.getRequestQueue(getContext()).cancelAll(this);
    }

    @Override
    public void onClick(View v) {
        if (details != null) {
            switch (v.getId()) {
                case R.id.imageViewPhoto:
                    // The gallery is only opened with at least one URL; with an empty or missing
                    // list, tapping the photo does nothing.
                    if (details.urlsPhotos != null && details.urlsPhotos.size() > 0)
                        GalleryActivity.show(getContext(), details.urlsPhotos);
                    break;

                case R.id.buttonInfos:
                    switchFragment(new InfosFragment().newInstance(details));
                    // switchFragment has just hidden all four indicators, so only the selected
                    // tab's indicator ends up visible. The other three cases follow the same
                    // order.
                    viewInfos.setVisibility(View.VISIBLE);
                    break;

                case R.id.buttonDescription:
                    switchFragment(new DescriptionFragment().newInstance(details.urlDescription));
                    viewDescription.setVisibility(View.VISIBLE);
                    break;

                case R.id.buttonMenu:
                    switchFragment(new MenuFragment().newInstance(details.urlCarte));
                    viewMenu.setVisibility(View.VISIBLE);
                    break;

                case R.id.buttonPromos:
                    switchFragment(new PromosFragment().newInstance(details.yaPromo));
                    viewPromo.setVisibility(View.VISIBLE);
                    break;

                default:
                    break;
            }
        }
    }

    private void getData() {
        // When offline, no request or progress dialog is created; the retry dialog below is shown
        // instead.
        if (Network.isNetworkAvailable(getContext())) {
            String url;
            // Both branches use the same template with the coordinates first; only the last
            // argument differs, pub or id.
            if (pub != null)
                url = String.format(Constant.URL_DETAILS, latitude,
                        longitude, pub);
            else
                url = String.format(Constant.URL_DETAILS, latitude,
                        longitude, id);
            Log.e(TAG, "url: " + url);

            RequestQueue queue = AppApplication.getRequestQueue(getContext());
            // This dialog is dismissed in both the success and the error listener, so it never
            // outlives the request's result.
            final Dialog dialog = FastDialog.showProgressDialog(getContext(), getString(R.string.dialog_loading));
            dialog.show();
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // Volley decoded the body as ISO-8859-1, which maps each byte to
                                // one char. Re-encoding restores the raw bytes, which are then
                                // decoded as UTF-8. Example: "é" sent as bytes C3 A9 arrives as
                                // "Ã©", becomes C3 A9 again, then "é". Both charsets are required
                                // on every Java platform, so the catch is not reached in practice.
                                response = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                            try {
                                // Dismissing a dialog whose window is already gone throws
                                // IllegalArgumentException. It is caught so the response is still
                                // handled.
                                dialog.dismiss();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }

                            Gson gson = new Gson();
                            // Gson returns null for an empty body, which leads to the "no data"
                            // dialog below instead of a filled screen. A body that is not JSON is
                            // a server error.
                            try {
                                // Assigned to the static field, so share and onClick see the new
                                // record as soon as parsing succeeds.
                                details = gson.fromJson(response, Details.class);
                            } catch (JsonSyntaxException e) {
                                // Returning here leaves details at its earlier value: null on a
                                // first load, or the previous record on a refetch after rotation.
                                FastDialog.showDialog(getContext(), 1, "Erreur du serveur");
                                return;
                            }
                            // Fill views
                            if (details != null) {
                                textViewName.setText(details.nom);
                                textViewSubCategorie.setText(details.categorie);
                                // An empty string counts as absent, so the label stays hidden as
                                // set in onCreateView. The viandelait check below works the same
                                // way.
                                if (details.surveillance != null && details.surveillance.length() > 0) {
                                    textViewSurveillance.setText(details.surveillance);
                                    textViewSurveillance.setVisibility(View.VISIBLE);
                                }
                                if (details.viandelait != null && details.viandelait.length() > 0) {
                                    textViewViandeLait.setText(details.viandelait);
                                    textViewViandeLait.setVisibility(View.VISIBLE);
                                }
                                // The count is passed as a string into the resource format. With 3
                                // photos, "3" is substituted. With none, the view keeps its layout
                                // text.
                                if (details.urlsPhotos != null && details.urlsPhotos.size() > 0)
                                    textViewPhotosNumber.setText(String.format(getString(R.string.photos_number),
                                            Integer.valueOf(details.urlsPhotos.size()).toString()));
                                // The logo fills the header image, while tapping that image opens
                                // the gallery of urlsPhotos, not the logo.
                                if (details.logo != null && details.logo.length() > 0)
                                    Glide.with(getContext()).load(details.logo).into(imageViewPhoto);
                                if (details.urlDescription != null && details.urlDescription.length() > 0)
                                    buttonDescription.setVisibility(View.VISIBLE);
                                if (details.urlCarte != null && details.urlCarte.length() > 0)
                                    buttonMenu.setVisibility(View.VISIBLE);
                                if (details.yaPromo != null && details.yaPromo.length() > 0)
                                    buttonPromos.setVisibility(View.VISIBLE);

                                // performClick goes through onClick, which now passes the null
                                // check. It opens the Infos tab with its indicator as the default
                                // view.
                                buttonInfos.performClick(); // to display infos ..
                            } else
                                FastDialog.showDialog(getContext(), 1, "Aucune données");
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The error dialog is shown before the progress dialog is dismissed; the same
                    // IllegalArgumentException guard applies.
                    FastDialog.showDialog(getContext(), 1, "Erreur du serveur");
                    try {
                        dialog.dismiss();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            });
            // The fragment itself is the tag, so onDestroyView cancels only this screen's requests
            // in the shared queue.
            stringRequest.setTag(this);
            queue.add(stringRequest);
        } else { // no network ..
            FastDialog.showDialogRetry(getContext(), 1,
                    getString(R.string.dialog_network), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Retrying calls getData again, which re-checks the network. The
                            // dialog reappears until a connection exists or the user cancels,
                            // which leaves the screen empty.
                            getData();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Nothing ..
                        }
                    });
        }
    }


    /**
     * Builds the share text from the address fields of the last loaded details; nothing is shared
     * before they are loaded.
     */
    public static void share(Context context) {
        if (details == null)
            return;
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, String.format(context.getString(R.string.share),
                details.nom, details.rue, details.codePostal, details.ville));
        sendIntent.setType("text/plain");
        context.startActivity(sendIntent);
    }

    /**
     * Opens an email chooser with a fixed recipient, a subject from resources and an empty body.
     * Unlike share, it does not depend on loaded details.
     */
    public static void signal(Context context) {
        final Intent intentEmail = new Intent(Intent.ACTION_SEND);
        intentEmail.setType("message/rfc822");
        intentEmail.putExtra(Intent.EXTRA_EMAIL, new String[]{"iphone@listing.example"});
        intentEmail.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.signal_subject));
        intentEmail.putExtra(Intent.EXTRA_TEXT, "");
        context.startActivity(Intent.createChooser(intentEmail, context.getString(R.string.signal_email_chooser)));
    }
}
