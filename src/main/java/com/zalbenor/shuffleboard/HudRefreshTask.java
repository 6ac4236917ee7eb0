/*
 * Runnable that hides the waiting panel of the owner's activity when run.
 */
package com.zalbenor.shuffleboard;

class HudRefreshTask implements Runnable {

    final MultiPlayerConnectionListener owner;

    HudRefreshTask(MultiPlayerConnectionListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.waitingPanel.hide();
    }

}
