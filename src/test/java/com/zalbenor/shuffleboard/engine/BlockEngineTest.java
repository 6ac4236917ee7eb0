/*
 * Plain JUnit tests of BlockEngine physics and turn flow on a scene built by GameSetupFactory with
 * two Hard computer players. engine() attaches a listener that records landing, winner and round
 * events as strings. place() sets a ball's position and velocity directly, and step() runs a
 * single stepBall frame. The tests cover ball strikes, gutter drops, zone scoring, release and
 * fire, end-of-round handling, and the message handler dropping queued work on a restart.
 */
package com.zalbenor.shuffleboard.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zalbenor.shuffleboard.engine.rule.ComputeGamePlayer;
import com.zalbenor.shuffleboard.engine.rule.Game;
import com.zalbenor.shuffleboard.engine.rule.GamePlayer;
import com.zalbenor.shuffleboard.item.GameScene;
import com.zalbenor.shuffleboard.item.GameSetupFactory;
import com.zalbenor.shuffleboard.item.ShuffleBall;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import org.junit.Test;

public class BlockEngineTest {
    private static final GamePlayer.PlayerType COMPUTER = GamePlayer.PlayerType.COMPUTE_PLAYER;
    /**
     * Friction deceleration that stepBall receives. The expected values use v² = v0² −
     * 2·FRICTION·distance.
     */
    private static final double FRICTION = 0.0196;
    /**
     * Synchronized because the listener may be called from the engine's own threads.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private GameScene scene;

    private BlockEngine engine(int setPoint) {
        // No context is passed; the engine is driven directly without any views.
        scene = GameSetupFactory.getInstance().createGame(null, "test", ComputeGamePlayer.Level.HARD, setPoint, COMPUTER, COMPUTER);
        BlockEngine engine = new BlockEngine();
        engine.setTable(scene);
        engine.setGameListener(new BlockEngine.GameListener() {
            public void onBallLanded(ShuffleBall ball, int zone) { events.add("landed " + ball.getIndex() + " " + zone); }
            public void onMiss() { }
            public void onWinner(GameScene table, GamePlayer winner) { events.add("winner " + winner.getSeatIndex()); }
            public void onPlayerTurn(int round) { events.add("round " + round); }
        });
        return engine;
    }

    private static ShuffleBall place(ShuffleBall ball, float x, float z, float vx, float vz) {
        // reset() clears earlier state, and y 0.8 is board height. The ball is marked moving only
        // when it has some velocity.
        ball.reset();
        ball.setPosition(x, 0.8f, z);
        ball.setVx(vx);
        ball.setVz(vz);
        ball.setMoving(vx != 0 || vz != 0);
        return ball;
    }

    /** One frame of dt seconds in which balls.get(0) slides. */
    private static boolean step(BlockEngine engine, float dt, ShuffleBall... balls) {
        // The frame runs from 1000 to 1000+dt·1000 ms, so dt 0.5 gives 1500. Every ball passed in
        // can be struck, and the first one is the ball that slides.
        return engine.stepBall(balls[0], 0, FRICTION, 1000 + (long) (dt * 1000), 1000, new Vector<>(Arrays.asList(balls)));
    }

    @Test
    public void aStrikeHandsTheAlongVelocityToTheStruckBall() {
        BlockEngine engine = engine(15);
        ShuffleBall a = scene.getBalls().get(0), b = scene.getBalls().get(1);
        // head-on: a stops at contact, b leaves at a's speed there
        step(engine, 0.5f, place(a, 0, 0, 0, 1), place(b, 0, 0.15f, 0, 0));
        // Speed after sliding 0.05 from 1: √(1 − 2·0.0196·0.05) ≈ 0.999.
        float v = (float) Math.sqrt(1 - 2 * FRICTION * 0.05);
        assertEquals(0.05f, a.getZ(), 1e-4f);
        assertEquals(0f, a.getVz(), 1e-4f);
        assertTrue(b.isMoving());
        assertEquals(v, b.getVz(), 1e-4f);
        // oblique: the line of centres at contact is (0.6, 0.8); b takes the part along it, a the rest
        step(engine, 0.5f, place(a, 0, 0, 0, 1), place(b, 0.06f, 0.15f, 0, 0));
        v = (float) Math.sqrt(1 - 2 * FRICTION * 0.07);
        assertEquals(0.07f, a.getZ(), 1e-4f);
        assertEquals(0.48f * v, b.getVx(), 1e-4f);
        assertEquals(0.64f * v, b.getVz(), 1e-4f);
        assertEquals(-0.48f * v, a.getVx(), 1e-4f);
        assertEquals(0.36f * v, a.getVz(), 1e-4f);
    }

