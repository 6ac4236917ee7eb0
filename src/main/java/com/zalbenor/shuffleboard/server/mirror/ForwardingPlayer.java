/*
 * Wraps another GamePlayer and hands every call to it, announcing each state change on the
 * channel. setScore, throwNextBall, reset and recallBalls send 2011, 2014, 2013 and 2012 with the
 * seat index, and 2011 also carries the score. Getters and the other setters only delegate. Each
 * packet goes out under the write lock after the wrapped player has changed.
 */
package com.zalbenor.shuffleboard.server.mirror;

import com.zalbenor.shuffleboard.engine.rule.GamePlayer;
import com.zalbenor.shuffleboard.item.ScoreGate;
import com.zalbenor.shuffleboard.item.ShuffleBall;
import com.zalbenor.shuffleboard.server.GameServer;
import com.zalbenor.shuffleboard.server.Mirrored;

import java.io.IOException;
import java.util.Vector;

/**
	需要数据中继的玩家实体
	*/
public class ForwardingPlayer extends GamePlayer
  implements Mirrored
{
  private GamePlayer player;
  private GameServer.PacketStream channel;

  public ForwardingPlayer(GamePlayer player, GameServer.PacketStream channel)
  {
    // The seat index is also handed to the base class, but getSeatIndex still reads it from the
    // wrapped player.
    super(player.getSeatIndex());
    this.player = player;
    this.channel = channel;
  }
  @Override
  public GamePlayer.Velocity chooseShot(ShuffleBall ball, ScoreGate.Rect gate) {
    return this.player.chooseShot(ball, gate);
  }
  
  @Override
  public ShuffleBall getCurrentBall() {
    return this.player.getCurrentBall();
  }
  /**
	设置新的分数并同步到客户端
	*/
  @Override
  public void setScore(int score) {
    this.player.setScore(score);
    // If the write fails, the wrapped player keeps the new score and nothing is sent.
    try {
      synchronized (this.channel.getWriteLock()) {
        this.channel.writeInt(2011);
        this.channel.writeId(this.player.getSeatIndex());
        this.channel.writeId(score);
      }
    } catch (IOException e) {
    }
  }
  
  @Override
  public void addBall(ShuffleBall ball) {
    this.player.addBall(ball);
  }
  
  @Override
  public void setName(String name) {
    this.player.setName(name);
  }
  
  @Override
  public Vector<ShuffleBall> getThrownBalls() {
    return this.player.getThrownBalls();
  }
  
  @Override
  public int getSeatIndex() {
    return this.player.getSeatIndex();
  }
  
  @Override
  public String getName() {
    return this.player.getName();
  }
  
  @Override
  public GamePlayer.PlayerType getPlayerType() {
    return this.player.getPlayerType();
  }
  
  @Override
  public int getScore() {
    return this.player.getScore();
  }
  
  @Override
  public boolean hasPendingBalls() {
    return this.player.hasPendingBalls();
  }
  /**
	扔剩下的球，
	*/
  @Override
  public ShuffleBall throwNextBall() {
    // The ball is kept in the inherited currentBall field and also returned. The packet carries
    // only the seat index, not the ball.
    this.currentBall = this.player.throwNextBall();
    try {
      synchronized (this.channel.getWriteLock()) {
        this.channel.writeInt(2014);
        this.channel.writeId(this.player.getSeatIndex());
      }
    } catch (IOException e) {
    }
    return this.currentBall;
  }
  
  @Override
  public void reset() {
    this.player.reset();
    try {
      synchronized (this.channel.getWriteLock()) {
        this.channel.writeInt(2013);
        this.channel.writeId(this.player.getSeatIndex());
      }
    } catch (IOException e) {
    }
  }
  
  @Override
  public void recallBalls() {
    this.player.recallBalls();
    try {
      synchronized (this.channel.getWriteLock()) {
        this.channel.writeInt(2012);
        this.channel.writeId(this.player.getSeatIndex());
      }
    } catch (IOException e) {
    }
  }
}
