package com.zalbenor.shuffleboard.gl;

import android.content.Context;

import com.zalbenor.shuffleboard.server.EngineProxy;

/**
 * OpenGLRender over an EngineProxy (host or joiner) instead of a BlockEngine. The proxy offers no
 * lock, so the scene is copied as it stands.
 */
public class OpenGLProxyRender extends OpenGLRender {
	private EngineProxy proxy;

	public OpenGLProxyRender(Context context, LookToType lookType) {
		super(context, lookType);
	}

	public void setEngine(EngineProxy proxy) {
		this.proxy = proxy;
		snapshotState();
	}

	/**
	 * Copies what the next frame shows, as update() does for a BlockEngine.
	 */
	public void snapshotState() {
		if (proxy != null) {
			snapshot(proxy.getTable());
		}
	}
}
