/*
 * Ad listener for the main activity that reloads its interstitial ad each time one is closed,
 * using a new default request. Load, open, failure and leave-application events do nothing.
 */
package com.zalbenor.shuffleboard;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

class AdReloadListener extends AdListener {

    final MainActivity activity;

    AdReloadListener(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onAdLoaded() {
    }

    @Override
    public void onAdClosed() {
        // A fresh default request with no extra settings is built for each reload, so the next
        // interstitial is loading before the game asks to show it.
        AdRequest adRequest = new AdRequest.Builder().build();
        this.activity.interstitialAd.loadAd(adRequest);
    }

    @Override
    public void onAdFailedToLoad(int i) {
    }

    @Override
    public void onAdLeftApplication() {
    }

    @Override
    public void onAdOpened() {
    }

}
