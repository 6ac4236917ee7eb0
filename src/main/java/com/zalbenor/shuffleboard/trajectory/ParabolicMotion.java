/*
 * Moves a ShuffleBall in x and z over a fixed duration and leaves y unchanged. The duration is
 * split into thirds: z accelerates toward the midpoint of start and peak, decelerates to peakZ,
 * then follows a parabola to endZ. Meanwhile x follows one constant acceleration from rest to
 * endX. After the duration, the ball is placed at the end point with the exit velocity and marked
 * moving.
 */
package com.zalbenor.shuffleboard.trajectory;

import com.zalbenor.shuffleboard.item.Body;
import com.zalbenor.shuffleboard.item.ShuffleBall;

public class ParabolicMotion implements Motion {

	private float startX, startZ, peakZ, endX, endZ;
	private float phase1End, phase2End, totalDuration;
	private float accel1, accel2, accel3;
	private float midZ;
	private float xAccel;
	private float duration;
	private float exitSpeedX;
	private float exitSpeedZ;
	
	public ParabolicMotion(float sX, float sZ, float pZ, float eX, float eZ, float exX, float exZ, float duration) {
		startX = sX;
		startZ = sZ;
		peakZ = pZ;
		endX = eX;
		endZ = eZ;
		exitSpeedX = exX;
		exitSpeedZ = exZ;
		this.duration = duration;
		
		phase1End = duration / 3.0f;
		phase2End = 2.0f * phase1End;
		totalDuration = duration;
		
		computeCoefficients();
	}

	private void computeCoefficients() {
		midZ = (startZ + peakZ) / 2.0f;
		// For example, with startZ 0, peakZ 4 and duration 3: midZ is 2, a phase lasts 1 and
		// accel1 is 4. So z is 2 at t=1 and 4 at t=2, and accel3 brings z to endZ at t=3.
		accel1 = 2.0f * (midZ - startZ) / (phase1End * phase1End);
		accel2 = -accel1;
		accel3 = 2.0f * (endZ - peakZ) / (phase1End * phase1End);
		xAccel = 2.0f * (endX - startX) / (duration * duration);
	}

	@Override
	public boolean moveAlong(float itemTime, Point3D pose) {
		return false;
	}

	@Override
	public boolean moveBall (float itemTime, Body ball) {
		// Other Body types are left untouched and report false.
		if (ball instanceof ShuffleBall) {
			ShuffleBall sball = (ShuffleBall)ball;
			if (itemTime > duration)
			{
				sball.setPosition(endX, sball.getY(), endZ);
				sball.setVx(exitSpeedX);
				sball.setVz(exitSpeedZ);
				sball.setMoving(true);
				return false;
			}
			float px, py, pz;
			if (itemTime < phase1End)
			{
				px = startX + xAccel * itemTime * itemTime / 2.0f;
				py = sball.getY();
				pz = startZ + accel1 * itemTime * itemTime / 2.0f;
			}
			else if (itemTime < phase2End)
			{
				float dt = itemTime - phase1End;
				px = startX + xAccel * itemTime * itemTime / 2.0f;
				py = sball.getY();
				pz = midZ + accel1 * phase1End * dt + accel2 * dt * dt / 2.0f;
			}
			else
			{
				float dt = itemTime - phase2End;
				px = startX + xAccel * itemTime * itemTime / 2.0f;
				py = sball.getY();
				pz = peakZ + accel3 * dt * dt / 2.0f;
			}
			sball.setPosition(px, py, pz);
			return true;
		}
		return false;
	}

}
