/*
 * Drives a shuffleboard turn as a phase machine over one shared ActionState. Entry points such as
 * startEnter, beginAdjust, fire and showMessage set the phase and post a message through the
 * messenger. The process methods then advance that phase, re-posting their own message about every
 * 50 ms until they hand over to the next phase. A turn runs from the entry walk to a dragged or
 * computer-chosen shot, then through sliding physics with friction, collisions and gutter drops,
 * then short follow-up and ready pauses before the next player or round. Listeners are told of
 * each frame, landings, misses, new rounds and the winner.
 */
package com.zalbenor.shuffleboard.engine;

import com.zalbenor.shuffleboard.engine.rule.GamePlayer;
import com.zalbenor.shuffleboard.item.GameScene;
import com.zalbenor.shuffleboard.item.Player;
import com.zalbenor.shuffleboard.item.ScoreGate;
import com.zalbenor.shuffleboard.item.ShuffleBall;
import com.zalbenor.shuffleboard.item.ShuffleBall2;
import com.zalbenor.shuffleboard.trajectory.Mover;
import com.zalbenor.shuffleboard.trajectory.ParabolicMotion;
import com.zalbenor.shuffleboard.trajectory.SplinePath;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

public class BlockEngine {

	/**
	 * Turn phase kept in state.action; processAutoFire, processFollowUp, processReady and
	 * processShowMessage do nothing unless it names their own phase.
	 */
	public enum ACTION_TYPE {
		ACTION_NONE, ACTION_ENTER, ACTION_READY, ACTION_ADJUST, ACTION_FIRE, ACTION_AUTOFIRE, ACTION_FOLLOWUP, ACTION_SHOWMESSAGE
	}

	//action define
	public class ActionState extends MessageHandler.Message {
		public ActionState() {
			action = ACTION_TYPE.ACTION_NONE;
			startTime = 0;
			lastTime = 0;
			duration = 0.0f;
			onComplete = null;
		}

		public ACTION_TYPE action;
		public long startTime;
		public long lastTime;
		public float duration;
		public Task onComplete;
	};

	GameScene table = null;
	private MessageHandler messenger = null;
	/**
	 * The one ActionState carried by every message; the start and process methods change it in
	 * place.
	 */
	protected ActionState state = new ActionState();
	private GameListener gameListener = null;
	private UpdateListener updateListener = null;
	/**
	 * Turn clock read by getElapsedTime; runTurn resets it, so until the first turn it counts from
	 * construction.
	 */
	private long startTime = System.currentTimeMillis();

	private float targetX = 0.0f;
	private float targetY = 0.0f;
	private float targetZ = 0.0f;
	/**
	 * Grab point minus ball position at beginAdjust; processAdjust subtracts it so the ball keeps
	 * its place under the pointer for the whole drag.
	 */
	private float offsetX = 0.0f, offsetY = 0.0f, offsetZ = 0.0f;

	/**
	 * Movers stepped by updateAnimations in the animated phases and cleared between turns.
	 */
	private Vector<Mover> animations = new Vector<Mover>();
	/**
	 * Drag points recorded by beginAdjust and processAdjust; releaseBall turns them into the
	 * launch velocity.
	 */
	private Vector<TimedPosition> samples = new Vector<TimedPosition>();

	/**
	 * Stamped when constructed, so a sample's time is that of the tick that recorded it, not when
	 * the pointer reached the point.
	 */
	public static class TimedPosition {

		public TimedPosition(float x, float y, float z) {
			timestamp = System.currentTimeMillis();
			this.x = x;
			this.y = y;
			this.z = z;
		}

		public long timestamp;
		public float x, y, z;
	}

	/**
	 * Each message is sent as the constant's ordinal, so reordering these constants changes the
	 * codes.
	 */
	public enum WorkType {
		kMsgRender, kMsgStop, kMsgEnter, kMsgReady, kMsgAdjust, kMsgFire, kMsgAutoFire, kMsgFollowUp, kMsgShowMessage
	};

	/**
	 * Read once into a local so the null check and the call use the same listener.
	 */
	protected void notifyUpdate() {
		UpdateListener updateListener = this.updateListener;
		if (updateListener != null) {
			updateListener.onUpdate();
		}
	}

	public interface GameListener {
		public void onBallLanded(ShuffleBall ball, int zone);
		public void onMiss();
		public void onWinner(GameScene table, GamePlayer winner);
		public void onPlayerTurn(int turn);
	}

	public interface UpdateListener {
		void onUpdate();
	};

	public interface Task {
		public WorkType getWorkType();
		public void run();
	};

	private static class Vec2 {
		public float x;
		public float y;

