/*
 * Checks the search form. Each criterion is chosen in its own picker activity, is remembered, and
 * is sent as a filter of the search request. The trash button resets every field, and choosing
 * Tous sends no meat/milk filter. A typed name keeps its signs, empty server lists leave the
 * pickers empty, and a new search after paging shows its own first page. Three helpers share the
 * work: option finds a picker's radio button, choose runs a whole pick and returns to home, and
 * lastSearch reads the newest search request from the backend's recorded requests.
 */
package com.mirodex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.mirodex.android.stubs.Phone;
import com.mirodex.android.ui.search.SearchFragment;
import com.mirodex.android.ui.search.city.CityActivity;
import com.mirodex.android.ui.search.departement.DepartementActivity;
import com.mirodex.android.ui.search.meatmilk.MeatMilkActivity;
import com.mirodex.android.ui.search.speciality.SpecialityActivity;
import com.mirodex.android.ui.search.surveillance.SurveillanceActivity;
import com.mirodex.android.ui.search.type.TypeActivity;
import com.mirodex.android.utils.Preference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

public class SearchTest extends PhoneCase {

    /** The radio button of that label, once the picker has its list. */
    private static RadioButton option(Activity picker, String label) {
        RadioGroup group = picker.findViewById(R.id.radioGroup);
        // A picker fills its radio group only once its list has arrived, so the label is waited
        // for before the search below.
        Phone.waitFor(label, () -> {
            for (int i = 0; i < group.getChildCount(); i++) {
                if (((RadioButton) group.getChildAt(i)).getText().toString().equals(label)) {
                    return true;
                }
            }
            return false;
        });
        // The wait above guarantees the label is present, so this unbounded loop returns once it
        // reaches it.
        for (int i = 0; ; i++) {
            if (((RadioButton) group.getChildAt(i)).getText().toString().equals(label)) {
                return (RadioButton) group.getChildAt(i);
            }
        }
    }

    /** Opens the picker, taps the label and comes back to the form. */
    private void choose(Class<? extends Activity> pickerClass, String label) {
        // The picker is built on its own; setup takes it through create, start and resume.
        ActivityController<? extends Activity> picker = Robolectric.buildActivity(pickerClass).setup();
        option(picker.get(), label).performClick();
        picker.get().findViewById(R.id.imageButtonBack).performClick();
        // Back must finish the picker, which is then taken down by hand.
        assertTrue(picker.get().isFinishing());
        picker.pause().stop().destroy();
        // Home is paused and resumed as when the picker closes, and Phone.idle then runs whatever
        // that posts.
        home.pause().resume();
        Phone.idle();
    }

    private String lastSearch() {
        // The newest matching request is returned; the loop counts down from the end and expects
        // at least one search to have been sent.
        for (int i = backend.requests().size() - 1; ; i--) {
            if (backend.requests().get(i).startsWith("/iphone/recherchejson.php")) {
                return backend.requests().get(i);
            }
        }
    }

