/*
 * Robolectric tests for the settings screen. Before each test, start() opens SettingsActivity with
 * the battery at 50% and keeps its PreferenceFragment and the default SharedPreferences. Each test
 * drives a preference the way a user would: it clicks the preference, idles the main looper so the
 * dialog appears, edits the dialog and presses a button. It then checks both the stored value and
 * the summary or text. The helpers are static so that other tests can reuse them.
 */
package com.zalrezo.matrixscreensaver.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.zalrezo.matrixscreensaver.R;
import com.zalrezo.matrixscreensaver.activities.SettingsActivity;
import com.zalrezo.matrixscreensaver.daydream.DreamHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    SettingsActivity activity;
    PreferenceFragment list;
    SharedPreferences prefs;

    public static PreferenceFragment settingsList(SettingsActivity activity) {
        // The fragment is found by its container id, so this gives null if nothing is attached to
        // R.id.settings_grid.
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.settings_grid);
    }

    /** Starts SettingsActivity with the battery at 50%. */
    public static SettingsActivity startSettings() {
        // The battery level is sent before the activity is created, not after.
        DreamHost.sendBattery(50);
        return Robolectric.setupActivity(SettingsActivity.class);
    }

    /** Clicks the preference in the list and returns the dialog it opens. */
    public static AlertDialog open(PreferenceFragment list, String key) {
        list.findPreference(key).performClick(list.getPreferenceScreen());
        // Without idling the looper, posted work such as showing the dialog would not have run
        // yet, and getLatestDialog could return an older dialog.
        shadowOf(Looper.getMainLooper()).idle();
        // This is the most recent dialog of any kind, so a click that opens no AlertDialog gives
        // back whatever was shown last.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling lets handlers posted by the button click, such as saving and dismissing, finish
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view of the type in the dialog. */
    public static <T extends View> T find(View view, Class<T> type) {
        // This is a depth-first, pre-order search that can match the root itself; it gives null
        // when no view in the tree has the type.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Before
    public void start() {
        activity = startSettings();
        list = settingsList(activity);
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    @Test
    public void sliderOkSavesAndSummarisesAndNeutralResets() {
        SliderPreference size = (SliderPreference) list.findPreference("particle_size");
        AlertDialog dialog = open(list, "particle_size");
        // The expected texts show how progress maps to size: progress 10 reads 0.15 in and
        // progress 20 reads 0.25 in, so each step is 0.01 in.
        assertEquals(10, size.seekBar.getProgress());
        // The value and percent labels update as soon as the progress changes, before OK is
        // pressed.
        size.seekBar.setProgress(20);
        assertEquals("0.25 in", size.valueView.getText().toString());
        assertEquals("(50.0%)", size.percentView.getText().toString());

        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(20, prefs.getInt("particle_size", -1));
        assertEquals("Size: 0.25 in", size.getSummary().toString());

        // The neutral button both restores the default of 10 and saves it, so the summary falls
        // back to 0.15 in.
        press(open(list, "particle_size"), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(10, prefs.getInt("particle_size", -1));
        assertEquals("Size: 0.15 in", size.getSummary().toString());
    }

    @Test
    public void invertDependencyEnablesTheSliderWhereOthersAreDisabled() {
        assertTrue(list.findPreference("bgcolor").isEnabled());
        assertFalse(list.findPreference("bg_brightness").isEnabled());

        ((CheckBoxPreference) list.findPreference("bg_battery_color")).setChecked(true);
        // The checkbox drives the two preferences in opposite directions: bgcolor turns off while
        // bg_brightness turns on.
        assertFalse(list.findPreference("bgcolor").isEnabled());
        assertTrue(list.findPreference("bg_brightness").isEnabled());
    }

    @Test
    public void resettableTextNeutralSavesTheDefault() {
        ((CheckBoxPreference) list.findPreference("use_random_text")).setChecked(true);
        ResettableTextPreference text = (ResettableTextPreference) list.findPreference("random_text");
        text.setText("NEO");

        // The neutral button replaces the custom "NEO" with the default "MATRIX", both in the
        // prefs and in the preference's own text.
        press(open(list, "random_text"), DialogInterface.BUTTON_NEUTRAL);
        assertEquals("MATRIX", prefs.getString("random_text", null));
        assertEquals("MATRIX", text.getText());
    }

    @Test
    public void linkClickViewsItsUrl() {
        list.findPreference("unicode_charts").performClick(list.getPreferenceScreen());
        // A link opens no dialog; it starts an ACTION_VIEW intent, which Robolectric records.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://www.unicode.org/charts/", started.getDataString());
    }

    @Test
    public void colourSavesAnIntAndKeepsItOnAWrongEntry() {
        ColorPreference color = (ColorPreference) list.findPreference("color");
        AlertDialog dialog = open(list, "color");
        // The default colour appears in the editor as eight-digit ARGB hex.
        assertEquals("#FF00FF00", color.getEditText().getText().toString());
        color.getEditText().setText("#FF0000");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // A six-digit #RRGGBB entry is stored as an opaque int, with alpha 0xFF.
        assertEquals(0xFFFF0000, prefs.getInt("color", 0));

        dialog = open(list, "color");
        color.getEditText().setText("reddish");
        // Text that cannot be parsed leaves the stored int as it was, and the text falls back to
        // the last good entry, "#FF0000".
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0xFFFF0000, prefs.getInt("color", 0));
        assertEquals("#FF0000", color.getText());
    }
}
