/*
 * Checks a category's places: the list comes nearest first, one page at a time, and the next
 * button appends the following page. Switching to another category starts again at its first page.
 * The map shows one marker per listed place, and tapping a marker's info window opens that place's
 * record.
 */
package com.mirodex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.mirodex.android.stubs.Phone;
import com.mirodex.android.ui.map.MapFragment;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class PlacesTest extends PhoneCase {

    @Test
    public void categoryListsItsPlacesNearestFirstAndNextPagesOn() {
        launchAtHome();
        clickItem(R.id.listViewCategories, 0);

        // The first page holds three places, nearest first.
        assertEquals(Arrays.asList("Le Marais Grill", "Pizza Hamakom", "Le Saint-Ferdinand"), names(R.id.listViewSubCategories));
        // On page one the button at 1 is hidden and the one at 2 is shown; the shown one loads
        // page 2.
        assertEquals(View.GONE, nextButton(1).getVisibility());
        assertEquals(View.VISIBLE, nextButton(2).getVisibility());

        nextButton(2).performClick();
        // Page 2 adds two places to the three of page one, so the count reaches 5.
        Phone.waitFor("page 2", () -> ((ListView) view(R.id.listViewSubCategories)).getAdapter().getCount() == 5);

        // The first three keep their places: page 2 is appended, not swapped in.
        assertEquals(Arrays.asList("Le Marais Grill", "Pizza Hamakom", "Le Saint-Ferdinand", "Sushi Créteil", "Chez Élie"),
                names(R.id.listViewSubCategories));
        // With five places the list has no further page, so this button stays hidden.
        assertEquals(View.GONE, nextButton(4).getVisibility());
    }

    @Test
    public void anotherCategoryStartsAgainAtItsFirstPage() {
        launchAtHome();
        clickItem(R.id.listViewCategories, 0);
        waitForList(R.id.listViewSubCategories);
        nextButton(2).performClick();
        Phone.waitFor("page 2", () -> ((ListView) view(R.id.listViewSubCategories)).getAdapter().getCount() == 5);

        click(R.id.imageButtonHome);
        // Page 2 of the first category is on screen when the second category is chosen.
        clickItem(R.id.listViewCategories, 1);

        // The old list may still be shown for a moment, so the test waits for a butcher to come
        // first.
        Phone.waitFor("the butchers", () -> names(R.id.listViewSubCategories).get(0).startsWith("Boucherie"));
        // Only two names, so the new category shows its first page and not a page 2.
        assertEquals(Arrays.asList("Boucherie Lévy", "Boucherie de Sarcelles"), names(R.id.listViewSubCategories));
    }

    @Test
    public void mapShowsAMarkerPerPlaceAndAnInfoWindowOpensItsRecord() {
        launchAtHome();
        clickItem(R.id.listViewCategories, 0);
        names(R.id.listViewSubCategories);

        click(R.id.imageButtonMap);
        MapFragment mapFragment = (MapFragment) shown();
        // A one-element array lets the lambda hand the map out.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) mapFragment.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // Phone.idle lets the map callback run, so map[0] is set before it is read.
        Phone.idle();

        List<Marker> markers = map[0].getMarkers();
        // Three markers, one for each place on page one of the list.
        assertEquals(3, markers.size());
        assertEquals("Pizza Hamakom", markers.get(1).getTitle());
        assertEquals(48.8563, markers.get(1).getPosition().latitude, 1e-9);
        markers.get(1).showInfoWindow();
        View window = map[0].getInfoWindow();
        assertEquals("Pizza Hamakom", ((TextView) window.findViewById(R.id.textViewInfoWindowTitle)).getText().toString());
        // The snippet puts the street and the postcode with the city on two lines.
        assertEquals("5 rue Ferdinand Duval\n75004 Paris", ((TextView) window.findViewById(R.id.textViewInfoWindowSnippet)).getText().toString());

        // Clicking the info window opens the record of that marker's place, which has a share
        // button.
        map[0].clickInfoWindow(markers.get(1));
        waitForRecord("Pizza Hamakom");
        assertTrue(view(R.id.imageButtonShare).isShown());
    }
}
