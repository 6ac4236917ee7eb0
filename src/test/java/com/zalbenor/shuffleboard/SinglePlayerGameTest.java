/*
 * End-to-end Robolectric tests of a single-player game. start() writes settings as the settings
 * screen stores them, clicks Single player and Play in LevelActivity, and launches MainActivity
 * from the intent that click produced. The engine then runs in real time: poll() idles the main
 * looper and sleeps until a condition holds, while touch() turns world coordinates into window
 * touches on the fire view. The tests check dragging and throwing, computer turns, a full game to
 * the set point and restart, camera turning and stepping, the settings round trip and the sound
 * toggle. Timing checks rely on wall-clock milliseconds measured around each step.
 */
package com.zalbenor.shuffleboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import com.zalbenor.shuffleboard.engine.BlockEngine;
import com.zalbenor.shuffleboard.engine.RailEffects;
import com.zalbenor.shuffleboard.engine.rule.ComputeGamePlayer;
import com.zalbenor.shuffleboard.engine.rule.Game;
import com.zalbenor.shuffleboard.engine.rule.GamePlayer;
import com.zalbenor.shuffleboard.gl.OpenGLRender;
import com.zalbenor.shuffleboard.item.Player;
import com.zalbenor.shuffleboard.item.ShuffleBall;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SinglePlayerGameTest {

    /** Stores the settings as the settings screen does, then LevelActivity: Single player, Play. */
    private static MainActivity start(String p1, String p2, String level, String setPoint, boolean sound) {
        // The values are strings, as a ListPreference stores them: "0" is a person and "1" a
        // computer, and level "0", "1" and "2" give Easy, Normal and Hard in these tests.
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        e.putString("player_1", p1).putString("player_2", p2).putString("level", level)
                .putString("set_point", setPoint).putBoolean("sound", sound).commit();
        LevelActivity menu = Robolectric.buildActivity(LevelActivity.class).setup().get();
        click(menu, R.string.single_player);
        click(menu, R.string.play);
        // Under Robolectric the Play click only records the intent, so it is passed in to build
        // MainActivity by hand.
        Intent intent = shadowOf(menu).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static void click(Activity a, int text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches case-insensitive substrings, so the next line keeps only
        // shown views whose text is exactly the label. found.get(0) throws if no such view is
        // left.
        a.getWindow().getDecorView().findViewsWithText(found, a.getString(text), View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(v -> !v.isShown() || !((TextView) v).getText().toString().equals(a.getString(text)));
        assertTrue(found.get(0).performClick());
    }

    /**
     * Returns true as soon as done holds, or false once ms wall-clock milliseconds pass. Idling
     * first runs any UI work that the engine's threads have posted to the main looper.
     */
    private static boolean poll(long ms, BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) return true;
            // The sleep gives the engine's threads time to advance between checks.
            Thread.sleep(20);
        }
        return false;
    }

    private static boolean ready(BlockEngine e) {
        // The engine is idle and a ball is waiting to be thrown.
        return e.getState().action == BlockEngine.ACTION_TYPE.ACTION_NONE && e.getTable().getCurrentBall() != null;
    }

    /** Touches the window at the fireView point over world (x, z), as a finger would. */
    private static boolean touch(MainActivity a, int action, float x, float z) {
        View fire = a.findViewById(R.id.fireView);
        ShuffleBall ball = a.blockEngine.getTable().getCurrentBall();
        // The points for screen pixels (0,0), (1,0) and (0,1) give the origin and the world step
        // per pixel. The mapping is inverted on the assumption that world x follows screen x and
        // world z follows screen y. For example, with o.x 0 and ux.x 0.01, world x 0.2 lands 20 px
        // right of the view's left edge.
        OpenGLRender.WorldPoint o = a.topView.screenToWorld(ball, 0, 0);
        OpenGLRender.WorldPoint ux = a.topView.screenToWorld(ball, 1, 0);
        OpenGLRender.WorldPoint uy = a.topView.screenToWorld(ball, 0, 1);
        int[] at = new int[2];
        // The decor view takes window coordinates, so the fire view's window offset is added.
        fire.getLocationInWindow(at);
        float sx = at[0] + (x - o.x) / (ux.x - o.x), sy = at[1] + (z - o.z) / (uy.z - o.z);
        long t = SystemClock.uptimeMillis();
        return a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, sx, sy, 0));
    }

    @Test
    public void personDragsAndThrowsThenComputerThrows() throws Exception {
        // A person against a computer, Easy, 15 points, sound on.
        MainActivity a = start("0", "1", "0", "15", true);
        BlockEngine e = a.blockEngine;
        assertTrue(poll(5000, () -> ready(e)));
        View fire = a.findViewById(R.id.fireView);
        // The top view is given the fire view's size before touch() maps coordinates through
        // screenToWorld.
        a.topView.onSurfaceChanged(null, fire.getWidth(), fire.getHeight());
        ShuffleBall ball = e.getTable().getCurrentBall();
        float x = ball.getX(), z = ball.getZ();

        // A press 0.2 beside the ball is not taken, and the move and release after it leave the
        // ball where it was, with no action started.
        assertFalse(touch(a, MotionEvent.ACTION_DOWN, x + 0.2f, z));
        touch(a, MotionEvent.ACTION_MOVE, x + 0.2f, z + 1f);
        touch(a, MotionEvent.ACTION_UP, x + 0.2f, z + 1f);
        Thread.sleep(100);
        assertEquals(z, ball.getZ(), 0f);
        assertFalse(ball.isMoving());
        assertEquals(BlockEngine.ACTION_TYPE.ACTION_NONE, e.getState().action);

        long down = System.currentTimeMillis();
        // A press on the ball itself is consumed, which grabs it.
        assertTrue(touch(a, MotionEvent.ACTION_DOWN, x, z));
        long grabbed = System.currentTimeMillis();
        Thread.sleep(150);
        long move = System.currentTimeMillis();
        touch(a, MotionEvent.ACTION_MOVE, x, z + 1.5f);
        // The ball follows the drag before it is released.
        assertTrue(poll(1000, () -> ball.getZ() > z + 1.4f));
        touch(a, MotionEvent.ACTION_UP, x, z + 1.5f);
        long up = System.currentTimeMillis();
        // 1.5 dragged between the grab and the release
        float vz = ball.getVz();
        // The drag took at least move-grabbed and at most up-down milliseconds, so the speed in
        // units per second lies between 1.5/(up-down)·1000 and 1.5/(move-grabbed)·1000. The bounds
        // widen these by 2%. For example, 150 ms from grab to move caps vz near 10.2.
        assertTrue(vz > 1.5f / (up - down) * 980 && vz < 1.5f / (move - grabbed) * 1020);
        assertEquals(0f, ball.getVx(), 0.01f);
        // The throw carries past the far edge at 3.15 and drops below board height into the
        // gutter, and "0" pops up as it lands.
        assertTrue(poll(5000, () -> "0".equals(a.statusView.getPopMessage())));
        assertTrue(ball.getZ() > 3.15f && ball.getY() < 0.8f);
        // The turn then passes to seat 2, the computer, which throws on its own.
        assertTrue(poll(5000, () -> e.getState().action == BlockEngine.ACTION_TYPE.ACTION_AUTOFIRE
                && e.getTable().getRule().getCurrentPlayer().getSeatIndex() == 2));
        ShuffleBall computers = e.getTable().getCurrentBall();
        assertTrue(poll(2000, () -> computers.getZ() < -2.95f));
    }

    @Test
    public void computersPlayToTheSetPointAndRestartStartsANewGame() throws Exception {
        // Two computers, Hard, set point 1, sound on.
        MainActivity a = start("1", "1", "2", "1", true);
        BlockEngine e = a.blockEngine;
        Game rule = e.getTable().getRule();
        assertEquals(ComputeGamePlayer.Level.HARD, e.getTable().getLevel());
        // a frame of the status view during the walk-in, when no one has the turn yet
        a.statusView.draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
        Player eye = e.getTable().getPlayer();
        float[] farthest = {0};
        assertTrue(poll(5000, () -> {
            // Tracks the eye's largest x while it walks in. The walk-in must pass x 1 and end at
            // (0, -3.6).
            farthest[0] = Math.max(farthest[0], eye.getX());
            return rule.getCurrentPlayer() != null;
        }));
        assertTrue(farthest[0] > 1f);
        long walkedIn = System.currentTimeMillis();
        assertEquals(0f, eye.getX(), 1e-3f);
        assertEquals(-3.6f, eye.getZ(), 1e-3f);

        View over = a.findViewById(R.id.gameOverView);
        Set<String> popups = new HashSet<>();
        // Allows up to ten minutes of play, recording every pop-up message shown along the way.
        assertTrue(poll(600_000, () -> {
            if (a.statusView.getPopMessage() != null) popups.add(a.statusView.getPopMessage());
            return over.getVisibility() == View.VISIBLE;
        }));
        long elapsed = (System.currentTimeMillis() - walkedIn) / 1000;
        // Every round before the last scored nothing (set point 1): the scores are the last board's.
        List<ShuffleBall> board = new ArrayList<>();
        for (ShuffleBall b : e.getTable().getBalls()) {
            assertFalse(b.isMoving());
            // Balls still on the board are the ones not stopped and at board height, with 0.799
            // allowing for float error.
            if (!b.isStopped() && b.getY() > 0.799f) board.add(b);
        }
        // Sorted farthest first, so the leading ball's owner is the winner.
        board.sort((b1, b2) -> Float.compare(b2.getZ(), b1.getZ()));
        GamePlayer winner = board.get(0).getOwner();
        int points = 0;
        Set<String> scored = new HashSet<>();
        for (ShuffleBall b : board) {
            // Scoring counts the winner's positive-zone balls from the front until an opponent's
            // ball or a zone-0 ball comes first. For example, zones 4 and 3 ahead of the opponent
            // give 7.
            if (b.getZone() <= 0 || b.getOwner() != winner) break;
            points += b.getZone();
            scored.add(Integer.toString(b.getZone()));
        }
        assertTrue(points > 0);
        scored.retainAll(popups); // the scoring balls' zones were shown as they landed
        assertFalse(scored.isEmpty());
        assertEquals(a.getString(R.string.winner, winner.getName()), text(a, R.id.statusText));
        String[] time = text(a, R.id.timeTxt).split(":");
        // The clock reads minutes:seconds and must match the measured time within 3 seconds.
        assertEquals(elapsed, Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]), 3);
        String round = a.statusView.getNotifyMessage();
        // The round shown is the last round announced, or "1" if none was announced.
        assertEquals(round == null ? "1" : round, text(a, R.id.roundTxt));
        // Only the winner's score is non-zero, since every earlier round scored nothing.
        assertEquals(rule.getPlayers().get(0) == winner ? points : 0, Integer.parseInt(text(a, R.id.player1Txt)));
        assertEquals(rule.getPlayers().get(1) == winner ? points : 0, Integer.parseInt(text(a, R.id.player2Txt)));

        // Restart hides the overlay and clears both scores. It leaves one ball on the board and
        // has the computer throw again.
        assertTrue(a.findViewById(R.id.restartBtn).performClick());
        assertEquals(View.GONE, over.getVisibility());
        assertEquals(0, rule.getPlayers().get(0).getScore() + rule.getPlayers().get(1).getScore());
        assertEquals(BlockEngine.ACTION_TYPE.ACTION_AUTOFIRE, e.getState().action);
        int onBoard = 0;
        for (ShuffleBall b : e.getTable().getBalls()) onBoard += b.isStopped() ? 0 : 1;
        assertEquals(1, onBoard);
        ShuffleBall next = e.getTable().getCurrentBall();
        assertTrue(poll(2000, () -> next.getZ() < -2.95f));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The player view's screen centre looks at the board 2 ahead of the eye. */
    private static void assertLooksAt(OpenGLRender view, View surface, ShuffleBall ball, float x, float z) {
        // The world point under the surface's centre is what the view looks at.
        OpenGLRender.WorldPoint c = view.screenToWorld(ball, surface.getWidth() / 2f, surface.getHeight() / 2f);
        assertEquals(x, c.x, 1e-3f);
        assertEquals(z, c.z, 1e-3f);
    }

    @Test
    public void turnStepSettingsAndMenuButtons() throws Exception {
        // Two persons at Normal, so no computer turn interferes with the camera checks.
        MainActivity a = start("0", "0", "1", "15", true);
        BlockEngine e = a.blockEngine;
        assertEquals(ComputeGamePlayer.Level.NORMAL, e.getTable().getLevel());
        assertTrue(poll(5000, () -> ready(e)));
        // playerView is private to MainActivity and is read by reflection.
        OpenGLRender view = ReflectionHelpers.getField(a, "playerView");
        View surface = a.findViewById(R.id.surfaceView);
        view.onSurfaceChanged(null, surface.getWidth(), surface.getHeight());
        ShuffleBall ball = e.getTable().getCurrentBall();
        // The eye stands at z -3.6 after the walk-in, so looking 2 ahead puts the centre at z
        // -1.6.
        assertLooksAt(view, surface, ball, 0f, -1.6f);
        // PI/18 is 10 degrees, one turn step.
        float angle = (float) (Math.PI / 18);
        click(a, R.string.turn_left);
        // Turning left swings the look point around the eye on a radius of 2: x = 2·sin 10° ≈
        // 0.347 and z = -3.6 + 2·cos 10° ≈ -1.630.
        assertLooksAt(view, surface, ball, 2f * (float) Math.sin(angle), -3.6f + 2f * (float) Math.cos(angle));
        click(a, R.string.turn_right);
        assertLooksAt(view, surface, ball, 0f, -1.6f);
        click(a, R.string.step_forward);
        // One step forward moves the eye, and so the look point, 0.1 along z.
        assertLooksAt(view, surface, ball, 0f, -1.5f);

        click(a, R.string.setting);
        assertEquals(SettingsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // the sound is switched off there, and is off as soon as the game is back
        PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean("sound", false).commit();
        // Even with RESULT_CANCELED the game reads the sound setting again on return.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(RailEffects.getInstance().isMuted());
        assertEquals(R.drawable.mute, icon(a));
        click(a, R.string.main_menu);
        assertTrue(a.isFinishing());
    }

    private static int icon(MainActivity a) {
        // getCreatedFromResId reports which drawable resource the button's background was made
        // from.
        return shadowOf(a.findViewById(R.id.voice_button).getBackground()).getCreatedFromResId();
    }

    @Test
    public void soundButtonTogglesMuteStoresItAndSwapsTheIcon() throws Exception {
        // Sound starts off, so the game starts muted with the mute icon.
        MainActivity a = start("0", "0", "0", "15", false);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);
        assertTrue(RailEffects.getInstance().isMuted());
        assertEquals(R.drawable.mute, icon(a));
        ShadowToneGenerator.reset();
        click(a, R.string.voice);
        // Switching sound on plays no tone, while switching it off below does record one.
        assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty());
        assertFalse(RailEffects.getInstance().isMuted());
        assertTrue(prefs.getBoolean("sound", false));
        assertEquals(R.drawable.voice, icon(a));
        click(a, R.string.voice);
        assertFalse(ShadowToneGenerator.getPlayedTones().isEmpty());
        assertTrue(RailEffects.getInstance().isMuted());
        assertFalse(prefs.getBoolean("sound", true));
        assertEquals(R.drawable.mute, icon(a));
    }
}
