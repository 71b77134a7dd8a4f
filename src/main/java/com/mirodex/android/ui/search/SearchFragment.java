/*
 * Edits the search criteria and starts a search, keeping every criterion in Preference. The name
 * field is saved on each edit. The type, city, department, surveillance, speciality and
 * meat-or-milk rows each open their own picker screen, and onResume reads the chosen values back
 * into the labels. The static trash and submit work from a context alone: trash clears every
 * stored criterion and resets the labels. submit turns the stored criteria into ResultFragment
 * arguments and switches to that screen.
 */
package com.mirodex.android.ui.search;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mirodex.android.AppApplication;
import com.mirodex.android.R;
import com.mirodex.android.models.CloneFragment;
import com.mirodex.android.models.search.departements.Departement;
import com.mirodex.android.models.search.specialites.Specialite;
import com.mirodex.android.models.search.surveillance.Surveillance;
import com.mirodex.android.models.search.villes.Ville;
import com.mirodex.android.ui.home.HomeActivity;
import com.mirodex.android.ui.result.ResultFragment;
import com.mirodex.android.ui.search.city.CityActivity;
import com.mirodex.android.ui.search.departement.DepartementActivity;
import com.mirodex.android.ui.search.meatmilk.MeatMilkActivity;
import com.mirodex.android.ui.search.speciality.SpecialityActivity;
import com.mirodex.android.ui.search.surveillance.SurveillanceActivity;
import com.mirodex.android.ui.search.type.TypeActivity;
import com.mirodex.android.utils.Preference;
import com.mirodex.android.utils.Tools;

public class SearchFragment extends CloneFragment implements View.OnClickListener {

    /**
     * Static so trash can reach the views of the last inflated layout; they stay null until
     * onCreateView has run once.
     */
    private static TextView textViewType;
    private static EditText editTextName;
    private static TextView textViewCity;
    private static TextView textViewDepartement;
    private static TextView textViewSurveillance;
    private static TextView textViewSpeciality;
    private static TextView textViewMeatMilk;
    /**
     * Clickable rows wired to this fragment in onActivityCreated; onClick tells them apart by view
     * id.
     */
    private LinearLayout linearLayoutType;
    private LinearLayout linearLayoutCity;
    private LinearLayout linearLayoutDepartement;
    private LinearLayout linearLayoutSurveillance;
    private LinearLayout linearLayoutSpeciality;
    private LinearLayout linearLayoutMeatMilk;

    /**
     * Static so that the static submit can hand the location to ResultFragment; set from the
     * arguments in onCreate.
     */
    private static double latitude, longitude;

