/*
 * Turns finger gestures on the top view into shot commands for the current ball: a touch-down
 * aims, moves set the velocity, and lifting the finger fires. Screen points become world points
 * through the top render before they reach the remote proxy.
 */
package com.zalbenor.shuffleboard;

import android.view.MotionEvent;
import android.view.View;

import com.zalbenor.shuffleboard.engine.RailEffects;
import com.zalbenor.shuffleboard.gl.OpenGLRender;
import com.zalbenor.shuffleboard.item.ShuffleBall;

/**
 * Handles ball-drag generated touch events
 */
class BallDragTouchListener implements View.OnTouchListener {

    final ConnectionStateHandler screen;

    private float touchDownX;

    private float touchDownY;

    BallDragTouchListener(ConnectionStateHandler screen) {
        this.screen = screen;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ShuffleBall ball = screen.activity.remoteProxy.getTable().getCurrentBall();
        // With no current ball the touch is ignored and not consumed.
        if (ball == null) {
            return false;
        }
        try {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownX = event.getX();
                    touchDownY = event.getY();
                    OpenGLRender.WorldPoint point1 = screen.activity.topRender.screenToWorld(ball, touchDownX, touchDownY);
                    // Only the down event can return true, and only when adjust accepts the point.
                    // Android delivers the rest of a gesture only to a view that consumed its down
                    // event, so when adjust returns false the later move and up events may never
                    // arrive.
                    return screen.activity.remoteProxy.adjust(point1.x, point1.y, point1.z);
                case MotionEvent.ACTION_UP:
                    screen.activity.remoteProxy.fire();
                    // The shot sound plays whenever the finger lifts, whatever fire did.
                    RailEffects.getInstance().playShoot();
                    break;
                case MotionEvent.ACTION_MOVE:
                    OpenGLRender.WorldPoint point = screen.activity.topRender.screenToWorld(ball, event.getX(), event.getY());
                    screen.activity.remoteProxy.setVelocity(point.x, point.y, point.z);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
