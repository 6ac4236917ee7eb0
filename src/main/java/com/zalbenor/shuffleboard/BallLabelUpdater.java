package com.zalbenor.shuffleboard;

import android.graphics.Color;

import com.zalbenor.shuffleboard.item.ShuffleBall;

class BallLabelUpdater implements Runnable {

    final BlockEngineEventHandler owner;
    final int ballNumber;
    final ShuffleBall ball;

    BallLabelUpdater(BlockEngineEventHandler a, int b, ShuffleBall c) {
        owner = a;
        ballNumber = b;
        ball = c;
    }

    /**
     * Red balls show the number in red, and every other type shows it in blue. Renders then
     * refresh every 50 ms for about a second.
     */
    @Override
    public void run() {
        owner.owner.activity.gameStatusView.showPopup(
                Integer.toString(ballNumber),
                ball.getType() == ShuffleBall.BallType.RED ? Color.RED : Color.BLUE
        );
        Runnable refreshTicker = new RefreshTicker(this);
        owner.owner.activity.handler.postDelayed(refreshTicker, 50);
    }
}
