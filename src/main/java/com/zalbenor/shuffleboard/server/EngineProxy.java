/*
 * Contract shared by both proxies, so callers drive a local server or a stream-connected peer the
 * same way: set listeners, start, adjust, set velocity, fire, then close. Listener receives errors
 * and completion.
 */
package com.zalbenor.shuffleboard.server;

import com.zalbenor.shuffleboard.engine.BlockEngine;
import com.zalbenor.shuffleboard.item.GameScene;

public interface EngineProxy {
	public interface Listener {
		public void onError(Exception e);
		public void onDone();
	}
	
	void stop() throws Exception;
	
	void setEngineListener(BlockEngine.GameListener listener);

	void setListener(Listener handler);
	
	/**
	 * Returns whether the adjust was accepted; an implementation may refuse a seat and return
	 * false.
	 */
	boolean adjust( float x, float y, float z ) throws Exception;
	
	void waitStop() throws Exception;

	void setVelocity( float x, float y, float z ) throws Exception;

	void start() throws Exception;

	void close();

	void setEndListener(BlockEngine.UpdateListener listener);

	String elapsedTime();

	void fire() throws Exception;

	void finish() throws Exception;

	GameScene getTable();
}
