/*
 * Runs a single-device game: it reads the level, player types, set point and sound from
 * preferences, builds the scene through GameSetupFactory and hands it to a BlockEngine. Two GL
 * views draw the same engine, one from the player's eye and one from above, and the top view also
 * takes the touch gestures. The engine's update listener is MainEngineCallback. Because both views
 * render only when dirty, refreshViews redraws them on demand. Buttons turn and move the player,
 * toggle sound, open settings and end the game, and banner and interstitial ads are loaded at
 * start.
 */
package com.zalbenor.shuffleboard;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.zalbenor.shuffleboard.engine.BlockEngine;
import com.zalbenor.shuffleboard.engine.RailEffects;
import com.zalbenor.shuffleboard.engine.rule.ComputeGamePlayer;
import com.zalbenor.shuffleboard.engine.rule.GamePlayer;
import com.zalbenor.shuffleboard.gl.OpenGLRender;
import com.zalbenor.shuffleboard.item.GameScene;
import com.zalbenor.shuffleboard.item.GameSetupFactory;
import com.zalbenor.shuffleboard.view.GameStatusView;

import java.util.Random;

public class MainActivity extends AppCompatActivity {

    GameOverPanel gameOverPanel;

    GLSurfaceView surfaceView = null;

    private GLSurfaceView fireView = null;
    GameStatusView statusView = null;
    BlockEngine blockEngine = null;
    private OpenGLRender playerView = null;
    OpenGLRender topView = null;
    private String appName = null;
    /**
     * Defaults to 15, is overwritten by the set_point preference on each load, and is passed to
     * the scene factory.
     */
    private int setPoint = 15;
    private GamePlayer.PlayerType player1Type;
    private GamePlayer.PlayerType player2Type;
    private ComputeGamePlayer.Level level;
    /**
     * Ordered by preference index: 0 is EASY, 1 is NORMAL and 2 is HARD.
     */
    private static final ComputeGamePlayer.Level levels[] = new ComputeGamePlayer.Level[]{
            ComputeGamePlayer.Level.EASY,
            ComputeGamePlayer.Level.NORMAL,
            ComputeGamePlayer.Level.HARD
    };
    private Button voiceButton = null;
    /**
     * Seeded with the start time, so each run gets a different sequence.
     */
    Random random = new Random(System.currentTimeMillis());

    /**
     * Created while the activity is being built on the main thread, so anything posted to it runs
     * there.
     */
    private Handler handler = new Handler();
    private AdView adView;
    InterstitialAd interstitialAd;

    private void setupAds() {
        adView = (AdView) findViewById(R.id.adView_bottom);
        AdRequest adRequest = new AdRequest.Builder().build();
        AdListener adListener = new MainAdListener(this);
        adView.setAdListener(adListener);
        adView.loadAd(adRequest);
    }

    protected int getIntPreference(SharedPreferences preferences,
                                   String key,
                                   int defValue) {
        String value = preferences.getString(key, "");
        int result = defValue;
        try {
            result = Integer.parseInt(value);
        } catch (Exception ignore) {
        }
        return result;
    }

    protected void adjustVolume(boolean increase) {
        AudioManager manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        manager.adjustStreamVolume(
                AudioManager.STREAM_MUSIC,
                increase ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER,
                AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND
        );
    }

