/*
 * Shows the list of departements as radio buttons and saves the one the user checks as the search
 * departement. update() draws a list already kept in Preference, or else getData() downloads it
 * with Volley, caches it and calls update() again so it is drawn from the cache. setData()
 * rebuilds the RadioGroup, preselects the entry whose iddepartement equals the saved one, and then
 * stores each new choice through Preference.
 */
package com.mirodex.android.ui.search.departement;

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
import com.mirodex.android.models.search.departements.Departement;
import com.mirodex.android.models.search.departements.Departements;
import com.mirodex.android.utils.Constant;
import com.mirodex.android.utils.FastDialog;
import com.mirodex.android.utils.Network;
import com.mirodex.android.utils.Preference;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class DepartementActivity extends AppActivity {

    private static final String TAG = "Departement";
    private RadioGroup radioGroup;

    /**
     * Launches this screen from any Context; no extras are passed, so its content comes only from
     * Preference or the network.
     */
    public static void show(Context context) {

        context.startActivity(new Intent(context, DepartementActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_departement);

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
        // Sends a screen-view hit through the inherited tracker whenever the screen becomes
        // visible again, not just on creation.
        mTracker.setScreenName("SearchDepartementScreen");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * The saved departement matters here only for its iddepartement, which setData() matches
     * against the list; without one the id stays null and nothing is preselected.
     */
    private void update() {
        if (Preference.getDepartements(this) != null) {
            String str = null;
            if (Preference.getSearchDepartement(this) != null)
                str = Preference.getSearchDepartement(this).iddepartement;
            setData(this, Preference.getDepartements(this).departements, str);
        } else
            getData();
    }

    private void getData() {
        if (Network.isNetworkAvailable(this)) {

            Log.e(TAG, "url: " + Constant.URL_DEPARTEMENT);
            RequestQueue queue = AppApplication.getRequestQueue(this);


            final Dialog dialog = FastDialog.showProgressDialog(this, getString(R.string.dialog_loading));
            dialog.show();

            StringRequest stringRequest = new StringRequest(Request.Method.GET, Constant.URL_DEPARTEMENT,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            // Re-decode the response body as UTF-8
                            try {
                                // Maps every char back to its one ISO-8859-1 byte, then decodes
                                // those bytes as UTF-8, so names with accents are correct when the
                                // body was first decoded as ISO-8859-1.
                                response = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                            try {
                                // Dismissing a dialog whose window is no longer attached, such as
                                // after the activity is gone, throws IllegalArgumentException;
                                // catching it lets the response still be parsed and cached.
                                dialog.dismiss();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }

                            Gson gson = new Gson();

                            Departements departements;
                            // A body that is not JSON is a server error, and an empty answer is
                            // not cached: update() would ask for it again and again.
                            try {
                                departements = gson.fromJson(response, Departements.class);
                            } catch (JsonSyntaxException e) {
                                FastDialog.showDialog(DepartementActivity.this, 1, "Erreur du serveur");
                                return;
                            }
                            if (departements == null) {
                                FastDialog.showDialog(DepartementActivity.this, 1, "Aucune données");
                                return;
                            }

                            // Cached before update() runs, so update() takes its first branch and
                            // draws this list rather than starting another request.
                            Preference.setDepartements(DepartementActivity.this, departements);

                            update();

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    FastDialog.showDialog(DepartementActivity.this, 1, "Erreur du serveur");
                    try {
                        dialog.dismiss();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            });
            queue.add(stringRequest);
        } else {
            // Without a network the retry button calls getData() again, which checks the
            // connection again; the other button just closes the dialog, leaving no departements
            // shown.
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
     * Empties the group first, both its check and its views, so calling again does not add a
     * second set of buttons. Each button is tagged with its list index as an Integer; str is the
     * iddepartement to preselect, or null.
     */
    private void setData(final Context context, final List<Departement> departements, String str) {

        radioGroup.clearCheck();
        radioGroup.removeAllViews();

        if (departements != null) {
            int id = -1;
            for (int i = 0; i < departements.size(); i ++){
                RadioButton r = new RadioButton(context);
                r.setPadding(15,15,0,15);
                r.setText(departements.get(i).nomdepartement);
                r.setTag(i);
                // Only API 23 (M) and later have setTextAppearance with just a style; earlier
                // versions need the Context form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    r.setTextAppearance(R.style.textViewSearchBody);
                } else {
                    r.setTextAppearance(context, R.style.textViewSearchBody);
                }
                // A later entry with the same id overrides an earlier one. Example: a match at
                // index 4 of ten sets id to 4, and findViewWithTag(4) below returns that button
                // because Integer tags are compared by value.
                if (str != null && str.equals(departements.get(i).iddepartement))
                    id = Integer.valueOf(r.getTag().toString());
                radioGroup.addView(r);
            }

            if (id != -1) {
                RadioButton r = (RadioButton) radioGroup.findViewWithTag(id);
                r.setChecked(true);
            }

            // Attached only once the saved choice is checked, so that restoring it does not save
            // it again. The checked button's tag is used as an index into departements, the list
            // the buttons came from, and that Departement is stored.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    View radioButton = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
                    Preference.setSearchDepartement(context, departements.get(Integer.valueOf(radioButton.getTag().toString())));
                }
            });
        }
    }
}
