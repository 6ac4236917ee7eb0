/*
 * Runnable posted when a single-player game ends. It fills the game-over panel with the winner's
 * name, the engine's elapsed time, the round number and the first two players' scores. It plays
 * the win sound for a manual-player winner and the lose sound otherwise, then shows the panel.
 */
package com.zalbenor.shuffleboard;

import com.zalbenor.shuffleboard.engine.RailEffects;
import com.zalbenor.shuffleboard.engine.rule.GamePlayer;
import com.zalbenor.shuffleboard.item.GameScene;

class WinnerAnnounceTask implements Runnable {

    final MainEngineListener owner;
    final GamePlayer player;
    final GameScene game;

    WinnerAnnounceTask(MainEngineListener owner,
                       GamePlayer player,
                       GameScene game) {
        this.owner = owner;
        this.player = player;
        this.game = game;
    }

    @Override
    public void run() {
        this.owner.activity.gameOverPanel.setStatus(this.owner.activity.getString(R.string.winner, this.player.getName()));

        // With one player, score2 stays null; with no players, score1 stays empty. Any further
        // players are ignored.
        String score1 = "", score2 = null;
        int idx = 0;
        for (GamePlayer player : this.game.getRule().getPlayers()) {
            if (idx == 0) {
                score1 = Integer.toString(player.getScore());
            } else if (idx == 1) {
                score2 = Integer.toString(player.getScore());
            }
            idx++;
        }

        // The round is shown plus one, so a round count of 2 displays as 3.
        this.owner.activity.gameOverPanel.setScores(
                this.owner.activity.blockEngine.getElapsedTime(),
                Integer.toString(this.game.getRule().getTurnOrder().getRoundCount() + 1),
                score1, score2);

        if (this.player.getPlayerType() == GamePlayer.PlayerType.MANUAL_PLAYER) {
            RailEffects.getInstance().playWin();
        } else {
            RailEffects.getInstance().playLose();
        }

        this.owner.activity.gameOverPanel.show(false);
    }

}
