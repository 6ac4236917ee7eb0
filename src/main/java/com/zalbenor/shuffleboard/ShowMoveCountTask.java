/*
 * Runnable posted at a single-player turn. It shows the move count as the status view's notify
 * message, then calls the engine's showMessage and ignores an interruption.
 */
package com.zalbenor.shuffleboard;

class ShowMoveCountTask implements Runnable {

    final MainEngineListener owner;
    final int moveCount;

    ShowMoveCountTask(MainEngineListener owner, int moveCount) {
        this.owner = owner;
        this.moveCount = moveCount;
    }

    @Override
    public void run() {
        this.owner.activity.statusView.setNotifyMessage(Integer.toString(this.moveCount));

        try {
            this.owner.activity.blockEngine.showMessage();
        } catch (InterruptedException e) {
        }
    }

}
