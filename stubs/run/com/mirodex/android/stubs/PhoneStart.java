// The start: runs the app as a phone would, in Robolectric (its host). It starts the backend
// replacement, grants location, launches HomeActivity (the manifest's launcher), gives the phone
// a position, and prints what the home screen shows. Run it with the README's start command.
package com.mirodex.android.stubs;

import android.widget.ListView;
import android.widget.TextView;

import com.mirodex.android.R;
import com.mirodex.android.models.categories.Categorie;
import com.mirodex.android.ui.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PhoneStart {

    @Test
    public void start() {
        Phone.backend();
        Phone.grantLocation();
        ActivityController<HomeActivity> home = Phone.launchHome();
        // The phone stands in the Marais, Paris.
        Phone.giveFix(48.8570, 2.3590);
        TextView address = home.get().findViewById(R.id.textViewAdress);
        ListView categories = home.get().findViewById(R.id.listViewCategories);
        Phone.waitFor("the home screen", () -> address.getText().length() > 0
                && categories.getAdapter() != null && categories.getAdapter().getCount() > 0);

        StringBuilder screen = new StringBuilder("\n=== " + home.get().getString(R.string.app_name) + " ===\n");
        screen.append("Adresse : ").append(address.getText()).append('\n');
        for (int i = 0; i < categories.getAdapter().getCount(); i++) {
            screen.append(" - ").append(((Categorie) categories.getAdapter().getItem(i)).nom).append('\n');
        }
        System.out.println(screen);
        home.pause().stop().destroy();
    }
}
