/*
 * Receives multiplayer game events and posts a matching Runnable for each one to the activity's
 * player surface view. Miss sounds, turn messages, score popups and the winner panel therefore all
 * run on that view's UI thread, not on the thread that reports the event.
 */
package com.zalbenor.shuffleboard;

import com.zalbenor.shuffleboard.engine.BlockEngine;
import com.zalbenor.shuffleboard.engine.rule.GamePlayer;
import com.zalbenor.shuffleboard.item.GameScene;
import com.zalbenor.shuffleboard.item.ShuffleBall;

class MultiPlayerEngineListener implements BlockEngine.GameListener {

    final MultiPlayerConnectionListener owner;

    MultiPlayerEngineListener(MultiPlayerConnectionListener owner) {
        this.owner = owner;
    }

    @Override
    public void onMiss() {
        this.owner.activity.playerSurfaceView.post(new MultiEngineStepTask(this));
    }

    @Override
    public void onPlayerTurn(int moveCount) {
        this.owner.activity.playerSurfaceView.post(new MultiPlayerNotifyTask(this, moveCount));
    }

    @Override
    public void onBallLanded(ShuffleBall ball, int score) {
        this.owner.activity.playerSurfaceView.post(new BallScoreTask(this, score, ball));
    }

    @Override
    public void onWinner(GameScene scene, GamePlayer winner) {
        this.owner.activity.playerSurfaceView.post(new MultiPlayerWinnerTask(this, winner, scene));
    }

}
