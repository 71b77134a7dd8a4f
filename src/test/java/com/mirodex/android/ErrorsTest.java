/*
 * Checks how screens react to failure. With no network, a retry dialog loads the categories once a
 * network is back. A server error, an empty answer and an error page in place of JSON each give a
 * dialog. A screen recreated while its request is held leaves the categories list showing once the
 * answer comes.
 */
package com.mirodex.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mirodex.android.models.CloneFragment;
import com.mirodex.android.stubs.Phone;
import com.mirodex.android.ui.details.DetailsFragment;
import com.mirodex.android.ui.home.HomeActivity;
import com.mirodex.android.ui.news.NewsFragment;
import com.mirodex.android.ui.product.ProductFragment;
import com.mirodex.android.ui.result.ResultFragment;
import com.mirodex.android.ui.subcategories.SubCategoriesFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class ErrorsTest extends PhoneCase {

    @Test
    public void noNetworkOffersARetryThatLoadsOnceItIsBack() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be restored for the retry.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes Network.isNetworkAvailable false when home launches.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        home = Phone.launchHome();
        assertEquals(home.get().getString(R.string.dialog_network), dialogMessage());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Retry is the positive button of the latest dialog; it is pressed only after the network
        // is back.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForList(R.id.listViewCategories);
    }

    @Test
    public void serverErrorAndEmptyAnswerAreSaid() {
        launchAtHome();

        // An ad's target that is not a place's id: the server refuses it.
        HomeActivity.switchFragment(new DetailsFragment().newInstance("restaurant"));
        // A target that is not a place id is refused by the server, which gives the server error
        // dialog.
        waitForDialog("Erreur du serveur");

        // A place the server does not know: an empty answer.
        HomeActivity.switchFragment(new DetailsFragment().newInstance(LATITUDE, LONGITUDE, 999));
        waitForDialog("Aucune données");

        // A host that answers with an error page instead of JSON.
        backend.broken().put("/iphone/fichejson.php", "<html><body>Erreur interne</body></html>");
        // broken() maps a path to the body served instead of the normal answer; here the record's
        // path gets an HTML page.
        HomeActivity.switchFragment(new DetailsFragment().newInstance(LATITUDE, LONGITUDE, 1));
        waitForDialog("Erreur du serveur");
        // The record's error dialog is closed before the news request is made.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        backend.broken().put("/iphone/actujson.php", "<html><body>Erreur interne</body></html>");
        // The news button requests actujson.php, which now serves HTML too.
        click(R.id.imageButtonNews);
        waitForDialog("Erreur du serveur");
    }

    @Test
    public void turningThePhoneWhileAScreenLoadsDropsItsAnswer() {
        // The categories answer is held, so it is still pending when the activity is recreated.
        backend.hold();
        home = Phone.launchHome();
        home.recreate();
        backend.release();
        // The recreated home still ends up showing the categories list.
        waitForList(R.id.listViewCategories);

        // Each screen is a CloneFragment; the instances built with newInstance carry their own
        // arguments.
        for (CloneFragment screen : new CloneFragment[]{new NewsFragment(), new ProductFragment(),
                new DetailsFragment().newInstance(LATITUDE, LONGITUDE, 1),
                new SubCategoriesFragment().newInstance(1, LATITUDE, LONGITUDE),
                new ResultFragment().newInstance(LATITUDE, LONGITUDE, 0, null, null, null, null, null, null)}) {
            backend.hold();
            HomeActivity.switchFragment(screen);
            // Runs the switch now so the screen has sent its request before the recreate.
            home.get().getSupportFragmentManager().executePendingTransactions();
            // The screen is recreated with its request still pending. Once the request is
            // released, the test expects the categories list rather than the switched screen.
            home.recreate();
            backend.release();
            waitForList(R.id.listViewCategories);
        }
    }
}