    @Test
    public void searchByCityListsThatCityAndOpensARecord() {
        launchAtHome();
        click(R.id.imageButtonSearch);
        assertTrue(shown() instanceof SearchFragment);

        click(R.id.linearLayoutCity);
        // The click starts CityActivity, but the test runs its own instance through choose.
        assertEquals(CityActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        choose(CityActivity.class, "94000 - Créteil");
        // The picker's "94000 - Créteil" label shows on the form as "94000 Créteil".
        assertEquals("94000 Créteil", text(R.id.textViewCity));
        click(R.id.buttonSearchSubmit);

        assertEquals(Arrays.asList("Sushi Créteil", "Chez Élie", "Boulangerie du Lac"), names(R.id.listViewSubCategories));
        clickItem(R.id.listViewSubCategories, 1);
        waitForRecord("Chez Élie");
    }

    @Test
    public void pickersRememberTheirChoiceAndSendItAsAFilter() {
        launchAtHome();
        click(R.id.imageButtonSearch);

        choose(TypeActivity.class, "Boulangeries");
        choose(DepartementActivity.class, "Paris");
        choose(SurveillanceActivity.class, "Beth Din de Paris");
        choose(SpecialityActivity.class, "Pâtisserie");
        choose(MeatMilkActivity.class, "Lait");

        assertEquals("Boulangeries", text(R.id.textViewType));
        assertEquals("Paris", text(R.id.textViewDepartement));
        assertEquals("Beth Din de Paris", text(R.id.textViewSurveillance));
        assertEquals("Pâtisserie", text(R.id.textViewSpeciality));
        assertEquals("Lait", text(R.id.textViewMeatMilk));
        ActivityController<SpecialityActivity> again = Robolectric.buildActivity(SpecialityActivity.class).setup();
        // A new SpecialityActivity still checks Pâtisserie, so the choice is stored beyond the
        // picker that made it.
        assertTrue(option(again.get(), "Pâtisserie").isChecked());
        again.pause().stop().destroy();

        click(R.id.buttonSearchSubmit);
        assertEquals(Arrays.asList("Boulangerie Tordjman"), names(R.id.listViewSubCategories));
        String search = lastSearch();
        for (String filter : new String[]{"id_categorie=3", "departement=75", "surveillance=1", "specialite=3", "viandeLait=lait"}) {
            // The whole request is the failure message, so a missing filter shows what was sent.
            assertTrue(search, search.contains(filter));
        }
    }

    @Test
    public void trashClearsTheCriteriaAndTousSendsNoMeatMilkFilter() {
        launchAtHome();
        click(R.id.imageButtonSearch);
        choose(CityActivity.class, "94000 - Créteil");
        choose(MeatMilkActivity.class, "Viande");

        click(R.id.imageButtonTrash);
        // The trash button also clears the stored city, not just the text on screen.
        assertNull(Preference.getSearchCity(home.get()));
        assertEquals("", text(R.id.textViewCity));
        assertEquals(home.get().getString(R.string.search_all_commerces), text(R.id.textViewType));
        // After the reset the meat/milk field reads Tous.
        assertEquals("Tous", text(R.id.textViewMeatMilk));

        // Tous is then picked explicitly, which must still send no meat/milk filter.
        choose(MeatMilkActivity.class, "Tous");
        click(R.id.buttonSearchSubmit);
        assertEquals(Arrays.asList("Le Marais Grill", "Boucherie Lévy", "Pizza Hamakom"), names(R.id.listViewSubCategories));
        // Not even an empty viandeLait parameter may appear.
        assertFalse(lastSearch(), lastSearch().contains("viandeLait"));
    }

    @Test
    public void typedNameIsSentWholeWithItsSigns() {
        launchAtHome();
        click(R.id.imageButtonSearch);
        ((EditText) view(R.id.editTextName)).setText("Pizza & Co");
        click(R.id.buttonSearchSubmit);

        // The name matches nothing, which gives the "Aucune données" dialog.
        waitForDialog("Aucune données");
        // The recorded request holds the name as typed, with the ampersand and the spaces.
        assertTrue(lastSearch(), lastSearch().contains("nom=Pizza & Co"));
    }

    @Test
    public void emptyListsFromTheServerLeaveThePickersEmpty() {
        // Categories come back as an empty array, while specialities and surveillances come back
        // as empty bodies.
        backend.broken().put("/iphone/categoriejson.php", "{\"categories\": []}");
        backend.broken().put("/iphone/specialitesjson.php", "");
        backend.broken().put("/iphone/surveillancesjson.php", "");
        home = Phone.launchHome();
        waitForDialog("Aucune données");
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        for (Class<? extends Activity> pickerClass : Arrays.asList(TypeActivity.class, SpecialityActivity.class, SurveillanceActivity.class)) {
            ActivityController<? extends Activity> picker = Robolectric.buildActivity(pickerClass).setup();
            // The type picker shows no dialog here, while the other two show "Aucune données",
            // which is dismissed.
            if (pickerClass != TypeActivity.class) {
                waitForDialog("Aucune données");
                ShadowAlertDialog.getLatestAlertDialog().dismiss();
            }
            // Each picker is left with no radio button.
            assertEquals(0, ((RadioGroup) picker.get().findViewById(R.id.radioGroup)).getChildCount());
            picker.pause().stop().destroy();
        }
    }

    @Test
    public void aNewSearchAfterPagingShowsItsOwnFirstPage() {
        launchAtHome();
        click(R.id.imageButtonSearch);
        click(R.id.buttonSearchSubmit);
        waitForList(R.id.listViewSubCategories);
        nextButton(2).performClick();
        // The unfiltered search reaches six places once its page 2 is appended.
        Phone.waitFor("page 2", () -> names(R.id.listViewSubCategories).size() == 6);

        click(R.id.imageButtonSearch);
        choose(CityActivity.class, "95200 - Sarcelles");
        click(R.id.buttonSearchSubmit);

        // The Sarcelles search replaces the paged list and shows only its single result.
        Phone.waitFor("Sarcelles", () -> names(R.id.listViewSubCategories).size() == 1);
        assertEquals(Arrays.asList("Boucherie de Sarcelles"), names(R.id.listViewSubCategories));
    }
}
