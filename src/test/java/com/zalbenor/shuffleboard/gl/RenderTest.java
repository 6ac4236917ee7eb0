/*
 * Runs MainActivity under Robolectric with GLES20 replaced by Uniforms, which records the matrices
 * each frame sets and turns every glDrawElements into world-space triangles, so the tests can
 * check what a frame would draw without a GPU. start() builds the activity and reads its private
 * engine and views by reflection, and await() polls while running the main looper. Each test then
 * draws a frame and checks it three ways: that a touch lands on the puck where it is drawn, that
 * the player view follows the Player and the scene's items are drawn, and that no two faces from
 * different draw calls lie at the same depth. Uniforms holds static state shared by every test and
 * view, so draw() clears it before each frame.
 */
package com.zalbenor.shuffleboard.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zalbenor.shuffleboard.MainActivity;
import com.zalbenor.shuffleboard.R;
import com.zalbenor.shuffleboard.engine.BlockEngine;
import com.zalbenor.shuffleboard.item.GameScene;
import com.zalbenor.shuffleboard.item.Player;
import com.zalbenor.shuffleboard.item.ShuffleBall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The two GL views of MainActivity, drawn by hand: what each frame draws, and touches on the top view. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RenderTest.Uniforms.class)
public class RenderTest {
    /** Keeps the projection, view and model matrices that GlMesh hands to GL. */
    @Implements(GLES20.class)
    public static class Uniforms {
        /**
         * glGetUniformLocation returns the index in this list, so locations 0, 1 and 2 mean
         * projection, view and model, and any other name gets -1.
         */
        static final List<String> NAMES = Arrays.asList("uProjMatrix", "uViewMatrix", "uModelMatrix");
        /**
         * These hold the last projection and view set. draw() does not clear them, so screen() and
         * assertFollows read whatever the latest frame set.
         */
        static float[] proj, view;
        /**
         * One entry per model upload, in call order. glDrawElements transforms by the last entry,
         * so each draw needs its model set before it.
         */
        static final List<float[]> models = new ArrayList<>();
        /** World-space triangles drawn (9 coordinates, then the draw call's number). */
        static final List<double[]> triangles = new ArrayList<>();
        /**
         * This is the last position buffer bound, read as x, y, z triples, so vertex k starts at
         * float 3k.
         */
        static FloatBuffer positions;

        @Implementation
        protected static int glGetUniformLocation(int program, String name) {
            // indexOf gives -1 for a name not in NAMES, which GL treats as no location.
            return NAMES.indexOf(name);
        }

        @Implementation
        protected static void glUniformMatrix4fv(int location, int count, boolean transpose, float[] m, int offset) {
            // The matrices are cloned because the caller may reuse the array for its next upload.
            if (location == 0) proj = m.clone();
            if (location == 1) view = m.clone();
            if (location == 2) models.add(m.clone());
        }

        @Implementation
        protected static int glGetAttribLocation(int program, String name) {
            // Only aPosition gets a location, so every other attribute is skipped.
            return "aPosition".equals(name) ? 0 : -1;
        }

        @Implementation
        protected static void glVertexAttribPointer(int location, int size, int type, boolean normalized, int stride, Buffer data) {
            // The cast throws if the renderer binds anything other than a FloatBuffer.
            positions = (FloatBuffer) data;
        }

        @Implementation
        protected static void glDrawElements(int mode, int count, int type, Buffer indices) {
            ShortBuffer index = (ShortBuffer) indices;
            float[] model = models.get(models.size() - 1), world = new float[4];
            // Each group of three indices is one triangle. Each vertex is taken with w = 1 through
            // the current model matrix, and its world x, y and z are kept.
            for (int i = 0; i < count; i += 3) {
                double[] t = new double[10];
                for (int k = 0; k < 3; k++) {
                    int v = index.get(i + k) * 3;
                    Matrix.multiplyMV(world, 0, model, 0, new float[]{positions.get(v), positions.get(v + 1), positions.get(v + 2), 1}, 0);
                    for (int c = 0; c < 3; c++) t[k * 3 + c] = world[c];
                }
                // The draw call's number is the count of model uploads so far; for example,
                // triangles drawn after the third upload carry 3. Faces that share this number are
                // never counted as a fight.
                t[9] = models.size();
                triangles.add(t);
            }
        }
    }

