/*
 * Full-screen preview of the dream view. onCreate stores display density and battery level in the
 * static DreamSettings fields, registers the view's battery receiver and hides the navigation bar.
 * The view is started on resume and stopped on pause.
 */
package com.zalrezo.matrixscreensaver.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.zalrezo.matrixscreensaver.R;
import com.zalrezo.matrixscreensaver.daydream.DayDreamView;
import com.zalrezo.matrixscreensaver.daydream.DreamSettings;

public class DayDreamPreviewActivity extends Activity {
    DayDreamView previewView;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_day_dream_preview);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        DreamSettings.dpi = metrics.xdpi;

        previewView = (DayDreamView) findViewById(R.id.fullscreen_content);

        // ACTION_BATTERY_CHANGED is sticky, so registerReceiver returns the last broadcast and the
        // level is known at once; 50 is used if the extra is missing.
        Intent batteryStatus = registerReceiver(previewView.getBatteryInfoReceiver(),
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        DreamSettings.batteryLevel = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 50);

        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        );
    }

    protected void onDestroy() {
        super.onDestroy();


        unregisterReceiver(previewView.getBatteryInfoReceiver());
    }

    protected void onPause() {
        super.onPause();
        previewView.stop();
    }

    protected void onResume() {
        super.onResume();
        previewView.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch ends the preview.
        finish();
        return true;
    }
}
