/*
 * Posted by refreshRenders to redraw the game status view on the main thread.
 */
package com.zalbenor.shuffleboard;

class InvalidateRunnable implements Runnable {

    final MultiPlayerMainActivity activity;

	InvalidateRunnable(MultiPlayerMainActivity activity) { 
        super();
        this.activity = activity;
	}

	@Override
	public void run() {
		activity.gameStatusView.invalidate();
	}
}
