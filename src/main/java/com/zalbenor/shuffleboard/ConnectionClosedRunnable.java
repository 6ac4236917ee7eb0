/*
 * Posted when the connection closes; it shows the waiting panel with the connection-closed
 * message, an empty detail and flag false.
 */
package com.zalbenor.shuffleboard;

class ConnectionClosedRunnable implements Runnable {
    final ConnectionStateHandler owner;
    ConnectionClosedRunnable(ConnectionStateHandler owner) {
        super(); this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.waitingPanel.setStatus(R.string.connection_close, "", false);
        owner.activity.waitingPanel.show();
    }

}