    /**
     * Builds a retained fragment with the location as its arguments; the receiving instance plays
     * no part.
     */
    public CloneFragment newInstance(double latitude, double longitude) {
        SearchFragment searchFragment = new SearchFragment();
        Bundle bundle = new Bundle();
        bundle.putDouble("INTENT_LATITUDE", latitude);
        bundle.putDouble("INTENT_LONGITUDE", longitude);
        searchFragment.setArguments(bundle);
        searchFragment.setRetainInstance(true);
        return searchFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            latitude = getArguments().getDouble("INTENT_LATITUDE");
            longitude = getArguments().getDouble("INTENT_LONGITUDE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);

        textViewType = (TextView) view.findViewById(R.id.textViewType);
        editTextName = (EditText) view.findViewById(R.id.editTextName);
        textViewCity = (TextView) view.findViewById(R.id.textViewCity);
        textViewDepartement = (TextView) view.findViewById(R.id.textViewDepartement);
        textViewSurveillance = (TextView) view.findViewById(R.id.textViewSurveillance);
        textViewSpeciality = (TextView) view.findViewById(R.id.textViewSpeciality);
        textViewMeatMilk = (TextView) view.findViewById(R.id.textViewMeatMilk);

        linearLayoutType = (LinearLayout) view.findViewById(R.id.linearLayoutType);
        linearLayoutCity = (LinearLayout) view.findViewById(R.id.linearLayoutCity);
        linearLayoutDepartement = (LinearLayout) view.findViewById(R.id.linearLayoutDepartement);
        linearLayoutSurveillance = (LinearLayout) view.findViewById(R.id.linearLayoutSurveillance);
        linearLayoutSpeciality = (LinearLayout) view.findViewById(R.id.linearLayoutSpeciality);
        linearLayoutMeatMilk = (LinearLayout) view.findViewById(R.id.linearLayoutMeatMilk);

        // Saves the name on every change, so it survives a trip to a picker screen; when onResume
        // writes the stored name back, this fires again with the same text.
        editTextName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                Preference.setSearchName(getContext(), editable.toString());
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        linearLayoutType.setOnClickListener(this);
        linearLayoutCity.setOnClickListener(this);
        linearLayoutDepartement.setOnClickListener(this);
        linearLayoutSurveillance.setOnClickListener(this);
        linearLayoutSpeciality.setOnClickListener(this);
        linearLayoutMeatMilk.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            AppApplication application = (AppApplication) getActivity().getApplication();
            Tracker mTracker = application.getDefaultTracker();
            mTracker.setScreenName("SearchScreen");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

        // Runs after each picker screen closes, so a value just chosen there appears here; a
        // criterion with nothing stored leaves its label as it was.
        if (Preference.getSearchType(getContext()) != null) textViewType.setText(Preference.getSearchType(getContext()).nom);
        if (Preference.getSearchName(getContext()) != null) editTextName.setText(Preference.getSearchName(getContext()));
        Ville ville = Preference.getSearchCity(getContext());
        if (ville != null) {
            // The label puts the postal code before the city name, while submit sends the name
            // first.
            textViewCity.setText(ville.id_codepostal + " " + ville.nom_ville);
        }
        Departement departement = Preference.getSearchDepartement(getContext());
        if (departement != null) textViewDepartement.setText(departement.nomdepartement);
        Surveillance surveillance = Preference.getSearchSurveillance(getContext());
        if (surveillance != null) textViewSurveillance.setText(surveillance.nomsurveillance);
        Specialite specialite = Preference.getSearchSpecialite(getContext());
        if (specialite != null) textViewSpeciality.setText(specialite.nomspecialites);
        String meatmilk = Preference.getSearchMeatMilk(getContext());
        if (meatmilk != null) textViewMeatMilk.setText(Tools.getFirstCaseUpper(meatmilk));
    }

    /**
     * Clears each stored criterion and resets its view: empty text for most, the all-commerces
     * string for type and "Tous" for meat or milk. Setting the name text to "" fires the watcher,
     * which stores "" after the null. This relies on the static views, so onCreateView must have
     * run at least once.
     */
    public static void trash(Context context) {
        Preference.setSearchName(context, null);
        editTextName.setText("");
        Preference.setSearchType(context, null);
        textViewType.setText(R.string.search_all_commerces);
        Preference.setSearchCity(context, null);
        textViewCity.setText("");
        Preference.setSearchDepartement(context, null);
        textViewDepartement.setText("");
        Preference.setSearchSurveillance(context, null);
        textViewSurveillance.setText("");
        Preference.setSearchSpecialite(context, null);
        textViewSpeciality.setText("");
        Preference.setSearchMeatMilk(context, null);
        textViewMeatMilk.setText("Tous");
    }

    /**
     * Turns each stored criterion into a query value: the type gives its id, or 0 when none is
     * set; the city becomes its name then postal code; department, surveillance and speciality
     * give their ids. Meat or milk is passed on unless it is "tous". Every criterion left unset
     * stays null, and ResultFragment then omits it from the query.
     */
    public static void submit(Context context) {
        int id = 0;
        String name = null;
        String city = null;
        String departement = null;
        String surveillance = null;
        String specialite = null;
        String meatmilk = null;

        if (Preference.getSearchType(context) != null) {
            id = Preference.getSearchType(context).id;
        }
        if (Preference.getSearchName(context) != null) {
            name = Preference.getSearchName(context);
        }
        if (Preference.getSearchCity(context) != null) {
            // A stored city gives "name code", which ResultFragment encodes whole into the
            // villeCodePostal parameter.
            city = Preference.getSearchCity(context).nom_ville + " " + Preference.getSearchCity(context).id_codepostal;
        }

        if (Preference.getSearchDepartement(context) != null) {
            departement = Preference.getSearchDepartement(context).iddepartement;
        }

        if (Preference.getSearchSurveillance(context) != null) {
            surveillance = Preference.getSearchSurveillance(context).idsurveillance;
        }

        if (Preference.getSearchSpecialite(context) != null) {
            specialite = Preference.getSearchSpecialite(context).idspecialites;
        }

        // The stored value "tous" stands for no filter and is sent as null; the comparison is
        // case-sensitive.
        if (Preference.getSearchMeatMilk(context) != null && !Preference.getSearchMeatMilk(context).equals("tous")) {
            meatmilk = Preference.getSearchMeatMilk(context);
        }
        // The new fragment's onCreate resets the page to 1, so the results start over from the
        // first page.
        HomeActivity.switchFragment(new ResultFragment().newInstance(latitude, longitude, id, name, city, departement, surveillance, specialite, meatmilk));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linearLayoutType:
                TypeActivity.show(getContext());
                break;
            case R.id.linearLayoutCity:
                CityActivity.show(getContext());
                break;
            case R.id.linearLayoutDepartement:
                DepartementActivity.show(getContext());
                break;
            case R.id.linearLayoutSurveillance:
                SurveillanceActivity.show(getContext());
                break;
            case R.id.linearLayoutSpeciality:
                SpecialityActivity.show(getContext());
                break;
            case R.id.linearLayoutMeatMilk:
                MeatMilkActivity.show(getContext());
                break;
        }
    }
}
