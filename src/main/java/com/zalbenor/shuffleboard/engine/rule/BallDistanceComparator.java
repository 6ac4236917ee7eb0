package com.zalbenor.shuffleboard.engine.rule;

import com.zalbenor.shuffleboard.item.ShuffleBall;

import java.util.Comparator;

class BallDistanceComparator
  implements Comparator<ShuffleBall>
{
  final GameSession.TurnOrder turnOrder;
  
  BallDistanceComparator(GameSession.TurnOrder paramTurnOrder)
  {
    this.turnOrder = paramTurnOrder;
  }
  
  // sorts the balls farthest first
  public int compare(ShuffleBall paramBall1, ShuffleBall paramBall2)
  {
    // The gap is scaled by 10000 and truncated to int, so balls under 0.0001 apart compare equal.
    return -(int)((paramBall1.getZ() - paramBall2.getZ()) * 10000.0F);
  }
}
