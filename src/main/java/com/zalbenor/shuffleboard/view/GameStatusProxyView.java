/*
 * Draws a status overlay, on top of the base View's drawing, for a table reached through an
 * EngineProxy. Each draw pass runs drawStatus, which builds one anti-aliased Paint and passes it
 * in turn to the header strip, the fading popup band, the fading notify band and the panel
 * painter. The header, popup and notify methods each set their own color, alpha and text size on
 * that Paint. showPopup and setNotifyMessage stamp the current time, and the draw methods compute
 * the fade from that stamp, so a message fades only as the view is redrawn. The header and the
 * panel painter wait until an engine with a table has been set.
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
import com.zalbenor.shuffleboard.engine.rule.Game;
import com.zalbenor.shuffleboard.engine.rule.GamePlayer;
import com.zalbenor.shuffleboard.engine.rule.GameSession;
import com.zalbenor.shuffleboard.server.EngineProxy;
import com.zalbenor.shuffleboard.server.mirror.SyncedRule;
import com.zalbenor.shuffleboard.view.playerpanel.ServerPanelPainter;
import com.zalbenor.shuffleboard.view.playerpanel.PanelPainter;

/**
 * Live view of the host playing status
 */
public class GameStatusProxyView extends View {
	/**
	 * Stays null until setBlockEngine is called. The header and the panel painter are skipped
	 * while this or its table is null.
	 */
	private EngineProxy engine = null;
	
	/**
	 * Round caption read from resources in the constructor and placed before the current seat
	 * number in the header.
	 */
	private String roundLabel = null;
	private String popMessage = null;
	/**
	 * Color of the popup text; red until showPopup passes another.
	 */
	private int popColor = Color.RED;
	private String notifyMessage = null;
	/**
	 * Wall-clock milliseconds when the popup and notify messages were last set; each fade counts
	 * from these.
	 */
	private long popTime = 0;
	private long notifyTime = 0;
	
	/**
	 * Created lazily in drawStatus once the table's rule type is known, then kept across passes.
	 */
	private PanelPainter panelPainter = null;
	
	public GameStatusProxyView(Context context) {
		this(context, null);
	}

