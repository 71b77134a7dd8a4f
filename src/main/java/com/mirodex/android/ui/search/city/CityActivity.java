/*
 * Shows a list of cities as radio buttons and stores the one the user picks as the search city.
 * update() chooses where the list comes from: a list already kept in Preference is drawn at once,
 * otherwise getData() fetches it with Volley, stores it and calls update() again to draw it.
 * setData() rebuilds the RadioGroup from that list, checks the button whose postal code matches
 * the saved search city, and then listens for changes, writing the chosen Ville back through
 * Preference.
 */
package com.mirodex.android.ui.search.city;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mirodex.android.AppActivity;
import com.mirodex.android.AppApplication;
import com.mirodex.android.R;
import com.mirodex.android.models.search.villes.Ville;
import com.mirodex.android.models.search.villes.Villes;
import com.mirodex.android.utils.Constant;
import com.mirodex.android.utils.FastDialog;
import com.mirodex.android.utils.Network;
import com.mirodex.android.utils.Preference;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class CityActivity extends AppActivity {

    private static final String TAG = "City";
    private RadioGroup radioGroup;

    /**
     * Starts this screen from any Context with no extras, so everything shown comes from
     * Preference or the network.
     */
    public static void show(Context context) {

        context.startActivity(new Intent(context, CityActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);

        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);

        findViewById(R.id.imageButtonBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        update();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends a screen-view hit through the inherited tracker each time the screen returns to
        // the foreground, not only when it is created.
        mTracker.setScreenName("SearchCityScreen");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * The saved city is read only for its postal code, which setData() compares with each entry;
     * with no saved city the code stays null and no button is checked.
     */
    private void update() {
        if (Preference.getVilles(this) != null) {
            String str = null;
            if (Preference.getSearchCity(this) != null)
                str = Preference.getSearchCity(this).id_codepostal;
            setData(this, Preference.getVilles(this).villes, str);
        } else
            getData();
    }

    private void getData() {
        if (Network.isNetworkAvailable(this)) {

            Log.e(TAG, "url: " + Constant.URL_CITY);
            RequestQueue queue = AppApplication.getRequestQueue(this);


            final Dialog dialog = FastDialog.showProgressDialog(this, getString(R.string.dialog_loading));
            dialog.show();

            StringRequest stringRequest = new StringRequest(Request.Method.GET, Constant.URL_CITY,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            // Re-decode the response body as UTF-8
                            try {
                                // Each char is turned back into its single ISO-8859-1 byte and
                                // those bytes are decoded again as UTF-8, so accented names come
                                // out right when the body was first read as ISO-8859-1.
                                response = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                            try {
                                // dismiss() can throw IllegalArgumentException when the dialog's
                                // window is no longer attached, for example after the activity has
                                // gone; the exception is only logged so parsing still goes on.
                                dialog.dismiss();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }

                            Gson gson = new Gson();

                            Villes villes;
                            // A body that is not JSON is a server error, and an empty answer is
                            // not cached: update() would ask for it again and again.
                            try {
                                villes = gson.fromJson(response, Villes.class);
                            } catch (JsonSyntaxException e) {
                                FastDialog.showDialog(CityActivity.this, 1, "Erreur du serveur");
                                return;
                            }
                            if (villes == null) {
                                FastDialog.showDialog(CityActivity.this, 1, "Aucune données");
                                return;
                            }

                            // Stored before the call below, so update() finds the cached list and
                            // draws it instead of fetching again.
                            Preference.setVilles(CityActivity.this, villes);

                            update();

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    FastDialog.showDialog(CityActivity.this, 1, "Erreur du serveur");
                    try {
                        dialog.dismiss();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            });
            queue.add(stringRequest);
        } else {
            // Offline: the retry button calls getData() again, which checks the network anew; the
            // other button only closes the dialog and leaves the list empty.
            FastDialog.showDialogRetry(this, 1, getString(R.string.dialog_network),
                    new DialogInterface.OnClickListener() {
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
    }

    /**
     * Clearing the check and removing old views first keeps a repeated call from stacking
     * duplicate buttons. Each button's tag is its list index boxed as an Integer; str is the
     * postal code to preselect, or null for none.
     */
    private void setData(final Context context, final List<Ville> villes, String str) {

        radioGroup.clearCheck();
        radioGroup.removeAllViews();

        if (villes != null) {
            int id = -1;
            for (int i = 0; i < villes.size(); i ++){
                RadioButton r = new RadioButton(context);
                r.setPadding(15,15,0,15);
                r.setText(villes.get(i).id_codepostal + " - " + villes.get(i).nom_ville);
                r.setTag(i);
                // The single-argument setTextAppearance exists only from API 23 (M); older
                // versions need the form that takes a Context.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    r.setTextAppearance(R.style.textViewSearchBody);
                } else {
                    r.setTextAppearance(context, R.style.textViewSearchBody);
                }
                // If several entries share the code, the last one wins. Example: with three
                // entries and a match at index 2, id becomes 2 and findViewWithTag(2) below finds
                // that button, since Integer tags compare by value.
                if (str != null && str.equals(villes.get(i).id_codepostal))
                    id = Integer.valueOf(r.getTag().toString());
                radioGroup.addView(r);
            }

            if (id != -1) {
                RadioButton r = (RadioButton) radioGroup.findViewWithTag(id);
                r.setChecked(true);
            }

            // Attached after the saved choice is checked, so restoring it does not store it again.
            // The checked button's Integer tag indexes villes, the same list the buttons were
            // built from, and that Ville becomes the search city.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    View radioButton = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
                    Preference.setSearchCity(context, villes.get(Integer.valueOf(radioButton.getTag().toString())));
                }
            });
        }
    }
}
