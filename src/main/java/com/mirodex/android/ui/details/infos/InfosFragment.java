/*
 * Shows a place's practical details (opening hours, phone, website, postal address and access
 * notes) from a Details object passed in the fragment arguments, and turns taps into dialer,
 * browser or map intents. newInstance packs the object into the arguments, and onCreate reads it
 * back into the details field. onCreateView binds the views and hides every section.
 * onActivityCreated runs after the views exist and reveals only the sections whose data is
 * present. onClick reads the same field, so every action is skipped when no object was supplied.
 */
package com.mirodex.android.ui.details.infos;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mirodex.android.AppApplication;
import com.mirodex.android.R;
import com.mirodex.android.models.details.Details;
import com.mirodex.android.utils.FastDialog;

public class InfosFragment extends Fragment implements View.OnClickListener {
    private final static String TAG = "Infos";
    private TextView textViewInfoAdresse, textViewInfoAdresse2, textViewInfoTelephone, textViewCall, textViewInfoHoraires, textViewSite, textViewAcces;
    private LinearLayout linearLayoutInfoAdress, linearLayoutInfoTel, linearLayoutInfoWeb, linearLayoutInfoHoraires, linearLayoutInfoAcces;

    /**
     * Set once in onCreate from the arguments; it stays null when no arguments were given, which
     * leaves all sections hidden and makes onClick do nothing.
     */
    private Details details;

    /**
     * Called on an existing instance but returns a new fragment. The Details object must be
     * Serializable to go into the Bundle, and setRetainInstance(true) keeps the instance across
     * configuration changes such as rotation.
     */
    public Fragment newInstance(Details object) {
        InfosFragment fragment = new InfosFragment();
        Bundle args = new Bundle();
        args.putSerializable("INTENT_OBJECT", object);
        fragment.setArguments(args);
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // The key must match the one used in newInstance; a missing key yields null here.
            details = (Details) getArguments().get("INTENT_OBJECT");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() != null) {
            AppApplication application = (AppApplication) getActivity().getApplication();
            Tracker mTracker = application.getDefaultTracker();
            mTracker.setScreenName("InformationsScreen");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info, container, false);

        textViewInfoAdresse = (TextView) view.findViewById(R.id.textViewInfoAdresse);
        textViewInfoAdresse2 = (TextView) view.findViewById(R.id.textViewInfoAdresse2);
        textViewInfoHoraires = (TextView) view.findViewById(R.id.textViewInfoHoraires);
        textViewInfoTelephone = (TextView) view.findViewById(R.id.textViewInfoTelephone);
        textViewSite = (TextView) view.findViewById(R.id.textViewSite);
        textViewAcces = (TextView) view.findViewById(R.id.textViewAcces);

        linearLayoutInfoAdress = (LinearLayout) view.findViewById(R.id.linearLayoutInfoAdress);
        linearLayoutInfoHoraires = (LinearLayout) view.findViewById(R.id.linearLayoutInfoHoraires);
        linearLayoutInfoTel = (LinearLayout) view.findViewById(R.id.linearLayoutInfoTel);
        linearLayoutInfoWeb = (LinearLayout) view.findViewById(R.id.linearLayoutInfoWeb);
        linearLayoutInfoAcces = (LinearLayout) view.findViewById(R.id.linearLayoutInfoAcces);

        textViewCall = (TextView) view.findViewById(R.id.textViewCall);

        // Every section starts hidden, and onActivityCreated shows one only if its text is
        // non-null and non-empty; a place with just a phone number shows only the phone row.
        linearLayoutInfoAdress.setVisibility(View.GONE);
        linearLayoutInfoHoraires.setVisibility(View.GONE);
        linearLayoutInfoTel.setVisibility(View.GONE);
        linearLayoutInfoWeb.setVisibility(View.GONE);
        linearLayoutInfoAcces.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are attached here, after onCreateView has bound the views. The hours and phone
        // rows get none, because the phone action goes through textViewCall.
        textViewCall.setOnClickListener(this);
        textViewSite.setOnClickListener(this);
        linearLayoutInfoAdress.setOnClickListener(this);
        linearLayoutInfoAcces.setOnClickListener(this);

        if (details != null) {
            if (details.horaire != null && details.horaire.length() > 0) {
                textViewInfoHoraires.setText(details.horaire);
                linearLayoutInfoHoraires.setVisibility(View.VISIBLE);
            }
            if (details.telephone != null && details.telephone.length() > 0) {
                textViewInfoTelephone.setText(details.telephone);
                linearLayoutInfoTel.setVisibility(View.VISIBLE);
            }

            if (details.urlWeb != null && details.urlWeb.length() > 0) {
                textViewSite.setText(details.urlWeb);
                linearLayoutInfoWeb.setVisibility(View.VISIBLE);
            }

            // The address row needs all three parts. With rue "1 Main St", codePostal "75001" and
            // ville "Paris" the two lines read "1 Main St" and "75001 Paris", but an empty ville
            // hides the whole address.
            if (details.rue != null && details.rue.length() > 0 && details.codePostal != null && details.codePostal.length() > 0 && details.ville != null && details.ville.length() > 0) {
                textViewInfoAdresse.setText(details.rue);
                textViewInfoAdresse2.setText(details.codePostal + " " + details.ville);
                linearLayoutInfoAdress.setVisibility(View.VISIBLE);
            }
            if (details.acces != null && details.acces.length() > 0) {
                textViewAcces.setText(details.acces);
                linearLayoutInfoAcces.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (details != null) {
            switch (view.getId()) {
                case R.id.linearLayoutInfoAdress:
                    try {
                        // Uses latitude and longitude both as the map centre and as the query
                        // point, with the encoded name in parentheses as the pin label.
                        Uri gmmIntentUri = Uri.parse("geo:" + details.latitude + "," + details.longitude + "?z=zoom&q=" + details.latitude + "," + details.longitude + "(" + Uri.encode(details.nom) + ")");
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        // Restricting the intent to the Google Maps package makes startActivity
                        // throw ActivityNotFoundException when that app is absent, which the catch
                        // turns into a dialog.
                        mapIntent.setPackage("com.google.android.apps.maps");
                        startActivity(mapIntent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        FastDialog.showDialog(getContext(), 1, getString(R.string.infos_no_app));
                    }
                    break;
                case R.id.textViewCall:
                    // ACTION_DIAL only opens the dialer with the number filled in, so no call
                    // permission is needed and the user still places the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + details.telephone));
                    startActivity(intent);
                    break;
                case R.id.textViewSite:
                    // A site written without its scheme, such as "www.example.org", is a web
                    // page all the same: no app would take it as it is.
                    Uri site = Uri.parse(details.urlWeb);
                    if (site.getScheme() == null)
                        site = Uri.parse("http://" + details.urlWeb);
                    Intent intent2 = new Intent(Intent.ACTION_VIEW, site);
                    startActivity(intent2);
                    break;
            }
        }
    }


}
