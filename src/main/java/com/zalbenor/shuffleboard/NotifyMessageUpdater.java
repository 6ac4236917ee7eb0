package com.zalbenor.shuffleboard;

class NotifyMessageUpdater implements Runnable {

    final BlockEngineEventHandler owner;
    final int ballNumber;

    NotifyMessageUpdater(BlockEngineEventHandler a, int b) {
        owner = a;
        ballNumber = b;
    }

    @Override
    public void run() {
        // The ball number is shown as plain text. The ticker then redraws the status view for
        // about a second.
        owner.owner.activity.gameStatusView.setNotifyMessage(ballNumber + "");
        Runnable notifyInvalidator = new InvalidateTicker(this);
        owner.owner.activity.handler.postDelayed(notifyInvalidator, 50);
    }
}
