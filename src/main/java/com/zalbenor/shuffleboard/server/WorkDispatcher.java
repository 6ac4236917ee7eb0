/*
 * Maps an int work type onto the proxy's WorkType constants by ordinal. Adjust, set-velocity and
 * fire work go through proxy.sendMessage with this dispatcher, and other types are ignored. An
 * out-of-range ordinal throws ArrayIndexOutOfBoundsException.
 */
package com.zalbenor.shuffleboard.server;

import com.zalbenor.shuffleboard.engine.WorkHandler;

/**
 * Handle local work types and dispatch server commands.
 */
class WorkDispatcher extends WorkHandler {
    final BlockEngineRemoteProxy proxy;

    WorkDispatcher(BlockEngineRemoteProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public void handle(int workType, WorkHandler.Work msg) throws InterruptedException {
        BlockEngineRemoteProxy.Message m = (BlockEngineRemoteProxy.Message) msg;
        BlockEngineRemoteProxy.WorkType wt = BlockEngineRemoteProxy.WorkType.values()[workType];
        switch (wt) {
            case kMsgAdjust -> proxy.sendMessage(m, this);
            case kMsgSetVelocity -> proxy.sendMessage(m, this);
            case kMsgFire -> proxy.sendMessage(m, this);
            default -> {
            }
        }
    }
}
