/*
 * Writes command 1001 with the message's three velocity floats, but only when more than msg.delay
 * has passed since the last send recorded in msg.sequence. For example, timestamp 1000, sequence
 * 900 and delay 50 give 100 > 50, so it sends and sets sequence to 1000. Write failures go to the
 * proxy's listener.
 */
package com.zalbenor.shuffleboard.server;

import java.io.IOException;

/**
 * Send set-velocity commands.
 */
class VelocityCommandSender implements BlockEngineRemoteProxy.CommandSender {
    final BlockEngineRemoteProxy proxy;

    VelocityCommandSender(BlockEngineRemoteProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public void handle(BlockEngineRemoteProxy.Message msg) {
        try {
            if (msg.timestamp - msg.sequence > msg.delay) {
                synchronized (proxy.io.getWriteLock()) {
                    proxy.io.writeInt(1001);
                    proxy.io.writeFloat(msg.vx);
                    proxy.io.writeFloat(msg.vy);
                    proxy.io.writeFloat(msg.vz);
                    msg.sequence = msg.timestamp;                // update timestamp after send message.
                }
            }
        } catch (IOException ei) {
            if (proxy.listener != null) {
                proxy.listener.onError(ei);
            }
        }
    }
}
