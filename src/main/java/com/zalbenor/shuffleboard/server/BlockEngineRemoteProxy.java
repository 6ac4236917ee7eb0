/*
 * Implements EngineProxy for a peer reached over a pair of data streams. Each command becomes a
 * Message with its own CommandSender and is queued on a WorkDispatcher, while a ProxyCommandLoop
 * runs on a single-thread scheduled executor. Both helpers get this proxy, and status, pendingFire
 * and table are package-visible. start must run before adjust, setVelocity or fire, because engine
 * stays null until then, and table must be set before adjust or findPlayer.
 */
package com.zalbenor.shuffleboard.server;

import android.app.Activity;

import com.zalbenor.shuffleboard.engine.BlockEngine;
import com.zalbenor.shuffleboard.engine.MessageHandler;
import com.zalbenor.shuffleboard.engine.rule.GamePlayer;
import com.zalbenor.shuffleboard.item.GameScene;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class BlockEngineRemoteProxy implements EngineProxy, Mirrored {

	/**
	 * Ordinals are the message codes passed to engine.sendMessage.
	 */
	public enum WorkType {
		kMsgStop,
		kMsgAdjust,
		kMsgSetVelocity,
		kMsgFire
	};	
	
	/**
	 * Wraps the proxy's input and output streams with separate read and write lock objects; these
	 * methods take no lock, so callers synchronize on them. readIndex reads the same int as
	 * readInt.
	 */
	class StreamIo {
		private Object lockRead = new Object();
		private Object lockWrite = new Object();
		
		private StreamIo() {
		}
		
		public Object getReadLock() {
			return lockRead;
		}
		
		public void writeFloat(float v) throws IOException {
			output.writeFloat(v);
		}
		
		public void writeInt(int v) throws IOException {
			output.writeInt(v);
		}
		
		public Object getWriteLock() {
			return lockWrite;
		}

		public boolean readBoolean() throws IOException {
			return input.readBoolean();
			
		}
		public int readInt() throws IOException {
			return input.readInt();
			
		}
	
		public float readFloat() throws IOException {
			return input.readFloat();
			
		}
		
		public int readIndex() throws IOException {
			return input.readInt();
		}
		
		public long readLong() throws IOException {
			return input.readLong();
		}

		public String readString() throws IOException {
			return input.readUTF();
		}
	};
	
	public enum STATUS_TYPE {
		STATUS_NONE, 
		STATUS_ADJUST, 
		STATUS_FIRE
	};

	/**
	 * handler decides what the message does, delay defaults to 50 and vx, vy, vz carry a velocity.
	 */
	protected class Message extends MessageHandler.Message {
		public long timestamp = 0;
		public CommandSender handler = null;
		public long sequence = 0;
		public long delay = 50;
		
		
		public float vx, vy, vz;
	}
	
	public interface CommandSender {
		void handle(Message msg);
	}
	
	/**
	 * The executor is created here, but the command loop only starts in start.
	 */
	public BlockEngineRemoteProxy(Activity act, InputStream in, OutputStream out) {
		activity = act;
		input = new DataInputStream( in );
		output = new DataOutputStream( out );
		executor = Executors.newSingleThreadScheduledExecutor();
	}
	

	/**
	 * Returns null when no player has the seat. table must already be set.
	 */
	protected GamePlayer findPlayer(int index) {
		for ( GamePlayer player : table.getRule().getPlayers() ) {
			if ( player.getSeatIndex() == index ) {
				return player;
			}
		}
		return null;
	}

	@Override
	public synchronized void stop() {
	}

	@Override
	public void setEngineListener(BlockEngine.GameListener listener) {
		engineListener = listener;
	}

	private MessageHandler engine = null;
	
	/**
	 * The handler argument is not used; the message's own sender runs on the calling thread.
	 */
	protected void sendMessage(Message msg, MessageHandler handler) throws InterruptedException {
		msg.handler.handle(msg);
	}

	@Override
	public void setListener(Listener handler) {
		this.listener = handler;
	}
	
	/**
	 * Returns false for the player in seat 1. Otherwise it clears pendingFire, queues the adjust
	 * and returns true without waiting; status is not changed here.
	 */
	@Override
	public boolean adjust(float x, float y, float z) throws Exception {
		if ( table.getRule().getCurrentPlayer().getSeatIndex() == 1 ) {
			return false;
		}
		
		Message msg = new Message();
		
		pendingFire = false;
		msg.handler = new AdjustCommandSender( this, x, y, z );
		engine.sendMessage(WorkType.kMsgAdjust.ordinal(), msg, false);
		return true;
	}

	@Override
	public synchronized void waitStop() throws InterruptedException {
	}
	
	/**
	 * One message is reused for every velocity update: its sender is made once, and its values,
	 * delay and timestamp are refreshed before each send.
	 */
	private Message velocityMessage = new Message();

	@Override
	public void setVelocity(float x, float y, float z) throws Exception {
		if ( status != STATUS_TYPE.STATUS_ADJUST ) {
			return;
		}

		if (this.velocityMessage.handler == null) {
			this.velocityMessage.handler = new VelocityCommandSender( this );
		}
		
		// Arguments fill vx, vy, vz in order. Handlers read the values by slot.
		this.velocityMessage.vx = x;
		this.velocityMessage.vy = y;
		this.velocityMessage.vz = z;
		this.velocityMessage.delay = 50;
		this.velocityMessage.timestamp = System.currentTimeMillis();
		engine.sendMessage(WorkType.kMsgSetVelocity.ordinal(), this.velocityMessage, false);
		
	}
	
	/**
	 * The clock for elapsedTime starts when the proxy is built.
	 */
	private long startTime = System.currentTimeMillis();
	
	private ScheduledExecutorService executor = null;

	/**
	 * The loop is submitted before engine is assigned.
	 */
	@Override
	public void start() throws InterruptedException {
		executor.execute(new ProxyCommandLoop(this));
		engine = new WorkDispatcher( this );
	}
	
	

	@Override
	public void close() {
		shutdown();
		
	}



	/**
	 * 125,400 ms gives 125 seconds, 2 minutes and 5 seconds, so "02:05". A negative difference
	 * counts as 0, and minutes are not capped, so 100 or more prints three digits.
	 */
	@Override
	public String elapsedTime() {
		DecimalFormat twoDigit = new DecimalFormat("00");
		long elapsedTime = System.currentTimeMillis() - startTime;
		elapsedTime = elapsedTime < 0 ? 0 : elapsedTime;
		int second = (int) (elapsedTime / 1000);
		int minute = second / 60;
		second = second % 60;
		return twoDigit.format(minute) + ":" + twoDigit.format(second);
	}
	
	/**
	 * Without a finished adjust the request is only noted in pendingFire. Otherwise status moves
	 * to FIRE, so a second fire is noted rather than sent.
	 */
	@Override
	public void fire() throws Exception {
		if ( status != STATUS_TYPE.STATUS_ADJUST ) {
			pendingFire  = true;
			return;
		}
		status = STATUS_TYPE.STATUS_FIRE;
		
		
		Message msg = new Message();

		msg.handler = new FireCommandSender( this );
		engine.sendMessage(WorkType.kMsgFire.ordinal(), msg, false);
	}
	
	/**
	 * Set by fire before an adjust finishes and cleared by adjust.
	 */
	boolean pendingFire = false;
	
	@Override
	public void finish() throws Exception {
	}
	
	@Override
	public GameScene getTable() {
		return table;
	}

	STATUS_TYPE status = STATUS_TYPE.STATUS_NONE;
	Activity activity = null;
	BlockEngine.GameListener engineListener = null;
	private BlockEngine.UpdateListener endListener = null;
	Listener listener = null;
	
	boolean adjusting = false;
	boolean firing = false;
	
	
	GameScene table = null;	
	StreamIo io = new StreamIo();
	

	private DataInputStream input;
	private DataOutputStream output;
	
	/**
	 * Synchronized on the proxy; reaches the end listener only if one is set.
	 */
	protected synchronized void notifyEnd() {
		fireEnd();
	}
	

	protected void fireEnd() {
		if ( endListener != null ) {
			endListener.onUpdate();
		}
	}
	
	@Override
	public void setEndListener(BlockEngine.UpdateListener eventListener) {
		this.endListener = eventListener;
	}
	
	public void shutdown() {

		// shutdown stops new tasks but does not interrupt the running command loop. An interrupt
		// while stopping engine is printed, not rethrown. Before start there is no engine to stop.
		executor.shutdown();
		

		try {
			if (engine != null) {
				engine.stop();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

}
