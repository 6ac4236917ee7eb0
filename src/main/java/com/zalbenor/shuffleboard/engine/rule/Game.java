/*
 * Declares what a game session offers for running turns, rounds and winners, with Rounds covering
 * the round counter and round scoring.
 */
package com.zalbenor.shuffleboard.engine.rule;

import java.util.Vector;

public interface Game {
	void start();
	boolean reachedTarget(GamePlayer player);
	GamePlayer nextPlayer();
	boolean isRoundOver();
	GamePlayer getCurrentPlayer();
	Vector<GamePlayer> getPlayers();
	boolean nextRound();
	GamePlayer getWinner();
	String getName();
	void restart();
	Rounds getTurnOrder();
	
	public static interface Rounds {
		int getRoundCount();
		void scoreRound();
	}
}
