package com.zalbenor.shuffleboard;

/**
 * Tells the player that the connection has been lost.
 */
class DisconnectedNotifier implements Runnable {

    final MultiPlayerConnectionListener _listener;

    DisconnectedNotifier(MultiPlayerConnectionListener listener) {
        _listener = listener;
    }

    /**
     * Runs on the UI thread, posted through a view by MultiPlayerConnectionListener.onStreamError.
     */
    @Override
    public void run() {
        _listener.activity.waitingPanel.setStatus(R.string.disconnected, "", false);
        _listener.activity.waitingPanel.show();
    }
}
