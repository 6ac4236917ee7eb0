/*
 * Receives game events from the remote engine and sends each one on to the UI. A miss only plays a
 * sound. Turn changes, landed balls and a winner are each wrapped in a runnable and posted to the
 * player surface view, so their UI work runs on the main thread.
 */
package com.zalbenor.shuffleboard;

import com.zalbenor.shuffleboard.engine.BlockEngine;
import com.zalbenor.shuffleboard.engine.RailEffects;
import com.zalbenor.shuffleboard.engine.rule.GamePlayer;
import com.zalbenor.shuffleboard.item.GameScene;
import com.zalbenor.shuffleboard.item.ShuffleBall;

class BlockEngineEventHandler implements BlockEngine.GameListener {
    final ConnectionStateHandler owner;


    BlockEngineEventHandler(ConnectionStateHandler owner) {
        super(); this.owner = owner;
    }

    @Override
    public void onMiss() {
        // Runs on whatever thread delivers the event, with no post.
        RailEffects.getInstance().playMiss();
    }

    @Override
    public void onPlayerTurn(int turn) {
        owner.activity.playerSurfaceView.post(new NotifyMessageUpdater(this, turn));
    }

    @Override
    public void onBallLanded(ShuffleBall ball, int zone) {
        owner.activity.playerSurfaceView.post(new BallLabelUpdater(this, zone, ball));
    }

    @Override
    public void onWinner(GameScene scene, GamePlayer winner) {
        owner.activity.playerSurfaceView.post(new WinnerRunnable(this, winner, scene));
    }


}
