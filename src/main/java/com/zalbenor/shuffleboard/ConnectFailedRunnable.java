/*
 * Posted when connecting fails; it shows the waiting panel with the connect-failed message, an
 * empty detail and the last flag false.
 */
package com.zalbenor.shuffleboard;

class ConnectFailedRunnable implements Runnable{
    final ConnectionStateHandler owner;
    ConnectFailedRunnable(ConnectionStateHandler owner) {
        super();this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.waitingPanel.setStatus(R.string.connect_failed, "", false);
        owner.activity.waitingPanel.show();
    }

}
