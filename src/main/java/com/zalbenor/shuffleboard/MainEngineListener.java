package com.zalbenor.shuffleboard;

import android.graphics.Color;

import com.zalbenor.shuffleboard.engine.BlockEngine;
import com.zalbenor.shuffleboard.engine.rule.GamePlayer;
import com.zalbenor.shuffleboard.item.GameScene;
import com.zalbenor.shuffleboard.item.ShuffleBall;

/**
 * Miss, turn and winner callbacks are posted to the surface view to run on its UI thread.
 * onBallLanded updates the status view directly on the calling thread.
 */
class MainEngineListener implements BlockEngine.GameListener {

    final MainActivity activity;

    MainEngineListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMiss() {
        this.activity.surfaceView.post(new EngineStepTask(this));
    }

    @Override
    public void onPlayerTurn(int moveCount) {
        this.activity.surfaceView.post(new ShowMoveCountTask(this, moveCount));
    }

    @Override
    public void onBallLanded(ShuffleBall ball, int score) {
        // Red balls show their score in red; every other ball type uses blue.
        this.activity.statusView.showPopup(Integer.toString(score),
                ball.getType() == ShuffleBall.BallType.RED ? Color.RED : Color.BLUE);
    }

    @Override
    public void onWinner(GameScene scene, GamePlayer winner) {
        this.activity.surfaceView.post(new WinnerAnnounceTask(this, winner, scene));
    }

}
