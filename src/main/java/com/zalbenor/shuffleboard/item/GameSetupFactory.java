package com.zalbenor.shuffleboard.item;

import android.content.Context;

import com.zalbenor.shuffleboard.engine.rule.ComputeGamePlayer;
import com.zalbenor.shuffleboard.engine.rule.GamePlayer;
import com.zalbenor.shuffleboard.engine.rule.GameSession;
import com.zalbenor.shuffleboard.engine.rule.ManualPlayer;
import com.zalbenor.shuffleboard.server.GameServer;
import com.zalbenor.shuffleboard.server.mirror.ClientPlayer;
import com.zalbenor.shuffleboard.server.mirror.ForwardingPlayer;
import com.zalbenor.shuffleboard.server.mirror.LocalPlayer;
import com.zalbenor.shuffleboard.server.mirror.RemotePlayer;
import com.zalbenor.shuffleboard.server.mirror.SyncedBall;
import com.zalbenor.shuffleboard.server.mirror.SyncedItem;
import com.zalbenor.shuffleboard.server.mirror.SyncedPlayer;
import com.zalbenor.shuffleboard.server.mirror.SyncedRule;

import java.util.Vector;

/**
 * Builds the scene of a game: the score gate centred at the origin with its surface at 0.8, each
 * seat's balls waiting at the near end, the cue behind them and the player's eye beyond.
 */
public class GameSetupFactory {
	static final int BALLS_PER_PLAYER = 4;
	static final float SURFACE = 0.8f, BALL_Z = -2.9f, CUE_Z = -3.0f, EYE_Y = 1.6f, EYE_Z = -3.6f;
	static final int TURN_STEPS = 36;

	private static final GameSetupFactory instance = new GameSetupFactory();

	public static GameSetupFactory getInstance() {
		return instance;
	}

	/**
	 * A game on this device, or a joiner's copy of the host's game (both seats CLIENT_PLAYER).
	 */
	public GameScene createGame(Context context, String name, ComputeGamePlayer.Level level, int setPoint,
			GamePlayer.PlayerType type1, GamePlayer.PlayerType type2) {
		GameSession session = new GameSession();
		session.setName(name);
		session.setTargetScore(setPoint);
		Vector<ShuffleBall> balls = new Vector<ShuffleBall>();
		addSeat(session, createPlayer(1, type1, level), balls, null);
		addSeat(session, createPlayer(2, type2, level), balls, null);
		return new GameScene(session, new ScoreGate(0.0f, SURFACE, 0.0f), new ShuffleBall2(0.0f, SURFACE, CUE_Z),
				new Player(0.0f, EYE_Y, EYE_Z, TURN_STEPS), balls, level);
	}

	/**
	 * The host's game of a two-device match: every change to the rule, the players, the balls,
	 * the cue and the eye is mirrored to the joiner through the stream. Seat 1 plays on this
	 * device, seat 2 on the other.
	 */
	public GameScene createDemoGame(Context context, String name, int setPoint, GameServer.PacketStream stream) {
		GameSession session = new GameSession();
		session.setName(name);
		session.setTargetScore(setPoint);
		Vector<ShuffleBall> balls = new Vector<ShuffleBall>();
		addSeat(session, new ForwardingPlayer(new LocalPlayer(1), stream), balls, stream);
		addSeat(session, new ForwardingPlayer(new RemotePlayer(2), stream), balls, stream);
		return new GameScene(new SyncedRule(session, stream), new ScoreGate(0.0f, SURFACE, 0.0f),
				new SyncedItem(0.0f, SURFACE, CUE_Z, stream),
				new SyncedPlayer(0.0f, EYE_Y, EYE_Z, TURN_STEPS, stream), balls, ComputeGamePlayer.Level.EASY);
	}

	private GamePlayer createPlayer(int seat, GamePlayer.PlayerType type, ComputeGamePlayer.Level level) {
		switch (type) {
		case COMPUTE_PLAYER:
			return new ComputeGamePlayer(seat, level);
		case CLIENT_PLAYER:
			return new ClientPlayer(seat);
		default:
			return new ManualPlayer(seat);
		}
	}

	/**
	 * Gives the seat its balls and adds it to the game.
	 */
	private void addSeat(GameSession session, GamePlayer player, Vector<ShuffleBall> balls,
			GameServer.PacketStream stream) {
		player.setName("Player " + player.getSeatIndex());
		ShuffleBall.BallType type = player.getSeatIndex() == 1 ? ShuffleBall.BallType.RED : ShuffleBall.BallType.BLUE;
		for (int i = 0; i < BALLS_PER_PLAYER; i++) {
			ShuffleBall ball = new ShuffleBall(balls.size(), type, 0.0f, SURFACE, BALL_Z);
			if (stream != null) {
				ball = new SyncedBall(ball, stream);
			}
			player.addBall(ball);
			balls.add(ball);
		}
		session.addPlayer(player);
	}
}
