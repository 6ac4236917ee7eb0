/*
 * Spinner listener that stores the zero-based position of the chosen item in the level activity's
 * throughMethod field. Clearing the selection leaves the stored value unchanged.
 */
package com.zalbenor.shuffleboard;

import android.view.View;
import android.widget.AdapterView;

class LevelSpinnerListener implements AdapterView.OnItemSelectedListener {

    final LevelActivity activity;

    LevelSpinnerListener(LevelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        this.activity.throughMethod = position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

}