		public Vec2() {
		}

		public Vec2(float x, float y) {
			this.x = x;
			this.y = y;
		}
	}

	/**
	 * One step of sliding in the x-z plane; the Y-named fields hold z components.
	 */
	private static class Trajectory {
		public double velocityX;
		public double velocityY;
		public double angle;
		public double startX;
		public double startY;
		public double nextVelocityX;
		public double nextVelocityY;
		public double travelDistance;
		public double displacementX;
		public double displacementY;
		public boolean stopped;

		public Trajectory(double startX, double startY, double velocityX, double velocityY) {
			this.startX = startX;
			this.startY = startY;
			this.velocityX = velocityX;
			this.velocityY = velocityY;
		}
	}

	/**
	 * Returns true and writes to out the point where the segment first enters the circle, if that
	 * point lies on the segment. proj is the distance along the segment to the point nearest the
	 * center, and rem is the squared half-chord. For start (0,0), end (1,0), center (0.5,0) and
	 * radius 0.1: proj is 0.5, rem is 0.01 - 0.25 + 0.25 = 0.01, and out becomes (0.4,0).
	 */
	private boolean intersectCircle(Vec2 start, Vec2 end, Vec2 center, float radius, Vec2 out, Vec2 unused) {
		unused.x = 65536.0f;
		out.x = 65536.0f;
		unused.y = 65536.0f;
		unused.y = 65536.0f;

		float segLen = (float) Math.sqrt((end.x - start.x) * (end.x - start.x) + (end.y - start.y) * (end.y - start.y));
		Vec2 unit = new Vec2();
		unit.x = (end.x - start.x) / segLen;
		unit.y = (end.y - start.y) / segLen;

		Vec2 toCenter = new Vec2();
		toCenter.x = center.x - start.x;
		toCenter.y = center.y - start.y;

		float proj = toCenter.x * unit.x + toCenter.y * unit.y;
		float rem = radius * radius - (toCenter.x * toCenter.x + toCenter.y * toCenter.y) + proj * proj;
		if (rem < 0.0f) {
			return false;
		}
		// The smaller root is the entry crossing; a start already inside the circle makes it
		// negative, so it fails the range check.
		proj -= (float) Math.sqrt(rem);
		// the hit point must lie on the segment
		if (proj - 0.0 > -1e-5f && proj - segLen < 1e-5f) {
			out.x = start.x + unit.x * proj;
			out.y = start.y + unit.y * proj;
			return true;
		}
		return false;
	}

	/**
	 * Skips an other ball that is moving, lies lower than ball by more than 0.01, or is farther
	 * away than this step's travel plus 0.1. Only then is ball's path in the x-z plane tested
	 * against a 0.1 circle around other.
	 */
	protected Vec2 findBallCollision(ShuffleBall ball, ShuffleBall other, float dt, float dx, float dy, float travelDistance) {
		if (other.isMoving()) {
			return null;
		}
		if (ball.getY() - other.getY() > 0.01) {
			return null;
		}
		double dist = ball.getX() - other.getX();
		double dist2 = ball.getZ() - other.getZ();
		if (Math.sqrt(dist * dist + dist2 * dist2) > travelDistance + 0.1f) {
			return null;
		}
		Vec2 start = new Vec2(ball.getX(), ball.getZ());
		Vec2 end = new Vec2(ball.getX() + dx, ball.getZ() + dy);
		Vec2 center = new Vec2(other.getX(), other.getZ());
		Vec2 out = new Vec2();
		if (intersectCircle(start, end, center, 0.1f, out, new Vec2())) {
			return out;
		}
		return null;
	}

	/**
	 * Keeps balls that are not inactive and lie no more than 0.001 below line. stepBall tests each
	 * ball only against the ones after it, so the comparator's order decides which pairs are
	 * checked.
	 */
	protected Vector<ShuffleBall> getBallsAtLine(float line) {
		Vector<ShuffleBall> ret = new Vector<ShuffleBall>();
		for(ShuffleBall ball : table.getBalls()) {
			if(ball.isInactive() || line - ball.getY() > 0.001) {
				continue;
			}
			ret.add(ball);
		}
		Collections.sort(ret, new BallComparator(this));
		return ret;
	}

