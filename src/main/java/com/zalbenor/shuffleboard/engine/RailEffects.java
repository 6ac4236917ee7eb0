/*
 * Holds one shared ToneGenerator, made on the first init call. Each public effect plays a fixed
 * tone for a fixed number of milliseconds through play. The generator is used only by the
 * synchronized methods init, play and stopSound, so two effects never start or stop it at once.
 */
package com.zalbenor.shuffleboard.engine;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Sound effects. No sound files exist, so each effect is a short tone; nothing plays while muted
 * or before init.
 */
public class RailEffects {

	private static final RailEffects instance = new RailEffects();

	private ToneGenerator tones = null;
	/**
	 * Volatile, so a change made by setMuted on one thread is seen by play on another without a
	 * lock.
	 */
	private volatile boolean muted = false;

	public static RailEffects getInstance() {
		return instance;
	}

	public synchronized void init(Context context) {
		// Later calls keep the first generator, so calling init again makes no second one.
		if (tones == null) {
			// Volume 80 on ToneGenerator's 0 to 100 scale.
			tones = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
		}
	}

	public void setMuted(boolean muted) {
		this.muted = muted;
	}

	public boolean isMuted() {
		return muted;
	}

	private synchronized void play(int tone, int ms) {
		if (!muted && tones != null) {
			tones.startTone(tone, ms);
		}
	}

	public synchronized void stopSound() {
		if (tones != null) {
			tones.stopTone();
		}
	}

	public void playClickSound() {
		play(ToneGenerator.TONE_PROP_BEEP, 50);
	}

	public void playRestart() {
		play(ToneGenerator.TONE_PROP_ACK, 200);
	}

	public void prepare() {
		play(ToneGenerator.TONE_PROP_PROMPT, 100);
	}

	public void onFire() {
		play(ToneGenerator.TONE_PROP_BEEP2, 100);
	}

	public void playShoot() {
		play(ToneGenerator.TONE_CDMA_PIP, 100);
	}

	public void playMiss() {
		play(ToneGenerator.TONE_PROP_NACK, 200);
	}

	public void playWin() {
		play(ToneGenerator.TONE_CDMA_ALERT_AUTOREDIAL_LITE, 600);
	}

	public void playLose() {
		play(ToneGenerator.TONE_SUP_ERROR, 600);
	}

	public void playStartSound() {
		play(ToneGenerator.TONE_CDMA_CONFIRM, 300);
	}

	public void playEndSound() {
		play(ToneGenerator.TONE_CDMA_SOFT_ERROR_LITE, 300);
	}

	public void playFallEffect() {
		play(ToneGenerator.TONE_CDMA_LOW_SS, 150);
	}
}
