/*
 * Engine update listener for multiplayer play that forwards each update notification to the owner
 * activity's refreshRenders method.
 */
package com.zalbenor.shuffleboard;

import com.zalbenor.shuffleboard.engine.BlockEngine;

class MultiPlayerEngineCallback implements BlockEngine.UpdateListener {

    final MultiPlayerConnectionListener owner;

    MultiPlayerEngineCallback(MultiPlayerConnectionListener owner) {
        this.owner = owner;
    }

    @Override
    public void onUpdate() {
        this.owner.activity.refreshRenders();
    }

}
