/*
 * Runs DayDream through DreamHost as the system would, then checks both states. Attached, it shows
 * its view full screen, reads the sticky battery level, has an "update" notification channel, runs
 * its drawing thread and holds one receiver. Stopped, the thread ends and the receiver is gone.
 */
package com.zalrezo.matrixscreensaver.daydream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DayDreamTest {

    @Test
    public void theAttachedDreamRainsFullScreenUntilItIsStopped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DreamHost.sendBattery(64);

        DreamHost host = new DreamHost().start();
        DayDream dream = host.service.get();

        // The dream's own view is expected to be the only child of the content frame, filling the
        // window's width.
        View content = ((ViewGroup) dream.getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
        assertSame(dream.view, content);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, content.getLayoutParams().width);
        assertEquals(64, DreamSettings.batteryLevel);
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("update"));
        assertTrue(dream.view.running);
        assertTrue(dream.view.thread.isAlive());
        assertEquals(1, shadowOf(app).getRegisteredReceivers().size());

        host.stop();
        assertFalse(dream.view.running);
        // join waits up to one second for the thread to see that running is false and end.
        dream.view.thread.join(1000);
        assertFalse(dream.view.thread.isAlive());
        assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
    }
}