	public GameStatusProxyView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GameStatusProxyView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.roundLabel = context.getResources().getString(R.string.round);
	}
	
	/**
	 * Scales by densityDpi over 160 and truncates; at 480 dpi, 60 dp gives 180 px.
	 */
	protected int dpToPx(double dp) {
		DisplayMetrics metrics = this.getContext().getResources().getDisplayMetrics();
		return (int)(dp * metrics.densityDpi / 160d);
	}
	
	/**
	 * Layout is fixed relative to the view: header in the top 60 dp, popup in the band 220 to 160
	 * dp above center, notify from 160 dp above to 160 dp below center, and the panel painter gets
	 * the whole view. The whole pass holds the view's monitor.
	 */
	protected synchronized void drawStatus(Canvas canvas) {
		if (canvas != null) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			Rect containerRect = new Rect(0, 0, this.getWidth(), this.getHeight());
			
			this.drawHeader(canvas, new Rect(containerRect.left, containerRect.top, 
					containerRect.right, containerRect.top + this.dpToPx(60)), paint);
			this.drawPopup(canvas, new Rect(containerRect.left, containerRect.centerY() - this.dpToPx(220), 
					containerRect.right, containerRect.centerY() - this.dpToPx(160)), paint);
			this.drawNotify(canvas, new Rect(containerRect.left, containerRect.centerY() - this.dpToPx(160), 
					containerRect.right, containerRect.centerY() + this.dpToPx(160)), paint);
			
			//recreate painters if rule changed
			if (this.engine != null && this.engine.getTable() != null) {
				// SyncedRule and GameSession rules both get a ServerPanelPainter. One is built
				// only when none exists or the current one is another kind, so it is not rebuilt
				// every frame; with any other rule the existing painter, if any, is kept.
				Game game = this.engine.getTable().getRule();
				if (game instanceof SyncedRule) {
					if (this.panelPainter == null || 
							!(this.panelPainter instanceof ServerPanelPainter)) {
						this.panelPainter = new ServerPanelPainter(this.getContext(), this.engine);
					}
				} else if (this.engine.getTable().getRule() instanceof GameSession) {
					if (this.panelPainter == null || 
							!(this.panelPainter instanceof ServerPanelPainter)) {
						this.panelPainter = new ServerPanelPainter(this.getContext(), this.engine);
					}
				}
			}
			
			// Drawn last, so panel content lies over the header and the messages.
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
		// Alpha falls linearly from 255 to 0 over one second: after 500 ms it is 0.5 * 255
		// truncated to 127, and from 1000 ms on it is zero or negative, so nothing is drawn while
		// notifyMessage stays set.
		int alpha = (int)((1.0f - (float)timeElapsed / 1000) * 255);
		
		if (alpha > 0) {
			// Centered horizontally by subtracting half the measured width; the baseline sits half
			// a text size below the band's center, so 100 dp text drops 50 dp below it.
			paint.setColor(Color.YELLOW);
			paint.setStyle(Paint.Style.FILL);
			paint.setAlpha(alpha);
			paint.setTextSize(this.dpToPx(100));
			//show in center
			canvas.drawText(this.notifyMessage, region.centerX() - paint.measureText(this.notifyMessage) / 2f, 
					(float)region.centerY() + paint.getTextSize() / 2f, paint);
		}
	}
	
	/**
	 * Restarts the one-second fade; a later call replaces the earlier message and color.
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
		// Same one-second linear fade as drawNotify; after it fades, popMessage stays set, so
		// getPopMessage still returns it.
		int alpha = (int)((1.0f - (float)timeElapsed / 1000) * 255);
		
		if (alpha > 0) {
			// The baseline is 1.5 text sizes below the band top: 123 dp for 82 dp text, which
			// places it 97 dp above the view's center.
			paint.setColor(this.popColor);
			paint.setStyle(Paint.Style.FILL);
			paint.setAlpha(alpha);
			paint.setTextSize(this.dpToPx(82));
			//show in center
			canvas.drawText(this.popMessage, region.centerX() - paint.measureText(this.popMessage) / 2f, 
					(float)region.top + paint.getTextSize() + paint.getTextSize() / 2f, paint);
		}
	}
	
	protected void drawHeader(Canvas canvas, Rect region, Paint paint) {
		// Returns before the gray strip is drawn, so no header background appears until an engine
		// with a table is set.
		if (this.engine == null) {
			return;
		}
		
		if (this.engine.getTable() == null) {
			return;
		}
		
		paint.setColor(Color.GRAY);
		paint.setStyle(Paint.Style.FILL);
		// Partly transparent strip, 160 of 255, over the view's own drawing.
		paint.setAlpha(160);
		canvas.drawRect(region, paint);
		
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(this.dpToPx(20));
		//draw game name
		String header = engine.getTable().getRule().getName();
		// Each header line is drawn twice: in black offset 2 dp right and down as a shadow, then
		// in white on top.
		paint.setColor(Color.BLACK);
		canvas.drawText(header, region.centerX() - paint.measureText(header) / 2f + this.dpToPx(2), 
				region.top + paint.getTextSize() + this.dpToPx(2), paint);
		paint.setColor(Color.WHITE);
		canvas.drawText(header, region.centerX() - paint.measureText(header) / 2f, 
				region.top + paint.getTextSize(), paint);
		
		//draw round label and player seat id
		// No player has the turn yet during the walk-in.
		GamePlayer current = engine.getTable().getRule().getCurrentPlayer();
		// Seats print one-based, so seat 0 shows as 1; with no current player the label ends after
		// the colon and spaces.
		String subHeader = this.roundLabel + ":  " + (current == null ? "" : current.getSeatIndex() + 1);
		
		// At 16 dp the baseline lands 48 dp below the strip top, inside the 60 dp header.
		paint.setTextSize(this.dpToPx(16));
		paint.setColor(Color.BLACK);
		canvas.drawText(subHeader, region.centerX() - paint.measureText(subHeader) / 2f + this.dpToPx(2), 
				region.top + paint.getTextSize() * 3f + this.dpToPx(2), paint);
		paint.setColor(Color.WHITE);
		canvas.drawText(subHeader, region.centerX() - paint.measureText(subHeader) / 2f, 
				region.top + paint.getTextSize() * 3f, paint);
	}
	
	/**
	 * The base view draws first so the status overlay lies above it.
	 */
	@Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        
		//draw status
        this.drawStatus(canvas);
	}
	
	public EngineProxy getBlockEngine() {
		return engine;
	}
	public String getNotifyMessage() {
		return notifyMessage;
	}
	public String getPopMessage() {
		return popMessage;
	}
	/**
	 * Takes effect on the next draw; this setter does not request a redraw.
	 */
	public void setBlockEngine(EngineProxy blockengine) {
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
