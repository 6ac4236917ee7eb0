/*
 * Runnable that hides the waiting panel of the screen's activity; since it touches a view, it must
 * run on the UI thread.
 */
package com.zalbenor.shuffleboard;

/**
 * Hides the waiting panel.
 */
class GameStatusRefresher implements Runnable {

    final ConnectionStateHandler screen;

    GameStatusRefresher(ConnectionStateHandler screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        screen.activity.waitingPanel.hide();
    }
}
