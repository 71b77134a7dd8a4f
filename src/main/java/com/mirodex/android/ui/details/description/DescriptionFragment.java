/*
 * Shows a web page in a section of the details screen and sends an analytics screen view each time
 * it resumes. newInstance stores the URL in the arguments, and onCreateView loads that URL into
 * the layout's WebView. Subclasses reuse withUrl and override getScreenName to show another page
 * under another screen name.
 */
package com.mirodex.android.ui.details.description;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mirodex.android.AppApplication;
import com.mirodex.android.R;

/**
 * Details screen section showing the page of the place's description URL.
 */
public class DescriptionFragment extends Fragment {

    /**
     * This is an instance method, so callers make a throwaway instance first, as in new
     * DescriptionFragment().newInstance(url), and get back a separate fragment.
     */
    public Fragment newInstance(String url) {
        return withUrl(new DescriptionFragment(), url);
    }

    /**
     * Shared with subclasses so that their instances carry the URL under the same key that
     * onCreateView reads.
     */
    protected static Fragment withUrl(Fragment fragment, String url) {
        Bundle args = new Bundle();
        args.putString("INTENT_URL", url);
        fragment.setArguments(args);
        // With a retained instance, the fragment object and its arguments are kept across a
        // configuration change rather than rebuilt.
        fragment.setRetainInstance(true);
        return fragment;
    }

    /**
     * Overridden by subclasses so each section reports its own screen name, for example
     * "MenuScreen".
     */
    protected String getScreenName() {
        return "DescriptionScreen";
    }

    @Override
    public void onResume() {
        super.onResume();

        // The tracker is reached through the activity's application, so nothing is reported when
        // no activity is attached.
        if (getActivity() != null) {
            AppApplication application = (AppApplication) getActivity().getApplication();
            Tracker mTracker = application.getDefaultTracker();
            mTracker.setScreenName(getScreenName());
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web, container, false);

        WebView webView = (WebView) view.findViewById(R.id.webView);
        // Links open in the same view instead of leaving the app.
        webView.setWebViewClient(new WebViewClient());
        // With no arguments, no URL is loaded and the WebView stays blank.
        if (getArguments() != null) {
            webView.loadUrl(getArguments().getString("INTENT_URL"));
        }
        return view;
    }
}
