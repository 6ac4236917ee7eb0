/*
 * Runs on a server thread, reading int command codes from the shared stream and applying them to
 * the engine until a stop is requested or a read fails. Codes 1001 and 1002 carry three floats
 * each, and any other code is read and ignored.
 */
package com.zalbenor.shuffleboard.server;

import com.zalbenor.shuffleboard.engine.RailEffects;

import java.io.IOException;

class CommandLoop implements Runnable
{
  final GameServer server;
  
  CommandLoop(GameServer server)
  {
    this.server = server;
  }
  
  @Override
  public void run()
  {
    server.stopRequested = false;
    server.running = true;
    for (;;)
    {
      if (server.stopRequested)
      {
        server.running = false;
        return;
      }
      try
      {
        float x = 0f;
        float y = 0f;
        float z = 0f;
        int code;
        // The code and its floats are read together under the read lock, so a packet is never
        // split. The engine calls run only after the lock is released.
        synchronized (server.stream.getReadLock())
        {
          code = server.stream.readInt();
          switch (code)
          {
          case 1003: 
            break;
          case 1002: 
          case 1001: 
            x = server.stream.readFloat();
            y = server.stream.readFloat();
            z = server.stream.readFloat();
            break;
          default: 
            break;
          }
        }
        switch (code)
        {
        case 1001: 
          server.engine.setAdjustTarget(x, y, z);
          break;
        case 1002: 
          // A 2002 reply is written only when beginAdjust returns true; otherwise nothing goes
          // back.
          boolean grabbed = server.engine.beginAdjust(x, y, z);
          synchronized (server.stream.getWriteLock())
          {
            if (grabbed)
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
      catch (IOException e)
      {
        // On any I/O failure the handler is told if one is set, and the loop ends with running
        // cleared.
        if (server.errorHandler != null) {
          server.errorHandler.onError(e);
        }
        server.running = false;
        return;
      }
      catch (InterruptedException e)
      {
        // 被中断时继续处理下一条命令
      }
    }
  }
}
