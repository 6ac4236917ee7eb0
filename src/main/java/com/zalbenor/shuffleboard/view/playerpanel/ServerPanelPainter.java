/*
 * Paints the server side's per-player score panels onto an Android canvas, taking the players and
 * the current player from the EngineProxy's table rule on each call. draw turns dp sizes into
 * pixels, sets at most two panels beside the board below its vertical centre, and hands each to
 * drawPlayerPanel. drawPlayerPanel shades a box, splits it into rows and writes the icon, score,
 * name and ball zones. The Paint it receives is reused throughout and keeps the last settings.
 */
package com.zalbenor.shuffleboard.view.playerpanel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.zalbenor.shuffleboard.R;
import com.zalbenor.shuffleboard.engine.rule.GamePlayer;
import com.zalbenor.shuffleboard.item.ShuffleBall;
import com.zalbenor.shuffleboard.server.EngineProxy;

public class ServerPanelPainter implements PanelPainter {
    private Context context;
    private EngineProxy engine;

    public ServerPanelPainter(Context context, EngineProxy engine) {
        this.context = context;
        this.engine = engine;

        userDrawable = context.getResources().getDrawable(R.drawable.user);
        remoteDrawable = context.getResources().getDrawable(R.drawable.remote);
        computerDrawable = context.getResources().getDrawable(R.drawable.computer);
    }

    /**
     * Multiplies dp by densityDpi / 160 and truncates; at 320 dpi, 20 dp becomes 40 px.
     */
    protected int dpToPx(double dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().densityDpi / 160);
    }

    public Context getContext() {
        return context;
    }


    @Override
    public void draw(Canvas canvas, Rect boardRect, Paint paint) {
        // s sets the base text size; gameHeight is integer math, so s = 40 gives 40*18/4 = 180 and
        // panels 360 px tall, while s = 35 truncates 630/4 to 157.
        int s = dpToPx(20);
        int gameHeight = s*3*6/4;
        Rect[] playerPanelRect = new Rect[2];
        playerPanelRect[0] = new Rect(boardRect.left,
                boardRect.centerY(),
                boardRect.left + dpToPx(90),
                boardRect.centerY() + gameHeight * 2);
        playerPanelRect[1] = new Rect(boardRect.right - dpToPx(90),
                boardRect.centerY(),
                boardRect.right,
                boardRect.centerY() + gameHeight * 2);
        // At most two panels are drawn, left edge for player 0 and right edge for player 1; the
        // break drops any further players.
        int playerIndex = 0;
        for (GamePlayer player : engine.getTable().getRule().getPlayers()) {
            if (playerIndex >= playerPanelRect.length) {
                break;
            }
            // Passing 4 as playerNum gives each panel six rows regardless of how many players
            // exist.
            drawPlayerPanel(canvas, playerPanelRect[playerIndex], paint, s, 4, player);
            playerIndex++;
        }
        // Full-width band from 2.5 to 2 gameHeights above the board centre; at gameHeight 180 it
        // covers centreY-450 to centreY-360.
        Rect highlightRect = new Rect(boardRect.left,
                boardRect.centerY() - (int)(gameHeight * 2.5),
                boardRect.right,
                boardRect.centerY() - (int)(gameHeight * 2));
        drawHighlight(canvas, highlightRect, paint, s * 0.8f);
    }

    protected void drawHighlight(Canvas canvas, Rect highlightRect, Paint paint, float s) {
        GamePlayer activePlayer = engine.getTable().getRule().getCurrentPlayer();
        if(activePlayer == null)
            return;
        if(activePlayer.getPlayerType() == GamePlayer.PlayerType.MANUAL_PLAYER
                || activePlayer.getPlayerType() == GamePlayer.PlayerType.CLIENT_PLAYER
                || activePlayer.getPlayerType() == GamePlayer.PlayerType.SERVER_LOCAL_PLAYER) {
            if(activePlayer.getPlayerType() == GamePlayer.PlayerType.CLIENT_PLAYER) {
                if(activePlayer.getSeatIndex() == 1) {

                }
                else {
                }
            }
        }

    }

    // Draws one player's box: type icon, score, name and the zones of the thrown balls
    protected void drawPlayerPanel(Canvas canvas, Rect panelRect, Paint paint, float s, int playerNum, GamePlayer player) {
        // Alpha is set after colour since setColor overwrites it; a gray fill at 160/255 is
        // followed by a black outline of the same rectangle.
        paint.setColor(Color.GRAY);
        paint.setAlpha(160);
        paint.setStyle(Paint.Style.FILL);

        canvas.drawRect(panelRect, paint);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setAlpha(160);
        canvas.drawRect(panelRect, paint);

        paint.setTextSize(s);
        // Rows number playerNum + 2, with score in row 0, name in row 1 and zones below; at
        // playerNum 4 and 360 px, each row is 60 px and five lines sit at 60 to 300.
        float rowHeight = panelRect.height() / (playerNum + 2.0f);
        for (int i = 0; i < (playerNum + 1); i++) {
            canvas.drawLine(panelRect.left,
                    panelRect.top + (i + 1) * rowHeight,
                    panelRect.right,
                    panelRect.top + (i + 1) * rowHeight,
                    paint);
        }

        // setColor makes text opaque again; the current player, compared by reference, gets light
        // green text and others white.
        paint.setColor(Color.WHITE);
        if (player == engine.getTable().getRule().getCurrentPlayer())
            paint.setColor(0xFFAAFFAA);

        paint.setStyle(Paint.Style.FILL);
        // Unlisted player types keep the user icon; a client in seat 1 switches to the remote
        // icon, other clients stay on the user icon.
        Drawable drawable = userDrawable;
        switch (player.getPlayerType()) {
            case COMPUTE_PLAYER:
                drawable = computerDrawable;
                break;
            case SERVER_REMOTE_PLAYER:
                drawable = remoteDrawable;
                break;
            case CLIENT_PLAYER:
                if (player.getSeatIndex() == 1) {
                    drawable = remoteDrawable;
                } else {
                    drawable = userDrawable;
                }
                break;
        }
        // A 24 dp icon sits 2 dp in from the top-left, and the score begins at 28 dp so it clears
        // the icon.
        drawable.setBounds(panelRect.left + dpToPx(2),
                panelRect.top + dpToPx(2),
                panelRect.left + dpToPx(26),
                panelRect.top + dpToPx(26));
        drawable.setAlpha(0x00BF);
        drawable.draw(canvas);
        // drawText uses the baseline, so row top plus s puts each line of text inside its row.
        canvas.drawText(Integer.toString(player.getScore()), panelRect.left + dpToPx(28), panelRect.top + s + 0 * rowHeight, paint);

        paint.setTextSize(s * 0.7f);
        canvas.drawText(player.getName(), panelRect.left + dpToPx(28), panelRect.top + s * 0.8f + 1 * rowHeight, paint);

        paint.setTextSize(s);
        // Each ball with zone zero or above takes the next row from 2 down; negative zones are
        // skipped without using a row.
        int index = 2;
        for (ShuffleBall ball : player.getThrownBalls()) {
            if (ball.getZone() >= 0) {
                String zoneStr = Integer.toString(ball.getZone());
                canvas.drawText(zoneStr, panelRect.centerX() - paint.measureText(zoneStr) / 2, panelRect.top + s + index * rowHeight, paint);
                index++;
            }
        }
    }


    /**
     * These null initializers run before the constructor body despite their position, so the
     * drawables loaded there remain set.
     */
    private Drawable userDrawable = null;
    private Drawable remoteDrawable = null;
    private Drawable computerDrawable = null;

}
