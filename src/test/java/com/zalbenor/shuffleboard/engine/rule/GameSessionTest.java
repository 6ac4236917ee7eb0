/*
 * Drives the rules of a two-player session with no physics: land() places each thrown ball by hand
 * and sets its zone from the scoreboard, so turn order, round reset, scoring and the win depend
 * only on those placements. The scene and its rule come from the setup factory with a manual first
 * player and a computer second. The aim test checks the computer's shot against the distance a
 * ball slides under constant deceleration.
 */
package com.zalbenor.shuffleboard.engine.rule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zalbenor.shuffleboard.item.GameScene;
import com.zalbenor.shuffleboard.item.GameSetupFactory;
import com.zalbenor.shuffleboard.item.ScoreGate;
import com.zalbenor.shuffleboard.item.ShuffleBall;

import org.junit.Test;

/** The rules of a game as GameSetupFactory builds it: turns, rounds, scoring and the winner. */
public class GameSessionTest {
    /**
     * JUnit 4 makes a new instance for each test method, so each test gets its own scene and
     * players. The 12 passed here is the total at which the scoring test expects first to win.
     */
    private final GameScene scene = GameSetupFactory.getInstance().createGame(null, "test",
            ComputeGamePlayer.Level.HARD, 12, GamePlayer.PlayerType.MANUAL_PLAYER, GamePlayer.PlayerType.COMPUTE_PLAYER);
    private final Game game = scene.getRule();
    /**
     * Seat 0 is the manual player and seat 1 the computer, in the order passed to createGame; the
     * aim test relies on second being the computer.
     */
    private final GamePlayer first = game.getPlayers().get(0), second = game.getPlayers().get(1);

    /** Throws the next ball of the player whose turn it is and leaves it at z with its zone. */
    private ShuffleBall land(float z, float y) {
        ShuffleBall ball = game.getCurrentPlayer().throwNextBall();
        ball.reset();
        ball.setPosition(0f, y, z);
        // No simulation runs, so the zone is set by hand from hitZone at the same point, with the
        // same 0.05f that ScoreGateTest passes. The scoring assertions read these zones.
        ball.setZone(scene.getScoreboard().hitZone(0f, y, z, 0.05f));
        return ball;
    }

    @Test
    public void turnsAlternateAndEachRoundRecallsTheBalls() {
        game.start();
        assertNull(scene.getCurrentBall());
        // Eight throws that alternate from first give four balls each, and only after the eighth
        // does the round report over.
        for (int i = 0; i < 8; i++) {
            assertFalse(game.isRoundOver());
            assertSame(i % 2 == 0 ? first : second, game.nextPlayer());
            land(1f, 0.8f);
            assertSame(game.getCurrentPlayer().getCurrentBall(), scene.getCurrentBall());
        }
        assertTrue(game.isRoundOver());
        // nextRound returns true while nobody has won, and the round count goes from 0 to 1.
        assertTrue(game.nextRound());
        assertEquals(1, game.getTurnOrder().getRoundCount());
        assertFalse(game.isRoundOver());
        // After the round every ball is back stopped and unscored at z -2.9, the same start z the
        // aim test gives its ball.
        for (ShuffleBall ball : scene.getBalls()) {
            assertTrue(ball.isStopped());
            assertEquals(0, ball.getZone());
            assertEquals(-2.9f, ball.getZ(), 0f);
        }
    }

    @Test
    public void onlyTheLeadersBallsAheadOfEveryOpposingBallScore() {
        game.start();
        game.nextPlayer();
        land(3.0f, 0.8f);           // first: zone 4
        game.nextPlayer();
        land(2.0f, 0.8f);           // second: zone 1, behind first's two best
        game.nextPlayer();
        land(2.8f, 0.8f);           // first: zone 3
        game.nextPlayer();
        land(3.1f, 0.725f);         // second: fallen into the gutter, does not count
        game.nextPlayer();
        land(1.5f, 0.8f);           // first: zone 1, behind second's ball: does not count
        // Only first's balls beyond second's best counted ball score: z 3.0 (zone 4) and 2.8 (zone
        // 3) lie past second's z 2.0, giving 4 + 3 = 7. First's ball at 1.5 lies behind it, and
        // second scores nothing.
        game.getTurnOrder().scoreRound();
        assertEquals(7, first.getScore());
        assertEquals(0, second.getScore());
        assertNull(game.getWinner());

        game.nextRound();
        land(3.12f, 0.8f);          // first: hanging over the far edge, zone 5
        game.getTurnOrder().scoreRound();
        // 7 + 5 = 12 reaches the target, so first is the winner.
        assertEquals(12, first.getScore());
        assertSame(first, game.getWinner());
        assertTrue(game.reachedTarget(first));
        // Once there is a winner, nextRound refuses and the round count stays at 1.
        assertFalse(game.nextRound());
        assertEquals(1, game.getTurnOrder().getRoundCount());
    }

    @Test
    public void theComputerAimsAtTheFarSection() {
        ScoreGate gate = scene.getScoreboard();
        ShuffleBall ball = new ShuffleBall(0, ShuffleBall.BallType.RED, 0f, 0.8f, -2.9f);
        float top = gate.getSection(4).top;
        for (int i = 0; i < 20; i++) {
            // Twenty calls, each checked, so any variation between shots must stay inside the
            // bounds every time.
            GamePlayer.Velocity v = second.chooseShot(ball, gate.getSection(4));
            double speed = Math.hypot(v.dx, v.dy);
            // A ball that starts at speed v and slows at a constant 0.0196 stops after v² / (2 ·
            // 0.0196).
            double distance = speed * speed / (2 * 0.0196);
            // The stopping distance must be within 11% of the run from z -2.9 to the top of
            // section 4.
            assertEquals(top - ball.getZ(), distance, (top - ball.getZ()) * 0.11);
            // The sideways part must stay under 3% of the speed, so the shot runs almost straight
            // up the board.
            assertTrue(Math.abs(v.dx) < speed * 0.03);
        }
    }
}
