/*
 * Wraps the game-over view of an activity's layout; the constructor looks up its text fields and
 * restart button, so setContentView must already have run. Callers fill the panel with setStatus
 * and setScores, then show it and choose whether the restart button appears. A restart click hides
 * the panel and then notifies the RestartListener, if one is set.
 */
package com.zalbenor.shuffleboard;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class GameOverPanel { 
	private View gameOverView = null; 
	private TextView timeText = null;
	private TextView roundText = null; 
	private TextView player1Text = null; 
	private TextView player2Text = null; 
	private TextView statusText = null; 
	private String statusMessage;
	private Context context = null;
	private RestartListener restartListener;
	private Button restartButton;

	public interface RestartListener {
		public void onRestart();
	}

	public GameOverPanel(Activity activity) { 
		this.context = activity; 
		gameOverView = activity.findViewById(R.id.gameOverView); 
		// The touch listener returns false, so touches on the panel are not consumed here.
		gameOverView.setOnTouchListener(new GameOverTouchListener(this));
		statusText = (TextView)activity.findViewById(R.id.statusText); 
		timeText = (TextView)activity.findViewById(R.id.timeTxt); 
		roundText = (TextView)activity.findViewById(R.id.roundTxt); 
		player1Text = (TextView)activity.findViewById(R.id.player1Txt); 
		player2Text = (TextView)activity.findViewById(R.id.player2Txt);
		if (statusMessage != null) { 
			statusText.setText(statusMessage);
		}
		restartButton = (Button)activity.findViewById(R.id.restartBtn);
		restartButton.setOnClickListener(new RestartClickListener(this));
		refresh();
	}

	private void refresh() {
		
	}

	public void hide() {
		gameOverView.setVisibility(View.GONE);
	}

	/**
	 * Hides before notifying, so the listener runs with the panel already gone.
	 */
	public void onRestartClicked(View view) {
		hide(); 
		if (restartListener != null) {
			restartListener.onRestart();
		}
	}

	public void setRestartListener(RestartListener restartListener) {
		this.restartListener = restartListener;
	}

	/**
	 * Keeps the message in statusMessage and also writes it to statusText when that view has been
	 * looked up.
	 */
	public void setStatus(String status) {
		this.statusMessage = status;
		if (statusText != null) {
			statusText.setText(status);
		}
		refresh();
	}

	public void setScores(String time, String round, String score1, String score2) {
		timeText.setText(time); 
		roundText.setText(round); 
		player1Text.setText(score1); 
		player2Text.setText(score2);
	}
	// Shows the panel; true hides the restart button.
	public void show(boolean hideRestart){
		if(hideRestart){
			restartButton.setVisibility(View.GONE);
		}else{
			restartButton.setVisibility(View.VISIBLE);
		}
		gameOverView.setVisibility(View.VISIBLE);
	}
}
