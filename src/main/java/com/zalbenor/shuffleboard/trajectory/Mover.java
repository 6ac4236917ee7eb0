/*
 * Binds a Motion to either a Point3D pose or a Body and forwards each move call to the matching
 * Motion method. A non-null pose takes precedence.
 */
package com.zalbenor.shuffleboard.trajectory;

import com.zalbenor.shuffleboard.item.Body;

public class Mover {

	private Motion motion;
	private Point3D point;
	private Body item;

	public Mover(Motion motion, Point3D pose) {
		this.motion = motion;
		point = pose;
		item = null;
	}
	public Mover(Motion motion, Body item) {
		this.motion = motion;
		this.item = item;
		point = null;
	}
	
	public boolean move(float timeLength) {
		if (point != null) {
			return motion.moveAlong(timeLength, point);
		}
		return motion.moveBall(timeLength, item);
	}
   
}
