/*
 * Base player holding two ball queues and a score. Added balls wait in pendingBalls, throwNextBall
 * moves the front one into thrownBalls and makes it current, and recallBalls returns every thrown
 * ball for the next round. Subclasses supply the shot velocity and the player type.
 */
package com.zalbenor.shuffleboard.engine.rule;

import com.zalbenor.shuffleboard.item.ScoreGate;
import com.zalbenor.shuffleboard.item.ShuffleBall;

import java.util.Vector;

public abstract class GamePlayer {
    protected Vector<ShuffleBall> pendingBalls = new Vector();
    protected Vector<ShuffleBall> thrownBalls = new Vector();

    protected ShuffleBall currentBall = null;
    protected String name;
    protected int seatIndex;
    protected int score;

    public GamePlayer(int seatIndex) {
        this.seatIndex = seatIndex;
    }

    abstract public Velocity chooseShot(ShuffleBall ball, ScoreGate.Rect rect);

    public ShuffleBall getCurrentBall() {
        return this.currentBall;
    }

    public void setScore(int score) {
        this.score = score;
    }

    /**
     * Sets this player as owner, which round scoring uses to credit each ball.
     */
    public void addBall(ShuffleBall ball) {
        this.pendingBalls.add(ball);
        ball.setOwner(this);
    }

    public void setName(String name) {
        this.name = name;
    }

    public Vector<ShuffleBall> getThrownBalls() {
        return this.thrownBalls;
    }

    public int getSeatIndex() {
        return this.seatIndex;
    }

    public String getName() {
        return this.name;
    }

    public abstract PlayerType getPlayerType();

    public int getScore() {
        return this.score;
    }

    public boolean hasPendingBalls() {
        return pendingBalls.size() > 0;
    }

    /**
     * Call only when hasPendingBalls is true, since Vector.firstElement throws on an empty queue.
     */
    public ShuffleBall throwNextBall() {
        currentBall = pendingBalls.firstElement();
        pendingBalls.remove(currentBall);
        thrownBalls.add(currentBall);
        return currentBall;
    }

    public void reset() {
        this.score = 0;
        recallBalls();
    }

    public void recallBalls() {
        // Thrown balls go behind any still pending; each ball is then reset and marked stopped,
        // which keeps it out of getBallsPastLine.
        this.pendingBalls.addAll(this.thrownBalls);
        this.thrownBalls.clear();
        for (ShuffleBall ball : this.pendingBalls) {
            ball.reset();
            ball.markStopped();
        }
    }

    /**
     * dx is the sideways part and dy the forward part, as ComputeGamePlayer builds them with sine
     * and cosine.
     */
    public static class Velocity {
        public float dx;
        public float dy;
    }

    public enum PlayerType {
        MANUAL_PLAYER, COMPUTE_PLAYER, SERVER_LOCAL_PLAYER, SERVER_REMOTE_PLAYER, CLIENT_PLAYER
    }
}
