/*
 * Runs the start menu: it switches between the main, single-player and multiplayer panels, opens
 * the rule and how-to overlays, and launches the game, multiplayer and settings screens for a
 * result. Every button handler plays the shared click sound first, except onMainMenu and onEmpty.
 * Preferences are read at creation and again whenever a launched screen returns, so a changed
 * sound setting mutes or unmutes the shared effects player. A bottom banner ad is loaded once and
 * then paused, resumed and destroyed along with the activity.
 */
package com.zalbenor.shuffleboard;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.zalbenor.shuffleboard.engine.RailEffects;

public class LevelActivity extends AppCompatActivity {

    private AdView adView;
    private View gameRuleView;
    private View howToPlayView;

    private View singleplayerLayout;

    private View multiplayerLayout;
    private View mainMenuLayout;

    private Spinner throughSpinner = null;
    /**
     * Holds the selected transport choice; it starts at 0 and is passed to both multiplayer
     * screens as the through_method extra.
     */
    int throughMethod = 0;

    /**
     * Span that, despite extending UnderlineSpan, draws with its own color and underline flag.
     * With underlined true, as used for the policy link, the text stays underlined and takes the
     * given color.
     */
    public static class NoUnderlineSpan extends UnderlineSpan {
        @Override
        public void updateDrawState(TextPaint tp) {
            tp.setColor(this.color);
            tp.setUnderlineText(this.underlined);
        }

        private int color;
        private boolean underlined;

        public NoUnderlineSpan(int color, boolean underlined) {
            this.color = color;
            this.underlined = underlined;
        }
    }

    /**
     * Covers the whole text, from 0 to its length, with one span. If the text is not Spannable
     * nothing is changed, so on plain text the call does nothing.
     */
    private void setNoUnderline(TextView view, int color, boolean underlined) {
        CharSequence text = view.getText();
        if (text instanceof Spannable) {
            ((Spannable) view.getText()).setSpan(
                    new NoUnderlineSpan(color, underlined),
                    0, text.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            );
        }
    }

    /**
     * Loads one banner request into the bottom ad view with LevelAdListener attached. adView is
     * set only here, so the pause, resume and destroy handlers depend on onCreate having reached
     * this call.
     */
    private void setupAds() {
        adView = (AdView) findViewById(R.id.adView_bottom);
        AdRequest adRequest = new AdRequest.Builder().build();
        AdListener adListener = new LevelAdListener(this);
        adView.setAdListener(adListener);
        adView.loadAd(adRequest);
    }

    /**
     * Reads an integer stored as a string preference: a stored "3" gives 3. A missing key reads as
     * "" and, like any other non-number, fails to parse, so both return defValue.
     */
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

    /**
     * Raises or lowers the media stream by one step, showing the system volume UI and playing the
     * feedback sound, so the volume keys control game audio.
     */
    protected void adjustVolume(boolean increase) {
        AudioManager manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        manager.adjustStreamVolume(
                AudioManager.STREAM_MUSIC,
                increase ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER,
                AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND
        );
    }

