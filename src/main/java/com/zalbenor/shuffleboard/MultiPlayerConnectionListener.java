package com.zalbenor.shuffleboard;

import android.view.View;

import com.zalbenor.shuffleboard.connection.Connection;
import com.zalbenor.shuffleboard.engine.RailEffects;
import com.zalbenor.shuffleboard.item.GameScene;
import com.zalbenor.shuffleboard.item.GameSetupFactory;
import com.zalbenor.shuffleboard.server.BlockEngineLocalProxy;
import com.zalbenor.shuffleboard.server.GameServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class MultiPlayerConnectionListener implements Connection.ServerListener {

    final MultiPlayerMainActivity activity;

    MultiPlayerConnectionListener(MultiPlayerMainActivity activity) {
        this.activity = activity;
    }

    /**
     * Each callback hands its UI work to voiceButton.post, so panels and views change only on the
     * UI thread.
     */
    @Override
    public void onStreamError() {
        activity.voiceButton.post(new DisconnectedNotifier(this));
    }

    @Override
    public void onClose() {
        activity.voiceButton.post(new ConnectionClosedNotifier(this));
    }

    @Override
    public void onAccepted(InputStream is, OutputStream os) {
        activity.voiceButton.post(new HudRefreshTask(this));

        activity.remoteSession = new GameServer(is, os);

        // The header is written under the stream's write lock, so no other writer can interleave
        // bytes with it. If it cannot be written, the game is not set up and the error is shown.
        GameServer.PacketStream _stream = activity.remoteSession.getStream();
        try {
            synchronized (_stream.getWriteLock()) {
                // Header order: an int code, then the app name, then the set point.
                _stream.writeInt(2003);
                _stream.writeString(activity.appName);
                _stream.writeId(activity.setPoint);
            }
        } catch (IOException e) {
            onStreamError();
            return;
        }

        // The scene is given the same session stream that the header was written to.
        GameScene scene = GameSetupFactory.getInstance()
                .createDemoGame(activity, activity.appName, activity.setPoint, activity.remoteSession.getStream());
        activity.remoteSession.setTable(scene);
        activity.remoteProxy = new BlockEngineLocalProxy(activity.remoteSession);

        activity.playerRender.setEngine(activity.remoteProxy);
        activity.topRender.setEngine(activity.remoteProxy);
        activity.gameStatusView.setBlockEngine(activity.remoteProxy);
        activity.remoteProxy.setEndListener(new MultiPlayerEngineCallback(this));

        // All listeners are added before waitStop() and start(), so no early engine event is
        // missed.
        activity.remoteProxy.setListener(new ServerConnectionListener2(this));

        View.OnTouchListener dragTouchListener = new MultiPlayerBallTouchListener(this);
        activity.topSurfaceView.setOnTouchListener(dragTouchListener);

        activity.remoteProxy.setEngineListener(new MultiPlayerEngineListener(this));
        // A failure here skips the start sound and is shown as a stream error.
        try {
            activity.remoteProxy.waitStop();
            activity.remoteProxy.start();

            RailEffects.getInstance().playStartSound();
        } catch (Exception e) {
            onStreamError();
        }
    }
}
