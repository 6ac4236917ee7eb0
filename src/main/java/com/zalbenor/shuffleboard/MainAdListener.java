/*
 * Ad listener for the main activity. Its only override, the load-failure callback, passes straight
 * to the base class.
 */
package com.zalbenor.shuffleboard;

import com.google.android.gms.ads.AdListener;

class MainAdListener extends AdListener {

    final MainActivity activity;

    MainAdListener(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
    }
}
