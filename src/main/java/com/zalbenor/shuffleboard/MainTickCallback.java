/*
 * Restart handler for the single-player game-over panel. It plays the restart sound, shows an
 * interstitial when the activity's random draw exceeds 0.8, and then has the engine run a turn.
 */
package com.zalbenor.shuffleboard;

import com.zalbenor.shuffleboard.engine.RailEffects;

class MainTickCallback implements GameOverPanel.RestartListener {

    final MainActivity activity;

    MainTickCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRestart() {
        RailEffects.getInstance().playRestart();

        // show AD.
        if (this.activity.random.nextDouble() > 0.8) {
            this.activity.showInterstitialAd();
        }

        this.activity.blockEngine.runTurn();
    }
}
