/*
 * Invalidates the activity's status view, reached by walking the owner chain up from its ticker,
 * so the view redraws on its next frame.
 */
package com.zalbenor.shuffleboard;

class ViewInvalidator implements Runnable {

    final InvalidateTicker owner;

    ViewInvalidator(InvalidateTicker owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.owner.owner.owner.activity.gameStatusView.invalidate();
    }
}
