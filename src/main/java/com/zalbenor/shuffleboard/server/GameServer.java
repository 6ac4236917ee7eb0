/*
 * Builds a block engine and a packet stream over the given raw streams, registers two forwarders
 * built from this server as the engine's listeners, and runs a CommandLoop on a single-thread
 * executor. The stream, the engine, errorHandler and the running and stopRequested flags are
 * shared with that loop. fire writes to the same stream, so it takes the same write lock the loop
 * uses for its replies.
 */
package com.zalbenor.shuffleboard.server;

import com.zalbenor.shuffleboard.engine.BlockEngine;
import com.zalbenor.shuffleboard.item.GameScene;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class GameServer
  implements Mirrored
{
	/**
		标识是否正在运行
		*/
  boolean running = false;
  /**
   * Setting this makes CommandLoop return before its next read. A loop that is blocked in readInt
   * sees it only after another packet arrives.
   */
  boolean stopRequested = false;
  PacketStream stream = null;
  /**
	消息监听器
	*/
  BlockEngine.UpdateListener eventListener = null;
  /**
  	游戏数据监听器
  	*/
  BlockEngine.GameListener dataListener = null;
  EngineProxy.Listener errorHandler = null;
  private BlockEngine.UpdateListener eventHandler = new EngineListenerForwarder(this);
  private BlockEngine.GameListener blockHandler = new EngineEventForwarder(this);
	/**
		命令循环线程池
		*/
  private ScheduledExecutorService scheduler;
  BlockEngine engine;
  
  public GameServer(InputStream inStream, OutputStream outStream)
  {
    this.stream = new PacketStream(inStream, outStream);
    scheduler = Executors.newSingleThreadScheduledExecutor();
    this.engine = new BlockEngine();
    this.engine.setUpdateListener(this.eventHandler);
    this.engine.setGameListener(this.blockHandler);
    try
    {
      // The command loop is submitted only if initMessenger returns normally; if it is interrupted
      // the trace is printed and no packets are ever read.
      this.engine.initMessenger();
      scheduler.execute(new CommandLoop(this));
    }
    catch (InterruptedException e)
    {
			e.printStackTrace();
    }
  }
  
  public void startEnter() throws InterruptedException {
    this.engine.startEnter();
  }
  
  public void setDataListener(BlockEngine.GameListener listener) {
    this.dataListener = listener;
  }
  
  public void setEventListener(BlockEngine.UpdateListener listener) {
    this.eventListener = listener;
  }
  
  public void setTable(GameScene table) {
    this.engine.setTable(table);
  }
  
  public void setErrorHandler(EngineProxy.Listener handler) {
    this.errorHandler = handler;
  }
  
  public void runTurn() {
    this.engine.runTurn();
  }
  /**
   * Fires on the engine, then sends 2001, the state's duration and the cue velocity under one
   * write lock so the values stay together. A failed write is printed, not rethrown.
   */
  public void fire() throws InterruptedException {
    this.engine.fire();
    try {
      synchronized (this.stream.getWriteLock()) {
        this.stream.writeInt(2001);
        this.stream.writeFloat(this.engine.getState().duration);
        this.stream.writeFloat(this.engine.getTable().getCue().getVelocity());
      }
    }
    catch (IOException e)
    {
	  e.printStackTrace();
    }
  }

  public BlockEngine getEngine() { 
	return this.engine; }
  
  public PacketStream getStream() {
    return this.stream;
  }
  /**
	关闭线程池
	*/
  public void shutdown() {
    // This stops the executor from taking new work but does not interrupt the running CommandLoop;
    // that loop ends through stopRequested.
    this.scheduler.shutdown();
  }
  
  /**
   * Uses Data streams, so numbers are big-endian and strings use modified UTF-8. No method here
   * locks, so callers hold writeLock or readLock around a whole packet.
   */
  public static class PacketStream
  {
    protected Object writeLock = new Object();
    protected Object readLock = new Object();
    private DataInputStream input;
    private DataOutputStream output;
    
    public PacketStream(InputStream inStream, OutputStream outStream) {
      this.input = new DataInputStream(inStream);
      this.output = new DataOutputStream(outStream);
    }
    
    public Object getReadLock() {
      return this.readLock;
    }
    
    public void writeFloat(float f) throws IOException {
      this.output.writeFloat(f);
    }
    
    public void writeInt(int i) throws IOException {
      this.output.writeInt(i);
    }
    
    public void writeLong(long l) throws IOException {
      this.output.writeLong(l);
    }
    
    public void writeString(String s) throws IOException {
      this.output.writeUTF(s);
    }
    
    public Object getWriteLock() {
      return this.writeLock;
    }
    
    /**
     * Writes the same bytes as writeInt; it is used for index, seat and score fields.
     */
    public void writeId(int i) throws IOException {
      this.output.writeInt(i);
    }
    
    public int readInt() throws IOException {
      return this.input.readInt();
    }
    
    public float readFloat() throws IOException
    {
      return this.input.readFloat();
    }
  }
}
