/*
 * Runnable posted to the UI thread by the single-player engine listener when a shot misses.
 * Running it plays the miss sound.
 */
package com.zalbenor.shuffleboard;

import com.zalbenor.shuffleboard.engine.RailEffects;

class EngineStepTask implements Runnable {

    final MainEngineListener owner;

    EngineStepTask(MainEngineListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        RailEffects.getInstance().playMiss();
    }

}
