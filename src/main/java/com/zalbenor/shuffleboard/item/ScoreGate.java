/*
 * Places a gate at (centerX, centerY) with a base height, sorts a ball into zone 0 to 5 by its
 * height, returns a rectangle for each zone, and pushes aside balls that enter without a zone.
 * hitZone and deflect use the same box test: x within 0.2250002 of centerX and z within 3.15 of
 * baseHeight.
 */
package com.zalbenor.shuffleboard.item;

public class ScoreGate implements BoardItem {
	private float centerX = 0.f;
	private float centerY = 0.f;
	private float baseHeight = 0.f;
	
	/**
	 * Plain holder whose four public fields are set only by the constructor; getSection passes
	 * centerX as left.
	 */
	public class Rect {
		public Rect(float x, float y, float w, float h) {
			left = x;
			top = y;
			width = w;
			height = h;
		}
		public float left;
		public float top;
		public float width;
		public float height;
	}
	
	public ScoreGate(float x, float y, float h) {
		centerX = x;
		centerY = y;
		baseHeight = h;
	}

	@Override
	public float getX() {
		return centerX;
	}

	@Override
	public float getY() {
		return centerY;
	}

	@Override
	public float getZ() {
		return baseHeight;
	}
	
	/**
	 * Returns 0 outside the box, then tests bands from the top down, so the first match wins. With
	 * baseHeight 0, ballZ 2.8 and radius 0.1: 2.9 is not above 3.15, 2.7 is not above 2.9, but 2.7
	 * is above 2.63, giving 3.
	 */
	public int hitZone(float ballX, float ballY, float ballZ, float ballRadius) {
		if ( ballX < centerX - 0.2250002f) {
			return 0;
		}
		if ( ballX > centerX + 0.2250002f) {
			return 0;
		}
		if ( ballZ > baseHeight + 3.15f) {
			return 0;
		}
		if ( ballZ < baseHeight - 3.15f) {
			return 0;
		}
		// hit box
		if (ballZ + ballRadius > baseHeight + 3.15f) {
			return 5;
		}
		if (ballZ - ballRadius > 6.05f + baseHeight - 3.15f) {
			return 4;
		}
		
		if (ballZ - ballRadius > 5.78f + baseHeight - 3.15f) {
			return 3;
		}
		
		if (ballZ - ballRadius > 5.5f + baseHeight - 3.15f) {
			return 2;
		}
		// The lowest band starts 1.38 above baseHeight; a ball lower than that returns 0.
		if (ballZ - ballRadius > baseHeight + 4.53f - 3.15f) {
			return 1;
		}
		return 0;
	}
	
	/**
	 * Width 0.4500004 is twice the half-width used in hitZone; any nSection outside 1..4,
	 * including 0 and 5, falls to the default rectangle.
	 */
	public Rect getSection(int nSection) {

		Rect rect;
		switch (nSection) {
		case 1:
			rect = new Rect(centerX, baseHeight + 5.0150003f - 3.15f, 0.4500004f, 0.9699998f);
			break;
		case 2:
			rect = new Rect(centerX, baseHeight + 5.6400003f - 3.15f, 0.4500004f, 0.2800002f);
			break;
		case 3:
			rect = new Rect(centerX, baseHeight + 5.915f - 3.15f, 0.4500004f, 0.26999998f);
			break;
		case 4:
			rect = new Rect(centerX, baseHeight + 6.175f - 3.15f, 0.4500004f, 0.25f);
			break;
		default:
			rect = new Rect(centerX, baseHeight, 0.4500004f, baseHeight + 2.265f);
			break;
		}
		return rect;
	}

	/**
	 * A ball already holding a zone above 0 is left alone. Otherwise it is moved 0.05 past the
	 * nearer side and back 0.075 in y. With centerX 1 and ball x 0.9, newX is 0.725; a ball
	 * exactly at centerX goes to the right.
	 */
	public void deflect(ShuffleBall ball) {
		if (ball.getZone() > 0) {
			return;
		}
		if ( ball.getX() < centerX - 0.2250002f) {
			return;
		}
		if ( ball.getX() > centerX + 0.2250002f) {
			return;
		}
		if ( ball.getZ() > baseHeight + 3.15f) {
			return;
		}
		if ( ball.getZ() < baseHeight - 3.15f) {
			return;
		}
		
		// We let the ball far away from the rack and simulate the effect.
		float newX = ball.getX() < centerX ? centerX - 0.2250002f - 0.05f : centerX + 0.2250002f + 0.05f;
		ball.setPosition(newX, ball.getY() - 0.075f, ball.getZ());
	}

	/**
	 * Returns this instance, so the result shares all state with the original.
	 */
	@Override
	public ScoreGate clone() {
		return this;
	}
}
