/*
 * Repeats every 50 ms, refreshing the activity's renders on each run, and stops itself after about
 * a second.
 */
package com.zalbenor.shuffleboard;

class RefreshTicker implements Runnable {

    final BallLabelUpdater owner;
    private int elapse;

    RefreshTicker(BallLabelUpdater owner) {
        this.owner = owner;
        elapse = 0;
    }

    @Override
    public void run() {
        elapse += 50;
        owner.owner.owner.activity.refreshRenders();
        // With elapse at 50, 100, … the 21st run reaches 1050 and does not repost, so the renders
        // refresh 21 times.
        if (elapse < 1050) {
            owner.owner.owner.activity.handler.postDelayed(this, 50);
        }
    }
}
