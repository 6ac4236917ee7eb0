/*
 * Interstitial ad callbacks: when an ad is closed, a fresh ad is requested into the activity's
 * interstitial so the next show can find one loaded. Every other callback does nothing.
 */
package com.zalbenor.shuffleboard;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

class InterstitialAdListener extends AdListener {

    final MultiPlayerMainActivity activity;

	InterstitialAdListener(MultiPlayerMainActivity activity) { 
        super();
        this.activity = activity;
	}

	@Override
	public void onAdClosed() {
		activity.interstitialAd.loadAd(new AdRequest.Builder().build());
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {

	}

	@Override
	public void onAdLeftApplication() {

	}

	@Override
	public void onAdLoaded() {

	}

	@Override
	public void onAdOpened() {

	}
}
