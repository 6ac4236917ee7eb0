/*
 * A GamePlayer whose getPlayerType reports SERVER_LOCAL_PLAYER and whose chooseShot returns null
 * instead of a velocity; everything else is inherited.
 */
package com.zalbenor.shuffleboard.server.mirror;

import com.zalbenor.shuffleboard.engine.rule.GamePlayer;
import com.zalbenor.shuffleboard.item.ScoreGate;
import com.zalbenor.shuffleboard.item.ShuffleBall;

public class LocalPlayer extends GamePlayer
{
  /**
	服务器本地玩家的游戏数据
	*/
  public LocalPlayer(int seatIndex) {super(seatIndex);}
  /**
	PlayerType.SERVER_LOCAL_PLAYER
	*/
  @Override
  public GamePlayer.PlayerType getPlayerType() { return GamePlayer.PlayerType.SERVER_LOCAL_PLAYER; }
  @Override
  public GamePlayer.Velocity chooseShot(ShuffleBall ball, ScoreGate.Rect gate) {
    return null;
  }
}
