/*
 * Holds a ball's start and current position, velocity, fired flag and timestamp. reset copies the
 * start into the current position and clears velocity and both flags. The coordinate constructor
 * calls reset, so a new ball begins at its start. The no-argument constructor leaves every value
 * zero and serves clone, which then copies each field.
 */
package com.zalbenor.shuffleboard.item;

public class ShuffleBall2 {
	private float startX = 0;
	private float startY = 0;
	private float startZ = 0;
	private long timestamp = 0;
	
	public ShuffleBall2() {
	}
	
	public ShuffleBall2(float x, float y, float z) {
		startX = x;
		startY = y;
		startZ = z;
		
		reset();
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void moveZ(float d) {
		posZ += d;
	}

	public void setTimestamp(long t) {
		timestamp = t;
	}

	public void setFired(boolean result) {
		fired = result;
	}

	public float getVelocity() {
		return velocity;
	}

	public void setPosZ(float z) {
		posZ = z;
	}

	public float getPosX() {
		return posX;
	}

	/**
	 * hasVelocity stays true until reset, even if v is 0.
	 */
	public void setVelocity(float v) {
		velocity = v;
		hasVelocity = true;
	}
	
	/**
	 * Builds a separate instance, so moving the copy does not move this ball.
	 */
	@Override
	public ShuffleBall2 clone() {
		ShuffleBall2 n = new ShuffleBall2();
		n.posX = this.posX;
		n.posY = this.posY;
		n.posZ = this.posZ;
		
		n.startX = this.startX;
		n.startY = this.startY;
		n.startZ = this.startZ;
		
		n.velocity = this.velocity;
		n.hasVelocity = this.hasVelocity;
		n.fired = this.fired;
		n.timestamp = this.timestamp;
		return n;
	}

	public float getPosY() {
		return posY;
	}

	public float getPosZ() {
		return posZ;
	}

	public boolean isFired() {
		return fired;
	}

	public boolean hasVelocity() {
		return hasVelocity;
	}


	private float posX = 0;
	private float posY = 0;
	private float posZ = 0;
	
	/**
	 * timestamp is kept across a reset.
	 */
	public void reset() {
        posX = startX;
        posY = startY;
        posZ = startZ;
        velocity = 0;
        hasVelocity = false;
        fired = false;
	}
	/**
	 * Same as reset.
	 */
	public void restart() {
		reset();
	}

	private float velocity = 0;
	private boolean hasVelocity = false;
	private boolean fired = false;
}
