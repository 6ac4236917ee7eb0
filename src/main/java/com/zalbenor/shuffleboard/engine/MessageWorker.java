/*
 * Runs on the MessageHandler's thread. It casts each message's work to the engine's ActionState
 * and passes it, with this worker, to the engine's process method for that message type.
 */
package com.zalbenor.shuffleboard.engine;

/**
 * Runs the engine's messages: each BlockEngine.WorkType ordinal goes to its process method.
 */
class MessageWorker extends WorkHandler {

	final BlockEngine engine;

	MessageWorker(BlockEngine engine) {
		this.engine = engine;
	}

	@Override
	public void handle(int what, Work work) throws InterruptedException {
		BlockEngine.ActionState state = (BlockEngine.ActionState) work;
		// what is read as a WorkType ordinal; a value outside its range throws, and a type not
		// listed goes to processIdle.
		switch (BlockEngine.WorkType.values()[what]) {
			case kMsgEnter -> engine.processEnter(state, this);
			case kMsgReady -> engine.processReady(state, this);
			case kMsgAdjust -> engine.processAdjust(state, this);
			case kMsgFire -> engine.processFire(state, this);
			case kMsgAutoFire -> engine.processAutoFire(state, this);
			case kMsgFollowUp -> engine.processFollowUp(state, this);
			case kMsgShowMessage -> engine.processShowMessage(state, this);
			default -> engine.processIdle(state, this);
		}
	}
}
