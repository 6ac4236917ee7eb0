package com.zalbenor.shuffleboard.gl;

import com.zalbenor.shuffleboard.item.Body;

import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Something the renderer draws at the position of the item bound to it.
 */
public interface Drawable2 {
	/**
	 * A point in world units, such as the light location.
	 */
	class Vector3 {
		public float x, y, z;

		public Vector3(float x, float y, float z) {
			this.x = x;
			this.y = y;
			this.z = z;
		}
	}

	/**
	 * A grid cell of the local grids list, which the drawables pass on without reading.
	 */
	class Position {
	}

	void bindItem(Body item);

	/**
	 * Makes the GL objects (programs, textures); runs on the GL thread.
	 */
	void load(GL10 gl);

	void draw(GL10 gl, int pass, float[] ortho, float[] view, float[] shadow,
			float[] projCamera, Vector3 lightLocation, Vector<Position> localGrids);

	void drawShadow(GL10 gl, float[] view, float[] parentTransform);

	void onSurfaceChanged(GL10 gl, int width, int height);

	void onSurfaceCreated(GL10 gl, EGLConfig config);
}
