/*
 * Tiles a floor with copies of one unit quad that covers x and z from 0 to 1. draw repeats the
 * quad once for each whole unit of width and depth, shifting each copy from parentTransform. The
 * texture is uploaded with repeat wrapping.
 */
package com.zalbenor.shuffleboard.gl;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public class GridRenderer extends GlMesh{
	/**
	 * Compared as floats against integer loop counters, so a fraction rounds the tile count up:
	 * width 2.5 gives tiles at x = 0, 1 and 2, covering 0..3.
	 */
	private float width, depth;

	public GridRenderer(float width, float depth, Bitmap bitmap) {
		super();
		this.width = width;
		this.depth = depth;
		this.setIndices(new short[]{
				0, 1, 2,
				1, 3, 2});
		float[] pos = {
				0.0f, 0.0f, 		0.0f,
				0.0f, 0.0f, 		1.0f,

				1.0f, 0.0f, 		0.0f,
				1.0f, 0.0f, 		1.0f};	                
		this.setVertices(pos);

		this.setNormals(new float[]{
				0.0f,1.0f,0.0f,
				0.0f,1.0f,0.0f,

				0.0f,1.0f,0.0f,
				0.0f,1.0f,0.0f,});
		// u follows z, and v runs from 1 down to 0 as x goes from 0 to 1, so each tile shows the
		// whole bitmap once.
		float texCoord[] = {
				0.0f,  1.0f,
				1.0f,	1.0f, 

				0f,	0f,	            	
				1.0f,  0f};	
		this.setTexCoords(texCoord);

		this.setBitmap(bitmap);
	}


	@Override
	protected void createTexture() {
		int[] texturenames = new int[1];
		// Without a usable bitmap no texture is generated and textureId keeps its previous value.
		if (bitmap != null && !bitmap.isRecycled()){
			GLES20.glGenTextures(1, texturenames, 0);
			textureId = texturenames[0];
			GLES20.glBindTexture(GL10.GL_TEXTURE_2D, texturenames[0]);
			// Nearest minification needs no mipmaps; repeat wrap is set on both axes.
			GLES20.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST); 
			GLES20.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			GLES20.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
			GLES20.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);                 
		}
	}


	@Override
	public void drawOverlay(GL10 gl, float[] proj, float[] view) {
		//not supported
	}

	@Override
	public void draw(GL10 gl, int pass, float[] ortho, float[] view,float[] shadow,
			float[] parentTransform,float [] projCamera,Drawable2.Vector3 lightLocation,
			Vector<Drawable2.Position> localGrids) {
		float[] temp = new float[16]; 

		//draw each grid
		for (int i = 0; i < width; i++) {
			// Each column restarts from parentTransform and moves i units in x. The inner loop
			// then steps 1 unit in z per tile, so width 0 or depth 0 draws nothing.
			System.arraycopy(parentTransform, 0, temp, 0, 16);
			Matrix.translateM(temp, 0, i, 0, 0);
			for (int j = 0; j < depth; j++) {
				super.draw(gl, pass, ortho, view, shadow, temp,
						projCamera, lightLocation, localGrids);
				Matrix.translateM(temp, 0, 0, 0, 1);
			}

		}		
	}

	@Override
	public void drawTransform(GL10 gl, float[] ortho, float[] view,
			float[] parentTransform) {
		//not supported
	}

}
