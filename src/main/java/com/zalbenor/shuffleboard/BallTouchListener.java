/*
 * Touch handler for single-player aiming. A press maps the touch point into world space relative
 * to the current ball and starts an adjustment in the engine. Drags move the adjustment target,
 * and lifting the finger fires the ball and plays the shot sound.
 */
package com.zalbenor.shuffleboard;

import android.view.MotionEvent;
import android.view.View;

import com.zalbenor.shuffleboard.engine.RailEffects;
import com.zalbenor.shuffleboard.gl.OpenGLRender;
import com.zalbenor.shuffleboard.item.ShuffleBall;

class BallTouchListener implements View.OnTouchListener {

    private float downX;
    private float downY;
    final MainActivity activity;

    BallTouchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        ShuffleBall ball = this.activity.blockEngine.getTable().getCurrentBall();
        // With no ball to aim, every touch is declined, so this view gets no further events of
        // that gesture.
        if (ball == null) {
            return false;
        }

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                try {
                    downX = motionEvent.getX();
                    downY = motionEvent.getY();

                    OpenGLRender.WorldPoint point = this.activity.topView.screenToWorld(ball, downX, downY);
                    // The engine's answer decides whether this view keeps receiving the move and
                    // up events of the gesture. An interruption falls through to return false.
                    return this.activity.blockEngine.beginAdjust(point.x, point.y, point.z);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                break;
            case MotionEvent.ACTION_UP:
                try {
                    this.activity.blockEngine.fire();
                    RailEffects.getInstance().playShoot();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                break;
            case MotionEvent.ACTION_MOVE:
                OpenGLRender.WorldPoint point =
                        this.activity.topView.screenToWorld(ball,
                                motionEvent.getX(), motionEvent.getY());
                this.activity.blockEngine.setAdjustTarget(point.x, point.y, point.z);

                break;
        }

        // Move and up events also return false here. They still arrive because the gesture was
        // accepted at the down event.
        return false;
    }
}
