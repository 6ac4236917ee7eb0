/*
 * Checks LevelActivity's menu under Robolectric: the single-player and multiplayer sub-menus, the
 * rules and how-to-play panels, and the return from options. Each test clicks buttons by their
 * label, reads the intent the screen started and checks which layout is VISIBLE and which is GONE.
 * JUnit creates a new instance for each test, so every test starts on a fresh activity at the main
 * menu.
 */
package com.zalbenor.shuffleboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import com.zalbenor.shuffleboard.engine.RailEffects;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LevelActivityTest {
    private final ActivityController<LevelActivity> controller = Robolectric.buildActivity(LevelActivity.class).setup();
    private final LevelActivity activity = controller.get();

    private View view(int id) {
        return activity.findViewById(id);
    }

    /** Clicks the button labelled {@code text} inside the view {@code in}. */
    private void click(int in, String text) {
        assertTrue(text, click(view(in), text));
    }

    /**
     * Depth-first search that returns performClick of a Button whose label matches. A matching
     * button with no listener gives false and the search goes on to later views; false overall
     * means nothing was clicked.
     */
    private static boolean click(View v, String text) {
        if (v instanceof Button && text.contentEquals(((Button) v).getText())) return v.performClick();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (click(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    /**
     * Takes the next started intent off the shadow's queue, so each call checks a different start.
     */
    private Intent started(Class<? extends Activity> type) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Panels are expected to be hidden with GONE, not INVISIBLE.
     */
    private void assertShown(int shown, int hidden) {
        assertEquals(View.VISIBLE, view(shown).getVisibility());
        assertEquals(View.GONE, view(hidden).getVisibility());
    }

    @Test
    public void singlePlayerMenuPlaysAndGoesBack() {
        click(R.id.main_menu_layout, "Single player");
        assertShown(R.id.singleplayer_layout, R.id.main_menu_layout);
        click(R.id.singleplayer_layout, "Play");
        started(MainActivity.class);
        click(R.id.singleplayer_layout, "Back");
        assertShown(R.id.main_menu_layout, R.id.singleplayer_layout);
    }

    @Test
    public void multiplayerMenuCreatesAndJoinsThroughTheChosenMethod() {
        click(R.id.main_menu_layout, "Multiplayer");
        assertShown(R.id.multiplayer_layout, R.id.main_menu_layout);
        Spinner spinner = (Spinner) view(R.id.through_spinner);
        click(R.id.multiplayer_layout, "Create game");
        Intent create = started(MultiPlayerMainActivity.class);
        assertEquals(MultiPlayerMainActivity.PlayerRole.GAME_CREATER, create.getSerializableExtra("player_role"));
        // The spinner starts at entry 0, so create carries method 0; after selecting entry 1, join
        // carries 1.
        assertEquals(0, create.getIntExtra("through_method", -1));
        spinner.setSelection(1);
        // The selection is applied before the next click reads it.
        ShadowLooper.idleMainLooper();
        click(R.id.multiplayer_layout, "Join game");
        Intent join = started(MultiPlayerMainActivity.class);
        assertEquals(MultiPlayerMainActivity.PlayerRole.GAME_JOIN, join.getSerializableExtra("player_role"));
        assertEquals(1, join.getIntExtra("through_method", -1));
        click(R.id.multiplayer_layout, "Back");
        assertShown(R.id.main_menu_layout, R.id.multiplayer_layout);
    }

    @Test
    public void panelsOpenAndCloseAndPolicyLinkShowsItsText() {
        click(R.id.main_menu_layout, "Game rules");
        assertEquals(View.VISIBLE, view(R.id.gameRuleView).getVisibility());
        click(R.id.gameRuleView, "Close");
        assertEquals(View.GONE, view(R.id.gameRuleView).getVisibility());
        click(R.id.main_menu_layout, "How to play");
        assertEquals(View.VISIBLE, view(R.id.howToPlayView).getVisibility());
        click(R.id.howToPlayView, "Close");
        assertEquals(View.GONE, view(R.id.howToPlayView).getVisibility());
        assertEquals("Privacy policy", ((TextView) view(R.id.policyLink)).getText().toString());
    }

    @Test
    public void comingBackFromOptionsRereadsTheSoundSetting() {
        click(R.id.main_menu_layout, "Options");
        Intent options = started(SettingsActivity.class);
        // Each pass writes the sound preference, then replays a return from options: pause,
        // deliver the result, resume. The mute state must follow the new value, off then on, so a
        // resume that skipped rereading the setting would fail one of the two passes.
        for (boolean sound : new boolean[] {false, true}) {
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("sound", sound).commit();
            controller.pause();
            shadowOf(activity).receiveResult(options, Activity.RESULT_CANCELED, null);
            controller.resume();
            assertEquals(!sound, RailEffects.getInstance().isMuted());
        }
    }
}
