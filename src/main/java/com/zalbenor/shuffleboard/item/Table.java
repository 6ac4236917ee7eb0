package com.zalbenor.shuffleboard.item;

/**
 * A board item with a height; BoardRenderer raises the top cap by it.
 */
public interface Table extends Body {
	float getHeight();
}