	public void startEnter() throws InterruptedException {
		synchronized (this) {
			state.startTime = System.currentTimeMillis();
			if (state.action != ACTION_TYPE.ACTION_NONE) {
				return;
			}
			state.action = ACTION_TYPE.ACTION_ENTER;
			Player player = table.getPlayer();
			ScoreGate gate = table.getScoreboard();
			SplinePath path = new SplinePath();
			// Five points at steps of π/8 trace a quarter circle of radius dis centered at (gate.x
			// + dis, gate.z - dis). The path runs from (gate.x + dis, gate.z - 2·dis) to (gate.x,
			// gate.z - dis).
			double stepAngle = 1.5707963267948966 / 4;
			float dis = Math.abs(table.getPlayer().getZ() - table.getScoreboard().getZ());
			for (int i = 0; i < 5; i++) {
				path.addPoint(gate.getX() + dis - dis * (float) Math.sin(i * stepAngle), player.getY(),
						gate.getZ() - dis - dis * (float) Math.cos(i * stepAngle));
			}
			path.setOffset(0.0f, 0.0f, 1.0f);
			path.setLength(2.0f);
			// processEnter steps this mover and starts the turn once updateAnimations returns
			// false.
			animations.add(new Mover(path, player));
			player.setLookMode(Player.LookToType.FROM_SHOOTER);
			if (messenger != null) {
				messenger.sendMessage(WorkType.kMsgEnter.ordinal(), state, true);
			}
		}
	}

	/**
	 * Only the latest call before the next processAdjust tick takes effect.
	 */
	public void setAdjustTarget(float x, float y, float z) {
		if (this.table.getCurrentBall() == null)
			return;
		if (state.action == ACTION_TYPE.ACTION_ADJUST) {
			targetX = x;
			targetY = y;
			targetZ = z;
		}
	}

	/**
	 * Applies constant deceleration along the heading. With speed 0.5, friction 0.0196 and dt
	 * 0.05, travel is 0.025 - 0.0000245 = 0.0249755 and the next speed is 0.49902.
	 */
	protected void updateTrajectory(Trajectory ball, double friction, double dt) {
		double velocity = Math.sqrt(ball.velocityX * ball.velocityX + ball.velocityY * ball.velocityY);
		double stopTime = velocity / friction;

		ball.stopped = false;
		// Past stopTime the distance formula would shrink, so dt is clamped and the ball stops. A
		// ball at zero speed stops on any positive dt with no travel.
		if (dt > stopTime) {
			ball.stopped = true;
			dt = stopTime;
		}

		ball.travelDistance = velocity * dt - friction * dt * dt / 2.0f;

		ball.angle = Math.atan2(ball.velocityY, ball.velocityX);
		ball.displacementX = ball.travelDistance * Math.cos(ball.angle);
		ball.displacementY = ball.travelDistance * Math.sin(ball.angle);

		// When dt is clamped to stopTime the next velocity comes out as zero.
		ball.nextVelocityX = ball.velocityX - friction * Math.cos(ball.angle) * dt;
		ball.nextVelocityY = ball.velocityY - friction * Math.sin(ball.angle) * dt;
	}

	public void setGameListener(GameListener l) {
		gameListener = l;
	}

	public void setUpdateListener(UpdateListener l) {
		updateListener = l;
	}

	/**
	 * Takes the shot the current player chooses for scoreboard section 4 and animates the ball
	 * along a parabolic motion. The cue speed is twice dy, matching the doubling in releaseBall.
	 * The shot is then posted as kMsgAutoFire for processAutoFire.
	 */
	protected void startAutoFire(ActionState state) throws InterruptedException {
		state.startTime = System.currentTimeMillis();
		state.action = ACTION_TYPE.ACTION_AUTOFIRE;
		state.duration = 2.0f;
		GamePlayer currentPlayer = this.getTable().getRule().getCurrentPlayer();
		ShuffleBall currentBall = currentPlayer.getCurrentBall();
		ScoreGate.Rect range = this.table.getScoreboard().getSection(4);
		if (range == null) {
			return;
		}

		GamePlayer.Velocity velocity = currentPlayer.chooseShot(currentBall, range);

		ParabolicMotion motion = new ParabolicMotion(currentBall.getX(), currentBall.getZ(),
				(currentBall.getZ() + this.table.getScoreboard().getZ() - 3.15f) / 2.0f,
				currentBall.getX() + velocity.dx * 2.0f, currentBall.getZ(), velocity.dx, velocity.dy, 2.0f);
		this.table.getCue().setVelocity(velocity.dy * 2.0f);
		Mover anim = new Mover(motion, currentBall);
		animations.add(anim);
		this.messenger.sendMessage(WorkType.kMsgAutoFire.ordinal(), state, false);
	}