    MainActivity activity;
    BlockEngine engine;

    /**
     * setup() takes the activity through create, start and resume, then the engine and the named
     * view are read from private fields.
     */
    private OpenGLRender start(String view) throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        engine = field(activity, "blockEngine");
        return field(activity, view);
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the runtime class, so the field must be declared on
        // MainActivity itself or a NoSuchFieldException is thrown.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    /**
     * This polls for up to 20 seconds. Idling the main looper runs posted tasks between checks,
     * and the short sleep gives other threads time to move.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** The walk-in is over and the first ball waits on the board. */
    private void awaitTurn() throws Exception {
        await(() -> engine.getTable().getCurrentBall() != null
                && engine.getState().action == BlockEngine.ACTION_TYPE.ACTION_NONE);
    }

    private static void draw(OpenGLRender render) {
        // Clearing here leaves drawnAt and the ray test seeing only this frame's uploads and
        // triangles.
        Uniforms.models.clear();
        Uniforms.triangles.clear();
        render.onDrawFrame(null);
    }

    private static int drawnAt(float x, float y, float z) {
        int n = 0;
        for (float[] m : Uniforms.models) {
            // Column-major matrices keep the translation in elements 12 to 14, so this counts the
            // uploads that place something at that point, within 1e-4.
            if (Math.abs(m[12] - x) < 1e-4 && Math.abs(m[13] - y) < 1e-4 && Math.abs(m[14] - z) < 1e-4) n++;
        }
        return n;
    }

    /** Clicks the button showing this text, as a player does. */
    private void click(int text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        // get(0) throws if no view shows the text, and performClick is true only when a listener
        // handled the click.
        assertTrue(found.get(0).performClick());
    }

