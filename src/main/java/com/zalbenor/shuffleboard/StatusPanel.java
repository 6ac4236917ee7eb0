/*
 * Wraps an overlay built from four views found in an activity by resource id. The root view is
 * toggled by show and hide. The message text, detail text and progress bar are set together by
 * setStatus.
 */
package com.zalbenor.shuffleboard;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

public class StatusPanel {

    private View rootView = null;
    private TextView messageView = null;
    private TextView detailView = null;
    private ProgressBar progressBar = null;
    private Context context = null;

    /**
     * Each int is a view id. A root id that is not found makes the listener setup throw, while the
     * other ids fail only when setStatus first uses them.
     */
    public StatusPanel(Activity context, int rootView, int messageView, int detailView, int progressBar) {
        this.context = context;

        this.rootView = context.findViewById(rootView);
        this.rootView.setOnTouchListener(new PassThroughTouchListener(this));

        this.messageView = (TextView) context.findViewById(messageView);
        this.detailView = (TextView) context.findViewById(detailView);
        this.progressBar = (ProgressBar) context.findViewById(progressBar);

        this.setupViews();
    }

    private void setupViews() {
    }

    public void hide() {
        this.rootView.setVisibility(View.GONE);
    }

    /**
     * message is a string resource id. progress true shows the bar; false removes it from the
     * layout.
     */
    public void setStatus(int message, String detail, boolean progress) {
        this.messageView.setText(message);
        this.detailView.setText(detail);
        this.progressBar.setVisibility(progress ? View.VISIBLE : View.GONE);
    }

    public void show() {
        this.rootView.setVisibility(View.VISIBLE);
    }

}
