/*
 * Wraps a ShuffleBall and delegates every shown method to it, echoing position and zone changes as
 * packets keyed by the ball's index. translate, setOffsetFromStart and setPosition send 2017, 2016
 * and 2018 with their three floats, and setZone sends 2015 with the zone. The wrapped ball changes
 * first, then the packet goes out under the write lock. Owner, moving, stop state and reset change
 * only the wrapped ball and send nothing.
 */
package com.zalbenor.shuffleboard.server.mirror;

import com.zalbenor.shuffleboard.engine.rule.GamePlayer;
import com.zalbenor.shuffleboard.item.ShuffleBall;
import com.zalbenor.shuffleboard.server.GameServer;
import com.zalbenor.shuffleboard.server.Mirrored;

import java.io.IOException;

/**
	可以同步的冰壶实体，
	即封装了同步数据包摆放。
	*/
public class SyncedBall extends ShuffleBall
  implements Mirrored
{
  private ShuffleBall ball;
  private GameServer.PacketStream channel;
	/**
	镜像ShuffleBall数据
	*/
  public SyncedBall(ShuffleBall ball, GameServer.PacketStream channel)
  {
    // The wrapped ball and channel are kept as given. With a null channel, the first synced setter
    // throws after the wrapped ball has already changed.
    this.ball = ball;
    this.channel = channel;
  }
  
  @Override
  public float getZ()
  {
    return this.ball.getZ();
  }
  
  @Override
  public void translate(float x, float y, float z)
  {
    // The packet carries the x, y, z arguments as given, not values read back from the ball
    // afterwards.
    this.ball.translate(x, y, z);
    try
    {
      synchronized (this.channel.getWriteLock())
      {
        this.channel.writeInt(2017);
        this.channel.writeId(this.ball.getIndex());
        this.channel.writeFloat(x);
        this.channel.writeFloat(y);
        this.channel.writeFloat(z);
      }
    }
    catch (IOException e) {}
  }
  
  @Override
  public void setZone(int zone)
  {
    this.ball.setZone(zone);
    try
    {
      synchronized (this.channel.getWriteLock())
      {
        this.channel.writeInt(2015);
        this.channel.writeId(this.ball.getIndex());
        this.channel.writeId(zone);
      }
    }
    catch (IOException e) {}
  }
  
  /**
   * Ownership is not sent; only the wrapped ball's owner changes.
   */
  @Override
  public void setOwner(GamePlayer owner)
  {
    this.ball.setOwner(owner);
  }
  
  @Override
  public void setMoving(boolean moving)
  {
    this.ball.setMoving(moving);
  }
  
  @Override
  public ShuffleBall.BallType getType()
  {
    return this.ball.getType();
  }
  
  @Override
  public void setOffsetFromStart(float x, float y, float z)
  {
    this.ball.setOffsetFromStart(x, y, z);
    try
    {
      synchronized (this.channel.getWriteLock())
      {
        this.channel.writeInt(2016);
        this.channel.writeId(this.ball.getIndex());
        this.channel.writeFloat(x);
        this.channel.writeFloat(y);
        this.channel.writeFloat(z);
      }
    }
    catch (IOException e) {}
  }
  
  @Override
  public GamePlayer getOwner()
  {
    return this.ball.getOwner();
  }
  
  @Override
  public void setPosition(float x, float y, float z)
  {
    this.ball.setPosition(x, y, z);
    try
    {
      synchronized (this.channel.getWriteLock())
      {
        this.channel.writeInt(2018);
        this.channel.writeId(this.ball.getIndex());
        this.channel.writeFloat(x);
        this.channel.writeFloat(y);
        this.channel.writeFloat(z);
      }
    }
    catch (IOException e) {}
  }
  
  @Override
  public int getIndex()
  {
    return this.ball.getIndex();
  }
  
  @Override
  public int getZone()
  {
    return this.ball.getZone();
  }
  
  @Override
  public float getX()
  {
    return this.ball.getX();
  }
  
  @Override
  public float getY()
  {
    return this.ball.getY();
  }
  
  @Override
  public void markStopped()
  {
    this.ball.markStopped();
  }
  
  @Override
  public boolean isStopped()
  {
    return this.ball.isStopped();
  }
  
  @Override
  public boolean isMoving() {
    return this.ball.isMoving();
  }
  
  /**
   * No packet is written here, so the last position and zone packets sent still stand for this
   * ball.
   */
  @Override
  public void reset() {
    this.ball.reset();
  }
}
