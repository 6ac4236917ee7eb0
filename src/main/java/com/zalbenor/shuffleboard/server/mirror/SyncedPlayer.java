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
   * x, y, paramFloat and paramInt go unchanged to Player.
   */
  public SyncedPlayer(float x, float y, float paramFloat, int paramInt, GameServer.PacketStream paramPacketStream)
  {
    super(x, y, paramFloat, paramInt);
    this.channel = paramPacketStream;
  }
 
  @Override
  public void setPose(float x, float y, float z, float x2, float y2, float z2)
  {
    super.setPose(x, y, z, x2, y2, z2);
    try
    {
      synchronized (this.channel.getWriteLock())
      {
        // 2020 is followed by six floats, 28 bytes in all, in parameter order.
        this.channel.writeInt(2020);
        this.channel.writeFloat(x);
        this.channel.writeFloat(y);
        this.channel.writeFloat(z);
        this.channel.writeFloat(x2);
        this.channel.writeFloat(y2);
        this.channel.writeFloat(z2);
      }
    }
    catch (IOException localIOException) {}
  }
  /**
	设置视角
	*/
  @Override
  public void setLookMode(Player.LookToType paramLookToType)
  {
    super.setLookMode(paramLookToType);
    try
    {
      synchronized (this.channel.getWriteLock())
      {
        this.channel.writeInt(2019);
        // The enum ordinal is sent, so reordering LookToType constants changes the value on the
        // wire.
        this.channel.writeId(paramLookToType.ordinal());
      }
    }
    catch (IOException localIOException) {}
  }
  
  @Override
  public void moveForward()
  {
    super.moveForward();
    try
    {
      synchronized (this.channel.getWriteLock())
      {
        // Movement and turn packets are the opcode alone, sent after super has applied the step.
        this.channel.writeInt(2021);
      }
    }
    catch (IOException localIOException) {}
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
    catch (IOException localIOException) {}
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
    catch (IOException localIOException) {}
  }
}
