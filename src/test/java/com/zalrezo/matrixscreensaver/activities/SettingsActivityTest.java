/*
 * Drives SettingsActivity through Robolectric lifecycles. The tests cover the live preview beside
 * the settings list, the options menu and up button, the battery receiver tied to pause and
 * resume, and the count of resumes that decides the interstitial. Battery levels arrive through
 * DreamHost's sticky broadcast.
 */
package com.zalrezo.matrixscreensaver.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.PopupMenu;

import com.zalrezo.matrixscreensaver.R;
import com.zalrezo.matrixscreensaver.activities.fragments.SettingsFragment;
import com.zalrezo.matrixscreensaver.daydream.DreamHost;
import com.zalrezo.matrixscreensaver.daydream.DreamSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void battery() {
        // Each test starts with a sticky level of 70, which the activity's receiver picks up when
        // it registers.
        DreamHost.sendBattery(70);
    }

    @Test
    public void showsThePreviewBesideTheListAndItsMenuOpensThePreview() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);

        assertTrue(activity.dayDreamView.isShown());
        SettingsFragment list = (SettingsFragment) activity.getFragmentManager().findFragmentById(R.id.settings_grid);
        assertNotNull(list.findPreference("particle_size"));
        assertTrue((activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals(70, DreamSettings.batteryLevel);

        // The PopupMenu with no anchor only supplies a Menu for the activity to fill.
        Menu menu = new PopupMenu(activity, null).getMenu();
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(R.id.preview));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DayDreamPreviewActivity.class.getName(), started.getComponent().getClassName());

        // The preview rains with the current battery level, and a touch closes it.
        DreamHost.sendBattery(40);
        // Built from the started intent so the preview runs as it would when launched; it is
        // expected to pick up the 40 just sent.
        DayDreamPreviewActivity preview = Robolectric.buildActivity(DayDreamPreviewActivity.class, started).setup().get();
        assertEquals(40, DreamSettings.batteryLevel);
        preview.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(preview.isFinishing());

        // The home item is the action bar's up arrow, which is expected to finish the activity.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theBatteryReceiverFollowsPauseAndResume() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        assertFalse(shadowOf(app).getRegisteredReceivers().isEmpty());

        controller.pause();
        assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
        // Sent while paused, so no receiver is registered and the level stays at 70.
        DreamHost.sendBattery(30);
        assertEquals(70, DreamSettings.batteryLevel);

        controller.resume();
        assertFalse(shadowOf(app).getRegisteredReceivers().isEmpty());
        // On resume the receiver registers again, and the sticky intent delivers the 30 sent
        // during the pause.
        assertEquals(30, DreamSettings.batteryLevel);
    }

    @Test
    public void theInterstitialShowsOnTheFourthResumeAndNotAgainWithin30Seconds() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity activity = controller.get();
        // Runs the posted ad load so that adLoaded is set before the counting starts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.adLoaded);

        // setup counted as the first resume, so these are the second and third: no ad yet, and
        // lastAdTime stays 0.
        controller.pause().resume().pause().resume();
        assertEquals(0, activity.lastAdTime);
        // The fourth resume shows the ad.
        controller.pause().resume();
        long shown = activity.lastAdTime;
        assertNotEquals(0, shown);

        // Every later resume retries while the last ad closed less than 30 s ago.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 4; i++) controller.pause().resume();
        assertEquals(shown, activity.lastAdTime);

        // Moves the last ad 31 s into the past, beyond the 30 s limit, so the next resume may show
        // it again and set a time no earlier than shown.
        activity.lastAdTime -= 31000;
        controller.pause().resume();
        assertTrue(activity.lastAdTime >= shown);
    }
}
