/*
 * A GamePlayer whose getPlayerType reports SERVER_REMOTE_PLAYER and whose chooseShot returns null
 * instead of a velocity; the rest is inherited.
 */
package com.zalbenor.shuffleboard.server.mirror;

import com.zalbenor.shuffleboard.engine.rule.GamePlayer;
import com.zalbenor.shuffleboard.item.ScoreGate;
import com.zalbenor.shuffleboard.item.ShuffleBall;

/**
	服务器远程玩家的游戏数据
	*/
public class RemotePlayer extends GamePlayer
{
  /**
	玩家的位置
	*/
  public RemotePlayer(int seatIndex) {super(seatIndex);}
  @Override
  public GamePlayer.PlayerType getPlayerType() { return GamePlayer.PlayerType.SERVER_REMOTE_PLAYER; }
  @Override
  public GamePlayer.Velocity chooseShot(ShuffleBall ball, ScoreGate.Rect gate) {
    return null;
  }
}
