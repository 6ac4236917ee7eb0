/*
 * Contract for painting player panels onto a canvas around the board rectangle.
 */
package com.zalbenor.shuffleboard.view.playerpanel;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public interface PanelPainter {
    void draw(Canvas canvas, Rect boardRect, Paint paint);
}
