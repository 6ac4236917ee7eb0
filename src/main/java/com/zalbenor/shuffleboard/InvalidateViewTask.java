/*
 * Runnable that invalidates the main activity's status view, so it is redrawn on the next drawing
 * pass.
 */
package com.zalbenor.shuffleboard;

class InvalidateViewTask implements Runnable {

    final MainActivity activity;

    InvalidateViewTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.statusView.invalidate();
    }
}
