/*
 * Orders balls by descending z so the ball with the greatest z sorts first.
 */
package com.zalbenor.shuffleboard.engine.rule;

import com.zalbenor.shuffleboard.item.ShuffleBall;

import java.util.Comparator;

class BallDistanceComparator
  implements Comparator<ShuffleBall>
{
  final GameSession.TurnOrder turnOrder;
  
  BallDistanceComparator(GameSession.TurnOrder turnOrder)
  {
    this.turnOrder = turnOrder;
  }
  
  // sorts the balls farthest first
  public int compare(ShuffleBall a, ShuffleBall b)
  {
    // Example: z 1.5 against 1.2 gives -3000, so a comes first; gaps below 0.0001 truncate to zero
    // and count as ties.
    return -(int)((a.getZ() - b.getZ()) * 10000.0F);
  }
}
