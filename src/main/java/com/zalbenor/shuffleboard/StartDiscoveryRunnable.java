/*
 * Posted when discovery finishes; it only cancels discovery on the activity's connection, on the
 * main thread.
 */
package com.zalbenor.shuffleboard;

class StartDiscoveryRunnable implements Runnable {
    final DiscoveryEventHandler owner;
    StartDiscoveryRunnable(DiscoveryEventHandler owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.connection.cancelDiscovery();
    }


}