	/**
	 * Each tick records a sample and moves the ball; the loop ends once fire changes the phase
	 * from ADJUST.
	 */
	protected void processAdjust(ActionState state, MessageHandler messageHandler) throws InterruptedException {
		long now = System.currentTimeMillis();
		if (this.table.getCurrentBall() == null) {
			return;
		}
		samples.add(new TimedPosition(targetX, targetY, targetZ));
		this.table.getCurrentBall().setPosition(targetX - offsetX, targetY - offsetY, targetZ - offsetZ);
		notifyUpdate();
		if (state.action == ACTION_TYPE.ACTION_ADJUST) {
			// Tick pacing shared by the process methods: work that takes 12 ms sleeps for 38 ms,
			// and work of 50 ms or more re-posts at once.
			long duration = 50L - (System.currentTimeMillis() - now);
			if (duration > 0) {
				Thread.sleep(duration);
			}
			messenger.sendMessage(WorkType.kMsgAdjust.ordinal(), state, false);
		}
	}

	public void setTable(GameScene table) {
		this.table = table;
	}

	/**
	 * The launch velocity is the change per second from the earliest sample of the recent steady
	 * stretch to the last sample; both paths return true.
	 */
	protected boolean releaseBall(ShuffleBall ball) {
		// With fewer than two samples, or all of them taken in the same millisecond, there is no
		// motion to measure, so the ball is released at rest.
		if (samples.size() < 2 || samples.firstElement().timestamp == samples.lastElement().timestamp) {
			ball.setVx(0.0f);
			ball.setVy(0.0f);
			ball.setVz(0.0f);
			ball.setMoving(true);
			this.table.getCue().setVelocity(0.0f);
			return true;
		}

		TimedPosition p0 = samples.elementAt(samples.size() - 2);
		TimedPosition p1 = samples.lastElement();

		long currentTime = p1.timestamp;

		// walk back over recent samples that keep moving in the same direction
		if (this.samples.size() >= 3) {
			int i = this.samples.size() - 3;
			// The walk stops at samples more than 500 ms older than the last, or where the z
			// change just before p0 has the opposite sign to the window's, which is a drag
			// reversal; a zero change continues. With z 0.0, 0.1, 0.2, 0.3 at 0, 50, 100, 150 ms,
			// p0 walks back to the first sample, giving 0.3 / 0.15 = 2.0 and a cue speed of 4.0.
			while (i >= 0) {
				TimedPosition sample = this.samples.elementAt(i);
				if (currentTime - sample.timestamp > 500) {
					break;
				}
				float unitY = p1.z - p0.z;
				float sampleUnitY = p0.z - sample.z;

				if (unitY * sampleUnitY < 0) {
					break;
				}
				i--;
				p0 = sample;
			}
		}

		float time = (float) (p1.timestamp - p0.timestamp) / 1000.0f;
		float x = (p1.x - p0.x) / time;
		float y = (p1.y - p0.y) / time;
		float z = (p1.z - p0.z) / time;
		ball.setVx(x);
		ball.setVy(y);
		ball.setVz(z);
		ball.setMoving(true);
		this.table.getCue().setVelocity(z * 2.0f);
		this.samples.clear();
		return true;
	}

