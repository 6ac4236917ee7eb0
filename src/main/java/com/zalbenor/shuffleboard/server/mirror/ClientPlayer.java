/*
 * A GamePlayer whose getPlayerType reports CLIENT_PLAYER and whose chooseShot returns null instead
 * of a velocity; everything else is inherited.
 */
package com.zalbenor.shuffleboard.server.mirror;

import com.zalbenor.shuffleboard.engine.rule.GamePlayer;
import com.zalbenor.shuffleboard.item.ScoreGate;
import com.zalbenor.shuffleboard.item.ShuffleBall;

public class ClientPlayer extends GamePlayer
{
  /**
	常规的玩家数据
	*/
  public ClientPlayer(int seatIndex) {super(seatIndex);}
  /**
	PlayerType.CLIENT_PLAYER
	*/
  @Override
  public GamePlayer.PlayerType getPlayerType() { return GamePlayer.PlayerType.CLIENT_PLAYER; }
  @Override
  public GamePlayer.Velocity chooseShot(ShuffleBall ball, ScoreGate.Rect gate) {
    return null;
  }
}
