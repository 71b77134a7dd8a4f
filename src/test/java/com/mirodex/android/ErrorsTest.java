package com.mirodex.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mirodex.android.stubs.Phone;
import com.mirodex.android.ui.details.DetailsFragment;
import com.mirodex.android.ui.home.HomeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class ErrorsTest extends PhoneCase {

    @Test
    public void noNetworkOffersARetryThatLoadsOnceItIsBack() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        home = Phone.launchHome();
        assertEquals(home.get().getString(R.string.dialog_network), dialogMessage());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForList(R.id.listViewCategories);
    }

    @Test
    public void serverErrorAndEmptyAnswerAreSaid() {
        launchAtHome();

        // An ad's target that is not a place's id: the server refuses it.
        HomeActivity.switchFragment(new DetailsFragment().newInstance("restaurant"));
        waitForDialog("Erreur du serveur");

        // A place the server does not know: an empty answer.
        HomeActivity.switchFragment(new DetailsFragment().newInstance(LATITUDE, LONGITUDE, 999));
        waitForDialog("Aucune données");
    }
}
