/*
 * A ShuffleBall2 created at a starting x, y, z that stores a packet channel. Its moveZ, setPosZ
 * and restart overrides only call the base class and write nothing.
 */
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
	public SyncedItem(float x, float y, float z, GameServer.PacketStream channel)
	{
		super(x, y, z);
		this.channel = channel;
	}
  private GameServer.PacketStream channel = null;
  
  @Override
  public void moveZ(float d) {
    super.moveZ(d);
  }
  
  @Override
  public void setPosZ(float z) {
    super.setPosZ(z);
  }
  
  @Override
  public void restart() {
    super.restart();
  }
}
