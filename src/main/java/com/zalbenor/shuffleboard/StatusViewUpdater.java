/*
 * Hides the game-over panel, reached through the listener's screen and activity; it is queued with
 * View.post, so it runs on the UI thread.
 */
package com.zalbenor.shuffleboard;

class StatusViewUpdater implements Runnable {

    final ServerConnectionListener _serverConnectionListener;

    StatusViewUpdater(ServerConnectionListener listener) {
        _serverConnectionListener = listener;
    }

    @Override
    public void run() {
        _serverConnectionListener.screen.activity.gameOverPanel.hide();
    }
}
