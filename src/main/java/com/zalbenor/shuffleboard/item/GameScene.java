package com.zalbenor.shuffleboard.item;

import com.zalbenor.shuffleboard.engine.rule.ComputeGamePlayer;
import com.zalbenor.shuffleboard.engine.rule.Game;
import com.zalbenor.shuffleboard.engine.rule.GamePlayer;

import java.util.Vector;

/**
 * One game on the table: its rule, the score gate, the cue, every ball and the player's eye.
 */
public class GameScene {
	private final Game rule;
	private final ScoreGate scoreboard;
	private final ShuffleBall2 cue;
	private final Player player;
	private final Vector<ShuffleBall> balls;
	private final ComputeGamePlayer.Level level;

	public GameScene(Game rule, ScoreGate scoreboard, ShuffleBall2 cue, Player player,
			Vector<ShuffleBall> balls, ComputeGamePlayer.Level level) {
		this.rule = rule;
		this.scoreboard = scoreboard;
		this.cue = cue;
		this.player = player;
		this.balls = balls;
		this.level = level;
	}

	public Game getRule() {
		return rule;
	}

	public ScoreGate getScoreboard() {
		return scoreboard;
	}

	public ShuffleBall2 getCue() {
		return cue;
	}

	/**
	 * The ball of the player whose turn it is; null before the first turn.
	 */
	public ShuffleBall getCurrentBall() {
		GamePlayer current = rule.getCurrentPlayer();
		return current == null ? null : current.getCurrentBall();
	}

	public Player getPlayer() {
		return player;
	}

	public Vector<ShuffleBall> getBalls() {
		return balls;
	}

	public ComputeGamePlayer.Level getLevel() {
		return level;
	}
}
