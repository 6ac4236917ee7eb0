/*
 * Draws a frame from five SegmentRenderer pieces placed around a bound Body: one top and one
 * bottom piece at the body's transform, and side, end and corner pieces drawn twice each at fixed
 * offsets. The constructor derives each piece's sizes from the table and wall measures. draw and
 * drawParts send every placement through each segment's draw. drawShadow and drawSegments repeat
 * the same placements through drawTransform. Lifecycle calls go to all five segments.
 */
package com.zalbenor.shuffleboard.gl;

import android.graphics.Bitmap;
import android.opengl.Matrix;

import com.zalbenor.shuffleboard.item.Body;

import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class FrameRenderer implements Drawable2{
	private Body item;
	/**
	 * Each segment is one mesh reused for every copy; only the matrix changes between its draws.
	 */
	private SegmentRenderer topSegment,sideSegment,endSegment,bottomSegment,cornerSegment;

	public FrameRenderer(float tableWidth,
			float tableDepth, 
			float tableThickness, 
			float wallWidth,
			float topDist, 
			float topHeight,
			float floorDepth,
			Bitmap textureTop,
			Bitmap textureLeft,
			Bitmap textureRight,
			Bitmap textureFrontLeft){
		topSegment = new SegmentRenderer(topDist, wallWidth, topHeight, floorDepth-topHeight, textureTop, textureLeft);
		// (tableWidth-wallWidth)/2/4 is one eighth of the gap between table and wall widths;
		// tableWidth 1.0 and wallWidth 0.2 give 0.1. The same value feeds the side, end and corner
		// pieces.
		sideSegment = new SegmentRenderer((tableWidth-wallWidth)/2/4, tableWidth, tableThickness, floorDepth-tableThickness, textureRight, textureRight);
		// The end piece adds that eighth to tableDepth, so tableDepth 6.0 with the numbers above
		// gives 6.1.
		endSegment = new SegmentRenderer(tableDepth+(tableWidth-wallWidth)/2/4, (tableWidth-wallWidth)/2/4, tableThickness, floorDepth-tableThickness, textureRight, textureRight);
		bottomSegment = new SegmentRenderer(tableDepth, tableWidth, tableThickness-topHeight, floorDepth-tableThickness, textureFrontLeft, textureRight);
		// The corner piece uses 90 percent of tableDepth and passes 0 where the others pass a
		// floorDepth difference.
		cornerSegment = new SegmentRenderer(tableDepth*0.9f, (tableWidth-wallWidth)/2/4, floorDepth-tableThickness, 0, textureRight, textureRight);
	}

	@Override
	public void bindItem(Body item) {
		this.item = item;
	}

	@Override
	public void load(GL10 gl) {
		topSegment.load(gl);
		sideSegment.load(gl);
		endSegment.load(gl);
		bottomSegment.load(gl);
		cornerSegment.load(gl);
	}

	@Override
	public void draw(GL10 gl, int pass, float[] ortho, float[] view,
			float[] shadow, float[] projCamera,
			Vector3 lightLocation, Vector<Position> localGrids){
		float[] transform = new float[16]; 
		Matrix.setIdentityM(transform, 0);

		// With no bound item the transform stays identity.
		if (item != null)
			Matrix.translateM(transform, 0, item.getX(), item.getY(), item.getZ());

		drawParts(gl, pass, ortho, view, shadow, transform,
				projCamera, lightLocation, localGrids);
	}

	public void drawParts(GL10 gl, int pass, float[] ortho, float[] view,
			float[] shadow, float[] parentTransform, float[] projCamera,
			Vector3 lightLocation, Vector<Position> localGrids){
		float[] transform = new float[16]; 

		// Each group starts from a fresh copy of parentTransform, so offsets never carry from one
		// group into the next and the caller's matrix is left unchanged.
		System.arraycopy(parentTransform, 0, transform, 0, 16);
		// A zero translation, so top and bottom use parentTransform as it is.
		Matrix.translateM(transform, 0,0,0, 0);
		topSegment.draw(gl, pass, ortho, view, shadow, transform, projCamera, lightLocation, localGrids);

		System.arraycopy(parentTransform, 0, transform, 0, 16);
		Matrix.translateM(transform, 0,0,0, 0);
		bottomSegment.draw(gl, pass, ortho, view, shadow, transform, projCamera, lightLocation, localGrids);

		// side, end and corner pieces are drawn twice, once on each side
		System.arraycopy(parentTransform, 0, transform, 0, 16);
		Matrix.translateM(transform, 0,-0.425f,0, 0);
		sideSegment.draw(gl, pass, ortho, view, shadow, transform, projCamera, lightLocation, localGrids);
		// The second translate adds to the first: -0.425 + 0.85 puts the second side piece at x =
		// +0.425.
		Matrix.translateM(transform, 0,0.85f,0, 0);
		sideSegment.draw(gl, pass, ortho, view, shadow, transform, projCamera, lightLocation, localGrids);

		System.arraycopy(parentTransform, 0, transform, 0, 16);
		Matrix.translateM(transform, 0,0,0,  -3.35f);
		endSegment.draw(gl, pass, ortho, view, shadow, transform, projCamera, lightLocation, localGrids);
		// Likewise -3.35 + 6.7 places the second end piece at z = +3.35.
		Matrix.translateM(transform, 0,0,0,6.7f);
		endSegment.draw(gl, pass, ortho, view, shadow, transform, projCamera, lightLocation, localGrids);

		System.arraycopy(parentTransform, 0, transform, 0, 16);
		Matrix.translateM(transform, 0,0,0,  -2.5124998f);
		cornerSegment.draw(gl, pass, ortho, view, shadow, transform, projCamera, lightLocation, localGrids);
		// -2.5124998 + 4.7250004 places the second corner piece at z = 2.2125006.
		Matrix.translateM(transform, 0,0,0,  4.7250004f);
		cornerSegment.draw(gl, pass, ortho, view, shadow, transform, projCamera, lightLocation, localGrids);
	}

	@Override
	public void drawShadow(GL10 gl, float[] view, float[] parentTransform) {
		float[] transform = new float[16]; 
		Matrix.setIdentityM(transform, 0);

		if (item != null)
			Matrix.translateM(transform, 0, item.getX(), item.getY(), item.getZ());

		// The item-translated matrix is passed in as drawSegments' parentTransform.
		drawSegments(gl, view, parentTransform, transform);
	}


	/**
	 * Repeats drawParts' placements but calls drawTransform instead of draw. Any offset changed in
	 * one method must change in the other, or the two passes will not line up.
	 */
	public void drawSegments(GL10 gl,float[] ortho, float[] view,float[] parentTransform){
		float[] transform = new float[16]; 

		System.arraycopy(parentTransform, 0, transform, 0, 16);
		Matrix.translateM(transform, 0,0,0, 0);
		topSegment.drawTransform(gl,ortho, view, transform);

		System.arraycopy(parentTransform, 0, transform, 0, 16);
		Matrix.translateM(transform, 0,0,0, 0);
		bottomSegment.drawTransform(gl,ortho, view, transform);

		System.arraycopy(parentTransform, 0, transform, 0, 16);
		Matrix.translateM(transform, 0,-0.425f,0, 0);
		sideSegment.drawTransform(gl,ortho, view, transform);
		Matrix.translateM(transform, 0,0.85f,0, 0);
		sideSegment.drawTransform(gl,ortho, view, transform);

		System.arraycopy(parentTransform, 0, transform, 0, 16);
		Matrix.translateM(transform, 0,0,0,  -3.35f);
		endSegment.drawTransform(gl,ortho, view, transform);
		Matrix.translateM(transform, 0,0,0,6.7f);
		endSegment.drawTransform(gl,ortho, view, transform);

		System.arraycopy(parentTransform, 0, transform, 0, 16);
		Matrix.translateM(transform, 0,0,0,  -2.5124998f);
		cornerSegment.drawTransform(gl,ortho, view, transform);
		Matrix.translateM(transform, 0,0,0,  4.7250004f);
		cornerSegment.drawTransform(gl,ortho, view, transform);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		topSegment.onSurfaceChanged(gl, width, height);
		sideSegment.onSurfaceChanged(gl, width, height);
		endSegment.onSurfaceChanged(gl, width, height);
		bottomSegment.onSurfaceChanged(gl, width, height);	
		cornerSegment.onSurfaceChanged(gl, width, height);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		topSegment.onSurfaceCreated(gl, config);
		sideSegment.onSurfaceCreated(gl, config);
		endSegment.onSurfaceCreated(gl, config);
		bottomSegment.onSurfaceCreated(gl, config);	
		cornerSegment.onSurfaceCreated(gl, config);
	}

}
