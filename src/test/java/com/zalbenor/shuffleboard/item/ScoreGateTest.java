/*
 * Checks where along z a landed ball's zone changes on a gate at the origin, that a ball off to
 * either side scores nothing, and that deflect moves only a ball without a zone into a gutter.
 */
package com.zalbenor.shuffleboard.item;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The zones a landed ball scores and the deflection of a ball left short on the board. */
public class ScoreGateTest {
    private final ScoreGate gate = new ScoreGate(0f, 0.8f, 0f);

    @Test
    public void zonesRiseTowardTheFarEdge() {
        // Zone 0 appears at both ends: short of the first line and past the far edge at 3.2.
        float[] z = {0f, 1.44f, 2.41f, 2.69f, 2.96f, 3.11f, 3.2f};
        int[] zone = {0, 1, 2, 3, 4, 5, 0};
        for (int i = 0; i < z.length; i++) {
            assertEquals("z " + z[i], zone[i], gate.hitZone(0f, 0.8f, z[i], 0.05f));
        }
        // At ±0.3 across, a ball gets zone 0 even at the z that scores zone 4 in the middle.
        assertEquals(0, gate.hitZone(0.3f, 0.8f, 2.96f, 0.05f));
        assertEquals(0, gate.hitZone(-0.3f, 0.8f, 2.96f, 0.05f));
    }

    @Test
    public void deflectMovesOnlyAnUnscoredBallOnTheBoardIntoTheNearerGutter() {
        ShuffleBall ball = new ShuffleBall(0, ShuffleBall.BallType.RED, -0.1f, 0.8f, 1f);
        // A ball at x -0.1 is nearer the left side, so it ends at x -0.275 and drops to y 0.725,
        // the gutter height GameSessionTest also uses.
        gate.deflect(ball);
        assertEquals(-0.2750002f, ball.getX(), 1e-6f);
        assertEquals(0.725f, ball.getY(), 1e-6f);

        ShuffleBall scored = new ShuffleBall(1, ShuffleBall.BallType.BLUE, 0.1f, 0.8f, 3f);
        scored.setZone(4);
        // Once a ball has a zone, deflect leaves it where it is.
        gate.deflect(scored);
        assertEquals(0.1f, scored.getX(), 0f);
    }
}
