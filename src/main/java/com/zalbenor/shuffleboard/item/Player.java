package com.zalbenor.shuffleboard.item;

import com.zalbenor.shuffleboard.trajectory.Point3D;

/**
 * The shooter's eye: a position and a unit heading that the player view looks along. The walk-in
 * moves it through setPose; the up, left and right buttons step and turn it.
 */
public class Player implements Point3D {

	public enum LookToType {
		FROM_SHOOTER
	}

	private float x, y, z;
	private float dirX = 0.0f, dirY = 0.0f, dirZ = 1.0f;
	private final int turnSteps;
	private LookToType lookMode = LookToType.FROM_SHOOTER;

	/**
	 * turnSteps is how many turns make a full circle.
	 */
	public Player(float x, float y, float z, int turnSteps) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.turnSteps = turnSteps;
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

	public float getDirX() {
		return dirX;
	}

	public float getDirY() {
		return dirY;
	}

	public float getDirZ() {
		return dirZ;
	}

	@Override
	public void setPose(float x, float y, float z, float dx, float dy, float dz) {
		this.x = x;
		this.y = y;
		this.z = z;
		dirX = dx;
		dirY = dy;
		dirZ = dz;
	}

	public void setLookMode(LookToType lookMode) {
		this.lookMode = lookMode;
	}

	public void moveForward() {
		x += dirX * 0.1f;
		z += dirZ * 0.1f;
	}

	public void turnLeft() {
		turn(2.0 * Math.PI / turnSteps);
	}

	public void turnRight() {
		turn(-2.0 * Math.PI / turnSteps);
	}

	private void turn(double angle) {
		float cos = (float) Math.cos(angle), sin = (float) Math.sin(angle);
		float nx = dirX * cos + dirZ * sin;
		dirZ = dirZ * cos - dirX * sin;
		dirX = nx;
	}
}
