/*
 * Restart handler for the multiplayer game-over panel. It plays the restart sound and shows an
 * interstitial when the activity's random draw exceeds 0.8. It then stops the remote proxy,
 * discarding any exception.
 */
package com.zalbenor.shuffleboard;

import com.zalbenor.shuffleboard.engine.RailEffects;

class MultiPlayerTickCallback implements GameOverPanel.RestartListener {

    final MultiPlayerMainActivity activity;

    MultiPlayerTickCallback(MultiPlayerMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRestart() {
        RailEffects.getInstance().playRestart();

        // show AD.
        if (this.activity.random.nextDouble() > 0.8) {
            this.activity.showInterstitialAd();
        }

        try {
            this.activity.remoteProxy.stop();
        } catch (Exception e) {
        }
    }

}
