/*
 * Lets the user pick a meat or milk search filter from radio buttons defined in the layout, each
 * tagged with its filter string. update() reads the saved filter, falling back to "tous", and
 * setData() checks the button carrying that tag, then saves the tag of whichever button the user
 * checks afterwards.
 */
package com.mirodex.android.ui.search.meatmilk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.mirodex.android.AppActivity;
import com.mirodex.android.R;
import com.mirodex.android.utils.Preference;

public class MeatMilkActivity extends AppActivity {

    private static final String TAG = "MeatMilk";
    private RadioGroup radioGroup;

    public static void show(Context context) {

        context.startActivity(new Intent(context, MeatMilkActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meatmilk);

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
        mTracker.setScreenName("SearchMeatOrMilkScreen");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void update() {
        String str;

        // With no saved filter the tag "tous" is used, so update() never passes null to setData().
        if (Preference.getSearchMeatMilk(this) != null)
            str = Preference.getSearchMeatMilk(this);
        else
            str = "tous";

        setData(this, str);
    }

    private void setData(final Context context, String str) {

        if (str != null) {
            // findViewWithTag compares tags with equals, so the saved string must match a tag set
            // in the layout exactly.
            RadioButton r = (RadioButton) radioGroup.findViewWithTag(str);
            r.setChecked(true);
        }

        // Attached after the initial check so restoring the saved filter does not write it back;
        // each later change stores the checked button's tag string.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                View r = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
                Preference.setSearchMeatMilk(context, r.getTag().toString());
            }
        });
    }
}
