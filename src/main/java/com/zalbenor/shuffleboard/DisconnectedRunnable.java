/*
 * Posted on stream errors; it shows the waiting panel with the disconnected message, an empty
 * detail and flag false.
 */
package com.zalbenor.shuffleboard;

class DisconnectedRunnable implements Runnable {
    final ConnectionStateHandler owner;
    DisconnectedRunnable(ConnectionStateHandler owner) {
        super(); this.owner = owner;
    }
    @Override
    public void run() {
        owner.activity.waitingPanel.setStatus(R.string.disconnected, "", false);
        owner.activity.waitingPanel.show();
    }

}
