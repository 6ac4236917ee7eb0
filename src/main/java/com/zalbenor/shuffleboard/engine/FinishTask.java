package com.zalbenor.shuffleboard.engine;

import com.zalbenor.shuffleboard.engine.rule.GamePlayer;

/**
 * Run when the new round's message has been shown: a computer player then throws.
 */
class FinishTask implements BlockEngine.Task {

	final BlockEngine engine;
	final BlockEngine.ActionState state;

	FinishTask(BlockEngine engine, BlockEngine.ActionState state) {
		this.engine = engine;
		this.state = state;
	}

	@Override
	public BlockEngine.WorkType getWorkType() {
		return BlockEngine.WorkType.kMsgAutoFire;
	}

	@Override
	public void run() {
		if (engine.getTable().getRule().getCurrentPlayer().getPlayerType() == GamePlayer.PlayerType.COMPUTE_PLAYER) {
			try {
				engine.startAutoFire(state);
			} catch (InterruptedException e) {
			}
		}
	}
}
