package com.mirodex.android.ui.details.menu;

import android.support.v4.app.Fragment;

import com.mirodex.android.ui.details.description.DescriptionFragment;

/**
 * Details screen section showing the page of the place's menu URL.
 */
public class MenuFragment extends DescriptionFragment {

    @Override
    public Fragment newInstance(String url) {
        // Builds a MenuFragment, so the MenuScreen name is the one tracked on resume.
        return withUrl(new MenuFragment(), url);
    }

    @Override
    protected String getScreenName() {
        return "MenuScreen";
    }
}
