/*
 * Exposes position getters and a setter taking a position plus three orientation values.
 */
package com.zalbenor.shuffleboard.trajectory;

public interface Point3D {

	float getX();
	float getY();
	float getZ();
	
	void setPose(float x, float y, float z, float rx, float ry, float rz);
	
}
