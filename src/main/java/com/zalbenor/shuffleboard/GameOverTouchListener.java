/*
 * Touch listener for the game-over view that returns false for every event, so it never consumes a
 * touch.
 */
package com.zalbenor.shuffleboard;

import android.view.MotionEvent;
import android.view.View;

class GameOverTouchListener implements View.OnTouchListener {
    final GameOverPanel panel;
    GameOverTouchListener(GameOverPanel panel) {
        super(); this.panel = panel;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }
}
