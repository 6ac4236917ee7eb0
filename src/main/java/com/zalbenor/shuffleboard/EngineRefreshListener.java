package com.zalbenor.shuffleboard;

import com.zalbenor.shuffleboard.engine.BlockEngine;

/**
 * Refreshes the game views on each engine update event.
 */
class EngineRefreshListener implements BlockEngine.UpdateListener {

    final ConnectionStateHandler screen;

    EngineRefreshListener(ConnectionStateHandler screen) {
        this.screen = screen;
    }

    /**
     * Called on every engine update, so each update triggers a render refresh.
     */
    @Override
    public void onUpdate() {
        screen.activity.refreshRenders();
    }
}
