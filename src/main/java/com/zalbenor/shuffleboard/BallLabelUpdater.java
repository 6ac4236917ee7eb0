package com.zalbenor.shuffleboard;

import android.graphics.Color;

import com.zalbenor.shuffleboard.item.ShuffleBall;

class BallLabelUpdater implements Runnable {

    final BlockEngineEventHandler owner;
    final int zone;
    final ShuffleBall ball;

    BallLabelUpdater(BlockEngineEventHandler owner, int zone, ShuffleBall ball) {
        this.owner = owner;
        this.zone = zone;
        this.ball = ball;
    }

    /**
     * Red balls show the zone in red, and every other type shows it in blue. Renders then
     * refresh every 50 ms for about a second.
     */
    @Override
    public void run() {
        owner.owner.activity.gameStatusView.showPopup(
                Integer.toString(zone),
                ball.getType() == ShuffleBall.BallType.RED ? Color.RED : Color.BLUE
        );
        Runnable refreshTicker = new RefreshTicker(this);
        owner.owner.activity.handler.postDelayed(refreshTicker, 50);
    }
}
