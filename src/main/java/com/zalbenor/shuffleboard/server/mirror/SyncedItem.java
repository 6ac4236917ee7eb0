package com.zalbenor.shuffleboard.server.mirror;

import com.zalbenor.shuffleboard.item.ShuffleBall2;
import com.zalbenor.shuffleboard.server.GameServer;
import com.zalbenor.shuffleboard.server.Mirrored;

/**
	可以同步的Item,
	可以通过数据包操纵的ITEM
	*/
public class SyncedItem extends ShuffleBall2
  implements Mirrored
{
	public SyncedItem(float x, float y, float z, GameServer.PacketStream paramPacketStream)
	{
		super(x, y, z);
		// The field initializer runs after super(x, y, z) and before this line, so channel is null
		// while the superclass constructor runs.
		this.channel = paramPacketStream;
	}
  private GameServer.PacketStream channel = null;
  
  /**
   * These overrides only call super and write nothing to channel.
   */
  @Override
  public void moveZ(float paramFloat) {
    super.moveZ(paramFloat);
  }
  
  @Override
  public void setPosZ(float paramFloat) {
    super.setPosZ(paramFloat);
  }
  
  @Override
  public void restart() {
    super.restart();
  }
}
