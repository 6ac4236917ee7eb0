/*
 * Draws the status overlay for a local game held by a BlockEngine, on top of the base View's
 * drawing. Each draw pass runs drawStatus, which shares one anti-aliased Paint across the header
 * strip, the fading popup band, the fading notify band and the panel painter. showPopup and
 * setNotifyMessage stamp the current time, and the draw methods fade each message from that stamp
 * over one second. The engine must be set through setBlockEngine before the first draw, because
 * drawStatus and drawHeader read its table without a null check.
 */
package com.zalbenor.shuffleboard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.zalbenor.shuffleboard.R;
import com.zalbenor.shuffleboard.engine.BlockEngine;
import com.zalbenor.shuffleboard.engine.rule.GamePlayer;
import com.zalbenor.shuffleboard.engine.rule.GameSession;
import com.zalbenor.shuffleboard.view.playerpanel.LocalPanelPainter;
import com.zalbenor.shuffleboard.view.playerpanel.PanelPainter;

/**
 * Game status and playing elements
 */
public class GameStatusView extends View {
	private BlockEngine engine = null;
	
	/**
	 * Round caption read from resources at construction; it starts the header's second line.
	 */
	private String roundLabel = null;
	/**
	 * Difficulty captions read from resources at construction and appended to the round line
	 * according to the table level.
	 */
	private String easyLabel;
	private String normalLabel;
	private String hardLabel;
	private String popMessage = null;
	/**
	 * Popup text color; red until showPopup passes another.
	 */
	private int popColor = Color.RED;
	private String notifyMessage = null;
	/**
	 * Wall-clock milliseconds when each message was last set; zero until then, but unused while
	 * its message is null.
	 */
	private long popTime = 0;
	private long notifyTime = 0;
	
	/**
	 * LocalPanelPainter built lazily in drawStatus when the rule is a GameSession.
	 */
	private PanelPainter panelPainter = null;
	
	public GameStatusView(Context context) {
		this(context, null);
	}

