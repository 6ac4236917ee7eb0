/*
 * Ad listener for the level activity. Its only override, the load-failure callback, just passes
 * the error code to the base class.
 */
package com.zalbenor.shuffleboard;

import com.google.android.gms.ads.AdListener;

class LevelAdListener extends AdListener {

    final LevelActivity activity;

    LevelAdListener(LevelActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
    }

}
