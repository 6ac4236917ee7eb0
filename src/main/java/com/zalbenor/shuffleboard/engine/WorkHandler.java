/*
 * Names the Work type that queued messages implement and leaves handle abstract.
 */
package com.zalbenor.shuffleboard.engine;

public abstract class WorkHandler extends MessageHandler {

	public interface Work {
	}

	@Override
	public abstract void handle(int what, Work work) throws InterruptedException;
}
