package com.zalbenor.shuffleboard.gl;

import android.graphics.Bitmap;

/**
 * A ring standing on its origin: outer radius `radius`, `wall` thick, `height` tall, closed top
 * and bottom, built from `segments` slices.
 */
public class CylinderRenderer extends GlMesh {

	public CylinderRenderer(float radius, float height, float wall, int segments, Bitmap bitmap) {
		float inner = radius - wall;
		addLathe(new float[]{inner, 0, radius, 0, radius, height, inner, height, inner, 0}, new int[4], segments);
		setQuads(1);
		setBitmap(bitmap);
	}
}
