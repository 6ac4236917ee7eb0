/*
 * Passes each engine update straight to the owner's eventListener, and does nothing while that
 * listener is null.
 */
package com.zalbenor.shuffleboard.server;

import com.zalbenor.shuffleboard.engine.BlockEngine;

/**
 * Forward engine update callbacks to external listener.
 */
class EngineListenerForwarder implements BlockEngine.UpdateListener {
    final GameServer owner;

    EngineListenerForwarder(GameServer owner) {
        this.owner = owner;
    }

    @Override
    public void onUpdate() {
        if (owner.eventListener != null) {
            owner.eventListener.onUpdate();
        }
    }
}
