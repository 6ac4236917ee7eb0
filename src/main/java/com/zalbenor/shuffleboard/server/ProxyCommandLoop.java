/*
 * Each pass reads an int code and that code's arguments from proxy.io into per-pass locals while
 * holding the read lock, then applies the command after releasing it. The lock is therefore held
 * only while bytes are consumed, not while tables, cue or listeners are changed. The loop shares
 * table, status, firing, adjusting and pendingFire with the proxy. firing is tested only at the
 * top of each pass, so a command already being read is finished first. Codes 2001 to 2023 are
 * applied, and any other code is taken as a bare int and ignored.
 */
package com.zalbenor.shuffleboard.server;

import android.util.Log;

import com.zalbenor.shuffleboard.engine.RailEffects;
import com.zalbenor.shuffleboard.engine.rule.ComputeGamePlayer;
import com.zalbenor.shuffleboard.engine.rule.GamePlayer;
import com.zalbenor.shuffleboard.item.GameSetupFactory;
import com.zalbenor.shuffleboard.item.Player;
import com.zalbenor.shuffleboard.item.ShuffleBall;
import com.zalbenor.shuffleboard.item.ShuffleBall2;

import java.io.IOException;

/**
 * Reads engine commands from proxy.io and applies them to proxy.table and the listeners. It stops
 * once proxy.firing becomes true or the stream fails.
 */
class ProxyCommandLoop implements Runnable {

    /**
     * Holds the proxy's stream, table, listeners and state flags, which the loop both reads and
     * writes.
     */
    final BlockEngineRemoteProxy proxy;

