/*
 * For list preferences the summary is the entry label that matches the value. For set_point that
 * label gets SettingsActivity.summarySuffix appended, and an unmatched value leaves only the
 * suffix; other lists get null. Preferences that are not lists show the raw string.
 */
package com.zalbenor.shuffleboard;

/**
 * A preference value change listener that updates the preference's summary
 * to reflect its new value.
 */
final class PreferenceSummaryListener implements android.preference.Preference.OnPreferenceChangeListener {
    @Override
    public boolean onPreferenceChange(android.preference.Preference preference, Object value) {
        String stringValue = value.toString();
        CharSequence summary = stringValue;
        if (preference instanceof android.preference.ListPreference) {
            android.preference.ListPreference list = (android.preference.ListPreference) preference;
            int index = list.findIndexOfValue(stringValue);
            if (preference.getKey().equals("set_point")) {
                summary = index >= 0 ? list.getEntries()[index] + SettingsActivity.summarySuffix : SettingsActivity.summarySuffix;
            }else{
                summary = index >= 0 ? list.getEntries()[index] : null;
            }
        }
        preference.setSummary(summary);
        // Returning true lets the new value be saved.
        return true;
    }
}
