/*
 * Robolectric tests that build SettingsActivity and read the preference rows from its fragment's
 * ListView as "title=summary" strings. They pick list entries through the AlertDialog each row
 * opens, then check the shown summaries and the values stored in the default shared preferences.
 * They also check that the action bar's up button finishes the activity.
 */
package com.zalbenor.shuffleboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    { SettingsActivity.summarySuffix = " "; } // as in a new process, whichever test ran before
    /**
     * JUnit builds a new test instance for each test method, so each test gets a freshly set-up
     * activity after the initializer above has run.
     */
    private final SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    /**
     * The preference list lives in the fragment placed at android.R.id.content.
     */
    private final ListView list = activity.getFragmentManager()
            .findFragmentById(android.R.id.content).getView().findViewById(android.R.id.list);

    /**
     * A row with no summary prints as "null", which is how the Sound row appears in the expected
     * strings.
     */
    private String rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            Preference p = (Preference) list.getItemAtPosition(i);
            rows.add(p.getTitle() + "=" + p.getSummary());
        }
        return rows.toString();
    }

    /** Picks entry {@code entry} in the dialog of the list preference at row {@code row}. */
    private void choose(int row, int entry) {
        // Clicking the row opens the list preference's dialog, and idling the looper lets it show
        // before getLatestDialog reads it.
        list.performItemClick(list.getChildAt(row), row, row);
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().performItemClick(null, entry, entry);
        // A second idle lets the choice be stored and the summary refreshed before rows() is read.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void showsEveryEntryWithItsChosenValueAsSummary() {
        assertEquals("[Player 1=Person, Player 2=Computer, Level=Easy, Set point=15 points, Sound=null]", rows());
    }

    @Test
    public void aChangeIsStoredAndShownAsSummary() {
        // Row 3 is Set point and entry 3 gives "21 points"; row 2 is Level and entry 2 gives Hard,
        // which is stored as "2".
        choose(3, 3);
        choose(2, 2);
        assertEquals("[Player 1=Person, Player 2=Computer, Level=Hard, Set point=21 points, Sound=null]", rows());
        assertEquals("21", PreferenceManager.getDefaultSharedPreferences(activity).getString("set_point", null));
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(activity).getString("level", null));
    }

    @Test
    public void homeButtonFinishes() {
        // The up button is found by the content description appcompat gives it.
        View up = find(activity.getWindow().getDecorView(), activity.getString(androidx.appcompat.R.string.abc_action_bar_up_description));
        up.performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Searches depth first and returns the first view whose description matches, or null if none
     * does.
     */
    private static View find(View v, String description) {
        // String.valueOf turns a missing description into "null", so views without one are
        // compared without throwing.
        if (description.contentEquals(String.valueOf(v.getContentDescription()))) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), description);
            if (found != null) return found;
        }
        return null;
    }
}
