/*
 * Renders a board from six GL parts placed relative to a bound Body: four wall quads, a floor
 * tiled by GridRenderer and a top plane from ShadowedRenderer. Lifecycle calls (load,
 * onSurfaceCreated, onSurfaceChanged) are forwarded to all six parts in the same order. draw
 * builds a transform at the body's position shifted by minus half the width in x and minus half
 * the depth in z. drawParts uses that transform for the floor and top, and builds a separate
 * matrix for each wall.
 */
package com.zalbenor.shuffleboard.gl;

import android.graphics.Bitmap;
import android.opengl.Matrix;

import com.zalbenor.shuffleboard.item.Body;
import com.zalbenor.shuffleboard.item.Table;

import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class BoardRenderer implements Drawable2{
	private Body item;
	/**
	 * Width runs along x and depth along z, as the offsets in draw and drawParts show.
	 */
	private float width, depth, height;

	/**
	 * Side walls are built depth by height and the back and front walls width by height, so each
	 * wall matches the edge it stands on.
	 */
	private ShadowTexturedQuad leftWall,rightWall,backWall,frontWall;
	private GridRenderer surface;	
	private ShadowedRenderer topCap;


	public BoardRenderer(float width, float depth, float height,Bitmap surfaceBitmap,Bitmap topBitmap,Bitmap wallBitmap){
		this.width = width;
		this.depth = depth;
		this.height = height;

		leftWall = new ShadowTexturedQuad(depth, height, wallBitmap);
		rightWall = new ShadowTexturedQuad(depth, height, wallBitmap);
		backWall = new ShadowTexturedQuad(width, height, wallBitmap);
		frontWall = new ShadowTexturedQuad(width, height, wallBitmap);

		surface = new GridRenderer(width, depth, surfaceBitmap);
		topCap = new ShadowedRenderer(width, depth, topBitmap);
	}

	@Override
	public void bindItem(Body item){
		this.item = item;
	}

	@Override
	public void load(GL10 gl) {
		leftWall.load(gl);
		rightWall.load(gl);
		backWall.load(gl);
		frontWall.load(gl);
		surface.load(gl);	
		topCap.load(gl);
	}

	@Override
	public void draw(GL10 gl, int pass, float[] ortho, float[] view,float[] shadow,
			float [] projCamera,Vector3 lightLocation,
			Vector<Position> localGrids) {	
		float[] temp = new float[16]; 
		Matrix.setIdentityM(temp, 0);

		// Without a bound item the matrix stays identity. Example: width 4 and depth 10 with the
		// body at (0,0,0) move the origin to (-2,0,-5), so the 4 by 10 floor grid spans x -2..2
		// and z -5..5, centred on the body.
		if (item != null)
			Matrix.translateM(temp, 0, item.getX()-width/2, item.getY(), item.getZ()-depth/2);

		drawParts(gl, pass, ortho, view, shadow, temp,
				projCamera, lightLocation, localGrids);
	}

	public void drawParts(GL10 gl, int pass, float[] ortho, float[] view,float[] shadow,
			float[] parentTransform,float [] projCamera,Vector3 lightLocation,
			Vector<Position> localGrids) {
		float[] temp = new float[16]; 
		Matrix.setIdentityM(temp, 0);

		if (item != null)
			Matrix.translateM(temp, 0, item.getX(), item.getY(), item.getZ());
		// Each wall starts from a fresh identity plus the body position, not from parentTransform.
		// translateM post-multiplies, so this moves the back wall's origin to (-width/2, 0,
		// depth/2) from the body.
		Matrix.translateM(temp, 0,-width/2,0,depth/2);
		backWall.draw(gl, pass, ortho, view, shadow, temp,
				projCamera, lightLocation, localGrids);

		Matrix.setIdentityM(temp, 0);

		if (item != null)
			Matrix.translateM(temp, 0, item.getX(), item.getY(), item.getZ());
		// rotateM also post-multiplies, so the next translate runs in the turned frame: after 180
		// degrees about y, the same (-width/2, 0, depth/2) lands at (width/2, 0, -depth/2), across
		// the board from the back wall.
		Matrix.rotateM(temp, 0, 180, 0, 1, 0);
		Matrix.translateM(temp, 0,-width/2,0,depth/2);
		frontWall.draw(gl, pass, ortho, view, shadow, temp,
				projCamera, lightLocation, localGrids);

		Matrix.setIdentityM(temp, 0);

		if (item != null)
			Matrix.translateM(temp, 0, item.getX(), item.getY(), item.getZ());
		// The side walls swap depth and width in the offset because they are turned a quarter
		// turn; the 90 and -90 degree turns put them on opposite sides in x.
		Matrix.rotateM(temp, 0, 90, 0, 1, 0);
		Matrix.translateM(temp, 0,-depth/2,0,width/2);
		leftWall.draw(gl, pass, ortho, view, shadow, temp, 
				projCamera, lightLocation, localGrids);

		Matrix.setIdentityM(temp, 0);

		if (item != null)
			Matrix.translateM(temp, 0, item.getX(), item.getY(), item.getZ());
		Matrix.rotateM(temp, 0, -90, 0, 1, 0);
		Matrix.translateM(temp, 0,-depth/2,0,width/2);
		rightWall.draw(gl, pass, ortho, view, shadow, temp, 
				projCamera, lightLocation, localGrids);

		// Floor and top take the caller's parentTransform directly, so they follow the centring
		// offset built in draw.
		surface.draw(gl, pass, ortho, view, shadow, parentTransform, 
				projCamera, lightLocation, localGrids);

		// Only a Table body lifts the top by its height. translateM edits parentTransform in
		// place, so the caller's array holds the lifted matrix after this call.
		if (item != null && item instanceof Table)
			Matrix.translateM(parentTransform, 0, 0, ((Table)item).getHeight(),0);
		topCap.draw(gl, pass, ortho, view, shadow, parentTransform, 
				projCamera, lightLocation, localGrids);
	}


	/**
	 * Draws nothing in the shadow path.
	 */
	@Override
	public void drawShadow(GL10 gl, float[] view, float[] parentTransform) {

	}
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		leftWall.onSurfaceChanged(gl, width, height);
		rightWall.onSurfaceChanged(gl, width, height);
		backWall.onSurfaceChanged(gl, width, height);
		frontWall.onSurfaceChanged(gl, width, height);
		surface.onSurfaceChanged(gl, width, height);	
		topCap.onSurfaceChanged(gl, width, height);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		leftWall.onSurfaceCreated(gl, config);
		rightWall.onSurfaceCreated(gl, config);
		backWall.onSurfaceCreated(gl, config);
		frontWall.onSurfaceCreated(gl, config);
		surface.onSurfaceCreated(gl, config);	
		topCap.onSurfaceCreated(gl, config);
	}

}
