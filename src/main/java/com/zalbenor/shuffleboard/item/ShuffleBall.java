/*
 * Holds one puck's state: a start position fixed at construction, the current position and
 * velocity, a scoring zone, an owner and moving and stopped flags. The five-argument constructor
 * stores the start and then calls reset, so a new ball sits at its start, at rest and not stopped.
 * Only markStopped and reset change stopped; translate and setPosition move the ball without
 * looking at either flag.
 */
package com.zalbenor.shuffleboard.item;

import com.zalbenor.shuffleboard.engine.rule.GamePlayer;

/**
 * One puck. It keeps its start position, so reset puts it back there. A stopped ball is off the
 * board (recalled and not thrown yet): it is neither drawn nor scored.
 */
public class ShuffleBall implements Body {

	public enum BallType {
		RED, BLUE
	}

	private int index;
	private BallType type = BallType.RED;
	private float startX, startY, startZ;
	private float x, y, z;
	private float vx, vy, vz;
	private int zone;
	private GamePlayer owner;
	private boolean moving;
	private boolean stopped;

	/**
	 * Leaves every field at its default: index 0, type RED, start and position at the origin.
	 */
	public ShuffleBall() {
	}

	public ShuffleBall(int index, BallType type, float x, float y, float z) {
		this.index = index;
		this.type = type;
		startX = x;
		startY = y;
		startZ = z;
		reset();
	}

	@Override
	public float getX() {
		return x;
	}

	@Override
	public float getY() {
		return y;
	}

	@Override
	public float getZ() {
		return z;
	}

	public void translate(float dx, float dy, float dz) {
		x += dx;
		y += dy;
		z += dz;
	}

	public void setPosition(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * Places the ball relative to its stored start: with a start z of -2.9 and dz 0.3, the ball
	 * goes to z -2.6.
	 */
	public void setOffsetFromStart(float dx, float dy, float dz) {
		setPosition(startX + dx, startY + dy, startZ + dz);
	}

	public float getVx() {
		return vx;
	}

	public float getVz() {
		return vz;
	}

	public void setVx(float vx) {
		this.vx = vx;
	}

	public void setVy(float vy) {
		this.vy = vy;
	}

	public void setVz(float vz) {
		this.vz = vz;
	}

	public void setZone(int zone) {
		this.zone = zone;
	}

	public int getZone() {
		return zone;
	}

	public int getIndex() {
		return index;
	}

	public void setOwner(GamePlayer owner) {
		this.owner = owner;
	}

	public GamePlayer getOwner() {
		return owner;
	}

	public void setMoving(boolean moving) {
		this.moving = moving;
	}

	public boolean isMoving() {
		return moving;
	}

	/**
	 * Clearing moving here keeps a stopped ball from also counting as moving.
	 */
	public void markStopped() {
		stopped = true;
		moving = false;
	}

	public boolean isStopped() {
		return stopped;
	}

	public boolean isInactive() {
		return isStopped();
	}

	/**
	 * Puts the ball back at its start and clears velocity, zone and both flags; index, type and
	 * owner are kept.
	 */
	public void reset() {
		setPosition(startX, startY, startZ);
		vx = vy = vz = 0;
		zone = 0;
		moving = false;
		stopped = false;
	}

	public BallType getType() {
		return type;
	}
}
