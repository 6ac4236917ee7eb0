/*
 * Touch handler for multiplayer aiming that drives the remote engine proxy instead of a local
 * engine. A press converts the touch into world space on the current ball and starts an
 * adjustment. Drags send the converted point through setVelocity, and release fires and plays the
 * shot sound. Failures from any of these calls are only printed.
 */
package com.zalbenor.shuffleboard;

import android.view.MotionEvent;
import android.view.View;

import com.zalbenor.shuffleboard.engine.RailEffects;
import com.zalbenor.shuffleboard.gl.OpenGLRender;
import com.zalbenor.shuffleboard.item.ShuffleBall;

class MultiPlayerBallTouchListener implements View.OnTouchListener {

    private float downX;
    private float downY;
    final MultiPlayerConnectionListener owner;

    MultiPlayerBallTouchListener(MultiPlayerConnectionListener owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        ShuffleBall ball = this.owner.activity.remoteProxy.getTable().getCurrentBall();
        // Without a current ball, every touch is declined, which ends the gesture for this view.
        if (ball == null) {
            return false;
        }

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                try {
                    downX = motionEvent.getX();
                    downY = motionEvent.getY();

                    OpenGLRender.WorldPoint point = owner.activity.topRender.screenToWorld(ball, downX, downY);
                    // The proxy's answer decides whether later move and up events reach this view.
                    // If the call throws, control falls through and false is returned.
                    return owner.activity.remoteProxy.adjust(point.x, point.y, point.z);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case MotionEvent.ACTION_UP:
                try {
                    owner.activity.remoteProxy.fire();
                    RailEffects.getInstance().playShoot();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case MotionEvent.ACTION_MOVE:
                OpenGLRender.WorldPoint point;
                try {
                    point = owner.activity.topRender.screenToWorld(ball,
                            motionEvent.getX(), motionEvent.getY());
                    // If the conversion or the proxy call throws, this drag step is skipped and
                    // the next move event tries again.
                    owner.activity.remoteProxy.setVelocity(point.x, point.y, point.z);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }

        return false;
    }
}