    protected void applyPreferences() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        getIntPreference(preferences, "darts_rule", 1);
        // Sound defaults to on, so a fresh install starts unmuted; the stored flag is inverted
        // into the effects player's muted state.
        boolean sound = preferences.getBoolean("sound", true);
        RailEffects.getInstance().setMuted(!sound);
    }

    /**
     * The request code is not checked, so returning from any launched screen reapplies the
     * preferences.
     */
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        applyPreferences();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestFeature has to come before setContentView below, or Android throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // On API 21 and up the window goes full screen and lays out behind a transparent status
        // bar, with a black navigation bar.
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

        setContentView(R.layout.activity_level);

        gameRuleView = findViewById(R.id.gameRuleView);
        howToPlayView = findViewById(R.id.howToPlayView);

        singleplayerLayout = findViewById(R.id.singleplayer_layout);
        multiplayerLayout = findViewById(R.id.multiplayer_layout);
        mainMenuLayout = findViewById(R.id.main_menu_layout);

        // The spinner lists the through_list_names array using custom display and dropdown
        // layouts; selections go to LevelSpinnerListener.
        throughSpinner = (Spinner) findViewById(R.id.through_spinner);
        String[] throughList = getResources().getStringArray(R.array.through_list_names);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_layout_display, R.id.txtvwSpinner, throughList);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_layout_dropdown);
        throughSpinner.setAdapter(spinnerArrayAdapter);
        throughSpinner.setOnItemSelectedListener(new LevelSpinnerListener(this));

        // Preferences are applied before RailEffects.init, so the muted flag is already set when
        // the effects player is initialised.
        applyPreferences();

        RailEffects.getInstance().init(this);

        // The policy text is HTML; LinkMovementMethod makes its links tappable, and the span then
        // forces the text to white.
        TextView policyLink = (TextView) findViewById(R.id.policyLink);
        policyLink.setText(Html.fromHtml(getString(R.string.policy_link)));
        policyLink.setTextColor(Color.WHITE);
        policyLink.setMovementMethod(LinkMovementMethod.getInstance());
        setNoUnderline(policyLink, Color.WHITE, true);

        //initialize Ad Mob
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        setupAds();
    }

    /**
     * Opens the multiplayer screen as game creator with request code 2; onJoinGame does the same
     * as joiner with code 3, and both pass the spinner's throughMethod.
     */
    public void onCreateGame(View view) {
        RailEffects.getInstance().playClickSound();
        Intent intent = new Intent(this, MultiPlayerMainActivity.class);
        intent.putExtra("player_role", MultiPlayerMainActivity.PlayerRole.GAME_CREATER);
        intent.putExtra("through_method", throughMethod);
        startActivityForResult(intent, 2);
    }

    public void onEmpty(View view) {
    }

    public void onGameRule(View view) {
        RailEffects.getInstance().playClickSound();
        gameRuleView.setVisibility(View.VISIBLE);
    }

    public void onGameRuleClose(View view) {
        RailEffects.getInstance().playClickSound();
        gameRuleView.setVisibility(View.GONE);
    }

    public void onHowToPlay(View view) {
        RailEffects.getInstance().playClickSound();
        howToPlayView.setVisibility(View.VISIBLE);
    }

    public void onHowToPlayClose(View view) {
        RailEffects.getInstance().playClickSound();
        howToPlayView.setVisibility(View.GONE);
    }

    public void onJoinGame(View view) {
        RailEffects.getInstance().playClickSound();
        Intent intent = new Intent(this, MultiPlayerMainActivity.class);
        intent.putExtra("player_role", MultiPlayerMainActivity.PlayerRole.GAME_JOIN);
        intent.putExtra("through_method", throughMethod);
        startActivityForResult(intent, 3);
    }

    /**
     * The volume keys are consumed here so they adjust the media stream; every other key goes to
     * the default handling.
     */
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
     * Returns to the main panel by hiding both sub-panels; unlike the other buttons it plays no
     * click sound.
     */
    public void onMainMenu(View view) {
        singleplayerLayout.setVisibility(View.GONE);
        multiplayerLayout.setVisibility(View.GONE);
        mainMenuLayout.setVisibility(View.VISIBLE);
    }

    public void onMultiPlayer(View view) {
        RailEffects.getInstance().playClickSound();
        multiplayerLayout.setVisibility(View.VISIBLE);
        mainMenuLayout.setVisibility(View.GONE);
    }

    public void onOptions(View view) {
        RailEffects.getInstance().playClickSound();
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivityForResult(intent, 4);
    }

    /**
     * The banner ad is paused before the activity pauses and resumed after it resumes, matching
     * the activity's own state.
     */
    @Override
    protected void onPause() {
        adView.pause();
        super.onPause();
    }

    /**
     * Starts the single-device game screen with request code 1.
     */
    public void onPlay(View view) {
        RailEffects.getInstance().playClickSound();
        Intent intent = new Intent(this, MainActivity.class);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        adView.resume();
    }

    /**
     * Destroys the banner ad before the activity itself is torn down.
     */
    @Override
    protected void onDestroy() {
        adView.destroy();
        super.onDestroy();
    }

    public void onSinglePlayer(View view) {
        RailEffects.getInstance().playClickSound();
        singleplayerLayout.setVisibility(View.VISIBLE);
        mainMenuLayout.setVisibility(View.GONE);
    }
}