    /**
     * Builds a new interstitial with the unit id from resources, starts loading it and attaches
     * AdReloadListener; showInterstitialAd shows it only once loading has finished.
     */
    protected void createInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdReloadListener(this));
    }

    protected void loadPreferences() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The stored index wraps over the three levels: "4" gives 4 % 3 = 1, which is NORMAL, and
        // a missing value gives 0, which is EASY.
        int levelIndex = getIntPreference(preferences, "level", 0) % levels.length;
        level = levels[levelIndex];
        int type1 = getIntPreference(preferences, "player_1", 0);
        // Zero means a manual player and any other number a computer player; player 1 defaults to
        // manual and player 2 to computer.
        player1Type = type1 == 0 ? GamePlayer.PlayerType.MANUAL_PLAYER : GamePlayer.PlayerType.COMPUTE_PLAYER;
        int type2 = getIntPreference(preferences, "player_2", 1);
        player2Type = type2 == 0 ? GamePlayer.PlayerType.MANUAL_PLAYER : GamePlayer.PlayerType.COMPUTE_PLAYER;
        setPoint = getIntPreference(preferences, "set_point", 15);
        boolean sound = preferences.getBoolean("sound", true);
        RailEffects.getInstance().setMuted(!sound);
        // The app name is read here and later passed to the scene factory.
        appName = getResources().getString(R.string.app_name);
    }

    /**
     * Both renders update their state first, then each GL view is asked for one frame, which
     * RENDERMODE_WHEN_DIRTY requires. InvalidateViewTask is then queued on the UI thread through
     * surfaceView.post.
     */
    public void refreshViews() {
        playerView.update();
        topView.update();
        surfaceView.requestRender();
        fireView.requestRender();
        Runnable r = new InvalidateViewTask(this);
        surfaceView.post(r);
    }

    /**
     * Shows the mute icon while effects are muted and the voice icon otherwise.
     */
    protected void updateVoiceButton() {
        if (RailEffects.getInstance().isMuted()) {
            voiceButton.setBackground(getResources().getDrawable(R.drawable.mute));
        } else {
            voiceButton.setBackground(getResources().getDrawable(R.drawable.voice));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestFeature must come before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.BLACK);
        }
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_main);
        surfaceView = (GLSurfaceView) findViewById(R.id.surfaceView);
        fireView = (GLSurfaceView) findViewById(R.id.fireView);
        statusView = (GameStatusView) findViewById(R.id.gameStatusView);
        voiceButton = (Button) findViewById(R.id.voice_button);

        // The game-over panel starts hidden, and MainTickCallback is set as its restart listener.
        gameOverPanel = new GameOverPanel(this);
        gameOverPanel.hide();
        gameOverPanel.setRestartListener(new MainTickCallback(this));

        blockEngine = new BlockEngine();
        statusView.setBlockEngine(blockEngine);

        // Preferences must be loaded before the scene is built, because the level, set point,
        // player types and app name all feed createGame.
        loadPreferences();
        if (level == null) {
            level = ComputeGamePlayer.Level.EASY;
        }

        GameScene scene = GameSetupFactory.getInstance()
                .createGame(this, appName, level, setPoint, player1Type, player2Type);

        // A null scene is not passed to the engine.
        if (scene != null) {
            blockEngine.setTable(scene);
        }

        // GLSurfaceView needs the GLES 2 context version set before setRenderer, and the render
        // mode set after it.
        surfaceView.setEGLContextClientVersion(2);
        fireView.setEGLContextClientVersion(2);

        playerView = new OpenGLRender(this, OpenGLRender.LookToType.FROM_PLAYER);
        playerView.setEngine(blockEngine);
        topView = new OpenGLRender(this, OpenGLRender.LookToType.FROM_TOP);
        topView.setEngine(blockEngine);

        // The player-eye render draws on surfaceView and the top-down render on fireView; both
        // draw only when requestRender is called.
        surfaceView.setRenderer(playerView);
        surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        fireView.setRenderer(topView);
        fireView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        blockEngine.setUpdateListener(new MainEngineCallback(this));

        // Touches on the top-down view go to BallTouchListener.
        View.OnTouchListener dragTouchListener = new BallTouchListener(this);
        fireView.setOnTouchListener(dragTouchListener);

        blockEngine.setGameListener(new MainEngineListener(this));

        // An interrupt while starting the messenger is swallowed, and creation carries on.
        try {
            blockEngine.initMessenger();
        } catch (InterruptedException ignore) {
        }

        RailEffects.getInstance().init(this);

        updateVoiceButton();

        // Ads are set up last, after the game; adView must exist before onPause, onResume or
        // onDestroy run.
        setupAds();
        createInterstitialAd();
    }

    public void onEmpty(View view) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                adjustVolume(false);
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                adjustVolume(true);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Turns the eye left; onRight turns it right.
     */
    public void onLeft(View view) {
        blockEngine.turnPlayerLeft();
    }

    /**
     * Finishing returns to the menu that started this screen, whose onActivityResult then
     * reapplies the preferences.
     */
    public void onMainMenu(View view) {
        RailEffects.getInstance().playClickSound();
        finish();
    }

    /**
     * Pausing both GLSurfaceViews along with the activity stops their render threads; onResume
     * restarts them.
     */
    @Override
    protected void onPause() {
        adView.pause();
        surfaceView.onPause();
        fireView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        adView.destroy();
        super.onDestroy();
    }

    /**
     * The settings screen (request 2) may have changed them, so the preferences are read again and
     * the sound setting takes effect at once.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        loadPreferences();
        updateVoiceButton();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // startEnter is called only after creation has finished and the views exist; an interrupt
        // here is swallowed.
        try {
            blockEngine.startEnter();
        } catch (InterruptedException ignore) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        adView.resume();
        surfaceView.onResume();
        fireView.onResume();
    }

    public void onRight(View view) {
        blockEngine.turnPlayerRight();
    }

    /**
     * Request code 2 here is the one named in onActivityResult's note, but any return reloads
     * preferences whatever the code.
     */
    public void onSetting(View view) {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivityForResult(intent, 2);
    }

    public void onUp(View view) {
        blockEngine.movePlayerForward();
    }

    /**
     * Toggles mute, then stores the new state under the inverse "sound" key with a synchronous
     * commit, so loadPreferences and the menu screen read the same value.
     */
    public void onVoice(View view) {
        RailEffects.getInstance().playClickSound();
        RailEffects.getInstance().setMuted(!RailEffects.getInstance().isMuted());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("sound", !RailEffects.getInstance().isMuted());
        editor.commit();
        updateVoiceButton();
    }

    /**
     * Shows the interstitial only if it has finished loading; otherwise the call does nothing.
     */
    protected void showInterstitialAd() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
}