	/**
	 * Reports whether the ball is still moving after the time since lastTime. The ball slides
	 * under friction unless its path meets a resting ball later in balls; in that case it is moved
	 * to the contact point and shares its speed. The current ball also carries the cue, and a ball
	 * that leaves the board drops into a gutter. A stopped ball is zeroed, scored by hitZone and
	 * reported through onBallLanded.
	 */
	protected boolean stepBall(ShuffleBall ball, int ballIndex, double friction, long currentTime, long lastTime, Vector<ShuffleBall> balls) {
		if (!ball.isMoving()) {
			return false;
		}
		double dt = (currentTime - lastTime) / 1000.0f;
		Trajectory trajectory = new Trajectory(ball.getX(), ball.getZ(), ball.getVx(), ball.getVz());
		updateTrajectory(trajectory, friction, dt);

		Vec2 collision = null;
		ShuffleBall otherBall = null;
		for (int i = ballIndex + 1; i < balls.size(); ++i) {
			otherBall = balls.elementAt(i);
			if ((collision = findBallCollision(ball, otherBall, (float) dt, (float)trajectory.displacementX, (float)trajectory.displacementY, (float)trajectory.travelDistance)) != null) {
				break;
			}
		}

		if (collision == null) {
			ball.translate((float) trajectory.displacementX, 0.0f, (float)trajectory.displacementY);
			ball.setVx((float)trajectory.nextVelocityX);
			ball.setVz((float)trajectory.nextVelocityY);
		} else {
			double hitX = collision.x - ball.getX();
			double hitY = collision.y - ball.getZ();
			double distance = Math.sqrt(hitX * hitX + hitY * hitY);
			double v = Math.sqrt((trajectory.velocityX * trajectory.velocityX + trajectory.velocityY * trajectory.velocityY));
			// speed lost while travelling to the hit point
			double lost = (float) ((v - Math.sqrt(v * v - 2.0 * friction * distance)) / friction * friction);
			// With speed 0.5, friction 0.0196 and contact 0.3 away, the speed at contact is
			// sqrt(0.25 - 0.01176) ≈ 0.4881; the divide and multiply by friction cancel.
			v -= lost;
			double angle = Math.atan2(otherBall.getZ() - collision.y, otherBall.getX() - collision.x);
			double relAngle = trajectory.angle - angle;
			// angle points from the contact point to the other ball's center. The speed component
			// along that line passes to the other ball, and the moving ball keeps the rest at
			// right angles to it. A head-on hit (relAngle 0) gives along = v and across = 0, so
			// the moving ball stops on its next step.
			double along = Math.cos(relAngle) * v;
			double across = v * Math.sin(relAngle);
			double ballVx = -across * Math.sin(angle);
			double ballVz = across * Math.cos(angle);
			double cos = Math.cos(angle);
			double otherVz = Math.sin(angle) * along;
			ball.setPosition(collision.x, ball.getY(), collision.y);
			ball.setVx((float) ballVx);
			ball.setVz((float) ballVz);
			otherBall.setVx((float) (along * cos));
			otherBall.setVz((float) otherVz);
			otherBall.setMoving(true);
		}
		boolean stopped;
		// Before firing, the cue advances at its own speed until it would pass the ball, then
		// snaps to the ball and fires. For example, with the cue at 1.0, speed 4.0, dt 0.05 and
		// the ball at 1.1, the 0.2 step shrinks to 0.1. After firing, the cue tracks the ball's z.
		if (ball == this.table.getCurrentBall()) {
			ShuffleBall2 cue = this.table.getCue();
			if (cue.isFired()) {
				cue.setPosZ(ball.getZ());
			} else {
				double cueStep = cue.getVelocity() * dt;
				if (this.table.getCurrentBall().getZ() < cue.getPosZ() + cueStep) {
					cueStep = this.table.getCurrentBall().getZ() - cue.getPosZ();
					cue.setFired(true);
				}
				cue.moveZ((float) cueStep);
			}
			stopped = trajectory.stopped;
		} else {
			stopped = trajectory.stopped;
		}
		// a ball leaving the board drops and is clamped into the gutter
		if (ball.getZ() > this.table.getScoreboard().getZ() + 3.15f) {
			float z = ball.getZ();
			// Keeps the ball 0.05 inside the gutter band 3.15 to 3.35 beyond the scoreboard z.
			// With scoreboard z 0, a ball at 3.4 becomes 3.30 and one at 3.17 becomes 3.20.
			if (ball.getZ() + 0.05f > this.table.getScoreboard().getZ() + 3.35f) {
				z = this.table.getScoreboard().getZ() + 3.35f;
				z -= 0.05f;
			} else if (ball.getZ() - 0.05f < this.table.getScoreboard().getZ() + 3.15f) {
				z = this.table.getScoreboard().getZ() + 3.15f;
				z += 0.05f;
			}
			ball.setPosition(ball.getX(), ball.getY() - 0.075f, z);
			RailEffects.getInstance().playFallEffect();
			stopped = true;
		} else if (ball.getZ() < this.table.getScoreboard().getZ() - 3.15f) {
			float z = ball.getZ();
			if (ball.getZ() - 0.05f < this.table.getScoreboard().getZ() - 3.35f) {
				z = this.table.getScoreboard().getZ() - 3.35f;
				z += 0.05f;
			} else if (ball.getZ() + 0.05f > this.table.getScoreboard().getZ() - 3.15f) {
				z = this.table.getScoreboard().getZ() - 3.15f;
				z -= 0.05f;
			}
			ball.setPosition(ball.getX(), ball.getY() - 0.075f, z);
			RailEffects.getInstance().playFallEffect();
			stopped = true;
		} else if (ball.getX() < this.table.getScoreboard().getX() - 0.2250002f) {
			float x = ball.getX();
			if (ball.getX() - 0.05f < this.table.getScoreboard().getX() - 0.425f) {
				x = this.table.getScoreboard().getX() - 0.425f;
				x += 0.05f;
			} else if (ball.getX() + 0.05f > this.table.getScoreboard().getX() - 0.2250002f) {
				x = this.table.getScoreboard().getX() - 0.2250002f;
				x -= 0.05f;
			}
			ball.setPosition(x, ball.getY() - 0.075f, ball.getZ());
			RailEffects.getInstance().playFallEffect();
			stopped = true;
		} else if (ball.getX() > this.table.getScoreboard().getX() + 0.2250002f) {
			float x = ball.getX();
			if (ball.getX() + 0.05f > this.table.getScoreboard().getX() + 0.425f) {
				x = this.table.getScoreboard().getX() + 0.425f;
				x -= 0.05f;
			} else if (ball.getX() - 0.05f < this.table.getScoreboard().getX() + 0.2250002f) {
				x = this.table.getScoreboard().getX() + 0.2250002f;
				x += 0.05f;
			}
			ball.setPosition(x, ball.getY() - 0.075f, ball.getZ());
			RailEffects.getInstance().playFallEffect();
			stopped = true;
		}
		if (stopped) {
			ball.setVx(0.0f);
			ball.setVy(0.0f);
			ball.setVz(0.0f);
			ball.setMoving(false);
			int zone = this.table.getScoreboard().hitZone(ball.getX(), ball.getY(), ball.getZ(), 0.05f);
			ball.setZone(zone);
			if (gameListener != null) {
				gameListener.onBallLanded(ball, zone);
			}
		}
		return !stopped;
	}

