/*
 * Lets the user pick one surveillance option for a search from a radio list and saves the pick
 * through Preference. onCreate calls update(), which renders the cached surveillance list when
 * Preference has one and otherwise calls getData(). getData() requests the list with Volley,
 * stores it in Preference and calls update() again, now taking the render branch. setData()
 * recreates the radio buttons, checks the entry matching the saved search surveillance, and then
 * attaches the listener that stores every later change. After a successful fetch, reopening the
 * screen uses the cached list.
 */
package com.mirodex.android.ui.search.surveillance;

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
import com.mirodex.android.models.search.surveillance.Surveillance;
import com.mirodex.android.models.search.surveillance.Surveillances;
import com.mirodex.android.utils.Constant;
import com.mirodex.android.utils.FastDialog;
import com.mirodex.android.utils.Network;
import com.mirodex.android.utils.Preference;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class SurveillanceActivity extends AppActivity {
    private static final String TAG = "Surveillance";
    private RadioGroup radioGroup;

    /**
     * Starts this screen from any Context; it carries no extras and reads everything from
     * Preference.
     */
    public static void show(Context context) {
        Intent intent = new Intent(context, SurveillanceActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_surveillance);

        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);

        findViewById(R.id.imageButtonBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Must follow the radioGroup lookup, because setData() fills that group.
        update();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A screen view is sent on every resume, so returning from another activity counts again.
        mTracker.setScreenName("SearchSurveillanceScreen");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void update() {
        // Rendering depends only on a cached list being present; with none, the network path runs
        // even if a selection was saved.
        if (Preference.getSurveillances(this) != null) {
            String id = null;
            // With no earlier choice, id remains null and setData() checks nothing.
            if (Preference.getSearchSurveillance(this) != null) {
                id = Preference.getSearchSurveillance(this).idsurveillance;
            }
            setData(SurveillanceActivity.this, Preference.getSurveillances(SurveillanceActivity.this).surveillances, id);
        }
        else {
            getData();
        }
    }

    private void getData() {
        // Offline, no request is made and a retry dialog is offered.
        if (Network.isNetworkAvailable(this)) {
            String url = Constant.URL_SURVEILLANCE;
            Log.e(TAG, "url: " + url);

            RequestQueue queue = AppApplication.getRequestQueue(this);
            // Shown before the request is queued; both callbacks close it.
            final Dialog dialog = FastDialog.showProgressDialog(this, getString(R.string.dialog_loading));
            dialog.show();
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // StringRequest decodes with the header charset or ISO-8859-1 by default;
                        // re-encoding as ISO-8859-1 and decoding as UTF-8 restores accented text
                        // sent as UTF-8. On an encoding exception the received string is used as
                        // is.
                        response = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    try {
                        // An IllegalArgumentException here comes from a dialog whose window is
                        // gone, such as after the activity finished mid-request; it is caught so
                        // the response is still parsed.
                        dialog.dismiss();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }

                    Gson gson = new Gson();
                    Surveillances surveillances;
                    // A body that is not JSON is a server error, and an empty answer is not cached:
                    // update() would ask for it again and again.
                    try {
                        // An empty body yields null from Gson instead of an exception, handled by
                        // the check below.
                        surveillances = gson.fromJson(response, Surveillances.class);
                    } catch (JsonSyntaxException e) {
                        FastDialog.showDialog(SurveillanceActivity.this, 1, "Erreur du serveur");
                        return;
                    }
                    if (surveillances == null) {
                        FastDialog.showDialog(SurveillanceActivity.this, 1, "Aucune données");
                        return;
                    }

                    // The result is cached before update() runs, so update() renders from the
                    // preference.
                    Preference.setSurveillances(SurveillanceActivity.this, surveillances);
                    update();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The cache stays empty after an error, so the screen fetches again the next
                    // time it opens.
                    FastDialog.showDialog(SurveillanceActivity.this, 1, "Erreur du serveur");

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
            // Retrying re-enters getData(), which checks the network again; dismissing leaves the
            // list empty.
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
     * Creates one radio button per entry with its list index as tag, checks the button whose
     * idsurveillance equals id, and then saves later selections. Example: id "2" against ids "1",
     * "2" checks the second button, since tagChecked becomes 1. A null list leaves the group with
     * no buttons.
     */
    private void setData(Context context, final List<Surveillance> surveillances, String id) {
        // Emptying the group first keeps a second call from adding buttons after old ones.
        radioGroup.clearCheck();
        radioGroup.removeAllViews();

        if (surveillances != null) {

            int tagChecked = -1;

            for (int i = 0; i < surveillances.size(); i++) {
                RadioButton button = new RadioButton(context);
                button.setPadding(15, 15, 0, 15);
                button.setText(surveillances.get(i).nomsurveillance);
                // The Integer index ties each button to its list entry; the listener depends on
                // buttons being added in list order.
                button.setTag(i);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    button.setTextAppearance(R.style.textViewSearchBody);
                } else {
                    button.setTextAppearance(context, R.style.textViewSearchBody);
                }

                // With duplicate ids, the last match overwrites tagChecked and is the one checked.
                if (id != null && id.equals(surveillances.get(i).idsurveillance)) {
                    tagChecked = Integer.valueOf(button.getTag().toString());
                }

                radioGroup.addView(button);
            }

            // tagChecked of -1 means no entry matched or id was null, so the group stays
            // unchecked.
            if (tagChecked != -1) {
                ((RadioButton) radioGroup.findViewWithTag(tagChecked)).setChecked(true);
            }

            // Registered after pre-checking, so restoring the saved choice does not save it again;
            // each later change stores the whole Surveillance.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // The tag of the checked button is converted back to its index, so tag 1 picks
                    // surveillances.get(1).
                    int index = Integer.valueOf(radioGroup.findViewById(radioGroup.getCheckedRadioButtonId()).getTag().toString());

                    Surveillance surveillance = surveillances.get(index);
                    Preference.setSearchSurveillance(context, surveillance);
                }
            });
        }
    }
}
