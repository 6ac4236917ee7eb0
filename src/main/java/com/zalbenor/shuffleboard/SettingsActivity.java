/*
 * Settings screen that places one preference fragment in the content area. The fragment loads the
 * general preferences, sets the shared summary suffix from a string resource, then binds four
 * preferences so each shows its current value at once and updates when changed. Home finishes the
 * activity, and only extra-large screens report multi-pane.
 */
package com.zalbenor.shuffleboard;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import java.util.List;

public class SettingsActivity extends AppCompatPreferenceActivity {

    /**
     * Shared with PreferenceSummaryListener; it must be set before set_point is bound, or that
     * first summary uses the lone space.
     */
    static String summarySuffix = " ";

    private static final Preference.OnPreferenceChangeListener summaryListener = new PreferenceSummaryListener();

    /**
     * Masks the size bits of screenLayout and compares them, so only extra-large layouts count.
     */
    private static boolean isLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Reads the stored string and then calls the listener once by hand, because the change
     * listener on its own fires only on later edits.
     */
    private static void bindSummary(Preference preference) {
        preference.setOnPreferenceChangeListener(summaryListener);
        summaryListener.onPreferenceChange(
                preference,
                PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
    }

    private void enableHomeButton() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Only these two fragment classes may be created by name; PreferenceActivity refuses any
        // other.
        return PreferenceFragment.class.getName().equals(fragmentName) || SettingsFragment.class.getName().equals(fragmentName);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onBuildHeaders(List<Header> target) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableHomeButton();
        SettingsFragment settingsFragment = new SettingsFragment();
        getFragmentManager().beginTransaction().replace(android.R.id.content, settingsFragment).commit();
    }

    @Override
    public boolean onIsMultiPane() {
        return isLargeScreen(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_general);
            setHasOptionsMenu(true);
            // Must come before the bindSummary calls, because the set_point summary reads this
            // suffix.
            summarySuffix = " " + getString(R.string.perf_description_set_point);
            bindSummary(findPreference("player_1"));
            bindSummary(findPreference("player_2"));
            bindSummary(findPreference("level"));
            bindSummary(findPreference("set_point"));
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                // Home inside the fragment starts a new SettingsActivity rather than finishing.
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

}
