/*
 * Drives the home screen under Robolectric and checks four behaviours. On start it shows three
 * categories, the address and the banner. A GPS fix moves the address, broadcasts the new position
 * and reorders a category's places. A refused location permission shows a dialog whose button asks
 * again. Registration sends the push token with the position and device, and each fix sends it
 * again. Each test opens the screen through launchAtHome or Phone.launchHome, then reads it
 * through PhoneCase's helpers and the tokens the backend has recorded.
 */
package com.mirodex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.ListView;

import com.android.volley.NetworkDispatcher;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mirodex.android.models.categories.Categorie;
import com.mirodex.android.stubs.Phone;
import com.mirodex.android.utils.Constant;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class HomeTest extends PhoneCase {

    @Test
    public void startShowsTheCategoriesTheAddressAndTheAds() {
        launchAtHome();

        ListView categories = view(R.id.listViewCategories);
        assertEquals(3, categories.getAdapter().getCount());
        assertEquals("Restaurants", ((Categorie) categories.getAdapter().getItem(0)).nom);
        assertEquals("75004 Paris, France", text(R.id.textViewAdress));
        assertTrue(view(R.id.imageButtonHome).isSelected());
        // The banner comes later than the lists, so it is waited for rather than asserted at once.
        Phone.waitFor("the banner", () -> view(R.id.imageViewPubBanner).getVisibility() == View.VISIBLE);
    }

    @Test
    public void gpsFixMovesTheAddressAndTheScreensThatListen() {
        launchAtHome();

        // The phone moves to Créteil.
        Phone.giveFix(48.7900, 2.4550);

        assertEquals("94000 Créteil, France", text(R.id.textViewAdress));
        // Earlier broadcasts may exist from the start, so only the newest one, sent for this fix,
        // is checked.
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Constant.BROADCAST_LOCATION, last.getAction());
        // The fix was given as 48.7900, so the extra must be 48.79 within 1e-9.
        assertEquals(48.79, last.getDoubleExtra(Constant.INTENT_LATITUDE, 0), 1e-9);
        clickItem(R.id.listViewCategories, 0);
        // Only the two nearest places are checked: after the move, the Créteil places lead the
        // first category's list.
        assertEquals(Arrays.asList("Chez Élie", "Sushi Créteil"), names(R.id.listViewSubCategories).subList(0, 2));
    }

    @Test
    public void refusedPermissionShowsARetryThatAsksAgain() {
        // Both location permissions are denied, yet only the fine one is expected in the request
        // below.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        home = Phone.launchHome();
        ShadowActivity.PermissionsRequest request = shadowOf(home.get()).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION), Arrays.asList(request.requestedPermissions));

        // The shadow never answers a permission request itself, so the test delivers the denial
        // with the request's own code and permissions.
        home.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals("Vous devez accepter la permission", dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.idle();
        // A different PermissionsRequest object shows that the retry button made the app ask
        // again.
        assertNotSame(request, shadowOf(home.get()).getLastRequestedPermission());
    }

    @Test
    public void tokenIsSentWithThePositionAndTheDevice() {
        launchAtHome();

        // A fix that comes while the first registration is on its way sends nothing: the phone's
        // next fixes do.
        Phone.waitFor("a token with the position", () -> {
            // Token fields are strings, so the position is compared as text.
            boolean sent = backend.tokens().stream().anyMatch(t -> "48.857".equals(t.get("lat")));
            // While no token with the position has arrived, each check gives one more fix.
            if (!sent) {
                Phone.giveFix(LATITUDE, LONGITUDE);
            }
            return sent;
        });
        // Several tokens may have been sent, so the newest one is checked.
        Map<String, String> token = backend.tokens().get(backend.tokens().size() - 1);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), token.get("token"));
        assertEquals("2.359", token.get("lon"));
        // Only the end of devicemodel is fixed: it must end with a space and then Build.MODEL.
        assertTrue(token.get("devicemodel").endsWith(" " + Build.MODEL));
        assertEquals(Build.VERSION.RELEASE, token.get("deviceversion"));

        // Each fix sends it again, through the app's one request queue.
        long dispatchers = dispatchers();
        // Each round records the count first, then gives fixes until the backend holds one more
        // token, so three rounds need three new registrations.
        for (int fix = 0; fix < 3; fix++) {
            int sent = backend.tokens().size();
            Phone.waitFor("registration " + fix, () -> {
                if (backend.tokens().size() > sent) {
                    return true;
                }
                Phone.giveFix(LATITUDE, LONGITUDE);
                return false;
            });
        }
        // Volley starts NetworkDispatcher threads for each request queue it starts, so an
        // unchanged count shows that no new queue was made.
        assertEquals(dispatchers, dispatchers());
    }

    private static long dispatchers() {
        // getAllStackTraces lists every live thread, so this counts the dispatcher threads of
        // every running queue.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof NetworkDispatcher).count();
    }
}
