/*
 * Self-repeating runnable that redraws the status view about every 50 ms for roughly a second,
 * posting a ViewInvalidator to the player surface view on each run.
 */
package com.zalbenor.shuffleboard;

class InvalidateTicker implements Runnable {

    final NotifyMessageUpdater owner;
    private int elapse;

    InvalidateTicker(NotifyMessageUpdater owner) {
        this.owner = owner;
        elapse = 0;
    }

    @Override
    public void run() {
        elapse += 50;
        owner.owner.owner.activity.playerSurfaceView.post(new ViewInvalidator(this));
        // elapse grows by 50 per run, so runs at 50, 100, … 1050 give 21 invalidations, and the
        // run that reaches 1050 does not repost.
        if (elapse < 1050) {
            owner.owner.owner.activity.handler.postDelayed(this, 50);
        }
    }
}
