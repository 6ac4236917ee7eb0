package com.zalbenor.shuffleboard.gl;

import android.graphics.Bitmap;

/**
 * A wall: one width × height quad standing on its origin along +X, facing -Z.
 */
public class ShadowTexturedQuad extends GlMesh {

	public ShadowTexturedQuad(float width, float height, Bitmap bitmap) {
		addQuad(0, width, 0, 0, 0, 0, 0, 0, height, 0, width, height, 0);
		setQuads(1);
		setBitmap(bitmap);
	}
}
