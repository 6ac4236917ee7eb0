package com.zalbenor.shuffleboard.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.zalbenor.shuffleboard.engine.BlockEngine;
import com.zalbenor.shuffleboard.item.GameScene;
import com.zalbenor.shuffleboard.item.Player;
import com.zalbenor.shuffleboard.item.ScoreGate;
import com.zalbenor.shuffleboard.item.ShuffleBall;
import com.zalbenor.shuffleboard.item.ShuffleBall2;

import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the scene of a BlockEngine: the board and its frame (bound to the score gate), the cue
 * and every ball, seen from the Player (FROM_PLAYER) or from above the board (FROM_TOP). Frames
 * show the copies that update() takes, so a frame never catches the engine halfway through a step.
 */
public class OpenGLRender implements GLSurfaceView.Renderer {

	public enum LookToType {
		FROM_PLAYER, FROM_TOP
	}

	/**
	 * A point on the board, in world units.
	 */
	public static class WorldPoint {
		public float x, y, z;
	}

	/** Vertical field of view (degrees) and clip planes of both views. */
	static final float FOVY = 60f, NEAR = 0.1f, FAR = 50f;
	/**
	 * FROM_TOP: the eye is TOP_HEIGHT straight above the throwing end, TOP_Z from the score gate,
	 * screen up = +Z. A puck's grab circle (0.1 around it) then fills a finger's width.
	 */
	static final float TOP_HEIGHT = 1.3f, TOP_Z = -2.4f;
	/** The frame's origin is this far above the board surface: its corner strips show on the board. */
	static final float FRAME_RAISE = 0.01f;
	/** FROM_PLAYER: the eye looks at the point LOOK_AHEAD along its heading and LOOK_DROP lower. */
	static final float LOOK_AHEAD = 2f, LOOK_DROP = 0.8f;
	private static final Drawable2.Vector3 LIGHT = new Drawable2.Vector3(0f, 4f, 0f);
	/** No shadow map is drawn (one pass), so the light's matrices are identity. */
	private static final float[] IDENTITY = new float[16];

	static {
		Matrix.setIdentityM(IDENTITY, 0);
	}

	private final LookToType lookType;
	private BlockEngine engine;
	private final float[] projection = new float[16], view = new float[16];
	private int width = 1, height = 1;

	private final BoardRenderer board;
	private final FrameRenderer frame;
	/** Board, frame, cue, then one renderer per ball of the bound scene; the first `loaded` have GL objects. */
	private final Vector<Drawable2> drawables = new Vector<Drawable2>();
	private int loaded;
	private GameScene scene;
	/** The copies the renderers are bound to: the cue, and the balls in scene order. */
	private final ShuffleBall cue = new ShuffleBall();
	private final Vector<ShuffleBall> shown = new Vector<ShuffleBall>();

	public OpenGLRender(Context context, LookToType lookType) {
		this.lookType = lookType;
		Matrix.setIdentityM(view, 0);
		Matrix.perspectiveM(projection, 0, FOVY, 1f, NEAR, FAR);
		board = new BoardRenderer(0.85f, 6.7f, 0.05f, solid(0xFFE8C890), solid(0xFF806040), solid(0xFF604020));
		// Rails, ends and body top out 0.01 below the board surface, and the rails end where the end
		// pieces begin: no two frame faces overlap the board's or each other's in one plane.
		frame = new FrameRenderer(6.65f, 0.85f, 0.1f, 6.25f, 0.45f, 0.02f, 0.12f, solid(0xFF705030),
				solid(0xFF705030), solid(0xFF5A4028), solid(0xFF5A4028));
		ShuffleBallRenderer cueRenderer = new ShuffleBallRenderer(0.03f, 0.02f, solid(Color.YELLOW), solid(Color.DKGRAY));
		cueRenderer.bindItem(cue);
		drawables.add(board);
		drawables.add(frame);
		drawables.add(cueRenderer);
	}

