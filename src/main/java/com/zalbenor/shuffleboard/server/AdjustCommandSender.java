package com.zalbenor.shuffleboard.server;

import java.io.IOException;

/**
 * Send adjust command with its three offsets.
 */
class AdjustCommandSender implements BlockEngineRemoteProxy.CommandSender {
    /**
     * Offsets are fixed at construction, so each sender always sends the same adjustment.
     */
    final float offsetX;
    final float offsetY;
    final float offsetZ;
    final BlockEngineRemoteProxy proxy;

    AdjustCommandSender(BlockEngineRemoteProxy proxy, float offsetX, float offsetY, float offsetZ) {
        this.proxy = proxy;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.offsetZ = offsetZ;
    }

    @Override
    public synchronized void handle(BlockEngineRemoteProxy.Message msg) {
        try {
            // Command 1002 and its three floats are written under the write lock so no other
            // command can interleave. A failed write goes to the proxy's listener.
            synchronized (proxy.io.getWriteLock()) {
                proxy.io.writeInt(1002);
                proxy.io.writeFloat(offsetX);
                proxy.io.writeFloat(offsetY);
                proxy.io.writeFloat(offsetZ);
            }
        } catch (IOException ei) {
            if (proxy.listener != null) {
                proxy.listener.onError(ei);
            }
        }
    }
}
