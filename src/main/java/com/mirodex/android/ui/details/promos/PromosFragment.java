/*
 * Shows a place's promotion text in a section of the details screen and sends a "PromosScreen"
 * view to analytics on each resume. newInstance stores the text in the arguments, and onCreateView
 * copies it into the layout's TextView.
 */
package com.mirodex.android.ui.details.promos;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mirodex.android.AppApplication;
import com.mirodex.android.R;

/**
 * Details screen section showing the place's promotion text.
 */
public class PromosFragment extends Fragment {

    /**
     * Called on a throwaway instance, as in new PromosFragment().newInstance(promo); it returns a
     * separate, new fragment.
     */
    public Fragment newInstance(String promo) {
        PromosFragment fragment = new PromosFragment();
        Bundle args = new Bundle();
        // onCreateView reads the text back under this key.
        args.putString("INTENT_OBJECT", promo);
        fragment.setArguments(args);
        // The instance is retained, so the fragment and its text survive a configuration change
        // without being rebuilt.
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The tracker is reached through the attached activity's application; with no activity
        // attached, nothing is sent.
        if (getActivity() != null) {
            AppApplication application = (AppApplication) getActivity().getApplication();
            Tracker mTracker = application.getDefaultTracker();
            mTracker.setScreenName("PromosScreen");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_promos, container, false);

        // Without arguments, the TextView keeps whatever text the layout gives it.
        if (getArguments() != null) {
            ((TextView) view.findViewById(R.id.textViewPromo)).setText(getArguments().getString("INTENT_OBJECT"));
        }
        return view;
    }
}
