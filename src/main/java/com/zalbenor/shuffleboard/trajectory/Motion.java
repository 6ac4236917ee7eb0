/*
 * Advances a pose or a body along a path; the implementations shown return false when finished or
 * unsupported.
 */
package com.zalbenor.shuffleboard.trajectory;

import com.zalbenor.shuffleboard.item.Body;

public interface Motion {

	boolean moveAlong(float itemTime, Point3D pose);
	boolean moveBall(float itemLength, Body ball);
   
}
