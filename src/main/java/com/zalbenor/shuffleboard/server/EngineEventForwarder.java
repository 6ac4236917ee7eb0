/*
 * Relays game events from the local engine to the owner's dataListener, when one is set, and also
 * writes some of them to owner.stream under its write lock. Ball landings go out as code 2004 with
 * ball index and zone, and winners as 2007 with seat index, matching the argument order
 * ProxyCommandLoop reads for those codes. Misses and turn changes only reach the listener.
 */
package com.zalbenor.shuffleboard.server;

import com.zalbenor.shuffleboard.engine.BlockEngine;
import com.zalbenor.shuffleboard.engine.rule.GamePlayer;
import com.zalbenor.shuffleboard.item.GameScene;
import com.zalbenor.shuffleboard.item.ShuffleBall;

import java.io.IOException;

/**
 * Forward engine callbacks and relay core events.
 */
class EngineEventForwarder implements BlockEngine.GameListener {
    final GameServer owner;

    EngineEventForwarder(GameServer owner) {
        this.owner = owner;
    }

    @Override
    public void onMiss() {
        if (owner.dataListener != null) {
            owner.dataListener.onMiss();
        }
    }

    @Override
    public void onPlayerTurn(int times) {
        if (owner.dataListener != null) {
            owner.dataListener.onPlayerTurn(times);
        }
    }

    @Override
    public void onBallLanded(ShuffleBall ball, int zone) {
        if (owner.dataListener != null) {
            owner.dataListener.onBallLanded(ball, zone);
        }
        // The local listener is called before the write, so it still sees the event when the
        // stream write fails; that failure is only printed.
        try {
            synchronized (owner.stream.getWriteLock()) {
                owner.stream.writeInt(2004);
                owner.stream.writeId(ball.getIndex());
                owner.stream.writeId(zone);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWinner(GameScene scene, GamePlayer winner) {
        if (owner.dataListener != null) {
            owner.dataListener.onWinner(scene, winner);
        }
        // winner must be non-null, since its seat index is written without a check.
        try {
            synchronized (owner.stream.getWriteLock()) {
                owner.stream.writeInt(2007);
                owner.stream.writeId(winner.getSeatIndex());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
