/*
 * Moves a Point3D along a curve through added points, parameterised by time over a set length.
 * Each addPoint or setLength rebuilds knots with evenly spaced times from 0 to length. moveAlong
 * interpolates the position at a time, orients the pose from its previous position toward the new
 * one, and returns false once the time passes the length.
 */
package com.zalbenor.shuffleboard.trajectory;

import com.zalbenor.shuffleboard.item.Body;

import java.util.Vector;

public class SplinePath implements Motion {

   private Vector<Point> points = new Vector<Point>();
	private float length;
	private Point[] knots;
	private float[] times;
   /**
    * Orientation used past the end of the path; while null, the travel direction is used.
    */
   private Vec3 offset;

	private static class Vec3 {
	   public float x,y,z;
   }

	public static class Point {
		private float x,y,z;
		
		public Point() {
		}
		public Point(float ax, float ay, float az) {
		   x=ax;
		   y=ay;
			z=az;
		}
		public float getX() { return x; }
		public void setX(float v) { x=v; }
		public float getY() { return y; }
		public void setY(float v) { y=v; }
		public float getZ() { return z; }
		public void setZ(float v) { z=v; }
	}
	
	public SplinePath() {
		length = 0.0f;
		knots = null;
		times = null;
		offset = null;
	}
	
	protected void rebuildSamples() { 
		// Rebuilds only with two or more points and a length over 0.1; otherwise the previous
		// arrays stay. For example, length 10 with 5 points gives times 0, 2.5, 5, 7.5 and 10.
		if (points.size() > 1 && length > 0.1) {
			knots = new Point[points.size()];
			points.toArray(knots);
			times = new float[knots.length];
			for (int i = 0; i < times.length; i++) {
				times[i] = (length / (times.length-1)) * i;
			}
		}
	}
	
	public void setLength(float val) {
		length = val;
		rebuildSamples();
	}
	
	public void addPoint(float x, float y, float z) {
		points.add(new Point(x,y,z));
		rebuildSamples();
	}
	
	@Override
	public boolean moveAlong(float itemTime, Point3D pose) {
		// Starts at zero because interpolate adds into it.
		Point cp = new Point();
		boolean ok = true;
		if (itemTime > length) {
			itemTime = length;
			ok = false;
		}
		interpolate(times, knots, itemTime, cp);
		float smx = pose.getX();
		float smy = pose.getY();
		float smz = pose.getZ();
		// The direction is the unit vector from the old position to the new one. A near-zero step
		// skips setPose entirely, so nothing is divided by zero.
		if (ok || offset == null)
		{
		   float dx = cp.getX() - smx;
         float dy = cp.getY() - smy;
         float dz = cp.getZ() - smz;
         float len = (float)Math.sqrt(dx * dx + dy * dy + dz * dz);
         if (len > 1e-13)
         {
            pose.setPose(cp.getX(), cp.getY(), cp.getZ(), dx / len, dy / len, dz / len);
         }
      }
      else
      {
         pose.setPose(cp.getX(), cp.getY(), cp.getZ(), offset.x, offset.y, offset.z);
      }
		return ok;
	}
	
	@Override
	public boolean moveBall(float itemLength, Body ball) {
		return false;
	}

	// Lagrange interpolation over the knots around the given time; result is accumulated into its current values.
	protected boolean interpolate(float[] times, Point[] knots, float time, Point result) {
		if (times.length < 1) {
			return false;
		}
		if (times.length == 1) {
			result.setX(knots[0].getX());
			result.setY(knots[0].getY());
			result.setZ(knots[0].getZ());
			return true;
		}
		// With two knots, interpolation is linear and overwrites result; coincident times fall
		// back to the midpoint.
		if (times.length == 2) {
			if (Math.abs(times[0]-times[1]) < 1e-19) {
				result.setX((knots[0].getX()+knots[1].getX())/2.0f);
				result.setY((knots[0].getY()+knots[1].getY())/2.0f);
				result.setZ((knots[0].getZ()+knots[1].getZ())/2.0f);
			} else {
				result.setX((knots[0].getX() * (time - times[1]) - knots[1].getX() * (time - times[0])) / (times[0] - times[1]));
				result.setY((knots[0].getY() * (time - times[1]) - knots[1].getY() * (time - times[0])) / (times[0] - times[1]));
				result.setZ((knots[0].getZ() * (time - times[1]) - knots[1].getZ() * (time - times[0])) / (times[0] - times[1]));
			}
			return true;
		}
		float lt = 1.0f;
		int i = 0;
		// Finds the first knot time not before the given time, then takes a window from four knots
		// before it to three after, clipped to the array. For example, i 6 of 20 knots gives knots
		// 2 to 9.
		for (; i < times.length && times[i] < time; i++);
		int wf = i - 4;
		if (wf < 0) { wf = 0; }
		int wt = i + 3;
		if (wt > times.length-1) { wt = times.length-1; }
		
		int equalCount = 0;
		float excx = 0.0f, excy = 0.0f, excz = 0.0f;
		for (int k = wf; k <= wt; k++)
		{
			lt = 1.0f;
			for (int j = wf; j <= wt; j++)
			{
				if (j != k)
				{
					// A duplicated knot time zeroes this weight; if the time also falls on it, the
					// knot joins an average added afterward.
					if (Math.abs(times[k] - times[j]) < 1e-19)
					{
						if (Math.abs(time - times[j]) < 1e-19)
						{
							equalCount++;
							excx += knots[k].getX();
							excy += knots[k].getY();
							excz += knots[k].getZ();
						}
						lt = 0.0f;
					}
					else
					{
					   // Lagrange basis factor; at time equal to times[k], knot k is reproduced
					   // exactly.
					   lt = lt * (time - times[j]) / (times[k] - times[j]);
					}
				}
			}
         result.setX(result.getX() + knots[k].getX() * lt);
         result.setY(result.getY() + knots[k].getY() * lt);
         result.setZ(result.getZ() + knots[k].getZ() * lt);
		}
		if (equalCount > 0)
		{
         result.setX(result.getX() + excx / equalCount);
         result.setY(result.getY() + excy / equalCount);
         result.setZ(result.getZ() + excz / equalCount);
      }
		return true;
	}
	
	public void setOffset(float ox, float oy, float oz)
	{
      offset = new Vec3();
		offset.x = ox;
		offset.y = oy;
		offset.z = oz;
   }

}
