/*
 * Checks the hand-picked position. The edit button starts MapActivity for a result, and the test
 * runs that picker by hand with the intent home sent. In the picker, an empty city gives a dialog,
 * a typed city moves the marker and the camera, and a tap on the map picks the final spot. The
 * picker's result is handed back to home, which shows and broadcasts the new position. After that,
 * GPS fixes no longer move the position, and category lists follow the picked place.
 */
package com.mirodex.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.mirodex.android.stubs.Phone;
import com.mirodex.android.ui.map.MapActivity;
import com.mirodex.android.utils.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class PositionTest extends PhoneCase {

    @Test
    public void handPickedPositionComesBackHomeAndStopsTheGps() {
        launchAtHome();
        click(R.id.buttonHomeEdit);
        ShadowActivity.IntentForResult request = shadowOf(home.get()).getNextStartedActivityForResult();
        assertEquals(Constant.REQUEST_CODE_LATLNG, request.requestCode);
        // Home is paused and stopped, as Android does while another activity covers it.
        home.pause().stop();

        // The picker is built with the very intent home sent, so it gets whatever that intent
        // carries.
        ActivityController<MapActivity> picker = Robolectric.buildActivity(MapActivity.class, request.intent).setup();
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) picker.get().getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // Phone.idle lets the map callback run, so map[0] is set.
        Phone.idle();
        Marker start = map[0].getMarkers().get(0);
        assertEquals(LATITUDE, start.getPosition().latitude, 1e-9);
        // The picker starts with one marker at the current position, labelled Paris.
        assertEquals("Paris", start.getSnippet());

        // A city typed in, then searched.
        EditText city = picker.get().findViewById(R.id.editTextCity);
        ((ViewGroup) city.getParent()).getChildAt(1).performClick();
        // The button beside the field is its parent's second child; with no text typed, it shows
        // the empty-city message.
        assertEquals(picker.get().getString(R.string.map_city_empty), dialogMessage());
        city.setText("creteil");
        ((ViewGroup) city.getParent()).getChildAt(1).performClick();
        assertEquals("Créteil", map[0].getMarkers().get(0).getSnippet());
        // The search moves both the marker and the camera to the city found.
        assertEquals(48.7904, map[0].getCamera().target.latitude, 1e-9);

        // Then a tap on the map, near Sarcelles, which is what comes back.
        map[0].click(new LatLng(48.9950, 2.3800));
        // The tap replaces the marker rather than adding one.
        assertEquals(1, map[0].getMarkers().size());
        assertEquals("Sarcelles", map[0].getMarkers().get(0).getSnippet());
        // The back button ends the picker with RESULT_OK and the picked position in the result
        // intent.
        picker.get().findViewById(R.id.imageButtonBack).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker.get()).getResultCode());
        Intent result = shadowOf(picker.get()).getResultIntent();
        picker.pause().stop().destroy();

        // receiveResult matches the result to home's request through the request intent, and then
        // home starts and resumes as on return.
        shadowOf(home.get()).receiveResult(request.intent, Activity.RESULT_OK, result);
        home.start().resume();
        Phone.idle();
        assertEquals("95200 Sarcelles, France", text(R.id.textViewAdress));
        Intent broadcast = shadowOf(home.get().getApplication()).getBroadcastIntents().get(
                shadowOf(home.get().getApplication()).getBroadcastIntents().size() - 1);
        assertEquals(48.9950, broadcast.getDoubleExtra(Constant.INTENT_LATITUDE, 0), 1e-9);

        // GPS fixes no longer move the position.
        Phone.giveFix(LATITUDE, LONGITUDE);
        // A GPS fix at the start position leaves the address on Sarcelles.
        assertEquals("95200 Sarcelles, France", text(R.id.textViewAdress));
        clickItem(R.id.listViewCategories, 1);
        // The second category now lists the Sarcelles butcher first, so place lists follow the
        // picked position too.
        assertEquals("Boucherie de Sarcelles", names(R.id.listViewSubCategories).get(0));
    }
}
