/*
 * Checks where MainActivity sends the user on launch. On a current SDK it opens the system
 * screensaver settings; below API 18 it opens the app's own settings with a hint. Either way it
 * shows a toast and finishes.
 */
package com.zalrezo.matrixscreensaver.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensTheSystemScreensaverSettingsAndFinishes() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_DREAM_SETTINGS, started.getAction());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("select the screensaver"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void belowApi18OpensTheAppSettingsWithAHint() {
        // SDK_INT is a static field read at run time, so setting it by reflection sends the
        // activity down its old-platform branch.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 17);
        try {
            MainActivity activity = Robolectric.setupActivity(MainActivity.class);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
            assertTrue(ShadowToast.getTextOfLatestToast().contains("Settings > Display > Daydream"));
            assertTrue(activity.isFinishing());

            // With a manufacturer set, the hint is expected to start with that name instead.
            ShadowBuild.setManufacturer("Huawei");
            Robolectric.setupActivity(MainActivity.class);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Huawei does not"));
        } finally {
            // Restored in finally, because the static field outlives this test and would change
            // the tests that run after it.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }
}