	/**
	 * A placeholder texture: 4 × 4 pixels of one colour.
	 */
	static Bitmap solid(int color) {
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	public void setEngine(BlockEngine engine) {
		this.engine = engine;
		update();
	}

	/**
	 * Copies, under the engine's lock, what the next frame shows.
	 */
	public void update() {
		if (engine == null) {
			return;
		}
		synchronized (engine) {
			snapshot(engine.getTable());
		}
	}

	/**
	 * Copies the ball positions and stopped flags, the cue position and the camera pose from the
	 * scene; a new scene first gets a renderer for each of its balls.
	 */
	protected synchronized void snapshot(GameScene scene) {
		if (scene == null) {
			return;
		}
		ScoreGate g = scene.getScoreboard();
		if (scene != this.scene) {
			this.scene = scene;
			board.bindItem(g);
			frame.bindItem(new ScoreGate(g.getX(), g.getY() + FRAME_RAISE, g.getZ()));
			drawables.setSize(3);
			loaded = Math.min(loaded, 3);
			shown.clear();
			for (ShuffleBall ball : scene.getBalls()) {
				int color = ball.getType() == ShuffleBall.BallType.RED ? Color.RED : Color.BLUE;
				ShuffleBallRenderer renderer = new ShuffleBallRenderer(0.05f, 0.04f, solid(color), solid(Color.DKGRAY));
				ShuffleBall copy = new ShuffleBall();
				renderer.bindItem(copy);
				drawables.add(renderer);
				shown.add(copy);
			}
		}
		for (int i = 0; i < shown.size(); i++) {
			ShuffleBall ball = scene.getBalls().get(i), copy = shown.get(i);
			copy.reset();
			copy.setPosition(ball.getX(), ball.getY(), ball.getZ());
			if (ball.isStopped()) {
				copy.markStopped();
			}
		}
		ShuffleBall2 c = scene.getCue();
		cue.setPosition(c.getPosX(), c.getPosY(), c.getPosZ());
		Player p = scene.getPlayer();
		if (lookType == LookToType.FROM_TOP) {
			Matrix.setLookAtM(view, 0, g.getX(), g.getY() + TOP_HEIGHT, g.getZ() + TOP_Z, g.getX(), g.getY(),
					g.getZ() + TOP_Z, 0f, 0f, 1f);
		} else {
			Matrix.setLookAtM(view, 0, p.getX(), p.getY(), p.getZ(), p.getX() + p.getDirX() * LOOK_AHEAD,
					p.getY() + p.getDirY() * LOOK_AHEAD - LOOK_DROP, p.getZ() + p.getDirZ() * LOOK_AHEAD, 0f, 1f, 0f);
		}
	}

	/**
	 * The board point under screen point (x, y) on the plane of the ball: the touch is un-projected
	 * through the drawn projection × view to a ray, which meets the plane y = ball.getY().
	 */
	public synchronized WorldPoint screenToWorld(ShuffleBall ball, float x, float y) {
		float[] matrix = new float[16], inverse = new float[16], near = new float[4], far = new float[4];
		Matrix.multiplyMM(matrix, 0, projection, 0, view, 0);
		Matrix.invertM(inverse, 0, matrix, 0);
		float nx = 2f * x / width - 1f, ny = 1f - 2f * y / height;
		Matrix.multiplyMV(near, 0, inverse, 0, new float[]{nx, ny, -1f, 1f}, 0);
		Matrix.multiplyMV(far, 0, inverse, 0, new float[]{nx, ny, 1f, 1f}, 0);
		for (int i = 0; i < 3; i++) {
			near[i] /= near[3];
			far[i] /= far[3];
		}
		float t = (ball.getY() - near[1]) / (far[1] - near[1]);
		WorldPoint point = new WorldPoint();
		point.x = near[0] + t * (far[0] - near[0]);
		point.y = ball.getY();
		point.z = near[2] + t * (far[2] - near[2]);
		return point;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		GLES20.glClearColor(0.1f, 0.1f, 0.1f, 1f);
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		GLES20.glEnable(GLES20.GL_CULL_FACE);
		synchronized (this) {
			// A new surface has none of the old GL objects: the next frame loads every drawable.
			loaded = 0;
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
		synchronized (this) {
			this.width = width;
			this.height = height;
			Matrix.perspectiveM(projection, 0, FOVY, (float) width / height, NEAR, FAR);
		}
	}

	@Override
	public synchronized void onDrawFrame(GL10 gl) {
		for (; loaded < drawables.size(); loaded++) {
			drawables.get(loaded).load(gl);
		}
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		for (Drawable2 drawable : drawables) {
			drawable.draw(gl, 0, projection, view, IDENTITY, IDENTITY, LIGHT, null);
		}
	}
}
