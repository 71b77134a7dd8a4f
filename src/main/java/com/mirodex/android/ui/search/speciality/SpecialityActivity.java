/*
 * Lets the user pick one speciality for a search from a radio list, storing the choice through
 * Preference. onCreate calls update(), which renders the cached speciality list if Preference
 * holds one and otherwise calls getData(). getData() fetches the list with a Volley GET, caches it
 * and calls update() again, which then takes the cached branch. setData() rebuilds the radio
 * buttons, pre-checks the one whose id matches the saved search speciality, and only then attaches
 * the listener that saves each new choice. Once the list is cached, later openings read it from
 * Preference without a request.
 */
package com.mirodex.android.ui.search.speciality;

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
import com.mirodex.android.models.search.specialites.Specialite;
import com.mirodex.android.models.search.specialites.Specialites;
import com.mirodex.android.utils.Constant;
import com.mirodex.android.utils.FastDialog;
import com.mirodex.android.utils.Network;
import com.mirodex.android.utils.Preference;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class SpecialityActivity extends AppActivity {
    private static final String TAG = "Speciality";
    private RadioGroup radioGroup;

    /**
     * Static launcher so callers need not build the Intent; no extras are passed, so all state
     * comes from Preference.
     */
    public static void show(Context context) {
        Intent intent = new Intent(context, SpecialityActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speciality);

        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);

        findViewById(R.id.imageButtonBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Runs after radioGroup is looked up, since setData() writes into it.
        update();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends a screen view each time the screen comes to the foreground, including returns from
        // other activities, not only on creation.
        mTracker.setScreenName("SearchSpecialityScreen");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void update() {
        // Only the cached list decides the branch: non-null renders at once, null starts the
        // fetch; a saved selection alone does not render anything.
        if (Preference.getSpecialites(this) != null) {
            String id = null;
            // id stays null when nothing was chosen before, which setData() treats as check
            // nothing.
            if (Preference.getSearchSpecialite(this) != null) {
                id = Preference.getSearchSpecialite(this).idspecialites;
            }
            setData(SpecialityActivity.this, Preference.getSpecialites(SpecialityActivity.this).specialites, id);
        }
        else {
            getData();
        }
    }

    private void getData() {
        // Without a connection no request is queued and the retry dialog below is shown instead.
        if (Network.isNetworkAvailable(this)) {
            String url = Constant.URL_SPECIALITES;
            Log.e(TAG, "url: " + url);

            RequestQueue queue = AppApplication.getRequestQueue(this);
            // The progress dialog is shown before queuing and dismissed in both the success and
            // the error callback.
            final Dialog dialog = FastDialog.showProgressDialog(this, getString(R.string.dialog_loading));
            dialog.show();
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // Volley's StringRequest decodes the body with the charset from the
                        // response headers, falling back to ISO-8859-1; turning those chars back
                        // into ISO-8859-1 bytes and decoding them as UTF-8 recovers accented names
                        // sent as UTF-8. If the conversion throws, the string is kept as received.
                        response = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    try {
                        // Dismissing can throw IllegalArgumentException when the dialog's window
                        // is no longer attached, as after the activity finished during the
                        // request; catching it lets parsing and caching still run.
                        dialog.dismiss();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }

                    Gson gson = new Gson();
                    Specialites specialites;
                    // A body that is not JSON is a server error, and an empty answer is not cached:
                    // update() would ask for it again and again.
                    try {
                        // Gson returns null rather than throwing for an empty body, which the null
                        // check below handles.
                        specialites = gson.fromJson(response, Specialites.class);
                    } catch (JsonSyntaxException e) {
                        FastDialog.showDialog(SpecialityActivity.this, 1, "Erreur du serveur");
                        return;
                    }
                    if (specialites == null) {
                        FastDialog.showDialog(SpecialityActivity.this, 1, "Aucune données");
                        return;
                    }

                    // The list is cached before update() so that update() takes the cached branch
                    // and renders it instead of fetching again.
                    Preference.setSpecialites(SpecialityActivity.this, specialites);
                    update();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Nothing is cached on failure, so the next opening of the screen fetches
                    // again.
                    FastDialog.showDialog(SpecialityActivity.this, 1, "Erreur du serveur");

                    try {
                        dialog.dismiss();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            });
            queue.add(stringRequest);
        }
        else {
            // Retry calls getData() again, which re-checks connectivity; the other button does
            // nothing and leaves the radio group empty.
            FastDialog.showDialogRetry(this, 1, getString(R.string.dialog_network), new DialogInterface.OnClickListener() {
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

    /**
     * Builds one radio button per entry, tags each with its list index, checks the one whose
     * idspecialites equals id, then saves later taps. Example: id "7" with entry ids "3", "5", "7"
     * gives the third button tag 2, so tagChecked becomes 2 and that button is checked. A null
     * list leaves the group empty.
     */
    private void setData(Context context, final List<Specialite> specialites, String id) {
        // Clearing the check and the views first makes a repeated call start from an empty group
        // instead of appending buttons.
        radioGroup.clearCheck();
        radioGroup.removeAllViews();

        if (specialites != null) {

            int tagChecked = -1;

            for (int i = 0; i < specialites.size(); i++) {
                RadioButton button = new RadioButton(context);
                button.setPadding(15, 15, 0, 15);
                button.setText(specialites.get(i).nomspecialites);
                // The tag is the Integer position in the list, which the listener reads back to
                // find the entry, so buttons must be added in list order.
                button.setTag(i);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    button.setTextAppearance(R.style.textViewSearchBody);
                } else {
                    button.setTextAppearance(context, R.style.textViewSearchBody);
                }

                // If ids repeat, the last matching entry wins because tagChecked is overwritten.
                if (id != null && id.equals(specialites.get(i).idspecialites)) {
                    tagChecked = Integer.valueOf(button.getTag().toString());
                }

                radioGroup.addView(button);
            }

            // -1 means no match, including a null id, so no button is checked.
            if (tagChecked != -1) {
                ((RadioButton) radioGroup.findViewWithTag(tagChecked)).setChecked(true);
            }

            // Attached after the initial check, so pre-checking the saved entry does not write it
            // back; from then on each change stores the whole Specialite.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // The checked button's tag is parsed back to its list index, so tag 2 selects
                    // specialites.get(2).
                    int index = Integer.valueOf(radioGroup.findViewById(radioGroup.getCheckedRadioButtonId()).getTag().toString());

                    Specialite specialite = specialites.get(index);
                    Preference.setSearchSpecialite(context, specialite);
                }
            });
        }
    }
}