	/**
	 * Resets the clock, readies the next player's next ball, and starts a computer player's shot
	 * at once; an interruption there is ignored.
	 */
	public synchronized void runTurn() {
		startTime = System.currentTimeMillis();
		table.getRule().start();
		table.getRule().nextPlayer().throwNextBall().reset();
		notifyUpdate();
		if (table.getRule().getCurrentPlayer().getPlayerType() == GamePlayer.PlayerType.COMPUTE_PLAYER) {
			try {
				startAutoFire(state);
			} catch (InterruptedException e) {
			}
		}
	}

	protected void startFollowUp(ActionState state) throws InterruptedException {
		state.startTime = System.currentTimeMillis();
		state.action = ACTION_TYPE.ACTION_FOLLOWUP;
		state.duration = 0.1f;
		messenger.sendMessage(WorkType.kMsgFollowUp.ordinal(), state, false);
	}

	/**
	 * Hands over to FIRE once updateAnimations returns false, setting lastTime to now so the first
	 * physics frame is timed from there.
	 */
	protected synchronized void processAutoFire(ActionState state, MessageHandler messageHandler)
			throws InterruptedException {
		long now = System.currentTimeMillis();
		float currentTime = (now - state.startTime) / 1000.0f;
		if (state.action == ACTION_TYPE.ACTION_AUTOFIRE) {
			if (this.updateAnimations(currentTime)) {
				notifyUpdate();
				long duration = 50L - (System.currentTimeMillis() - now);
				if (duration > 0)
					Thread.sleep(duration);
				messenger.sendMessage(WorkType.kMsgAutoFire.ordinal(), state, false);
			} else {
				state.startTime = System.currentTimeMillis();
				state.lastTime = state.startTime;
				state.action = ACTION_TYPE.ACTION_FIRE;
				if (messenger != null) {
					messenger.sendMessage(WorkType.kMsgFire.ordinal(), state, true);
				}
			}
		}
	}

	/**
	 * Movers whose move returns false are removed. The result is true only if the list was
	 * non-empty and every mover returned true.
	 */
	protected synchronized boolean updateAnimations(float time) {
		if (animations.size() == 0) {
			return false;
		}
		boolean isFinished = true;
		Vector<Mover> exitAnimations = new Vector<Mover>();
		Iterator<Mover> iter = animations.iterator();
		while (iter.hasNext()) {
			Mover current = iter.next();
			if (!current.move(time)) {
				isFinished = false;
				exitAnimations.add(current);
			}
		}
		animations.removeAll(exitAnimations);
		return isFinished;
	}

	public synchronized boolean beginAdjust(float x, float y, float z) throws InterruptedException {
		ShuffleBall ball = this.table.getCurrentBall();
		if (ball == null) {
			return false;
		}
		if (state.action != ACTION_TYPE.ACTION_NONE && state.action != ACTION_TYPE.ACTION_ADJUST) {
			return false;
		}
		offsetX = x - ball.getX();
		offsetY = y - ball.getY();
		offsetZ = z - ball.getZ();
		// The squared offset must be at most about 0.01. With equal y, offsets of 0.05 in x and z
		// give 0.005 and are accepted, while 0.08 each gives 0.0128 and is rejected, after the
		// offsets have already been overwritten.
		if (offsetX * offsetX + offsetY * offsetY + offsetZ * offsetZ > 0.010000001f) {
			return false;
		} else {
			ball.reset();
			targetX = x;
			targetY = y;
			targetZ = z;
			// The drag starts with one sample, so a release before any tick launches the ball at
			// rest.
			samples.clear();
			samples.add(new TimedPosition(x, y, z));
			state.action = ACTION_TYPE.ACTION_ADJUST;
			if (messenger != null) {
				messenger.sendMessage(WorkType.kMsgAdjust.ordinal(), state, true);
			}

		}
		return true;
	}