    @Test
    public void aBallPastAnEdgeDropsIntoTheGutterOnEachSide() {
        BlockEngine engine = engine(15);
        ShuffleBall ball = scene.getBalls().get(3);
        // The four directions are +z and −z ends at 3.15 and +x and −x sides at 0.225.
        for (int[] side : new int[][]{{0, 1}, {0, -1}, {1, 0}, {-1, 0}}) {
            float edge = side[0] == 0 ? 3.15f : 0.225f;
            // dt 0.1 just crosses the edge (kept 0.05 past it); dt 0.5 overshoots the gutter (kept 0.15 past it)
            for (float[] c : new float[][]{{0.1f, 0.05f}, {0.5f, 0.15f}}) {
                events.clear();
                float start = edge - 0.05f;
                // step returns false once the ball is no longer sliding.
                assertFalse(step(engine, c[0], place(ball, side[0] * start, side[1] * start, side[0], side[1])));
                String at = Arrays.toString(side) + " dt " + c[0];
                assertEquals(at, side[0] * (edge + c[1]), ball.getX(), 1e-3f);
                assertEquals(at, side[1] * (edge + c[1]), ball.getZ(), 1e-3f);
                // Gutter height is 0.725, below the board's 0.8.
                assertEquals(at, 0.725f, ball.getY(), 1e-5f);
                assertFalse(ball.isMoving());
                assertEquals(0f, ball.getVx() + ball.getVz(), 0f);
                // Falling into the gutter reports zone 0 for ball index 3.
                assertEquals(Arrays.asList("landed 3 0"), events);
            }
        }
    }

    @Test
    public void aBallIsScoredByTheZoneWhereItStops() {
        BlockEngine engine = engine(15);
        ShuffleBall ball = scene.getBalls().get(2);
        // Slide distance from speed 0.2 is 0.04 / 0.0392 ≈ 1.02.
        float slide = (float) (0.04 / (2 * FRICTION)); // from speed 0.2
        // Each pair is a stopping z and its expected zone: 3.12 gives 5, 3.0 gives 4, 1.5 gives 1
        // and 1.0 gives 0.
        float[][] stops = {{3.12f, 5}, {3.0f, 4}, {1.5f, 1}, {1.0f, 0}};
        for (float[] stop : stops) {
            events.clear();
            // Twenty seconds is ample for the ball to stop within one frame.
            assertFalse(step(engine, 20, place(ball, 0.1f, stop[0] - slide, 0, 0.2f)));
            assertEquals(stop[0], ball.getZ(), 1e-3f);
            assertEquals((int) stop[1], ball.getZone());
            assertEquals(Arrays.asList("landed 2 " + (int) stop[1]), events);
        }
        events.clear();
        // A 0.05 s frame leaves the ball sliding, so step returns true and no zone or event is
        // recorded yet.
        assertTrue(step(engine, 0.05f, place(ball, 0, 2.9f, 0, 0.2f)));
        assertEquals(0, ball.getZone());
        assertTrue(events.isEmpty());
    }

    @Test
    public void aReleaseThrowsOnlyADraggedBallAndOnlyWithMeasuredMotion() throws Exception {
        BlockEngine engine = engine(15);
        scene.getRule().start();
        ShuffleBall ball = scene.getRule().nextPlayer().throwNextBall();
        // no drag (a missed grab): a sliding ball keeps its speed
        place(ball, 0, 0, 0, 1);
        // fire() without a grab leaves the ball's velocity as it was.
        engine.fire();
        assertEquals(1f, ball.getVz(), 0f);
        assertTrue(ball.isMoving());
        // grabbed, and released with the grab and the first tick in the same millisecond
        long at;
        // The attempt repeats until the grab, one adjust tick and the check all fall in the same
        // millisecond, so the measured drag time is zero. The release then gives no speed while
        // still starting the FIRE action.
        do {
            ball.reset();
            at = System.currentTimeMillis();
            assertTrue(engine.beginAdjust(ball.getX(), ball.getY(), ball.getZ()));
            engine.processAdjust(engine.new ActionState(), null);
        } while (System.currentTimeMillis() != at);
        engine.fire();
        assertEquals(0f, ball.getVz(), 0f);
        assertTrue(ball.isMoving());
        assertEquals(BlockEngine.ACTION_TYPE.ACTION_FIRE, engine.getState().action);
    }

