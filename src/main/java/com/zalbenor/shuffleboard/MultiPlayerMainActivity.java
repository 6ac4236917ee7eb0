/*
 * Runs the two-device game screen. onCreate builds the views and both panels, picks a Bluetooth or
 * discovery connection from the launch intent, and sets up two OpenGL views that draw on request.
 * onPostCreate shows the panel for the player role, then either asks to enable the connection or
 * starts it. A host starts a server; a joiner discovers devices, picks one and connects, after
 * which ConnectionStateHandler attaches the remote engine. The helper classes read and write the
 * package-private fields here directly, and teardown goes through closeConnection for the same
 * role.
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

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.zalbenor.shuffleboard.connection.Connection;
import com.zalbenor.shuffleboard.connection.bluetooth.BluetoothConnection;
import com.zalbenor.shuffleboard.connection.discovery.DiscoveryConnectionManager;
import com.zalbenor.shuffleboard.engine.RailEffects;
import com.zalbenor.shuffleboard.gl.OpenGLProxyRender;
import com.zalbenor.shuffleboard.server.EngineProxy;
import com.zalbenor.shuffleboard.server.GameServer;
import com.zalbenor.shuffleboard.view.GameStatusProxyView;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

public class MultiPlayerMainActivity extends AppCompatActivity {
    /**
     * Chooses the start path: GAME_CREATER hosts, GAME_JOIN discovers and connects; onCreate turns
     * a missing role into GAME_JOIN.
     */
    public enum PlayerRole {
        GAME_CREATER,
        GAME_JOIN
    }

    //View List
    View deviceListView;
    GameOverPanel gameOverPanel;
    StatusPanel waitingPanel;

    /**
     * Identifies a discovered device by name and address; equals and hashCode both use these two
     * fields, so connectedDevices holds each pair once.
     */
    class DeviceInfo {
        public String name;
        public String address;
        public DeviceInfo() {

        }
        public DeviceInfo(String name, String address) {
            this.name = name;
            this.address = address;
        }
        @Override
        public boolean equals(Object o) {
            DeviceInfo tmp = (DeviceInfo)o;
            return name.equals(tmp.name) && address.equals(tmp.address);
        }
        @Override
        public int hashCode() {
            // Hashing the concatenation stays consistent with equals, since equal pairs give equal
            // strings; pairs such as ab+c and a+bc share a hash but are still unequal.
            return (name + address).hashCode();
        }
    }
    private AdView bottomAdView;
    InterstitialAd interstitialAd;

    /**
     * Besides their own clicks, both buttons serve as post targets so that connection callbacks
     * run their UI work on the main thread.
     */
    Button connectButton = null; Button voiceButton = null;
    Connection connection = null;
    String appName = null;
    OpenGLProxyRender playerRender = null;
    OpenGLProxyRender topRender = null;
    GLSurfaceView playerSurfaceView = null;
    GLSurfaceView topSurfaceView = null;
    GameStatusProxyView gameStatusView = null;

    /**
     * Null until a stream connects; ConnectionStateHandler assigns it, and the close methods check
     * for null before closing it.
     */
    EngineProxy remoteProxy = null;
    GameServer remoteSession = null;
    /**
     * Default set point, replaced in loadSettings by the set_point preference.
     */
    int setPoint = 15;
    /**
     * Set by DeviceSelectListener when a device option is tapped; onConnect does nothing while it
     * is null.
     */
    MultiPlayerMainActivity.DeviceInfo selectedDevice;
    Set<MultiPlayerMainActivity.DeviceInfo> connectedDevices = new HashSet<>();

    Handler handler = new Handler();

    private PlayerRole playerRole = null;

    private void initBannerAd() {
        bottomAdView = (AdView)findViewById(R.id.adView_bottom);
        AdRequest adRequest = new AdRequest.Builder().build();
        bottomAdView.setAdListener(new AdLoadListener(this));
        bottomAdView.loadAd(adRequest);
    }

    Random random = new Random(System.currentTimeMillis());

    /**
     * The preference is stored as a string, and any parse failure keeps the default: "21" gives
     * 21, while "abc" makes parseInt throw and defaultVal is returned.
     */
    protected int readIntPreference(SharedPreferences sharedPref, String key, int defaultVal) {
        String value = sharedPref.getString(key, "");
        int ret = defaultVal;
        try {
            ret = Integer.parseInt(value);
        }catch(Exception e) {

        }
        return ret;
    }

    /******************************MultiPlayer Game******************************/
    protected void onHostResult(int resultCode, Intent data) {
        //Ignore !
    }
    /**
     * Moves the music stream one step and shows the system volume UI with a feedback sound.
     */
    protected void adjustVolume(boolean up) {
        AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        am.adjustStreamVolume(AudioManager.STREAM_MUSIC, up ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
    }

    /**
     * Result of the enable request made in onPostCreate; the role-specific connection starts only
     * on RESULT_OK.
     */
    protected void onBluetoothResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            startConnection();
        }
    }

    /*************************Interstitial Ad Load Listener*********************************/
    protected void initInterstitialAd() {
        // The listener set after the first load requests a new ad each time one is closed.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new InterstitialAdListener(this));
    }

    protected void loadSettings() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        boolean sound = sharedPref.getBoolean("sound", true);
        // set_point is read as a string and parsed, falling back to 15.
        setPoint = readIntPreference(sharedPref, "set_point", 15);
        // The sound preference defaults to true, so effects start unmuted unless false was saved.
        RailEffects.getInstance().setMuted(!sound);
        appName = getResources().getString(R.string.app_name);
    }

    public void refreshRenders() {
        // The views render only on request, so both renderers snapshot state first and then each
        // view is asked to draw; the status view is invalidated on the main thread.
        playerRender.snapshotState(); topRender.snapshotState();
        playerSurfaceView.requestRender();
        topSurfaceView.requestRender();
        playerSurfaceView.post(new InvalidateRunnable(this));
    }

    protected void updateVoiceButton() {
        // The icon follows the shared RailEffects mute flag, so this runs after every mute change.
        if (RailEffects.getInstance().isMuted()) {
            voiceButton.setBackground(this.getResources().getDrawable(R.drawable.mute));
        }else{
            voiceButton.setBackground(this.getResources().getDrawable(R.drawable.voice));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 101: enable request, 102: discoverable request
        if (requestCode == 101) {
            onBluetoothResult(resultCode, data);
        }else if (requestCode == 102) {
            onHostResult(resultCode, data);
        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Hides the device list, shows a waiting panel and cancels discovery before connecting to the
     * selected device; the results arrive through ConnectionStateHandler.
     */
    public void onConnect(View view) {
        if (selectedDevice != null) {
            deviceListView.setVisibility(View.GONE);
            waitingPanel.setStatus(R.string.waiting_connect, "", true);
            waitingPanel.show();
            refreshRenders();
            connection.cancelDiscovery();
            connection.connect(selectedDevice.name, selectedDevice.address);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requesting no title must happen before setContentView, or the window rejects the
        // feature.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = MultiPlayerMainActivity.this.getWindow();
            // clear the translucent status and navigation flags:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE );
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.BLACK);
        }
        // The layout is locked to portrait.
        super.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_multi_player_main);

        deviceListView = findViewById(R.id.deviceListView);

        playerSurfaceView = (GLSurfaceView) findViewById(R.id.surfaceView); topSurfaceView = (GLSurfaceView)findViewById(R.id.fireView);

        gameStatusView = (GameStatusProxyView) findViewById(R.id.gameStatusView);

        connectButton = (Button)findViewById(R.id.connect_btn); voiceButton = (Button)findViewById(R.id.voice_button);
        // Both panels look up views, so they are built after setContentView, and both start
        // hidden.
        gameOverPanel = new GameOverPanel(this); gameOverPanel.hide();
        gameOverPanel.setRestartListener(new MultiPlayerTickCallback(this));
        waitingPanel = new StatusPanel(this, R.id.waitingView, R.id.waiting_message, R.id.waiting_location, R.id.wating_progress);
        waitingPanel.hide();
        Intent intent = this.getIntent();
        playerRole = (PlayerRole) intent.getSerializableExtra("player_role");
        // Any non-zero through_method selects BluetoothConnection; zero, which is also the value
        // when the extra is absent, selects the discovery manager.
        int throughMethod = intent.getIntExtra("through_method", 0);
        if (playerRole == null) {
            playerRole = PlayerRole.GAME_JOIN;
        }

        loadSettings();
        if (throughMethod != 0)
            connection = new BluetoothConnection(this);
        else
            connection = new DiscoveryConnectionManager("DISCOVER_SHUFFLE");
        // The GLES 2 context version must be set before setRenderer is called.
        playerSurfaceView.setEGLContextClientVersion(2);
        topSurfaceView.setEGLContextClientVersion(2);

        playerRender = new OpenGLProxyRender(this, OpenGLProxyRender.LookToType.FROM_PLAYER);
        topRender = new OpenGLProxyRender(this, OpenGLProxyRender.LookToType.FROM_TOP);

        playerSurfaceView.setRenderer(playerRender);
        // RENDERMODE_WHEN_DIRTY draws only when requestRender is called, which refreshRenders
        // does.
        playerSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        topSurfaceView.setRenderer(topRender);
        topSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        // Sets the voice button's icon from the mute state that loadSettings just applied.
        updateVoiceButton();
        initBannerAd();
        initInterstitialAd();
    }

    @Override
    protected void onDestroy() {
        if (connection != null)
            closeConnection();
        if (connection.isEnabled()) {
            connection.close();
        }
        bottomAdView.destroy();
        super.onDestroy();
    }

    public void onEmpty(View view) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are handled here and consumed, so the default key handling does not also
        // run; other keys go to the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                adjustVolume(true);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                adjustVolume(false);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onLeave(View view) {
        finish();
    }

    /**
     * Stops any playing effect before leaving, which onLeave does not do.
     */
    public void onMainMenu(View view) {
        RailEffects.getInstance().stopSound();
        finish();
    }

    @Override
    protected void onPause() {
        bottomAdView.pause();
        // The GL views are paused and resumed with the activity so their render threads follow its
        // lifecycle.
        playerSurfaceView.onPause();
        topSurfaceView.onPause();
        super.onPause();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate, so the panels and the connection exist. With no available
        // connection, both roles show the no_bluetooth status and nothing starts; a creator also
        // hides the device list.
        if (connection.isAvailable()) {
            switch (playerRole) {
                case GAME_CREATER:
                    deviceListView.setVisibility(View.GONE);
                    waitingPanel.setStatus(R.string.waiting_connection, connection.getName(), true);
                    waitingPanel.show();
                    break;
                case GAME_JOIN:
                    waitingPanel.hide();
                    break;
            }
            if (!connection.isEnabled()) {
                // Request code 101 comes back through onActivityResult to onBluetoothResult, which
                // starts the connection only on RESULT_OK.
                connection.requestEnable(101);
            }else {
                startConnection();
            }
        }else{
            switch (playerRole) {
                case GAME_CREATER:
                    deviceListView.setVisibility(View.GONE);
                    waitingPanel.setStatus(R.string.no_bluetooth, "", false);
                    waitingPanel.show();
                    break;
                case GAME_JOIN:
                    waitingPanel.setStatus(R.string.no_bluetooth, "", false);
                    waitingPanel.show();
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        bottomAdView.resume();
        playerSurfaceView.onResume();
        topSurfaceView.onResume();
    }

    public void onVoice(View view) {
        RailEffects.getInstance().stopSound();
        // Toggles mute and saves the new state under the key "sound", which loadSettings reads;
        // commit writes it synchronously.
        RailEffects.getInstance().setMuted(!RailEffects.getInstance().isMuted());
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("sound", !RailEffects.getInstance().isMuted());
        editor.commit();
        updateVoiceButton();
    }

    protected void showInterstitialAd() {
        // Shows only an ad that has finished loading; otherwise nothing happens.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Listeners are set before discovery starts, because found devices and the later connect
     * report to them.
     */
    protected void startClientDiscovery() {
        connection.setClientListener(new ConnectionStateHandler(this));
        connection.setDiscoveryListener(new DiscoveryEventHandler(this));
        connection.startDiscovery(60 * 2);
    }

    protected void startConnection() {
        // Called from onPostCreate when the connection is already enabled, or from
        // onBluetoothResult after enabling.
        switch (playerRole) {
            case GAME_CREATER:
                startHosting();
                break;
            case GAME_JOIN:
                startClientDiscovery();
                break;
        }
    }

    /**
     * Asks to be discoverable with request code 102, whose result onHostResult ignores, and starts
     * the server without waiting for that result.
     */
    protected void startHosting() {
        connection.setServerListener(new MultiPlayerConnectionListener(this));
        connection.requestDiscoverable(102);
        connection.startServer();
    }
    /**
     * Disconnects the client, closes the connection, then closes the remote proxy if one was
     * created.
     */
    protected void closeClient() {
        connection.disconnectClient();
        connection.close();
        if (remoteProxy != null)
            remoteProxy.close();
    }
    /**
     * Picks the teardown that matches the start path chosen in startConnection.
     */
    protected void closeConnection() {
        switch (playerRole) {
            case GAME_CREATER:
                closeHost();
                break;
            case GAME_JOIN:
                closeClient();
                break;
        }
    }

    /**
     * Stops the server before closing the connection and any remote proxy.
     */
    protected void closeHost() {
        connection.stopServer();
        connection.close();
        if (remoteProxy != null)
            remoteProxy.close();
    }
}