	protected synchronized void clearAnimations() {
		animations.clear();
	}

	protected void startReady(ActionState state) throws InterruptedException {
		state.startTime = System.currentTimeMillis();
		state.action = ACTION_TYPE.ACTION_READY;
		state.duration = 1.0f;
		messenger.sendMessage(WorkType.kMsgReady.ordinal(), state, false);
	}

	/**
	 * Steps and repaints even outside ENTER; once updateAnimations returns false, the phase
	 * returns to NONE and runTurn starts play.
	 */
	protected synchronized void processEnter(ActionState state, MessageHandler messageHandler)
			throws InterruptedException {
		long now = System.currentTimeMillis();
		float time = (now - state.startTime) / 1000.0f;
		boolean step = updateAnimations(time);
		notifyUpdate();
		if (state.action == ACTION_TYPE.ACTION_ENTER) {
			if (step) {
				long duration = 50L - (System.currentTimeMillis() - now);
				if (duration > 0) {
					Thread.sleep(duration);
				}
				messenger.sendMessage(WorkType.kMsgEnter.ordinal(), state, false);
			} else {
				state.action = ACTION_TYPE.ACTION_NONE;
				runTurn();
			}
		}
	}

	public synchronized void fire() throws InterruptedException {

		// Only a drag (ADJUST) is released, so a release without one leaves a sliding ball alone.
		if (this.table.getCurrentBall() == null || state.action != ACTION_TYPE.ACTION_ADJUST) {
			return;
		}
		if (!releaseBall(this.table.getCurrentBall())) {
			return;
		}
		state.startTime = System.currentTimeMillis();
		state.lastTime = state.startTime;
		if (state.action == ACTION_TYPE.ACTION_ADJUST) {
			state.action = ACTION_TYPE.ACTION_FIRE;
			if (messenger != null) {
				messenger.sendMessage(WorkType.kMsgFire.ordinal(), state, true);
			}
		}
	}

	/**
	 * Every ball gets the same dt, because lastTime advances only after all balls are stepped. The
	 * method re-posts while any ball moves, and otherwise starts the 0.1 s follow-up.
	 */
	protected synchronized void processFire(ActionState state, MessageHandler messageHandler) throws InterruptedException {
		if (this.table.getCurrentBall() == null) {
			return;
		}
		boolean done = true;
		long now = System.currentTimeMillis();
		Vector<ShuffleBall> balls = getBallsAtLine(this.table.getCurrentBall().getY());
		for (int i = 0; i < balls.size(); ++i) {
			// friction deceleration of the sliding balls
			if (stepBall(balls.get(i), i, 0.019600000930950046, now, state.lastTime, balls)) {
				done = false;
			}
		}
		// onMiss fires on the frame in which no ball is left moving.
		if (done && gameListener != null) {
			gameListener.onMiss();
		}
		state.lastTime = now;
		notifyUpdate();

		if (!done) {
			long duration = 50L - (System.currentTimeMillis() - now);
			if (duration > 0) {
				Thread.sleep(duration);
			}
			messenger.sendMessage(WorkType.kMsgFire.ordinal(), state, false);
		} else {
			long duration = 50L - (System.currentTimeMillis() - now);
			if (duration > 0) {
				Thread.sleep(duration);
			}
			startFollowUp(state);
		}
	}

	public GameScene getTable() {
		return table;
	}

	/**
	 * After duration has passed, clears the movers and starts the 1 s ready pause.
	 */
	protected synchronized void processFollowUp(ActionState state, MessageHandler messageHandler)
			throws InterruptedException {
		long now = System.currentTimeMillis();
		float ftime = (now - state.startTime) / 1000.0f;
		if (state.action == ACTION_TYPE.ACTION_FOLLOWUP) {
			if (ftime < state.duration) {
				updateAnimations(ftime);
				notifyUpdate();
				long duration = 50L - (System.currentTimeMillis() - now);
				if (duration > 0) {
					Thread.sleep(duration);
				}
				messenger.sendMessage(WorkType.kMsgFollowUp.ordinal(), state, false);
			} else {
				state.action = ACTION_TYPE.ACTION_NONE;
				notifyUpdate();
				clearAnimations();
				startReady(state);
			}
		}
	}

