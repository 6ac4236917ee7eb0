/*
 * Runnable posted by the multiplayer engine listener when a ball lands. Running it shows the
 * landing score as a popup in the game status view, red for a red ball and blue for every other
 * ball type.
 */
package com.zalbenor.shuffleboard;

import android.graphics.Color;

import com.zalbenor.shuffleboard.item.ShuffleBall;

class BallScoreTask implements Runnable {

    final MultiPlayerEngineListener owner;
    final int value;
    final ShuffleBall ball;

    BallScoreTask(MultiPlayerEngineListener owner,
                  int value,
                  ShuffleBall ball) {
        this.owner = owner;
        this.value = value;
        this.ball = ball;
    }

    @Override
    public void run() {
        this.owner.owner.activity.gameStatusView.showPopup(
                Integer.toString(this.value),
                this.ball.getType() == ShuffleBall.BallType.RED ?
                        Color.RED : Color.BLUE);
    }

}
