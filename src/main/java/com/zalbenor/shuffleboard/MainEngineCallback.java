/*
 * Engine update listener that forwards every update notification from the engine to the main
 * activity's refreshViews method.
 */
package com.zalbenor.shuffleboard;

import com.zalbenor.shuffleboard.engine.BlockEngine;

class MainEngineCallback implements BlockEngine.UpdateListener {

    final MainActivity activity;

    MainEngineCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUpdate() {
        this.activity.refreshViews();
    }
}
