/*
 * Runnable posted when a player's turn comes. It shows the move count as the status view's notify
 * message, then calls finish on the remote proxy and ignores any exception.
 */
package com.zalbenor.shuffleboard;

class MultiPlayerNotifyTask implements Runnable {

    final MultiPlayerEngineListener owner;
    final int moveCount;

    MultiPlayerNotifyTask(MultiPlayerEngineListener owner, int moveCount) {
        this.owner = owner;
        this.moveCount = moveCount;
    }

    @Override
    public void run() {
        this.owner.owner.activity.gameStatusView.setNotifyMessage(Integer.toString(this.moveCount));

        try {
            this.owner.owner.activity.remoteProxy.finish();
        } catch (Exception ignored) {
        }
    }

}