    private static boolean touch(View view, int action, float[] at) {
        long t = SystemClock.uptimeMillis();
        // The event's down time and event time are both now, with meta state 0.
        return view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, at[0], at[1], 0));
    }

    /** Where (x, y, z) shows on a w × h view, through the drawn projection × view. */
    private static float[] screen(float x, float y, float z, int w, int h) {
        float[] pv = new float[16], c = new float[4];
        Matrix.multiplyMM(pv, 0, Uniforms.proj, 0, Uniforms.view, 0);
        Matrix.multiplyMV(c, 0, pv, 0, new float[]{x, y, z, 1}, 0);
        // Dividing by w gives normalized coordinates from -1 to 1. x then maps to 0..w, and y is
        // flipped because screen rows grow downward; for example, (0, 0) lands at (w / 2, h / 2).
        return new float[]{(c[0] / c[3] + 1) / 2 * w, (1 - c[1] / c[3]) / 2 * h};
    }

    /** On a phone, the top view frames the waiting puck big enough for a finger, with room to push it up the board. */
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void touchOnTopViewGrabsTheBallDrawnUnderItAndDragsIt() throws Exception {
        OpenGLRender top = start("topView");
        awaitTurn();
        View fire = activity.findViewById(R.id.fireView);
        // The top render is sized to the view that takes the touches, so the drawn projection
        // matches the touch coordinates.
        int w = fire.getWidth(), h = fire.getHeight();
        top.onSurfaceChanged(null, w, h);
        draw(top);
        ShuffleBall ball = engine.getTable().getCurrentBall();
        float x = ball.getX(), y = ball.getY(), z = ball.getZ();
        float[] at = screen(x, y, z, w, h), ahead = screen(x, y, z + 1f, w, h);
        // grab is the on-screen width of 0.2 world units across the puck. It must reach 48 dp in
        // pixels, the usual minimum size for a touch target.
        float grab = Math.abs(screen(x + 0.1f, y, z, w, h)[0] - screen(x - 0.1f, y, z, w, h)[0]);
        assertTrue("grab circle " + grab + " px", grab >= 48 * activity.getResources().getDisplayMetrics().density);
        assertTrue("puck out of view", at[0] > 0 && at[0] < w && at[1] > 0 && at[1] < h);
        // A point one unit further up the board must still be in view and higher on the screen
        // than the puck.
        assertTrue("no room up the board", ahead[1] > 0 && ahead[1] < at[1]);
        // A touch 0.11 from the centre is not taken, while one at the centre is, so the grab reach
        // lies below 0.11.
        assertFalse("grabbed a ball's width away", touch(fire, MotionEvent.ACTION_DOWN, screen(x + 0.11f, y, z, w, h)));
        assertTrue("ball not grabbed where drawn", touch(fire, MotionEvent.ACTION_DOWN, screen(x, y, z, w, h)));
        touch(fire, MotionEvent.ACTION_MOVE, screen(x + 0.1f, y, z + 0.5f, w, h));
        // The ball moves after the touch is handled, so the test waits until it sits 0.1 across
        // and 0.5 up the board from where it started.
        await(() -> Math.abs(ball.getX() - x - 0.1f) < 1e-3 && Math.abs(ball.getZ() - z - 0.5f) < 1e-3);
    }

    @Test
    public void framesShowTheSceneAndThePlayerViewFollowsThePlayer() throws Exception {
        OpenGLRender eye = start("playerView");
        OpenGLRender top = field(activity, "topView");
        Player p = engine.getTable().getPlayer();
        awaitTurn();
        // A walk-in step: the path sets the pose, then the engine's update refreshes the views.
        p.setPose(0.3f, 1.6f, -3f, 0.6f, 0f, 0.8f);
        // The test calls refreshViews here itself, as the engine's update would after the pose is
        // set.
        activity.refreshViews();
        assertFollows(eye, p);
        click(R.string.turn_left);
        assertFollows(eye, p);
        click(R.string.step_forward);
        assertFollows(eye, p);

        GameScene scene = engine.getTable();
        List<ShuffleBall> balls = scene.getBalls();
        // Balls not yet thrown are stopped: bring them all on the board, then take one off.
        for (ShuffleBall b : balls) b.reset();
        // Each ball gets its own point, x = -0.21 + 0.06 i and z = -2.2 + 0.6 i, so drawnAt can
        // pick out each one; ball 0 sits at (-0.21, 0.8, -2.2).
        for (int i = 0; i < balls.size(); i++) balls.get(i).setPosition(-0.21f + 0.06f * i, 0.8f, -2.2f + 0.6f * i);
        balls.get(5).markStopped();
        // update() comes before the draw so the frame uses the new positions and the stopped flag.
        top.update();
        draw(top);
        for (int i = 0; i < balls.size(); i++) {
            ShuffleBall b = balls.get(i);
            // A stopped ball is not drawn, so ball 5 must show zero times and every other ball
            // once.
            assertEquals("ball " + i, i == 5 ? 0 : 1, drawnAt(b.getX(), b.getY(), b.getZ()));
        }
        assertEquals("cue", 1, drawnAt(scene.getCue().getPosX(), scene.getCue().getPosY(), scene.getCue().getPosZ()));
        float gx = scene.getScoreboard().getX(), gy = scene.getScoreboard().getY(), gz = scene.getScoreboard().getZ();
        // The table and the frame are found by the offsets their models sit at from the
        // scoreboard, and need only be drawn at least once.
        assertTrue("table", drawnAt(gx - 0.425f, gy, gz - 3.35f) > 0);
        assertTrue("frame", drawnAt(gx, gy + OpenGLRender.FRAME_RAISE, gz) > 0);
    }

    /**
     * Faces that overlap in one plane z-fight on a GPU: a ray through each sampled point of both
     * views must meet one front face (counter-clockwise towards the eye) nearest, not two drawn
     * apart at the same depth.
     */
    @Test
    public void noTwoFacesMeetARayAtTheSameDepth() throws Exception {
        OpenGLRender eye = start("playerView");
        awaitTurn();
        for (OpenGLRender render : Arrays.asList(eye, field(activity, "topView"))) {
            // An 80 × 55 grid casts one ray through the centre of each pixel.
            int w = 80, h = 55, fights = 0;
            render.onSurfaceChanged(null, w, h);
            draw(render);
            float[] pv = new float[16], inv = new float[16], near = new float[4], far = new float[4];
            Matrix.multiplyMM(pv, 0, Uniforms.proj, 0, Uniforms.view, 0);
            Matrix.invertM(inv, 0, pv, 0);
            for (int i = 0; i < w; i++) {
                for (int j = 0; j < h; j++) {
                    // Pixel centres map to normalized coordinates; for example, i = 0 with w = 80
                    // gives nx = 2 · 0.5 / 80 - 1 = -0.9875. ny is flipped because row 0 is the
                    // top of the screen.
                    float nx = 2f * (i + 0.5f) / w - 1, ny = 1 - 2f * (j + 0.5f) / h;
                    // Unprojecting z = -1 and z = 1 through the inverse of projection × view gives
                    // world points on the near and far planes. After dividing by w, o is the near
                    // point and d runs to the far point.
                    Matrix.multiplyMV(near, 0, inv, 0, new float[]{nx, ny, -1, 1}, 0);
                    Matrix.multiplyMV(far, 0, inv, 0, new float[]{nx, ny, 1, 1}, 0);
                    double[] o = new double[3], d = new double[3];
                    for (int c = 0; c < 3; c++) {
                        o[c] = near[c] / near[3];
                        d[c] = far[c] / far[3] - o[c];
                    }
                    double best = Double.MAX_VALUE, bestCall = -1;
                    boolean tie = false;
                    for (double[] t : Uniforms.triangles) {
                        double hit = hit(o, d, t);
                        if (hit == Double.MAX_VALUE) continue;
                        // Hits are compared with a relative band of 1e-6. A clearly nearer hit
                        // takes over and clears any tie, while a hit inside the band from another
                        // draw call marks a tie; hits in the band from the same call, such as
                        // triangles meeting at an edge, do not.
                        if (hit < best * (1 - 1e-6)) {
                            best = hit;
                            bestCall = t[9];
                            tie = false;
                        } else if (hit <= best * (1 + 1e-6) && t[9] != bestCall) {
                            tie = true;
                        }
                    }
                    if (tie) fights++;
                }
            }
            assertEquals(0, fights);
        }
    }

    /** Where along o + t d the ray meets the triangle's front face, or Double.MAX_VALUE. */
    private static double hit(double[] o, double[] d, double[] t) {
        double[] e1 = new double[3], e2 = new double[3], s = new double[3];
        for (int c = 0; c < 3; c++) {
            e1[c] = t[3 + c] - t[c];
            e2[c] = t[6 + c] - t[c];
            s[c] = o[c] - t[c];
        }
        // The ray and the triangle's plane are solved together with cross products, giving u and v
        // along the two edges and the distance hit along d.
        double[] n = cross(e1, e2), p = cross(d, e2), q = cross(s, e1);
        double det = dot(e1, p);
        // front faces wind counter-clockwise seen from the eye: the ray runs against the normal
        if (dot(n, d) >= 0 || Math.abs(det) < 1e-12) return Double.MAX_VALUE;
        double u = dot(s, p) / det, v = dot(d, q) / det, hit = dot(e2, q) / det;
        // The 1e-6 margins leave out hits on an edge, so two faces that only meet along an edge
        // never both count.
        return u > 1e-6 && v > 1e-6 && u + v < 1 - 1e-6 && hit > 0 ? hit : Double.MAX_VALUE;
    }

    private static double[] cross(double[] a, double[] b) {
        return new double[]{a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0]};
    }

    private static double dot(double[] a, double[] b) {
        return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
    }

    /** The player view's eye is the Player's position and it looks along the Player's heading. */
    private static void assertFollows(OpenGLRender render, Player p) {
        draw(render);
        float[] v = Uniforms.view, inv = new float[16];
        // The inverse of the view matrix takes the camera into the world, and its translation is
        // the eye's position.
        Matrix.invertM(inv, 0, v, 0);
        assertEquals(p.getX(), inv[12], 1e-4);
        assertEquals(p.getY(), inv[13], 1e-4);
        assertEquals(p.getZ(), inv[14], 1e-4);
        // Elements 2 and 10 of the view are the camera's z axis in world x and z. The view looks
        // along -z, so negating them gives the forward direction on the ground plane.
        float fx = -v[2], fz = -v[10];
        // A zero cross product means the forward direction is parallel to the heading, and a
        // positive dot product rules out facing backwards; height is not checked.
        assertEquals(0, fx * p.getDirZ() - fz * p.getDirX(), 1e-4);
        assertTrue(fx * p.getDirX() + fz * p.getDirZ() > 0);
    }
}
