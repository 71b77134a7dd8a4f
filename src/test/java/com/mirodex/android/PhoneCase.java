package com.mirodex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mirodex.android.models.result.Result;
import com.mirodex.android.models.subcategories.SubCategorie;
import com.mirodex.android.stubs.Backend;
import com.mirodex.android.stubs.Phone;
import com.mirodex.android.ui.home.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone of every test: the backend replacement, location granted, and HomeActivity as the
 * launcher starts it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneCase {
    /** Where the phone stands: the Marais, Paris. */
    protected static final double LATITUDE = 48.8570, LONGITUDE = 2.3590;

    protected Backend backend;
    protected ActivityController<HomeActivity> home;

    @Before
    public void startPhone() {
        backend = Phone.backend();
        // Tokens and requests recorded by the previous test are cleared, and so are its broken
        // answers, so each test sees only its own.
        backend.tokens().clear();
        backend.requests().clear();
        backend.broken().clear();
        backend.release();
        Phone.grantLocation();
    }

    @After
    public void closeHome() {
        // Skipped when a test never launched home or has already destroyed it.
        if (home != null && !home.get().isDestroyed()) {
            home.pause().stop().destroy();
        }
    }

    /** HomeActivity started, with a GPS fix in the Marais and its categories loaded. */
    protected HomeActivity launchAtHome() {
        home = Phone.launchHome();
        // The fix puts the phone in the Marais, and the addresses, distances and orders in the
        // tests depend on that.
        Phone.giveFix(LATITUDE, LONGITUDE);
        waitForList(R.id.listViewCategories);
        return home.get();
    }

    protected <T extends View> T view(int id) {
        return home.get().findViewById(id);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected void click(int id) {
        view(id).performClick();
        Phone.idle();
    }

    /**
     * The list once its answer came and it holds rows: the places and results lists show the rows
     * of the last one opened until then.
     */
    protected ListView waitForList(int id) {
        Phone.waitFor("list " + id, () -> {
            ListView list = view(id);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // While the progress dialog shows, the rows may still belong to the previous list, so
            // they are not taken yet.
            return !(dialog instanceof ProgressDialog && dialog.isShowing())
                    && list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
        return view(id);
    }

    protected void clickItem(int listId, int position) {
        ListView list = waitForList(listId);
        // The row view is built fresh from the adapter. The id passed is the position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Phone.idle();
    }

    /** The names of a list of places. */
    protected List<String> names(int listId) {
        ListView list = waitForList(listId);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Places and search results share this list but hold different item types. Any other
            // type throws ClassCastException.
            names.add(item instanceof SubCategorie ? ((SubCategorie) item).nom : ((Result) item).nom);
        }
        return names;
    }

    /** The "next" button of a row of the places or results. */
    protected View nextButton(int row) {
        ListView list = view(R.id.listViewSubCategories);
        // The row is built from the adapter, so a row that is off screen can be checked too.
        return list.getAdapter().getView(row, null, list).findViewById(R.id.buttonNext);
    }

    /** The record of a place, as its name shows once loaded. */
    protected void waitForRecord(String name) {
        // textViewName is null until the record's screen is in place.
        Phone.waitFor("record of " + name, () -> view(R.id.textViewName) != null && name.equals(text(R.id.textViewName)));
    }

    protected Fragment shown() {
        return home.get().getSupportFragmentManager().findFragmentById(R.id.linearLayoutFragment);
    }

    protected static String waitForDialog(String message) {
        Phone.waitFor("dialog " + message, () -> message.equals(dialogMessage()));
        return dialogMessage();
    }

    protected static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dismissed dialog counts as no dialog, so a closed one's message is never read again.
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    protected static Intent nextStartedActivity() {
        // Each call takes the next intent from the queue, so each started activity is seen only
        // once.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