	public GameStatusView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GameStatusView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.roundLabel = context.getResources().getString(R.string.round);
		this.easyLabel = context.getString(R.string.play_easy);
		this.normalLabel = context.getString(R.string.play_normal);
		this.hardLabel = context.getString(R.string.play_hard);
	}
	
	/**
	 * Truncates dp * densityDpi / 160; at 320 dpi, 16 dp gives 32 px.
	 */
	protected int dpToPx(double dp) {
		DisplayMetrics metrics = this.getContext().getResources().getDisplayMetrics();
		return (int)(dp * metrics.densityDpi / 160d);
	}
	
	/**
	 * Draws, in order, the header in the top 60 dp, the popup 220 to 160 dp above center, notify
	 * 160 dp either side of center, and the panel over the whole view, all while holding the
	 * view's monitor.
	 */
	protected synchronized void drawStatus(Canvas canvas) {
		if (canvas != null) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			Rect containerRect = new Rect(0, 0, this.getWidth(), this.getHeight());
			
			this.drawHeader(canvas, new Rect(containerRect.left, containerRect.top, containerRect.right, 
					containerRect.top + this.dpToPx(60)), paint);
			this.drawPopup(canvas, new Rect(containerRect.left, containerRect.centerY() - this.dpToPx(220), containerRect.right, 
					containerRect.centerY() - this.dpToPx(160)), paint);
			this.drawNotify(canvas, new Rect(containerRect.left, containerRect.centerY() - this.dpToPx(160), containerRect.right, 
					containerRect.centerY() + this.dpToPx(160)), paint);
			
			//recreate painters if rule changed
			if (this.engine.getTable().getRule() instanceof GameSession) {
				if (this.panelPainter == null || 
						!(this.panelPainter instanceof LocalPanelPainter)) {
					this.panelPainter = new LocalPanelPainter(this.getContext(), this.engine);
				}
			} 
			
			if (this.panelPainter != null) {
				this.panelPainter.draw(canvas, containerRect, paint);
			}
		}
	}
	
	protected void drawNotify(Canvas canvas, Rect region, Paint paint) {
		if (this.notifyMessage == null) {
			return;
		}
		
		//fade away
		long timeElapsed = System.currentTimeMillis() - this.notifyTime;
		// After 250 ms alpha is 0.75 * 255 truncated to 191; at 1000 ms or later it is not
		// positive and nothing is drawn, while notifyMessage stays set.
		int alpha = (int)((1.0f - (float)timeElapsed / 1000) * 255);
		
		if (alpha > 0) {
			paint.setColor(Color.YELLOW);
			paint.setStyle(Paint.Style.FILL);
			paint.setAlpha(alpha);
			// Centered horizontally by half the measured width; the baseline sits half a text
			// size, 50 dp, below the band's center.
			paint.setTextSize(this.dpToPx(100));
			//show in center
			canvas.drawText(this.notifyMessage, region.centerX() - paint.measureText(this.notifyMessage) / 2f, (float)region.centerY() + paint.getTextSize() / 2f, paint);
		}
	}
	
	/**
	 * Replaces any popup on screen and restarts its fade from now.
	 */
	public void showPopup(String popMessage, int color) {
		this.popTime = System.currentTimeMillis();
		this.popMessage = popMessage;
		this.popColor = color;
	}
	
	protected void drawPopup(Canvas canvas, Rect region, Paint paint) {
		if (this.popMessage == null) {
			return;
		}
		
		//fade away
		long timeElapsed = System.currentTimeMillis() - this.popTime;
		int alpha = (int)((1.0f - (float)timeElapsed / 1000) * 255);
		
		if (alpha > 0) {
			paint.setColor(this.popColor);
			paint.setStyle(Paint.Style.FILL);
			paint.setAlpha(alpha);
			// Baseline is 1.5 text sizes below the band top, 123 dp for 82 dp text.
			paint.setTextSize(this.dpToPx(82));
			//show in center
			canvas.drawText(this.popMessage, region.centerX() - paint.measureText(this.popMessage) / 2f, (float)region.top + paint.getTextSize() + paint.getTextSize() / 2f, paint);
		} else {
			// Once faded, the popup is dropped, so later passes return early and getPopMessage
			// gives null until showPopup runs again.
			this.popMessage = null;
		}
	}
	
	protected void drawHeader(Canvas canvas, Rect region, Paint paint) {
		// Draws the 160-alpha gray strip, then the rule name and the round line, each as a black
		// shadow 2 dp down and right under white text.
		paint.setColor(Color.GRAY);
		paint.setStyle(Paint.Style.FILL);
		paint.setAlpha(160);
		canvas.drawRect(region, paint);
		
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(this.dpToPx(20));
		//draw game name
		String header = engine.getTable().getRule().getName();
		paint.setColor(Color.BLACK);
		canvas.drawText(header, region.centerX() - paint.measureText(header) / 2f + this.dpToPx(2), region.top + paint.getTextSize() + this.dpToPx(2), paint);
		paint.setColor(Color.WHITE);
		canvas.drawText(header, region.centerX() - paint.measureText(header) / 2f, region.top + paint.getTextSize(), paint);
		
		//draw game level and player seat id
		// No player has the turn yet during the walk-in.
		GamePlayer current = engine.getTable().getRule().getCurrentPlayer();
		// Seats print one-based; a null current player leaves only the label, colon and spaces
		// before the level suffix.
		String subHeader = this.roundLabel + ":  " + (current == null ? "" : current.getSeatIndex() + 1);
		// Only NORMAL and HARD have their own branch; every other level falls to the easy caption,
		// so seat 2 on a NORMAL table reads as the round label, "3" and the normal caption in
		// parentheses.
		switch(engine.getTable().getLevel()) {
		case NORMAL:
			subHeader += " (" + this.normalLabel + ")";
			break;
		case HARD:
			subHeader += " (" + this.hardLabel + ")";
			break;
		default:
			subHeader += " (" + this.easyLabel + ")";
			break;
		}
		
		// Baseline at three text sizes, 48 dp below the strip top for 16 dp text.
		paint.setTextSize(this.dpToPx(16));
		paint.setColor(Color.BLACK);
		canvas.drawText(subHeader, region.centerX() - paint.measureText(subHeader) / 2f + this.dpToPx(2), region.top + paint.getTextSize() * 3f + this.dpToPx(2), paint);
		paint.setColor(Color.WHITE);
		canvas.drawText(subHeader, region.centerX() - paint.measureText(subHeader) / 2f, region.top + paint.getTextSize() * 3f, paint);
	}
	
	/**
	 * The superclass draws first so the overlay is painted above it.
	 */
	@Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        
		//draw status
        this.drawStatus(canvas);
	}
	
	public BlockEngine getBlockEngine() {
		return engine;
	}
	public String getNotifyMessage() {
		return notifyMessage;
	}
	public String getPopMessage() {
		return popMessage;
	}
	/**
	 * Must be called before the first draw; the view does not redraw itself when it changes.
	 */
	public void setBlockEngine(BlockEngine blockengine) {
		this.engine = blockengine;
	}
	/**
	 * Stamps the time so the one-second notify fade starts now.
	 */
	public void setNotifyMessage(String notifyMessage) {
		this.notifyTime = System.currentTimeMillis();
		this.notifyMessage = notifyMessage;
	}
	
}
