package com.zalbenor.shuffleboard.engine;

/**
 * Run by the MessageHandler's thread to handle the queued messages until it is interrupted.
 */
class MessageLoopTask implements Runnable {

	final MessageHandler owner;

	MessageLoopTask(MessageHandler parent) {
		owner = parent;
	}

	@Override
	public void run() {
		owner.loop();
	}

}
