/*
 * Shows the game-over panel for a finished game: the winner message, the first two players'
 * scores, the elapsed time and the round. It then plays a sound and shows the panel with its
 * restart button hidden.
 */
package com.zalbenor.shuffleboard;

import android.app.Activity;

import com.zalbenor.shuffleboard.engine.RailEffects;
import com.zalbenor.shuffleboard.engine.rule.GamePlayer;
import com.zalbenor.shuffleboard.item.GameScene;

class WinnerRunnable implements Runnable {
    final BlockEngineEventHandler handler;
    final GamePlayer winner;
    final GameScene scene;

    WinnerRunnable(BlockEngineEventHandler handler, GamePlayer winner, GameScene scene) {
        this.handler = handler;
        this.winner = winner;
        this.scene = scene;
    }

    @Override
    public void run() {
        GameOverPanel panel = this.handler.owner.activity.gameOverPanel;
        Activity activity = this.handler.owner.activity;
        panel.setStatus(activity.getString(R.string.winner, winner.getName()));
        // Only the first two players are read; with a single player, player2Score stays null, and
        // any further players are ignored.
        String player1Score = ""; String player2Score = null; int i = 0;
        for (GamePlayer player : scene.getRule().getPlayers()) {
            if (i == 0) player1Score = Integer.toString(player.getScore());
            else if (i == 1) player2Score = Integer.toString(player.getScore());
            i++;
        }
        // The round is shown as getRoundCount() + 1, so a count of 2 displays 3.
        panel.setScores(this.handler.owner.activity.remoteProxy.elapsedTime(),
                Integer.toString(scene.getRule().getTurnOrder().getRoundCount() + 1), player1Score, player2Score);
        // Seat index 2 plays the start sound; any other seat plays the end sound.
        if (winner.getSeatIndex() == 2) {
            RailEffects.getInstance().playStartSound();
        }else{
            RailEffects.getInstance().playEndSound();
        }
        panel.show(true);
    }
}
