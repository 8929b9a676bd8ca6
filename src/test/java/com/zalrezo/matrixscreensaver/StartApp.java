/*
 * Runs the whole app once under Robolectric, in the order a user meets it: the launcher activity,
 * the settings screen, the preview its menu opens, and then the dream hosted by DreamHost. The
 * battery level is broadcast before anything starts, and each screen goes to screenshot once it is
 * up.
 */
package com.zalrezo.matrixscreensaver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.zalrezo.matrixscreensaver.activities.DayDreamPreviewActivity;
import com.zalrezo.matrixscreensaver.activities.MainActivity;
import com.zalrezo.matrixscreensaver.activities.SettingsActivity;
import com.zalrezo.matrixscreensaver.daydream.DreamHost;
import com.zalrezo.matrixscreensaver.daydream.DreamSettings;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start example: Robolectric does the system's part and no more. It starts each
 * screen as Android does, draws a few frames of it, saves the last as target/<screen>.png and
 * prints what it saw.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Sent as a sticky broadcast before any screen starts, so every battery receiver
        // registered afterwards gets 80 at once.
        DreamHost.sendBattery(80);

        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        System.out.println("MainActivity started " + shadowOf(main).getNextStartedActivity().getAction()
                + ", toast \"" + ShadowToast.getTextOfLatestToast() + "\", finishing " + main.isFinishing());
        // One frame is enough, because this activity finishes right after starting another.
        screenshot("main", main, 1);

        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        ListView list = (ListView) settings.findViewById(android.R.id.list);
        System.out.println("SettingsActivity \"" + settings.getActionBar().getTitle() + "\" shows the preview and "
                + list.getAdapter().getCount() + " rows of settings");
        screenshot("settings", settings, 120);

        // The PopupMenu has no anchor and only supplies an empty Menu, so the activity can inflate
        // its options and handle the item as the system would.
        PopupMenu menu = new PopupMenu(settings, null);
        settings.onCreateOptionsMenu(menu.getMenu());
        settings.onOptionsItemSelected(menu.getMenu().findItem(R.id.preview));
        // Robolectric records the started intent instead of starting the activity, so the preview
        // is built from that intent here.
        Intent previewIntent = shadowOf(settings).getNextStartedActivity();
        DayDreamPreviewActivity preview = Robolectric.buildActivity(DayDreamPreviewActivity.class, previewIntent)
                .setup().get();
        System.out.println("Menu item \"" + menu.getMenu().findItem(R.id.preview).getTitle() + "\" started "
                + previewIntent.getComponent().getShortClassName());
        screenshot("preview", preview, 200);

        // start binds and attaches the dream and hosts its window, so window.get() below is the
        // dream's screen.
        DreamHost dream = new DreamHost().start();
        System.out.println("DayDream attached: full screen " + dream.service.get().isFullscreen()
                + ", battery " + DreamSettings.batteryLevel + "%");
        screenshot("dream", dream.window.get(), 200);
        dream.stop();
        System.out.println("DayDream stopped and destroyed");
    }

    /** Draws the activity's window frames times, then saves the last frame and counts its lit pixels. */
    static void screenshot(String name, Activity activity, int frames) throws Exception {
        View window = activity.getWindow().getDecorView();
        // Sized from the decor view after layout. Each draw onto the same bitmap advances the
        // animation, so only the last frame is kept.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < frames; i++) {
            window.draw(new Canvas(bitmap));
        }
        int lit = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // Any pixel other than opaque black counts as lit, fully transparent ones
                // included.
                if (bitmap.getPixel(x, y) != 0xff000000) lit++;
            }
        }
        // The target directory must already exist, because FileOutputStream does not create parent
        // directories.
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Integer division rounds down: 1,599 lit pixels out of 10,000 print as 15%.
        System.out.println("  saved " + file + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ", "
                + (100 * lit / (bitmap.getWidth() * bitmap.getHeight())) + "% of its pixels not black)");
    }
}
