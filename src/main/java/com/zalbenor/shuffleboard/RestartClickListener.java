/*
 * Sends clicks on the restart button on to the owning panel's onRestartClicked.
 */
package com.zalbenor.shuffleboard;

import android.view.View;

class RestartClickListener implements View.OnClickListener {
    final GameOverPanel panel;
    RestartClickListener(GameOverPanel panel) { 
        super(); 
        this.panel = panel;
    }

	@Override
	public void onClick(View v) {
		panel.onRestartClicked(v);
	}
}
