/*
 * Runs networked games between MultiPlayerMainActivity screens in one Robolectric process, with
 * discovery pointed at loopback and a set point of 1. start opens each screen through
 * LevelActivity's multiplayer menu, pickHost waits for the joiner's device list to show the host,
 * and drag turns world offsets into screen pixels through the renderer's screenToWorld and replays
 * them as timed touch events. await polls conditions with the main looper idled between tries.
 * screens keeps every controller so tearDown can destroy any screen a test left open.
 */
package com.zalbenor.shuffleboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.*;
import android.widget.*;

import com.zalbenor.shuffleboard.connection.Connection;
import com.zalbenor.shuffleboard.connection.discovery.DiscoveryConnectionManager;
import com.zalbenor.shuffleboard.engine.rule.GamePlayer;
import com.zalbenor.shuffleboard.gl.OpenGLRender;
import com.zalbenor.shuffleboard.item.GameScene;
import com.zalbenor.shuffleboard.item.ShuffleBall;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.*;
import java.util.function.BooleanSupplier;

/** A host and a joiner MultiPlayerMainActivity in one app, over 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class NetworkGameTest {
    /**
     * Bitmap and surface size; drag relies on the renderers being sized to the same W and H.
     */
    static final int W = 480, H = 800;
    final List<ActivityController<MultiPlayerMainActivity>> screens = new ArrayList<>();
    /**
     * A field rather than a local, so the await lambdas can read it after it is assigned.
     */
    int score;

    @Before
    public void setUp() {
        System.setProperty(DiscoveryConnectionManager.ADDRESS_PROPERTY, "127.0.0.1");
        // The host takes its set point from the settings: 1 ends the game after one round.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("set_point", "1").commit();
    }

    @After
    public void tearDown() {
        // Skips screens that leave has already destroyed.
        for (ActivityController<MultiPlayerMainActivity> c : screens) if (!c.get().isDestroyed()) c.pause().stop().destroy();
    }

    @Test
    public void hostAndJoinerPlayAGameToTheEnd() throws Exception {
        MultiPlayerMainActivity host = start(R.string.create_game), join = start(R.string.join_game);
        assertTrue(shows(host, R.string.waiting_connection));
        // The waiting panel shows the host connection's own name.
        assertEquals(host.connection.getName(), text(host, R.id.waiting_location));
        pickHost(join).performClick();
        join.connectButton.performClick();
        // The device list hides as soon as the joiner connects.
        assertEquals(View.GONE, join.deviceListView.getVisibility());
        await("both in the game", () -> host.remoteProxy != null && join.remoteProxy != null
                && join.remoteProxy.getTable() != null && !shows(host, R.string.waiting_connection)
                && join.findViewById(R.id.waitingView).getVisibility() == View.GONE);
        GameScene hs = host.remoteProxy.getTable(), js = join.remoteProxy.getTable();
        // Both status views draw while the players walk in and no one has the turn yet.
        host.gameStatusView.draw(new Canvas(Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888)));
        join.gameStatusView.draw(new Canvas(Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888)));
        // The joiner's rule carries the host's app name as its game name.
        assertEquals(host.appName, js.getRule().getName());
        // Gives both renderers the W by H surface that drag's pixel mapping assumes.
        host.topRender.onSurfaceChanged(null, W, H);
        join.topRender.onSurfaceChanged(null, W, H);
        // Eight throws: four balls for each of two seats, alternating, so seat 1 throws when k is
        // even.
        for (int k = 0; k < 8; k++) {
            int n = k + 1;
            // n is a fresh copy on each pass because the lambda cannot capture k, which the loop
            // changes.
            await("throw " + n, () -> thrown(hs) == n && thrown(js) == n);
            int seat = hs.getRule().getCurrentPlayer().getSeatIndex();
            assertEquals(k % 2 + 1, seat);
            assertEquals(seat, js.getRule().getCurrentPlayer().getSeatIndex());
            // All eight balls must stand at the same place on both screens, to within 1e-4.
            for (int i = 0; i < 8; i++) {
                ShuffleBall a = hs.getBalls().get(i), b = js.getBalls().get(i);
                assertArrayEquals(new float[]{a.getX(), a.getY(), a.getZ()}, new float[]{b.getX(), b.getY(), b.getZ()}, 1e-4f);
            }
            // Only the screen whose seat is up takes the ball.
            assertFalse(touch(seat == 1 ? join : host, MotionEvent.ACTION_DOWN, W / 2f, H / 2f));
            MultiPlayerMainActivity me = seat == 1 ? host : join;
            // Only ball 0 is aimed at the board; the later throws are flicked sideways, and the
            // final totals check that seat 2 ends with 0.
            if (k > 0) {
                drag(me, 0.3f, 0f, 300); // a flick off the side
                continue;
            }
            // Released at z -2.6, a push stops in a scoring zone (1.43 < z <= 3.15) at 0.399 to 0.476
            // a second: 0.435 is the middle, so touch events up to ~40 ms late still score. ~20 s.
            assertTrue(drag(me, 0f, 0.3f, 690));
            ShuffleBall hb = hs.getBalls().get(0), jb = js.getBalls().get(0);
            // The joiner sees the slide through mirrored positions while the host's ball is still
            // marked moving.
            await("the joiner sees it slide", () -> jb.getZ() > 0f);
            assertTrue(hb.isMoving());
            await("it lands", () -> host.gameStatusView.getPopMessage() != null);
            // The zone the ball stopped in is its score, and both screens must pop the same value.
            score = hb.getZone();
            assertTrue(score > 0);
            await("both show its score", () -> ("" + score).equals(join.gameStatusView.getPopMessage()));
            assertEquals("" + score, host.gameStatusView.getPopMessage());
        }
        await("game over on both", () -> host.findViewById(R.id.gameOverView).getVisibility() == View.VISIBLE
                && join.findViewById(R.id.gameOverView).getVisibility() == View.VISIBLE);
        for (MultiPlayerMainActivity a : Arrays.asList(host, join)) {
            // After the single round, both screens name Player 1 the winner with the first ball's
            // score against 0.
            assertEquals(a.getString(R.string.winner, "Player 1"), text(a, R.id.statusText));
            assertEquals("1", text(a, R.id.roundTxt));
            assertEquals("" + score, text(a, R.id.player1Txt));
            assertEquals("0", text(a, R.id.player2Txt));
        }
        leave(join, R.string.main_menu);
        // Either the disconnected or the connection-closed message counts.
        await("the host sees the joiner go", () -> shows(host, R.string.disconnected, R.string.connection_close));
    }

    @Test
    public void leavingEndsTheGameOnTheOtherSide() throws Exception {
        // A second joiner lists the same host while it is still listening, to try it after the
        // host has left.
        MultiPlayerMainActivity host = start(R.string.create_game), join = start(R.string.join_game),
                late = start(R.string.join_game);
        View row = pickHost(join), lateRow = pickHost(late);
        row.performClick();
        join.connectButton.performClick();
        await("joined", () -> host.remoteProxy != null && join.remoteProxy != null);
        // The host leaving must end the joiner's game too.
        leave(host, R.string.main_menu);
        await("the joiner sees the host go", () -> shows(join, R.string.disconnected, R.string.connection_close));
        lateRow.performClick(); // listed before the host left
        late.connectButton.performClick();
        // Connecting to the host that has gone must show the failure.
        await("connect_failed", () -> shows(late, R.string.connect_failed));
    }

    @Test
    public void discoveryReportsAHostOnceAndEndsByItself() throws Exception {
        // Both managers use the same tag; one serves and the other searches.
        DiscoveryConnectionManager host = new DiscoveryConnectionManager("DISCOVER_SHUFFLE"),
                join = new DiscoveryConnectionManager("DISCOVER_SHUFFLE");
        List<String> found = Collections.synchronizedList(new ArrayList<>());
        long[] end = {0};
        join.setDiscoveryListener(new Connection.DiscoveryListener() {
            public void onDiscoveryFinished() { end[0] = System.currentTimeMillis(); }
            public void onDeviceFound(String name, String address) { found.add(name + "@" + address); }
        });
        host.startServer();
        try {
            long t0 = System.currentTimeMillis();
            join.startDiscovery(2); // queries at 0 s and 1 s, both answered
            await("discovery ends", () -> end[0] > 0);
            // The finish call must come no sooner than 1900 ms, so a search that ended on the
            // first answer would fail.
            assertTrue(end[0] - t0 >= 1900);
            // Two answered queries still give one entry, with the loopback address and the port.
            assertEquals(Arrays.asList(host.getName() + "@127.0.0.1:47655"), found);
        } finally {
            // Stops and closes both managers even when an assertion fails, so later tests can use
            // the port again.
            host.stopServer();
            host.close();
            join.close();
        }
    }

    /** Opens the screen that LevelActivity's multiplayer button (create or join) starts. */
    MultiPlayerMainActivity start(int button) {
        LevelActivity level = Robolectric.buildActivity(LevelActivity.class).setup().get();
        // Opens the multiplayer menu, then clicks the create or join button; find skips hidden
        // views, so the button must be on screen.
        find(level, R.string.multi_player).performClick();
        find(level, button).performClick();
        screens.add(Robolectric.buildActivity(MultiPlayerMainActivity.class, shadowOf(level).getNextStartedActivity()));
        return screens.get(screens.size() - 1).setup().get();
    }

    /**
     * Connect must be disabled before a host is picked, and exactly one host row must appear.
     */
    View pickHost(MultiPlayerMainActivity join) throws InterruptedException {
        RadioGroup group = join.findViewById(R.id.deviceGroup);
        assertFalse(join.connectButton.isEnabled());
        await("the host is listed", () -> group.getChildCount() > 0);
        assertEquals(1, group.getChildCount());
        return group.getChildAt(0);
    }

    void leave(MultiPlayerMainActivity a, int button) {
        find(a, button).performClick();
        assertTrue(a.isFinishing());
        // Destroys only the controller of the screen that left; tearDown skips it afterwards.
        for (ActivityController<MultiPlayerMainActivity> c : screens) if (c.get() == a) c.pause().stop().destroy();
    }

    /** Touches the current ball on the fire view, drags it (dx, dz) world units in ms and lets go. */
    static boolean drag(MultiPlayerMainActivity a, float dx, float dz, long ms) throws InterruptedException {
        // Looks up the ball whose turn it is on this screen.
        ShuffleBall ball = a.remoteProxy.getTable().getCurrentBall();
        OpenGLRender.WorldPoint o = a.topRender.screenToWorld(ball, 0, 0), e = a.topRender.screenToWorld(ball, W, H);
        // o and e are the world points under the screen's top-left and bottom-right corners, so px
        // and pz are pixels per world unit. For example, if x runs from -1 at o to 1 at e, px is
        // 480 / 2 = 240 and a ball at x 0 is at pixel 240.
        float px = W / (e.x - o.x), pz = H / (e.z - o.z), x = (ball.getX() - o.x) * px, y = (ball.getZ() - o.z) * pz;
        boolean grabbed = touch(a, MotionEvent.ACTION_DOWN, x, y);
        Thread.sleep(100); // a joiner's grab goes to the host and back
        long t0 = System.currentTimeMillis();
        // f is the share of ms elapsed; the loop stops after the first move with f at or above 1,
        // which can pass the target slightly (at 700 ms of a 690 ms drag f is about 1.014), and
        // the release then lands at the exact offset.
        for (float f; ; Thread.sleep(1)) {
            f = (System.currentTimeMillis() - t0) / (float) ms;
            touch(a, MotionEvent.ACTION_MOVE, x + f * dx * px, y + f * dz * pz);
            if (f >= 1) break;
        }
        touch(a, MotionEvent.ACTION_UP, x + dx * px, y + dz * pz);
        return grabbed;
    }

    static boolean touch(MultiPlayerMainActivity a, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Returns whether the surface view took the event; down time and event time are both now.
        return a.topSurfaceView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * Counts thrown balls over every player, which rises by one per throw.
     */
    static int thrown(GameScene s) {
        int n = 0;
        for (GamePlayer p : s.getRule().getPlayers()) n += p.getThrownBalls().size();
        return n;
    }

    static String text(MultiPlayerMainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The waiting panel is up with one of these messages. */
    static boolean shows(MultiPlayerMainActivity a, int... messages) {
        // The message only counts while the waiting panel is visible.
        boolean up = a.findViewById(R.id.waitingView).getVisibility() == View.VISIBLE;
        for (int m : messages) if (up && a.getString(m).equals(text(a, R.id.waiting_message))) return true;
        return false;
    }

    static View find(android.app.Activity a, int text) {
        return find(a.findViewById(android.R.id.content), a.getString(text));
    }

    static View find(View v, String text) {
        // Only visible views match, so a hidden panel's button with the same text is passed over.
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View hit = find(((ViewGroup) v).getChildAt(i), text);
            if (hit != null) return hit;
        }
        return null;
    }

    static void await(String what, BooleanSupplier done) throws InterruptedException {
        // Same polling scheme as BluetoothGameTest's until, but every 25 ms with a 40 s limit,
        // long enough for the slow aimed throw.
        for (long end = System.currentTimeMillis() + 40000; ; Thread.sleep(25)) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) return;
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
        }
    }
}
