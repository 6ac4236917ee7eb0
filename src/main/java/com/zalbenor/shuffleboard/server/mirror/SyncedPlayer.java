/*
 * Extends Player so that each pose, view or step change is applied locally first and then
 * announced under the channel's write lock. setPose sends 2020 with six floats, and setLookMode
 * sends 2019 with the enum ordinal. moveForward, turnLeft and turnRight send the bare codes 2021,
 * 2022 and 2023.
 */
package com.zalbenor.shuffleboard.server.mirror;

import com.zalbenor.shuffleboard.item.Player;
import com.zalbenor.shuffleboard.server.GameServer;
import com.zalbenor.shuffleboard.server.Mirrored;

import java.io.IOException;

/**
数据包传送用的player，封装了各种包的组合动作
*/
public class SyncedPlayer extends Player
  implements Mirrored
{
  private GameServer.PacketStream channel = null;

  /**
   * x, y, z and turnSteps go unchanged to Player.
   */
  public SyncedPlayer(float x, float y, float z, int turnSteps, GameServer.PacketStream channel)
  {
    super(x, y, z, turnSteps);
    this.channel = channel;
  }
 
  @Override
  public void setPose(float x, float y, float z, float dx, float dy, float dz)
  {
    super.setPose(x, y, z, dx, dy, dz);
    try
    {
      synchronized (this.channel.getWriteLock())
      {
        this.channel.writeInt(2020);
        this.channel.writeFloat(x);
        this.channel.writeFloat(y);
        this.channel.writeFloat(z);
        this.channel.writeFloat(dx);
        this.channel.writeFloat(dy);
        this.channel.writeFloat(dz);
      }
    }
    catch (IOException e) {}
  }
  /**
	设置视角
	*/
  @Override
  public void setLookMode(Player.LookToType lookMode)
  {
    super.setLookMode(lookMode);
    try
    {
      synchronized (this.channel.getWriteLock())
      {
        this.channel.writeInt(2019);
        // The ordinal ties the packet to the declaration order of LookToType, so reordering its
        // constants changes the number that is sent.
        this.channel.writeId(lookMode.ordinal());
      }
    }
    catch (IOException e) {}
  }
  
  @Override
  public void moveForward()
  {
    // Only the code is sent; the pose that results from the step is not sent with it.
    super.moveForward();
    try
    {
      synchronized (this.channel.getWriteLock())
      {
        this.channel.writeInt(2021);
      }
    }
    catch (IOException e) {}
  }
  
  @Override
  public void turnLeft()
  {
    super.turnLeft();
    try
    {
      synchronized (this.channel.getWriteLock())
      {
        this.channel.writeInt(2022);
      }
    }
    catch (IOException e) {}
  }
  
  @Override
  public void turnRight()
  {
    super.turnRight();
    try
    {
      synchronized (this.channel.getWriteLock())
      {
        this.channel.writeInt(2023);
      }
    }
    catch (IOException e) {}
  }
}
