/*
 * Passes EngineProxy calls to an in-process GameServer and its engine. It records whether the last
 * adjust succeeded, and setVelocity and fire act only after a successful adjust. Callers run
 * adjust, then any number of setVelocity calls, then fire. Most methods do nothing when server is
 * null.
 */
package com.zalbenor.shuffleboard.server;

import com.zalbenor.shuffleboard.engine.BlockEngine;
import com.zalbenor.shuffleboard.item.GameScene;

public class BlockEngineLocalProxy implements EngineProxy, Mirrored {
	private GameServer server = null;
	
	/**
	 * This class only ever sets NONE and ADJUST.
	 */
	public enum STATUS_TYPE {
		STATUS_NONE, 
		STATUS_ADJUST, 
		STATUS_SET_VELOCITY, 
		STATUS_FIRE
	};
	private STATUS_TYPE status = STATUS_TYPE.STATUS_NONE;

	public BlockEngineLocalProxy(GameServer server) {
		this.server = server;
	}

	/**
	 * Stopping runs the server's turn.
	 */
	@Override
	public void stop() {
		if (server != null) {
			server.runTurn();
		}
	}

	@Override
	public void setEngineListener(BlockEngine.GameListener listener) {
		if (server != null) {
			server.setDataListener(listener);
		}
	}

	@Override
	public void setEndListener(BlockEngine.UpdateListener listener) {
		if (server != null) {
			server.setEventListener( listener );
		}
	}

	@Override
	public void setListener(Listener handler) {
		if (server != null) {
			server.setErrorHandler(handler);
		}
	}

	/**
	 * Returns false for the player in seat 2 and leaves status unchanged. Otherwise status follows
	 * beginAdjust, so a failed adjust clears an earlier success.
	 */
	@Override
	public boolean adjust(float x, float y, float z) throws Exception {
		if (server != null) {
			if ( server.getEngine().getTable().getRule().getCurrentPlayer().getSeatIndex() == 2 ) {
				return false;
			}
			
			boolean isOk = server.getEngine().beginAdjust( x, y, z );
			status = isOk ? STATUS_TYPE.STATUS_ADJUST : STATUS_TYPE.STATUS_NONE;
			return isOk;
		}
		return false;
	}

	/**
	 * Calls the server's startEnter; start calls the engine's.
	 */
	@Override
	public void waitStop() throws Exception {
		if (server != null) {
			server.startEnter();
		}
	}

	/**
	 * Repeated calls each move the adjust target until fire clears the status.
	 */
	@Override
	public void setVelocity(float x, float y, float z) throws InterruptedException {
		if ( status != STATUS_TYPE.STATUS_ADJUST ) {
			return;
		}
		
		server.getEngine().setAdjustTarget(x, y, z);
	}

	@Override
	public void start() throws InterruptedException {
		if (server != null) {
			server.getEngine().startEnter();
		}
	}
	
	public void shutdownServer() throws Exception {
		if (server != null) {
			server.shutdown();
		}
	}

	/**
	 * Any exception from shutdown is dropped so close never throws.
	 */
	@Override
	public void close() {
		try {
			shutdownServer();
		} catch (Exception ex) {
		}
	}

	/**
	 * Empty string when there is no server.
	 */
	@Override
	public String elapsedTime() {
		if (server != null) {
			return server.getEngine().getElapsedTime();
		}
		return "";
	}

	@Override
	public void fire() throws Exception {
		if ( status != STATUS_TYPE.STATUS_ADJUST ) {
			return;
		}
		
		// Status drops to NONE before the server fires, so a second fire without a new adjust does
		// nothing.
		status = STATUS_TYPE.STATUS_NONE;

		if (server != null) {
			server.fire();
		}
	}

	/**
	 * Finishing shows the engine's message.
	 */
	@Override
	public void finish() throws Exception {
		if (server != null) {
			server.getEngine().showMessage();
		}
	}

	@Override
	public GameScene getTable() {
		if (server != null) {
			return server.getEngine().getTable();
		}
		return null;
	}

}
