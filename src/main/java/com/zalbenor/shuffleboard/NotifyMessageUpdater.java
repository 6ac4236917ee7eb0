package com.zalbenor.shuffleboard;

class NotifyMessageUpdater implements Runnable {

    final BlockEngineEventHandler owner;
    final int turn;

    NotifyMessageUpdater(BlockEngineEventHandler owner, int turn) {
        this.owner = owner;
        this.turn = turn;
    }

    @Override
    public void run() {
        // The turn number is shown as plain text. The ticker then redraws the status view for
        // about a second.
        owner.owner.activity.gameStatusView.setNotifyMessage(turn + "");
        Runnable notifyInvalidator = new InvalidateTicker(this);
        owner.owner.activity.handler.postDelayed(notifyInvalidator, 50);
    }
}
