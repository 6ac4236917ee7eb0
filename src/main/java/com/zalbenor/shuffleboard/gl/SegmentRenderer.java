package com.zalbenor.shuffleboard.gl;

import android.graphics.Bitmap;

/**
 * A box width (X) × depth (Z) centred on its origin, hanging `drop` below it and `height` tall:
 * y runs from -drop - height to -drop. The top face shows the first bitmap, the four sides the
 * second.
 */
public class SegmentRenderer extends GlMesh {

	public SegmentRenderer(float width, float depth, float height, float drop, Bitmap topBitmap, Bitmap sideBitmap) {
		float x0 = -width / 2, x1 = width / 2, z0 = -depth / 2, z1 = depth / 2;
		float y0 = -drop - height, y1 = -drop;
		addQuad(0, x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0);
		addQuad(1, x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1);
		addQuad(1, x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0);
		addQuad(1, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1);
		addQuad(1, x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0);
		setQuads(2);
		setBitmap(sideBySide(topBitmap, sideBitmap));
	}
}