    /** Plays a whole round: seat 1 leads with 3.0 (4) and 2.75 (3), seat 2 follows at 2.5 (2). */
    private BlockEngine.ActionState playRound(BlockEngine engine) {
        Game rule = scene.getRule();
        rule.start();
        // nextPlayer alternates seats. Seat 1 gets 3.0, 2.75, 1.5 and 0.2; seat 2 gets 2.5, 1.0,
        // 0.5 and 0.1. Seat 1's two balls ahead of 2.5 score 4 + 3 = 7.
        float[] z = {3.0f, 2.5f, 2.75f, 1.0f, 1.5f, 0.5f, 0.2f, 0.1f};
        for (float at : z) {
            ShuffleBall ball = rule.nextPlayer().throwNextBall();
            place(ball, 0, at, 0, 0);
            // Each ball's zone comes from the scoreboard at x 0 and board height, just as a
            // landing would set it.
            ball.setZone(scene.getScoreboard().hitZone(0, 0.8f, at, 0.05f));
        }
        BlockEngine.ActionState state = engine.getState();
        state.action = BlockEngine.ACTION_TYPE.ACTION_READY;
        state.duration = 1;
        // The start time is 2000 ms back with a duration of 1, so the ready step is already past
        // its duration.
        state.startTime = System.currentTimeMillis() - 2000;
        return state;
    }

    @Test
    public void aRoundReachingTheSetPointEndsTheGameWithoutAnotherThrow() throws Exception {
        // Set point 7 equals the round's 7 points.
        BlockEngine engine = engine(7);
        // The messenger is started before processReady so it can queue work.
        engine.initMessenger();
        BlockEngine.ActionState state = playRound(engine);
        // seat 2, a computer, threw last and would throw next
        engine.processReady(state, null);
        // Only the winner event fires, with no round announcement, and the action returns to NONE.
        assertEquals(Arrays.asList("winner 1"), events);
        assertEquals(7, scene.getRule().getPlayers().get(0).getScore());
        assertEquals(0, scene.getRule().getPlayers().get(1).getScore());
        assertEquals(BlockEngine.ACTION_TYPE.ACTION_NONE, state.action);
    }

    @Test
    public void aNewRoundIsAnnouncedAndTheComputerThrowsAfterTheMessage() throws Exception {
        // At set point 15 the 7 points do not end the game.
        BlockEngine engine = engine(15);
        engine.initMessenger();
        BlockEngine.ActionState state = playRound(engine);
        engine.processReady(state, null);
        assertEquals(Arrays.asList("round 2"), events);
        assertEquals(7, scene.getRule().getPlayers().get(0).getScore());
        int onBoard = 0;
        for (ShuffleBall ball : scene.getBalls()) onBoard += ball.isStopped() ? 0 : 1;
        // The next round starts with one ball on the board, the new current ball at z −2.9.
        assertEquals(1, onBoard);
        assertEquals(-2.9f, scene.getCurrentBall().getZ(), 0f);
        assertEquals(BlockEngine.ACTION_TYPE.ACTION_NONE, state.action);
        // The computer's throw is left for onComplete, which runs after the message.
        assertNotNull(state.onComplete);
        engine.showMessage();
        long deadline = System.currentTimeMillis() + 3000;
        // Waits up to 3 s for the message to finish and the computer to begin its throw.
        while (state.action != BlockEngine.ACTION_TYPE.ACTION_AUTOFIRE && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(BlockEngine.ACTION_TYPE.ACTION_AUTOFIRE, state.action);
        state.action = BlockEngine.ACTION_TYPE.ACTION_NONE;
    }

    @Test
    public void aRestartDropsQueuedMessagesAndTheStaleAdjustTick() throws Exception {
        // Message kinds are identified by ordinal.
        final int adjust = BlockEngine.WorkType.kMsgAdjust.ordinal(), fire = BlockEngine.WorkType.kMsgFire.ordinal();
        final int render = BlockEngine.WorkType.kMsgRender.ordinal(), followUp = BlockEngine.WorkType.kMsgFollowUp.ordinal();
        List<Integer> handled = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch adjusting = new CountDownLatch(1), fired = new CountDownLatch(1);
        MessageHandler handler = new WorkHandler() {
            public void handle(int what, Work work) throws InterruptedException {
                handled.add(what);
                // The first adjust blocks until the fire has been sent, then queues another adjust
                // as the adjust loop's next tick.
                if (what == adjust && handled.size() == 1) {
                    adjusting.countDown();
                    fired.await();
                    sendMessage(adjust, null, false); // the adjust loop's next tick, begun before the fire
                } else if (what == fire) {
                    // Handling fire queues a follow-up, which must still get through.
                    sendMessage(followUp, null, false);
                }
            }
        };
        handler.sendMessage(adjust, null, false);
        adjusting.await();
        // render is queued while the first adjust is still running, then fire is sent with the
        // true flag.
        handler.sendMessage(render, null, false);
        handler.sendMessage(fire, null, true);
        fired.countDown();
        long deadline = System.currentTimeMillis() + 2000;
        while (!handled.contains(followUp) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        // The extra wait gives a late adjust or render time to show up if it was not dropped.
        Thread.sleep(100);
        // The render queued before the fire and the adjust queued after it are both dropped; only
        // the fire and its follow-up run.
        assertEquals(Arrays.asList(adjust, fire, followUp), new ArrayList<>(handled));
        handler.stop();
    }
}
