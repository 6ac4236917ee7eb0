/*
 * Runs a match until any player's score reaches the target, which is 15 unless set. After start or
 * restart, the session and its TurnOrder share the same players Vector, so both see players added
 * later. TurnOrder alternates turns, reports when no pending balls remain, scores a round from the
 * balls past a line, and recalls balls for the next round. Call start before nextPlayer or scoring
 * so that the turn order has players.
 */
package com.zalbenor.shuffleboard.engine.rule;

import com.zalbenor.shuffleboard.item.ShuffleBall;

import java.util.Collections;
import java.util.Vector;

public class GameSession
        implements Game {
    private String name;
    private GameSession.TurnOrder turnOrder = new GameSession.TurnOrder();
    private Vector<GamePlayer> players = new Vector();
    private int targetScore = 15;

    public void start() {
        this.turnOrder.setPlayers(this.players);
        this.turnOrder.reset();
    }

    public void setTargetScore(int score) {
        this.targetScore = score;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean reachedTarget(GamePlayer player) {
        return player.getScore() >= this.targetScore;
    }

    public GamePlayer nextPlayer() {
        return this.turnOrder.rotatePlayer();
    }

    public void addPlayer(GamePlayer player) {
        this.players.add(player);
    }

    public boolean isRoundOver() {
        return this.turnOrder.isOutOfBalls();
    }

    public GamePlayer getCurrentPlayer() {
        return this.turnOrder.getCurrentPlayer();
    }

    public Vector<GamePlayer> getPlayers() {
        return this.players;
    }

    /**
     * Returns false without advancing once any player is at or above the target, which lets
     * callers end the round loop.
     */
    public boolean nextRound() {
        if (hasWinner()) {
            return false;
        }
        this.turnOrder.nextRound();
        return true;
    }

    /**
     * Returns the first player in list order at or above the target, or null if there is none, so
     * ties go to the earlier player.
     */
    public GamePlayer getWinner() {
        for (GamePlayer p : this.players) {
            if (p.getScore() >= this.targetScore) {
                return p;
            }
        }
        return null;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Does the same as start: rebinds players, zeroes scores, recalls balls and sets the round
     * count to 0.
     */
    public void restart() {
        this.turnOrder.setPlayers(this.players);
        this.turnOrder.reset();
    }

    public GameSession.TurnOrder getTurnOrder() {
        return this.turnOrder;
    }

    public boolean hasWinner() {
        for (GamePlayer p : this.players) {
            if (p.getScore() >= this.targetScore) {
                return true;
            }
        }
        return false;
    }

    public static class TurnOrder
            implements Game.Rounds {
        private int roundCount;
        private Vector<GamePlayer> players = new Vector();
        private GamePlayer currentPlayer = null;

        public int getRoundCount() {
            return this.roundCount;
        }

        protected Vector<ShuffleBall> getBallsPastLine(float lineY) {
            Vector<ShuffleBall> pastBalls = new Vector();
            for (GamePlayer player : this.players) {
                for (ShuffleBall ball : player.getThrownBalls()) {
                    // Keeps balls that are not stopped and whose y is at least lineY minus 0.001;
                    // with lineY 0.8, y 0.7995 passes and y 0.79 does not.
                    if ((!ball.isStopped()) && !(lineY - ball.getY() > 0.001D)) {
                        pastBalls.add(ball);
                    }
                }
            }
            Collections.sort(pastBalls, new BallDistanceComparator(this));

            return pastBalls;
        }

        public void setPlayers(Vector<GamePlayer> players) {
            this.players = players;
        }

        public void scoreRound() {
            awardScores();
        }

        // only the leading player's balls ahead of every opposing ball score
        protected void awardScores() {
            GamePlayer firstPlayer = null;

            Vector<ShuffleBall> pastBalls = getBallsPastLine(0.8F);
            for (ShuffleBall ball : pastBalls) {
                // Example: sorted zones A3, A2, B1, A1 give A 5 points; the first zone of 0 or
                // less also ends the walk.
                int zone = ball.getZone();
                if (zone <= 0) {
                    break;
                }
                if (firstPlayer == null) {
                    firstPlayer = ball.getOwner();
                }
                if (firstPlayer != ball.getOwner()) {
                    break;
                }
                firstPlayer.setScore(firstPlayer.getScore() + zone);
            }
        }

        public GamePlayer getCurrentPlayer() {
            return this.currentPlayer;
        }

        /**
         * Also true when there are no players.
         */
        public boolean isOutOfBalls() {
            for (GamePlayer p : this.players) {
                if (p.hasPendingBalls()) {
                    return false;
                }
            }
            return true;
        }

        public GamePlayer rotatePlayer() {
            // Starts at the first player, because the initial null differs from it, then
            // alternates between first and last; with one player it stays on that player, and an
            // empty list makes firstElement throw.
            if (this.currentPlayer == this.players.firstElement()) {
                this.currentPlayer = this.players.lastElement();
            } else {
                this.currentPlayer = this.players.firstElement();
            }
            return this.currentPlayer;
        }

        /**
         * Scores carry over; only the balls are recalled.
         */
        public void nextRound() {
            this.roundCount += 1;
            for (GamePlayer player : this.players) {
                player.recallBalls();
            }
        }

        public void reset() {
            for (GamePlayer player : this.players) {
                player.reset();
            }
            this.roundCount = 0;
        }
    }
}
