/*
 * Wraps another Game and delegates to it, writing a bare code after each step that moves play on.
 * These are 2010 after start, 2008 after nextPlayer and 2006 after nextRound, plus 2009 after
 * scoring a round through getTurnOrder. Queries and restart go straight to the wrapped rule and
 * send nothing.
 */
package com.zalbenor.shuffleboard.server.mirror;

import com.zalbenor.shuffleboard.engine.rule.Game;
import com.zalbenor.shuffleboard.engine.rule.GamePlayer;
import com.zalbenor.shuffleboard.server.GameServer;
import com.zalbenor.shuffleboard.server.Mirrored;

import java.io.IOException;
import java.util.Vector;

/**
	同步的规则信息
	*/
public class SyncedRule
  implements Game, Mirrored
{
  private Counter counter = new Counter();
  private Game rule;
  private GameServer.PacketStream channel;

  public SyncedRule(Game rule, GameServer.PacketStream channel)
  {
    this.rule = rule;
    this.channel = channel;
  }
  
  @Override
  public void start()
  {
    this.rule.start();
    try {
      synchronized (this.channel.getWriteLock()) {
        this.channel.writeInt(2010);
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
  
  @Override
  public boolean reachedTarget(GamePlayer player) {
    return this.rule.reachedTarget(player);
  }
  
  @Override
  public GamePlayer nextPlayer()
  {
    // The chosen player is not in the packet; only the code is sent, and the player is returned
    // after the write.
    GamePlayer player = this.rule.nextPlayer();
    try
    {
      synchronized (this.channel.getWriteLock()) {
        this.channel.writeInt(2008);
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    return player;
  }
  
  @Override
  public boolean isRoundOver() {
    return this.rule.isRoundOver();
  }
  
  @Override
  public GamePlayer getCurrentPlayer() {
    return this.rule.getCurrentPlayer();
  }
  
  @Override
  public Vector<GamePlayer> getPlayers() {
    return this.rule.getPlayers();
  }
  
  @Override
  public boolean nextRound(){
    // The wrapped result is returned unchanged, and the packet is sent whether it is true or
    // false.
    boolean result = this.rule.nextRound();
    try
    {
      synchronized (this.channel.getWriteLock()) {
        this.channel.writeInt(2006);
      }
    }catch (IOException e){
    }return result;
  }
  
  @Override
  public GamePlayer getWinner() { 
	  return this.rule.getWinner(); }
  
  @Override
  public String getName() {
    return this.rule.getName();
  }
  
  @Override
  public void restart() {
    this.rule.restart();
  }
  
  @Override
  public Game.Rounds getTurnOrder() {
    // Returns the Counter, not the wrapped rule's own order, so scoring through it also sends a
    // packet. Each Counter call fetches the wrapped order again.
    return this.counter;
  }
  
  public class Counter
    implements Game.Rounds
  {
    public Counter()
    {
    }
    
    @Override
    public int getRoundCount() {
      return SyncedRule.this.rule.getTurnOrder().getRoundCount();
    }
    
    @Override
    public void scoreRound() {
      SyncedRule.this.rule.getTurnOrder().scoreRound();
      try {
        synchronized (SyncedRule.this.channel.getWriteLock()) {
          SyncedRule.this.channel.writeInt(2009);
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }
}
