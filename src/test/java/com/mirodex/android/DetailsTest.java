/*
 * Tests the place details screen against the test backend. It covers the header fields, the infos,
 * menu, description and promos tabs, the dial, web and maps intents, the photo gallery, reporting
 * and sharing, hidden empty fields, and a record that arrives while the activity is stopped. Each
 * test opens a record either through the lists or with HomeActivity.switchFragment and a place id,
 * then waits for the place's name.
 */
package com.mirodex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.Gallery;

import com.mirodex.android.models.details.UrlPhotos;
import com.mirodex.android.stubs.Phone;
import com.mirodex.android.ui.details.DetailsFragment;
import com.mirodex.android.ui.details.infos.InfosFragment;
import com.mirodex.android.ui.details.menu.MenuFragment;
import com.mirodex.android.ui.gallery.GalleryActivity;
import com.mirodex.android.ui.home.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class DetailsTest extends PhoneCase {

    /** Home, then Restaurants, then the nearest one. */
    private void openMaraisGrill() {
        launchAtHome();
        clickItem(R.id.listViewCategories, 0);
        clickItem(R.id.listViewSubCategories, 0);
        // waitForRecord returns once the record with this name is shown.
        waitForRecord("Le Marais Grill");
    }

    private Fragment tab() {
        // The current tab is the child fragment in the details screen's
        // linearLayoutDetailsFragment container. It is null when no tab fragment has been added.
        return shown().getChildFragmentManager().findFragmentById(R.id.linearLayoutDetailsFragment);
    }

    private int visibility(int id) {
        return view(id).getVisibility();
    }

    @Test
    public void recordShowsThePlaceAndEachTab() {
        openMaraisGrill();

        assertEquals("Restaurants", text(R.id.textViewSubCategorie));
        // The count reads "2 photos", matching the two photos the gallery test finds for this
        // place.
        assertEquals("2 photos", text(R.id.textViewPhotosNumber));
        assertEquals("Beth Din de Paris", text(R.id.textViewSurveillance));
        assertEquals("Viande", text(R.id.textViewViandeLait));
        assertTrue(tab() instanceof InfosFragment);
        assertEquals(View.VISIBLE, visibility(R.id.viewInfos));

        // Each tab button swaps the child fragment and the visible marker view: here viewInfos is
        // hidden and viewMenu is shown.
        click(R.id.buttonMenu);
        assertTrue(tab() instanceof MenuFragment);
        assertEquals(View.GONE, visibility(R.id.viewInfos));
        assertEquals(View.VISIBLE, visibility(R.id.viewMenu));
        // The menu page URL is the backend base with place id 1 and champ=carte. shadowOf gives
        // the last URL the WebView was asked to load.
        assertEquals(backend.baseUrl() + "/iphone/page.php?id=1&champ=carte",
                shadowOf((WebView) view(R.id.webView)).getLastLoadedUrl());

        click(R.id.buttonDescription);
        // The description tab loads the same page with champ=description.
        assertEquals(backend.baseUrl() + "/iphone/page.php?id=1&champ=description",
                shadowOf((WebView) view(R.id.webView)).getLastLoadedUrl());

        click(R.id.buttonPromos);
        assertEquals("Menu du midi à 15 €", text(R.id.textViewPromo));
    }

    @Test
    public void emptyFieldsShowNoTabNorLine() {
        launchAtHome();
        // Place 9 is opened directly, skipping the lists. Its record leaves the optional fields
        // empty.
        HomeActivity.switchFragment(new DetailsFragment().newInstance(LATITUDE, LONGITUDE, 9));
        waitForRecord("Boulangerie du Lac");

        // Each of these views is hidden when its field is empty, including the buttons of the tabs
        // that would have nothing to show.
        for (int id : new int[]{R.id.buttonDescription, R.id.buttonMenu, R.id.buttonPromos, R.id.textViewSurveillance,
                R.id.textViewViandeLait, R.id.linearLayoutInfoHoraires, R.id.linearLayoutInfoTel,
                R.id.linearLayoutInfoWeb, R.id.linearLayoutInfoAcces}) {
            assertEquals(View.GONE, visibility(id));
        }
        // The address line stays visible even so.
        assertEquals(View.VISIBLE, visibility(R.id.linearLayoutInfoAdress));
        // With no photos the count is left empty rather than reading "0 photos".
        assertEquals("", text(R.id.textViewPhotosNumber));
    }

    @Test
    public void infosTabDialsOpensTheSiteAndTheAddress() {
        openMaraisGrill();

        assertEquals("Du dimanche au jeudi, 12h - 23h", text(R.id.textViewInfoHoraires));
        assertEquals("Métro Saint-Paul", text(R.id.textViewAcces));
        assertEquals("12 rue des Rosiers", text(R.id.textViewInfoAdresse));
        assertEquals("75004 Paris", text(R.id.textViewInfoAdresse2));
        // The call link opens the dialler with the number as a tel: URI, without placing the call.
        click(R.id.textViewCall);
        Intent dial = nextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:01 42 72 00 01"), dial.getData());
        click(R.id.textViewSite);
        assertEquals(Uri.parse("https://www.example.org/marais-grill"), nextStartedActivity().getData());
        click(R.id.linearLayoutInfoAdress);
        Intent maps = nextStartedActivity();
        // The address opens the maps app's package with a geo URI that starts with the place's
        // coordinates.
        assertEquals("com.google.android.apps.maps", maps.getPackage());
        assertTrue(maps.getDataString().startsWith("geo:48.8572,2.3593"));

        // A site written without its scheme is a web page all the same.
        HomeActivity.switchFragment(new DetailsFragment().newInstance(LATITUDE, LONGITUDE, 2));
        waitForRecord("Pizza Hamakom");
        click(R.id.textViewSite);
        assertEquals(Uri.parse("http://www.example.org/pizza-hamakom"), nextStartedActivity().getData());

        // A phone with no maps app says so.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities on, starting an activity that nothing resolves fails, so the app
        // shows its no-app dialog instead.
        click(R.id.linearLayoutInfoAdress);
        assertEquals(home.get().getString(R.string.infos_no_app), dialogMessage());
    }

    @Test
    public void photoOpensTheGalleryWithEachPhoto() {
        openMaraisGrill();

        // Tapping the photo only records the GalleryActivity intent, so the test builds that
        // activity itself from the intent.
        click(R.id.imageViewPhoto);
        Intent intent = nextStartedActivity();
        ActivityController<GalleryActivity> gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup();
        Gallery photos = gallery.get().findViewById(R.id.gallery_photos);
        assertEquals(2, photos.getAdapter().getCount());
        // Item 1 is the second photo, served under the backend's /img path.
        assertEquals(backend.baseUrl() + "/img/photo2.png", ((UrlPhotos) photos.getAdapter().getItem(1)).url);

        gallery.get().findViewById(R.id.imageButtonBack).performClick();
        assertTrue(gallery.get().isFinishing());
        // The lifecycle is run to its end so the gallery activity is torn down.
        gallery.pause().stop().destroy();
    }

    @Test
    public void placeIsReportedFromItsListAndSharedFromItsRecord() {
        launchAtHome();
        clickItem(R.id.listViewCategories, 0);
        // names() reads the list's rows, so the subcategories have loaded before the report button
        // is used.
        names(R.id.listViewSubCategories);

        click(R.id.imageButtonSignal);
        // The report starts a chooser, and its EXTRA_INTENT holds the email intent checked here.
        Intent email = nextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", email.getType());
        assertEquals(home.get().getString(R.string.signal_subject), email.getStringExtra(Intent.EXTRA_SUBJECT));

        clickItem(R.id.listViewSubCategories, 0);
        waitForRecord("Le Marais Grill");
        click(R.id.imageButtonShare);
        Intent share = nextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text joins the place's name, street, postal code and city.
        assertEquals("Je vous recommande Le Marais Grill, 12 rue des Rosiers, 75004 Paris",
                share.getStringExtra(Intent.EXTRA_TEXT));

        // A record that did not come shares nothing, and its tabs show no other place.
        HomeActivity.switchFragment(new DetailsFragment().newInstance(LATITUDE, LONGITUDE, 999));
        // Place 999 gets an empty answer, which is reported in a dialog.
        waitForDialog("Aucune données");
        click(R.id.imageButtonShare);
        // No intent was started: nothing is shared without a record.
        assertNull(nextStartedActivity());
        click(R.id.buttonInfos);
        // The infos tab adds no fragment when there is no record.
        assertNull(tab());
    }

    @Test
    public void recordThatComesWhileTheAppIsAwayShowsOnReturn() {
        launchAtHome();
        // hold keeps the backend from answering until release.
        backend.hold();
        HomeActivity.switchFragment(new DetailsFragment().newInstance(LATITUDE, LONGITUDE, 1));
        // Runs the switch now so the details screen sends its request before the activity is
        // paused.
        home.get().getSupportFragmentManager().executePendingTransactions();
        home.pause().stop();

        backend.release();
        // The answer arrives while the activity is stopped.
        waitForRecord("Le Marais Grill");
        home.restart().resume();
        Phone.idle();
        // After restart and resume, the record that came while stopped is shown with its infos
        // tab.
        assertTrue(tab() instanceof InfosFragment);
    }
}
