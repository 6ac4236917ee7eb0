package com.zalbenor.shuffleboard;

/**
 * Tells the player that the connection has been closed.
 */
class ConnectionClosedNotifier implements Runnable {

    final MultiPlayerConnectionListener _listener;

    ConnectionClosedNotifier(MultiPlayerConnectionListener listener) {
        _listener = listener;
    }

    /**
     * Runs on the UI thread, posted through a view by MultiPlayerConnectionListener.onClose.
     */
    @Override
    public void run() {
        _listener.activity.waitingPanel.setStatus(R.string.connection_close, "", false);
        _listener.activity.waitingPanel.show();
    }
}
