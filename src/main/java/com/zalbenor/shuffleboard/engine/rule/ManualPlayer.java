/*
 * A player with no computed shot: chooseShot returns null rather than a velocity, and
 * getPlayerType reports MANUAL_PLAYER.
 */
package com.zalbenor.shuffleboard.engine.rule;

import com.zalbenor.shuffleboard.item.ScoreGate;
import com.zalbenor.shuffleboard.item.ShuffleBall;

public class ManualPlayer extends GamePlayer {
    public ManualPlayer(int seatIndex) {
        super(seatIndex);
    }

    public Velocity chooseShot(ShuffleBall ball, ScoreGate.Rect gate) {
        return null;
    }

    public PlayerType getPlayerType() {
        return PlayerType.MANUAL_PLAYER;
    }
}
