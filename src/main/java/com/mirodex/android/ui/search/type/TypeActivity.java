/*
 * Lets the user pick a category as the search type from a radio list and saves it through
 * Preference.setSearchType. It makes no request: choices appear only when Preference already holds
 * categories, and otherwise the group stays empty. setData() builds the buttons, checks the saved
 * type or else the first entry, and then attaches the listener that stores each change.
 */
package com.mirodex.android.ui.search.type;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.mirodex.android.AppActivity;
import com.mirodex.android.R;
import com.mirodex.android.models.categories.Categorie;
import com.mirodex.android.utils.Preference;

import java.util.List;

public class TypeActivity extends AppActivity {
    private static final String TAG = "Type";
    private RadioGroup radioGroup;

    public static void show(Context context) {
        Intent intent = new Intent(context, TypeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_type);

        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);

        findViewById(R.id.imageButtonBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // With no cached categories nothing is rendered and no fetch is attempted.
        if (Preference.getCategories(this) != null) {
            // -1 stands for no saved type and is compared with each category's int id.
            int id = -1;
            if (Preference.getSearchType(this) != null) {
                id = Preference.getSearchType(this).id;
            }
            setData(TypeActivity.this, Preference.getCategories(TypeActivity.this).categories, id);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTracker.setScreenName("SearchTypeScreen");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Builds one button per category tagged with its list index and tracks a fallback. Example: no
     * saved type and three categories leave tagChecked at -1, while the first iteration sets
     * tagCheckedDefault to 0, so the first button is checked.
     */
    private void setData(Context context, final List<Categorie> categories, int id) {
        radioGroup.clearCheck();
        radioGroup.removeAllViews();

        if (categories != null) {

            int tagChecked = -1;
            int tagCheckedDefault = -1;

            for (int i = 0; i < categories.size(); i++) {
                RadioButton button = new RadioButton(context);
                button.setPadding(15, 15, 0, 15);
                button.setText(categories.get(i).nom);
                button.setTag(i);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    button.setTextAppearance(R.style.textViewSearchBody);
                } else {
                    button.setTextAppearance(context, R.style.textViewSearchBody);
                }

                // Only the first iteration passes this test, so the default is tag 0 whenever the
                // list is non-empty.
                if (tagCheckedDefault == -1) {
                    tagCheckedDefault = Integer.valueOf(button.getTag().toString());
                }

                // A later category with the same id overwrites an earlier match.
                if (id == categories.get(i).id) {
                    tagChecked = Integer.valueOf(button.getTag().toString());
                }

                radioGroup.addView(button);
            }

            // Unlike the other search screens, this one always checks a button when the list has
            // one. If no stored id matches, the first category is shown checked, but that default
            // is not saved because the listener is attached afterwards.
            if (tagChecked != -1) {
                ((RadioButton) radioGroup.findViewWithTag(tagChecked)).setChecked(true);
            }
            else if (tagCheckedDefault != -1) {
                ((RadioButton) radioGroup.findViewWithTag(tagCheckedDefault)).setChecked(true);
            }

            // From here on each change stores the whole Categorie picked.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // The tag holds the list index, so the checked button maps straight back to
                    // its entry in categories.
                    int index = Integer.valueOf(radioGroup.findViewById(radioGroup.getCheckedRadioButtonId()).getTag().toString());

                    Categorie categorie = categories.get(index);
                    Preference.setSearchType(context, categorie);
                }
            });
        }
    }
}
