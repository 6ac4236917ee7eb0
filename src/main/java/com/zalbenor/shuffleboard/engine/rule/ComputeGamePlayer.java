/*
 * Computes a computer player's shot from three parts: a base speed from the ball's distance to the
 * gate, a random power factor, and a small random angle. The spread of both random parts comes
 * from arrays indexed by the difficulty level's ordinal.
 */
package com.zalbenor.shuffleboard.engine.rule;

import com.zalbenor.shuffleboard.item.ScoreGate;
import com.zalbenor.shuffleboard.item.ShuffleBall;

import java.util.Random;

public class ComputeGamePlayer extends GamePlayer {
    /**
     * Shared by every instance and seeded from the clock, so shots differ between runs.
     */
    static private final Random random = new Random(System.currentTimeMillis());

    static private float[] powerJitters = {0.2F, 0.1F, 0.05F};
    static private float[] angleJitters = {0.08F, 0.05F, 0.03F};

    private float powerJitter = 0.0F;
    private float angleJitter = 0.0F;

    public ComputeGamePlayer(int seatIndex, Level level) {
        super(seatIndex);
        this.level = level;
        this.powerJitter = powerJitters[level.ordinal()];
        this.angleJitter = ComputeGamePlayer.angleJitters[level.ordinal()];
    }

    public Velocity chooseShot(ShuffleBall ball, ScoreGate.Rect gate){
        // speed that carries the ball up to the gate, then scattered by the level's jitter
        double speed = Math.sqrt((gate.top - ball.getZ()) * 2.0D * 0.0196F);
        // Uniform in [1 - j, 1 + j); at EASY j is 0.2, giving 0.8 to 1.2 times the base speed.
        float powerFactor = random.nextFloat() * this.powerJitter * 2.0F + 1.0F - this.powerJitter;
        speed *= powerFactor;
		
		float angleFactor = random.nextFloat() * this.angleJitter - this.angleJitter / 2.0F;
		// The angle falls within plus or minus 45·j degrees, about 3.6 at EASY; dx takes its sine
		// and dy its cosine, so zero aims straight along dy.
		double angle = 90.0F * angleFactor;
		angle = angle * Math.PI / 180.0D;
		Velocity result = new Velocity();
		result.dx = (float)(speed * Math.sin(angle));
		result.dy = (float)(speed * Math.cos(angle));
		return result;
    }

    public PlayerType getPlayerType() {
        return PlayerType.COMPUTE_PLAYER;
    }

    public static enum Level
    {
        EASY, 
        NORMAL, 
        HARD;
    }

    /**
     * Field initializers run before the constructor body, so the level passed to the constructor
     * replaces this EASY default.
     */
    private Level level = Level.EASY;
}
