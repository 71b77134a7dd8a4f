/*
 * Tests the home screen's ads. The banner opens its web page, then the full screen ad replaces it
 * and opens a place's record. Once the full screen ad is closed, a stored preference keeps the
 * rotation from showing it again.
 */
package com.mirodex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.mirodex.android.stubs.Phone;
import com.mirodex.android.utils.Preference;

import org.junit.Test;

public class AdsTest extends PhoneCase {

    /**
     * Blocks in Phone.waitFor until the view with this id is visible. The label names the ad being
     * waited for.
     */
    private void waitForAd(int id) {
        Phone.waitFor("ad " + id, () -> view(id).getVisibility() == View.VISIBLE);
    }

    @Test
    public void adsRotateAndOpenTheirTarget() {
        launchAtHome();

        waitForAd(R.id.imageViewPubBanner);
        click(R.id.imageViewPubBanner);
        // The banner's click starts a view intent on its URL, which is read back here as the next
        // started activity.
        Intent web = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("https://www.example.org/promotion"), web.getData());

        // After the banner's two seconds, the full screen ad, whose target is a place.
        waitForAd(R.id.frameLayoutPubFull);
        // Only one ad is visible at a time: the banner is hidden once the full screen ad shows.
        assertEquals(View.GONE, view(R.id.imageViewPubBanner).getVisibility());
        click(R.id.imageViewPubFull);
        waitForRecord("Le Marais Grill");
    }

    @Test
    public void closedFullScreenAdIsNotShownAgain() throws InterruptedException {
        launchAtHome();
        waitForAd(R.id.frameLayoutPubFull);

        click(R.id.imageButtonPubFullClose);
        assertEquals(View.GONE, view(R.id.frameLayoutPubFull).getVisibility());
        // Closing the ad sets the flag that Preference.getBannerFull reads for the activity's
        // context.
        assertTrue(Preference.getBannerFull(home.get()));

        // The next rotation shows the banner, and stops at the full screen ad.
        click(R.id.imageButtonHome);
        waitForAd(R.id.imageViewPubBanner);
        // Three seconds is more than the banner's two, so the rotation has had time to move on;
        // Phone.idle then runs the work that is pending.
        Thread.sleep(3000);
        Phone.idle();
        assertEquals(View.GONE, view(R.id.frameLayoutPubFull).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.imageViewPubBanner).getVisibility());
    }
}
