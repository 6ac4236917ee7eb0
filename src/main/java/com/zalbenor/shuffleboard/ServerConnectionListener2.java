/*
 * Remote engine proxy listener that reports any proxy error to the owner's onStreamError without
 * passing on the exception. Completion is ignored.
 */
package com.zalbenor.shuffleboard;

import com.zalbenor.shuffleboard.server.EngineProxy;

class ServerConnectionListener2 implements EngineProxy.Listener {

    final MultiPlayerConnectionListener owner;

    ServerConnectionListener2(MultiPlayerConnectionListener owner) {
        this.owner = owner;
    }

    @Override
    public void onError(Exception e) {
        this.owner.onStreamError();
    }

    @Override
    public void onDone() {
    }

}
