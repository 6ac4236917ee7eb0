package com.zalbenor.shuffleboard.item;

/**
 * Anything placed in the scene that a Mover or a renderer can follow by its position.
 */
public interface Body {
	float getX();
	float getY();
	float getZ();
}
