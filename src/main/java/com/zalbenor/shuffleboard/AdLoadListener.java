/*
 * Banner ad listener that holds the activity; a failed load is only passed on to the base
 * AdListener.
 */
package com.zalbenor.shuffleboard;

import com.google.android.gms.ads.AdListener;

class AdLoadListener extends AdListener {
    final MultiPlayerMainActivity activity;
	AdLoadListener(MultiPlayerMainActivity activity) { 
        super();
        this.activity = activity;
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
	}
}
