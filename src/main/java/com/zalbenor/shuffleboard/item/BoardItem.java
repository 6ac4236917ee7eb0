package com.zalbenor.shuffleboard.item;

/**
 * A fixed part of the board, such as the score gate.
 */
public interface BoardItem extends Body {
}
