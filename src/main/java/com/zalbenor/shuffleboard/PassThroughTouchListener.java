/*
 * Touch listener for a status panel's root view. It always returns false, so it never consumes a
 * touch event.
 */
package com.zalbenor.shuffleboard;

import android.view.MotionEvent;
import android.view.View;

class PassThroughTouchListener implements View.OnTouchListener {

    final StatusPanel panel;

    PassThroughTouchListener(StatusPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

}
