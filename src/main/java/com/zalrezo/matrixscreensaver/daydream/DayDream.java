/*
 * Runs the rain animation as a system dream. Once it is attached to its window, it records the
 * screen density, loads preferences into the shared settings, installs a full-screen view and
 * seeds the battery level. It then starts and stops that view's render loop as dreaming begins and
 * ends.
 */
package com.zalrezo.matrixscreensaver.daydream;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.service.dreams.DreamService;
import android.util.DisplayMetrics;
import android.view.View;

public class DayDream extends DreamService {
    DayDreamView view;

    @Override
    public void onAttachedToWindow(){
        super.onAttachedToWindow();
        setInteractive(false);
        setFullscreen(true);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        DreamSettings.dpi = metrics.xdpi;

        // This must come before the view is built, because its constructor creates paints from
        // these settings.
        DreamSettings.loadPreferences(this, false);

        view = new DayDreamView(getApplicationContext());
        setContentView(view);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        // The battery broadcast is sticky, so registering returns the latest status at once; 50 is
        // used when that status has no level.
        Intent battery = registerReceiver(view.getBatteryInfoReceiver(), new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        DreamSettings.batteryLevel = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 50);
    }

    @Override
    public void onCreate(){
        super.onCreate();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        try {
            // The view is only assigned when the window attaches, so a destroy without an attach
            // throws here and the exception is printed.
            unregisterReceiver(view.getBatteryInfoReceiver());
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetachedFromWindow(){
        super.onDetachedFromWindow();
    }

    @Override
    public void onDreamingStarted(){
        super.onDreamingStarted();
        view.start();
    }

    @Override
    public void onDreamingStopped(){
        super.onDreamingStopped();
        view.stop();
    }
}
