package com.zalbenor.shuffleboard.engine;

import com.zalbenor.shuffleboard.item.ShuffleBall;

import java.util.Comparator;

class BallComparator implements Comparator<ShuffleBall> {

	BallComparator(BlockEngine engine) {
	}

	/**
	 * Moving balls first, then by Z ascending: a ball only tests the balls after it, and only
	 * resting balls can be hit, so every moving ball is tested against every resting one whatever
	 * its direction, and a ball struck this frame (pushed on toward +Z) still meets the balls ahead.
	 */
	@Override
	public int compare(ShuffleBall a, ShuffleBall b) {
		if (a.isMoving() != b.isMoving()) {
			return a.isMoving() ? -1 : 1;
		}
		return Float.compare(a.getZ(), b.getZ());
	}
}