	/**
	 * 125,400 ms gives 125 s and "02:05"; minutes past 99 print with more digits, and a negative
	 * span shows "00:00".
	 */
	public String getElapsedTime() {
		DecimalFormat format = new DecimalFormat("00");
		long time = System.currentTimeMillis() - startTime;
		if (time < 0) time = 0;
		time /= 1000;
		int minutes = (int) (time / 60);
		int seconds = (int) (time % 60);
		return format.format(minutes) + ":" + format.format(seconds);
	}

	/**
	 * After the pause, restarts the cue. At round end it scores the round and either reports the
	 * winner or starts the next round, leaving a FinishTask in onComplete for processShowMessage
	 * to run. Otherwise it calls deflect on the current ball and passes the turn. A computer
	 * player starts its shot only when no round was just set up and there is no winner.
	 */
	protected synchronized void processReady(ActionState state, MessageHandler messageHandler)
			throws InterruptedException {
		long now = System.currentTimeMillis();
		float time = (now - state.startTime) / 1000.0f;
		if (state.action == ACTION_TYPE.ACTION_READY) {
			if (time < state.duration) {
				updateAnimations(time);
				notifyUpdate();
				long duration = 50L - (System.currentTimeMillis() - now);
				if (duration > 0) {
					Thread.sleep(duration);
				}
				messenger.sendMessage(WorkType.kMsgReady.ordinal(), state, false);
			} else {
				boolean done = false;
				state.action = ACTION_TYPE.ACTION_NONE;
				table.getCue().restart();
				if (table.getRule().isRoundOver()) {
					table.getRule().getTurnOrder().scoreRound();
					GamePlayer p = this.table.getRule().getWinner();
					if (p != null) {
						if (gameListener != null) {
							gameListener.onWinner(table, p);
						}
					} else {
						clearAnimations();
						state.onComplete = new FinishTask(this, state);
						table.getRule().nextRound();
						if (gameListener != null) {
							gameListener.onPlayerTurn(table.getRule().getTurnOrder().getRoundCount() + 1);
						}
						table.getRule().getCurrentPlayer().throwNextBall().reset();
						done = true;
					}
				} else {
					clearAnimations();
					ShuffleBall ball = this.table.getCurrentBall();
					table.getScoreboard().deflect(ball);
					table.getRule().nextPlayer();
					table.getRule().getCurrentPlayer().throwNextBall().reset();
				}
				boolean gameOver = table.getRule().getWinner() != null;
				notifyUpdate();
				if (!done && !gameOver) {
					if (table.getRule().getCurrentPlayer().getPlayerType() == GamePlayer.PlayerType.COMPUTE_PLAYER) {
						startAutoFire(state);
					}
				}
			}
		}
	}

	public ActionState getState() {
		return state;
	}

	protected synchronized void processIdle(ActionState state, MessageHandler messageHandler) throws InterruptedException {
		notifyUpdate();
	}

	/**
	 * Moves the player at once and repaints, without touching the phase.
	 */
	public void movePlayerForward() {
		final Player p = this.table.getPlayer();
		p.moveForward();
		notifyUpdate();
	}

	protected synchronized void processShowMessage(ActionState state, MessageHandler messageHandler)
			throws InterruptedException {
		long now = System.currentTimeMillis();
		float time = (now - state.startTime) / 1000.0f;
		if (state.action == ACTION_TYPE.ACTION_SHOWMESSAGE) {
			if (time < state.duration) {
				notifyUpdate();
				long duration = 50L - (System.currentTimeMillis() - now);
				if (duration > 0) {
					Thread.sleep(duration);
				}
				messenger.sendMessage(WorkType.kMsgShowMessage.ordinal(), state, false);
			} else {
				state.action = ACTION_TYPE.ACTION_NONE;
				Task task = state.onComplete;
				// onComplete is cleared before the task runs, so a task that sets a new one keeps
				// it.
				state.onComplete = null;
				if (task != null) {
					task.run();
				}
			}
		}
	}

	/**
	 * Until this runs, the entry points that check messenger for null change the phase without
	 * posting a message.
	 */
	public void initMessenger() throws InterruptedException {
		if (this.messenger == null) {
			this.messenger = new MessageWorker(this);
		}
	}

	public synchronized void showMessage() throws InterruptedException {
		state.startTime = System.currentTimeMillis();
		state.action = ACTION_TYPE.ACTION_SHOWMESSAGE;
		state.duration = 1.0f;
		messenger.sendMessage(WorkType.kMsgShowMessage.ordinal(), state, false);
	}

	public void turnPlayerLeft() {
		final Player p = this.table.getPlayer();
		p.turnLeft();
		notifyUpdate();
	}

	public void turnPlayerRight() {
		final Player p = this.table.getPlayer();
		p.turnRight();
		notifyUpdate();
	}
}
