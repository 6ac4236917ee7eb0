/*
 * Client-side connection callbacks. On connect, it builds the remote engine proxy from the two
 * streams and points both renderers and the status view at it. It then attaches the proxy's
 * listeners and the top view's drag handler, and starts the proxy. Connect failure, close and
 * stream errors each post a runnable that shows a status message through View.post, so the message
 * appears on the main thread.
 */
package com.zalbenor.shuffleboard;

import com.zalbenor.shuffleboard.connection.Connection;
import com.zalbenor.shuffleboard.engine.RailEffects;
import com.zalbenor.shuffleboard.server.BlockEngineRemoteProxy;

import java.io.InputStream;
import java.io.OutputStream;

class ConnectionStateHandler implements Connection.ClientListener {
    final MultiPlayerMainActivity activity;

	ConnectionStateHandler(MultiPlayerMainActivity activity) { 
        super(); 
        this.activity = activity;
	}

	@Override
	public void onStreamError() {
		activity.connectButton.post(new DisconnectedRunnable(this));
	}

	@Override
	public void onConnected(InputStream in, OutputStream out) {
		activity.voiceButton.post(new GameStatusRefresher(this));
		// The proxy is stored on the activity because closeClient and closeHost close it and
		// WinnerRunnable reads its elapsed time.
		activity.remoteProxy = new BlockEngineRemoteProxy(activity, in, out);
		activity.playerRender.setEngine(activity.remoteProxy); 
		activity.topRender.setEngine(activity.remoteProxy);
		activity.gameStatusView.setBlockEngine(activity.remoteProxy); 
		activity.remoteProxy.setEndListener(new EngineRefreshListener(this)); 
		activity.remoteProxy.setListener(new ServerConnectionListener(this));
		BallDragTouchListener listener = new BallDragTouchListener(this); 
		activity.topSurfaceView.setOnTouchListener(listener);
		activity.remoteProxy.setEngineListener(new BlockEngineEventHandler(this));
		// Listeners are attached before start(). An exception from start() or from the sound goes
		// to onStreamError, which posts the disconnected panel.
		try{
			activity.remoteProxy.start(); 
			RailEffects.getInstance().playStartSound();
		}catch(Exception e) {
			onStreamError();
		}
	}

	@Override
	public void onConnectFailed() {
		activity.voiceButton.post(new ConnectFailedRunnable(this));
	}

	@Override
	public void onClose() {
		activity.connectButton.post(new ConnectionClosedRunnable(this));
	}
}
