/*
 * Forwards proxy errors to the screen's stream-error handling. When the proxy reports done, it
 * posts a StatusViewUpdater through the connect button so the game-over panel is hidden on the UI
 * thread.
 */
package com.zalbenor.shuffleboard;

import com.zalbenor.shuffleboard.server.EngineProxy;

class ServerConnectionListener implements EngineProxy.Listener {

    final ConnectionStateHandler screen;

    ServerConnectionListener(ConnectionStateHandler screen) {
        this.screen = screen;
    }

    @Override
    public void onError(Exception cause) {
        screen.onStreamError();
    }

    @Override
    public void onDone() {
        screen.activity.connectButton.post(new StatusViewUpdater(this));
    }
}
