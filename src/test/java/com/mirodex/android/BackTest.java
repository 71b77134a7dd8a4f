/*
 * Walks back through HomeActivity's history. From a place's record it returns to the subcategory
 * list it came from, then to the categories screen, where the back button is hidden. A last back
 * finishes the activity.
 */
package com.mirodex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.mirodex.android.stubs.Phone;
import com.mirodex.android.ui.categories.CategoriesFragment;
import com.mirodex.android.ui.subcategories.SubCategoriesFragment;

import org.junit.Test;

public class BackTest extends PhoneCase {

    @Test
    public void backWalksTheHistoryThenLeaves() {
        launchAtHome();
        clickItem(R.id.listViewCategories, 2);
        clickItem(R.id.listViewSubCategories, 1);
        waitForRecord("Boulangerie du Lac");

        click(R.id.imageButtonBack);
        assertTrue(shown() instanceof SubCategoriesFragment);
        // The list shown again still holds its rows, with "Boulangerie Tordjman" first.
        assertEquals("Boulangerie Tordjman", names(R.id.listViewSubCategories).get(0));

        home.get().onBackPressed();
        // Runs pending work so the fragment replacement is finished before the checks.
        Phone.idle();
        assertTrue(shown() instanceof CategoriesFragment);
        assertEquals(View.GONE, view(R.id.imageButtonBack).getVisibility());

        home.get().onBackPressed();
        // With no history left, back finishes the activity instead of changing the screen.
        assertTrue(home.get().isFinishing());
    }
}
