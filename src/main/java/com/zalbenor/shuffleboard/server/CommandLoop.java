package com.zalbenor.shuffleboard.server;

import com.zalbenor.shuffleboard.engine.RailEffects;

import java.io.IOException;

class CommandLoop implements Runnable
{
  final GameServer server;
  
  CommandLoop(GameServer paramGameServer)
  {
    this.server = paramGameServer;
  }
  
  @Override
  public void run()
  {
	GameServer server=this.server;
    server.stopRequested = false;
    server.running = true;
    // stopRequested is checked only between commands, so a stop takes effect once the blocking
    // readInt returns.
    for (;;)
    {
      if (server.stopRequested)
      {
        server.running = false;
        return;
      }
      try
      {
        float f2 = 0f;
        float f3 = 0f;
        float f1 = 0f;
        int i;
        // The opcode and its three floats are read under the read lock so no other reader can
        // split one packet. The engine calls run after the lock is released.
        synchronized (server.stream.getReadLock())
        {
          i = server.stream.readInt();
          switch (i)
          {
          case 1003: 
            break;
          case 1002: 
          case 1001: 
            f2 = server.stream.readFloat();
            f3 = server.stream.readFloat();
            f1 = server.stream.readFloat();
            break;
          default: 
            break;
          }
        }
        switch (i)
        {
        case 1001: 
          server.engine.setAdjustTarget(f2, f3, f1);
          break;
        case 1002: 
          // 2002 is written only when beginAdjust returns true; on false nothing is sent.
          boolean bool = server.engine.beginAdjust(f2, f3, f1);
          synchronized (server.stream.getWriteLock())
          {
            if (bool)
            {
              server.stream.writeInt(2002);
            }
          }
          break;
        case 1003: 
          RailEffects.getInstance().prepare();
          server.engine.fire();
          break; 
         default:
           break;
        }
      }
      catch (IOException ee)
      {
        // An IOException ends the loop and clears running; the handler is optional.
        if (server.errorHandler != null) {
          server.errorHandler.onError(ee);
        }
        server.running = false;
        return;
      }
      catch (InterruptedException ee)
      {
        // 被中断时继续处理下一条命令
      }
    }
  }
}
