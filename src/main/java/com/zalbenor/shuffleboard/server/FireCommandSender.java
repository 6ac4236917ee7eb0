package com.zalbenor.shuffleboard.server;

import java.io.IOException;

/**
 * Send firing command and apply local firing state.
 */
class FireCommandSender implements BlockEngineRemoteProxy.CommandSender {
    final BlockEngineRemoteProxy proxy;

    FireCommandSender(BlockEngineRemoteProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public void handle(BlockEngineRemoteProxy.Message msg) {
        try {
            // proxy.table must be set. The local speed of 9 is applied even if writing command
            // 1003, which has no arguments, fails; the failure goes to the proxy's listener.
            proxy.table.getCue().setVelocity(9f);    //override speed.
            synchronized (proxy.io.getWriteLock()) {
                proxy.io.writeInt(1003);
            }
        } catch (IOException ei) {
            if (proxy.listener != null) {
                proxy.listener.onError(ei);
            }
        }
    }
}
