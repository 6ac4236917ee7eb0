package com.zalbenor.shuffleboard.gl;

import android.graphics.Bitmap;

/**
 * A disc standing on its origin, `radius` wide and `thickness` tall, built from `segments`
 * slices: its top shows the first bitmap, its side the second and its bottom the third.
 */
public class ArcRenderer extends GlMesh {

	public ArcRenderer(float radius, float thickness, int segments, Bitmap topBitmap, Bitmap sideBitmap,
			Bitmap bottomBitmap) {
		addLathe(new float[]{0, 0, radius, 0, radius, thickness, 0, thickness}, new int[]{2, 1, 0}, segments);
		setQuads(3);
		setBitmap(sideBySide(topBitmap, sideBitmap, bottomBitmap));
	}
}
