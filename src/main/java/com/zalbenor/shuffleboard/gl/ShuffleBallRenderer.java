/*
 * Draws a puck from an ArcRenderer and a CylinderRenderer at the position of a bound ShuffleBall,
 * and skips it once the ball reports that it has stopped. Lifecycle calls go to both meshes.
 */
package com.zalbenor.shuffleboard.gl;

import android.graphics.Bitmap;
import android.opengl.Matrix;

import com.zalbenor.shuffleboard.item.Body;
import com.zalbenor.shuffleboard.item.ShuffleBall;

import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ShuffleBallRenderer implements Drawable2{
	private Body item;
	private CylinderRenderer cylinder;
	private ArcRenderer arc;

	public ShuffleBallRenderer(float radius,float thickness,Bitmap topHalfTexture,Bitmap sideTexture){
		// Example: radius 0.1 and thickness 0.04 give the cylinder 0.01 as its third size and the
		// arc a radius of 0.09, a quarter of the thickness less than radius.
		cylinder = new CylinderRenderer(radius, thickness, thickness/4, 30, topHalfTexture);
		arc = new ArcRenderer(radius-thickness/4, thickness, 30, topHalfTexture, sideTexture, sideTexture);
	}

	@Override
	public void bindItem(Body item) {
		this.item = item;
	}

	@Override
	public void load(GL10 gl) {
		cylinder.load(gl);
		arc.load(gl);
	}

	@Override
	public void draw(GL10 gl, int pass, float[] ortho, float[] view,
			float[] shadow, float[] projCamera,
			Vector3 lightLocation, Vector<Position> localGrids) {

		// The cast requires the bound item to be a ShuffleBall; any other Body throws
		// ClassCastException. With no item, the puck is drawn at the world origin.
		if (item != null && ((ShuffleBall)item).isStopped())
			return;

		float[] temp = new float[16]; 
		Matrix.setIdentityM(temp, 0);

		if (item != null)
			Matrix.translateM(temp, 0, item.getX(), item.getY(), item.getZ());

		drawParts(gl, pass, ortho, view, shadow, temp,
				projCamera, lightLocation, localGrids);
	}

	public void drawParts(GL10 gl, int pass, float[] ortho, float[] view,
			float[] shadow, float[] parentTransform, float[] projCamera,
			Vector3 lightLocation, Vector<Position> localGrids) {

		float[] temp = new float[16]; 
		// Working on a copy keeps the caller's matrix unchanged when the cylinder is lifted.
		System.arraycopy(parentTransform, 0, temp, 0, 16);

		arc.draw(gl, pass, ortho, view, shadow, temp,
				projCamera, lightLocation, localGrids);


		// The cylinder sits 0.02 higher along local y than the arc.
		Matrix.translateM(temp, 0,0,0.02f, 0);
		cylinder.draw(gl, pass, ortho, view, shadow, temp,
				projCamera, lightLocation, localGrids);
	}

	@Override
	public void drawShadow(GL10 gl, float[] view, float[] parentTransform) {

	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		cylinder.onSurfaceChanged(gl, width, height);
		arc.onSurfaceChanged(gl, width, height);	
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		cylinder.onSurfaceCreated(gl, config);
		arc.onSurfaceCreated(gl, config);			
	}

}