    ProxyCommandLoop(BlockEngineRemoteProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public void run() {
        // firing is cleared first so that a true value left from an earlier run does not end the
        // loop at once. adjusting stays true until the loop exits through its test or an
        // IOException.
        proxy.firing = false;
        proxy.adjusting = true;
        while (!proxy.firing) {
            try {
                // A command other than 2019 never reads lookType, so this default is never
                // applied. A 2019 with a bad index sets it to null, and the apply step then skips
                // the look change.
                Player.LookToType lookType = Player.LookToType.values()[0];
                long startTime;
                int code;
                // Every argument local is reset on each pass, so a command sees only what its own
                // read case filled in, and earlier commands leave nothing behind.
                String gameName = "";
                int localIndex = 0;
                int seatIndex = 0;
                int value = 0;
                int setPoint = 15;
                float speed = 0f;
                float x = 0f;
                float y = 0f;
                float z = 0f;
                float dx = 0f;
                float dy = 0f;
                float dz = 0f;
                // read the command and its arguments while holding the read lock
                synchronized (proxy.io.getReadLock()) {
                    // The timer starts after the read lock is held, so the first log shows the
                    // wait for the code itself and the second also covers the argument reads.
                    startTime = System.currentTimeMillis();
                    code = proxy.io.readInt();
                    Log.e("EngineProxy", "Command:" + code + " sp:" + (System.currentTimeMillis() - startTime));
                    // Each case must consume exactly the arguments written for its code, in order;
                    // any mismatch makes every later code come from the wrong bytes. Codes with no
                    // case here (2002, 2006, 2008 to 2010, 2021 to 2023) carry no arguments.
                    switch (code) {
                        case 2001 -> {
                            // 2001 carries the engine's action duration, unused here, before its
                            // speed float.
                            proxy.io.readFloat();
                            speed = proxy.io.readFloat();
                        }
                        // The game name and set point are used only by the apply step of 2003,
                        // which builds a new table from them.
                        case 2003 -> {
                            gameName = proxy.io.readString();
                            setPoint = proxy.io.readIndex();
                        }
                        // The ball index and the landing zone go to onBallLanded in the apply
                        // step.
                        case 2004 -> {
                            localIndex = proxy.io.readIndex();
                            value = proxy.io.readIndex();
                        }
                        case 2005 -> {
                            // Value is consumed to keep the stream aligned; applying 2005 does
                            // not use it.
                            value = proxy.io.readIndex();
                        }
                        // Codes 2007 and 2012 to 2014 each carry only a seat index; 2011 adds the
                        // score to set for that seat.
                        case 2007 -> seatIndex = proxy.io.readIndex();
                        case 2011 -> {
                            seatIndex = proxy.io.readIndex();
                            value = proxy.io.readIndex();
                        }
                        case 2012 -> seatIndex = proxy.io.readIndex();
                        case 2013 -> seatIndex = proxy.io.readIndex();
                        case 2014 -> seatIndex = proxy.io.readIndex();
                        // The ball index and zone value are applied with setZone.
                        case 2015 -> {
                            localIndex = proxy.io.readIndex();
                            value = proxy.io.readIndex();
                        }
                        // Codes 2016, 2017 and 2018 share this layout of ball index plus three
                        // floats. The apply step treats the floats as an offset from start, a
                        // translation or an absolute position respectively.
                        case 2016 -> {
                            localIndex = proxy.io.readIndex();
                            x = proxy.io.readFloat();
                            y = proxy.io.readFloat();
                            z = proxy.io.readFloat();
                        }
                        case 2017 -> {
                            localIndex = proxy.io.readIndex();
                            x = proxy.io.readFloat();
                            y = proxy.io.readFloat();
                            z = proxy.io.readFloat();
                        }
                        case 2018 -> {
                            localIndex = proxy.io.readIndex();
                            x = proxy.io.readFloat();
                            y = proxy.io.readFloat();
                            z = proxy.io.readFloat();
                        }
                        case 2019 -> {
                            // The index is range-checked against the enum's constants so that an
                            // unknown value cannot throw here; null marks it for skipping.
                            int lookIndex = proxy.io.readIndex();
                            Player.LookToType[] lookTypes = Player.LookToType.values();
                            if (lookIndex >= 0 && lookIndex < lookTypes.length) {
                                lookType = lookTypes[lookIndex];
                            } else {
                                lookType = null;
                            }
                        }
                        // Six floats, x, y, z then dx, dy, dz, all go to setPose.
                        case 2020 -> {
                            x = proxy.io.readFloat();
                            y = proxy.io.readFloat();
                            z = proxy.io.readFloat();
                            dx = proxy.io.readFloat();
                            dy = proxy.io.readFloat();
                            dz = proxy.io.readFloat();
                        }
                        default -> {
                        }
                    }
                }
                Log.e("EngineProxy", "Command2: " + code + " sp:" + (System.currentTimeMillis() - startTime));
                // Commands are applied outside the read lock. Most guard on proxy.table being
                // non-null, but 2001 uses the cue without that check.
                switch (code) {
                    // The timestamp and velocity stored here are what the cue-step calculation in
                    // 2016 to 2018 measures elapsed time from.
                    case 2001:
                        RailEffects.getInstance().onFire();
                        proxy.table.getCue().setTimestamp(System.currentTimeMillis());
                        proxy.table.getCue().setVelocity(speed);
                        break;
                    case 2002:
                        // The status becomes STATUS_ADJUST before any deferred fire runs, so
                        // fire() sees the adjust state.
                        proxy.status = BlockEngineRemoteProxy.STATUS_TYPE.STATUS_ADJUST;
                        // pendingFire is cleared before fire(), so a fire that throws is not
                        // retried; its exception goes to the listener.
                        if (proxy.pendingFire) {
                            try {
                                proxy.pendingFire = false;
                                proxy.fire();
                            } catch (Exception ee) {
                                if (proxy.listener != null) {
                                    proxy.listener.onError(ee);
                                }
                            }
                        }
                        break;
                    case 2003:
                        // Any previous table is replaced, with EASY level and both seats as
                        // CLIENT_PLAYER. Later commands act on this new table.
                        proxy.table = GameSetupFactory.getInstance().createGame(proxy.activity, gameName, ComputeGamePlayer.Level.EASY, setPoint, GamePlayer.PlayerType.CLIENT_PLAYER, GamePlayer.PlayerType.CLIENT_PLAYER);
                        break;
                    // Only the first ball whose index matches is reported; if none match, no
                    // callback happens.
                    case 2004:
                        if (proxy.table != null) {
                            for (ShuffleBall ball : proxy.table.getBalls()) {
                                if (ball.getIndex() == localIndex) {
                                    if (proxy.engineListener != null) {
                                        proxy.engineListener.onBallLanded(ball, value);
                                    }
                                    break;
                                }
                            }
                        }
                        break;
                    case 2005:
                        if (proxy.engineListener != null) {
                            proxy.engineListener.onMiss();
                        }
                        break;
                    // nextRound runs before the callback, so a round count of 2 afterwards is
                    // reported as onPlayerTurn(3).
                    case 2006:
                        if (proxy.table != null) {
                            proxy.table.getRule().nextRound();
                            if (proxy.engineListener != null) {
                                proxy.engineListener.onPlayerTurn(proxy.table.getRule().getTurnOrder().getRoundCount() + 1);
                            }
                        }
                        break;
                    case 2007: {
                        // If findPlayer returns null for this seat, the winner callback is
                        // skipped.
                        GamePlayer winner = proxy.findPlayer(seatIndex);
                        if (winner != null && proxy.engineListener != null) {
                            proxy.engineListener.onWinner(proxy.table, winner);
                        }
                        break;
                    }
                    // The current ball, if any, is deflected on the scoreboard before the turn
                    // passes to the next player.
                    case 2008:
                        if (proxy.table != null) {
                            ShuffleBall current = proxy.table.getCurrentBall();
                            if (current != null) {
                                proxy.table.getScoreboard().deflect(current);
                            }
                            proxy.table.getRule().nextPlayer();
                        }
                        break;
                    case 2009:
                        if (proxy.table != null) {
                            proxy.table.getRule().getTurnOrder().scoreRound();
                        }
                        break;
                    case 2010:
                        if (proxy.table != null) {
                            // onDone is called even when no game has been created yet.
                            proxy.table.getRule().start();
                        }
                        if (proxy.listener != null) {
                            proxy.listener.onDone();
                        }
                        break;
                    // notifyEnd is called even when no player has that seat.
                    case 2011:
                        if (proxy.table != null) {
                            for (GamePlayer player : proxy.table.getRule().getPlayers()) {
                                if (player.getSeatIndex() == seatIndex) {
                                    player.setScore(value);
                                    break;
                                }
                            }
                            proxy.notifyEnd();
                        }
                        break;
                    // The matching seat's balls are recalled, and notifyEnd follows whether or not
                    // any seat matched.
                    case 2012:
                        if (proxy.table != null) {
                            for (GamePlayer player : proxy.table.getRule().getPlayers()) {
                                if (player.getSeatIndex() == seatIndex) {
                                    player.recallBalls();
                                    break;
                                }
                            }
                            proxy.notifyEnd();
                        }
                        break;
                    // Unlike 2011 and 2012, resetting a player does not call notifyEnd.
                    case 2013:
                        if (proxy.table != null) {
                            for (GamePlayer player : proxy.table.getRule().getPlayers()) {
                                if (player.getSeatIndex() == seatIndex) {
                                    player.reset();
                                    break;
                                }
                            }
                        }
                        break;
                    case 2014:
                        if (proxy.table != null) {
                            // The throw, ball reset, cue restart and status change happen only
                            // when the seat is the current player's. notifyEnd runs either way.
                            if (proxy.table.getRule().getCurrentPlayer().getSeatIndex() == seatIndex) {
                                proxy.table.getRule().getCurrentPlayer().throwNextBall();
                                proxy.table.getCurrentBall().reset();
                                proxy.table.getCue().restart();
                                proxy.status = BlockEngineRemoteProxy.STATUS_TYPE.STATUS_NONE;
                            }
                            proxy.notifyEnd();
                        }
                        break;
                    case 2015:
                        if (proxy.table != null) {
                            for (ShuffleBall ball : proxy.table.getBalls()) {
                                if (ball.getIndex() == localIndex) {
                                    ball.setZone(value);
                                    break;
                                }
                            }
                        }
                        break;
                    // The ball is placed by an offset from its start, and the cue is moved only
                    // while it has velocity and this ball is the current one.
                    case 2016:
                        if (proxy.table != null) {
                            for (ShuffleBall ball : proxy.table.getBalls()) {
                                if (ball.getIndex() == localIndex) {
                                    ball.setOffsetFromStart(x, y, z);
                                    if (proxy.table.getCue().hasVelocity() && ball == proxy.table.getCurrentBall()) {
                                        ShuffleBall2 cue = proxy.table.getCue();
                                        if (!cue.isFired()) {
                                            // move the cue by the distance travelled since firing, stopping at the ball
                                            double cueStep = cue.getVelocity() * (System.currentTimeMillis() - cue.getTimestamp()) / 1000f;
                                            if (proxy.table.getCurrentBall().getZ() < cue.getPosZ() + cueStep) {
                                                cueStep = proxy.table.getCurrentBall().getZ() - cue.getPosZ();
                                                cue.setFired(true);
                                            }
                                            cue.moveZ((float) cueStep);
                                        } else {
                                            cue.setPosZ(ball.getZ());
                                        }
                                    }
                                    proxy.notifyEnd();
                                    break;
                                }
                            }
                        }
                        break;
                    // This is the same as 2016, except that the ball is shifted by x, y and z
                    // rather than placed from its start.
                    case 2017:
                        if (proxy.table != null) {
                            for (ShuffleBall ball : proxy.table.getBalls()) {
                                if (ball.getIndex() == localIndex) {
                                    ball.translate(x, y, z);
                                    if (proxy.table.getCue().hasVelocity() && ball == proxy.table.getCurrentBall()) {
                                        ShuffleBall2 cue = proxy.table.getCue();
                                        if (!cue.isFired()) {
                                            double cueStep = cue.getVelocity() * (System.currentTimeMillis() - cue.getTimestamp()) / 1000f;
                                            if (proxy.table.getCurrentBall().getZ() < cue.getPosZ() + cueStep) {
                                                cueStep = proxy.table.getCurrentBall().getZ() - cue.getPosZ();
                                                cue.setFired(true);
                                            }
                                            cue.moveZ((float) cueStep);
                                        } else {
                                            cue.setPosZ(ball.getZ());
                                        }
                                    }
                                    proxy.notifyEnd();
                                    break;
                                }
                            }
                        }
                        break;
                    // The ball gets an absolute position, and then the same cue handling as 2016
                    // and 2017 applies.
                    case 2018:
                        if (proxy.table != null) {
                            for (ShuffleBall ball : proxy.table.getBalls()) {
                                if (ball.getIndex() == localIndex) {
                                    ball.setPosition(x, y, z);
                                    // A deferred fire is sent as soon as a position arrives,
                                    // before the cue is updated; a failure goes to the listener
                                    // and is not retried.
                                    if (proxy.pendingFire) {
                                        try {
                                            proxy.pendingFire = false;
                                            proxy.fire();
                                        } catch (Exception ee) {
                                            if (proxy.listener != null) {
                                                proxy.listener.onError(ee);
                                            }
                                        }
                                    }
                                    // The cue test comes after any deferred fire, so it reads the
                                    // cue state fire() left behind.
                                    if (proxy.table.getCue().hasVelocity() && ball == proxy.table.getCurrentBall()) {
                                        ShuffleBall2 cue = proxy.table.getCue();
                                        if (!cue.isFired()) {
                                            double cueStep = cue.getVelocity() * (System.currentTimeMillis() - cue.getTimestamp()) / 1000f;
                                            if (proxy.table.getCurrentBall().getZ() < cue.getPosZ() + cueStep) {
                                                cueStep = proxy.table.getCurrentBall().getZ() - cue.getPosZ();
                                                cue.setFired(true);
                                            }
                                            cue.moveZ((float) cueStep);
                                        } else {
                                            cue.setPosZ(ball.getZ());
                                        }
                                    }
                                    proxy.notifyEnd();
                                    break;
                                }
                            }
                        }
                        break;
                    // A null lookType comes from an out-of-range index and leaves the look mode
                    // unchanged.
                    case 2019:
                        if (proxy.table != null && lookType != null) {
                            proxy.table.getPlayer().setLookMode(lookType);
                        }
                        break;
                    // The view pose is replaced and notifyEnd is called; 2021 does the same after
                    // moving forward.
                    case 2020:
                        if (proxy.table != null) {
                            proxy.table.getPlayer().setPose(x, y, z, dx, dy, dz);
                            proxy.notifyEnd();
                        }
                        break;
                    case 2021:
                        if (proxy.table != null) {
                            proxy.table.getPlayer().moveForward();
                            proxy.notifyEnd();
                        }
                        break;
                    // The turn commands 2022 and 2023 change the player's view but do not call
                    // notifyEnd.
                    case 2022:
                        if (proxy.table != null) {
                            proxy.table.getPlayer().turnLeft();
                        }
                        break;
                    case 2023:
                        if (proxy.table != null) {
                            proxy.table.getPlayer().turnRight();
                        }
                        break;
                    // Unknown codes were read with no arguments and are dropped here.
                    default:
                        break;
                }
            } catch (IOException ei) {
                if (proxy.listener != null) {
                    proxy.listener.onError(ei);
                }
                break;
            }
        }
        // adjusting is cleared on either exit path, loop test or IOException break.
        proxy.adjusting = false;
    }
}
