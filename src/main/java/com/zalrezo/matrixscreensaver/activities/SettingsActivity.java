/*
 * Settings screen that shows a live DayDreamView beside a SettingsFragment, with a banner ad and
 * an interstitial ad. onCreate fills the static DreamSettings fields. The view is started on
 * resume, stopped on pause, and told of shared preference changes. Its battery receiver is
 * registered on create and again on each resume. The interstitial listener and onResume share
 * adLoaded, lastAdTime and resumeCount to decide when the interstitial is shown.
 */
package com.zalrezo.matrixscreensaver.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.zalrezo.matrixscreensaver.R;
import com.zalrezo.matrixscreensaver.activities.fragments.SettingsFragment;
import com.zalrezo.matrixscreensaver.daydream.DayDreamView;
import com.zalrezo.matrixscreensaver.daydream.DreamSettings;

public class SettingsActivity extends AppCompatActivity {
    DayDreamView dayDreamView;
    AdView adView;
    InterstitialAd interstitialAd;
    /**
     * Starts at 1, so the first interstitial attempt comes on the fourth resume: 1 to 2, 2 to 3, 3
     * to 0, and the resume that finds 0 tries.
     */
    int resumeCount = 1;
    boolean adLoaded = false;
    /**
     * Zero lets the first interstitial pass the 30 second gap test at once.
     */
    long lastAdTime = 0;

    @Override
    public void onAttachedToWindow () {
        super.onAttachedToWindow();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        // Density and saved preferences go into the static DreamSettings before the view is looked
        // up and started.
        DreamSettings.dpi = metrics.xdpi;
        DreamSettings.loadPreferences(this, true);

        dayDreamView = (DayDreamView) findViewById(R.id.view);

        // Display the fragment as the main content.
        getFragmentManager().beginTransaction()
                .replace(R.id.settings_grid, new SettingsFragment())
                .commit();

        Intent batteryStatus = registerReceiver(dayDreamView.getBatteryInfoReceiver(),
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        DreamSettings.batteryLevel = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 50);

        //Show the up arrow
        g().a(true);

        // The view is the listener, so changes to the default shared preferences reach it
        // directly.
        PreferenceManager.getDefaultSharedPreferences(this)
                .registerOnSharedPreferenceChangeListener(dayDreamView);

        //Setup Ads
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .b("YOUR_TEST_DEVICE_ID")
                .a();
        adView.loadAd(adRequest);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.a("YOUR_INTERSTITIAL_AD_UNIT_ID");
        interstitialAd.loadAd(new AdRequest.Builder().b("YOUR_TEST_DEVICE_ID").a());

        //Interstitial ad listener
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void a () {
                super.a();
                // Read by onResume; the interstitial is shown only while this is true.
                adLoaded = true;
            }
            @Override
            public void c () {
                super.c();
                adLoaded = false;
                // Clears the flag and asks for the next ad right away, so a later resume can show
                // it once it loads.
                interstitialAd.loadAd(new AdRequest.Builder().b("YOUR_TEST_DEVICE_ID").a()); //Load a new ad
                // Start of the 30 second gap that onResume checks before it shows another
                // interstitial.
                lastAdTime = System.currentTimeMillis();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.settings_activity_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The receiver may already be unregistered by onPause or onDetachedFromWindow;
            // unregistering it again throws, and the empty catch absorbs that.
            unregisterReceiver(dayDreamView.getBatteryInfoReceiver());
        } catch (Exception e){}

    }

    @Override
    public void onDetachedFromWindow () {
        super.onDetachedFromWindow();

        try {
            unregisterReceiver(dayDreamView.getBatteryInfoReceiver());
        } catch (Exception e){}
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.preview:
                handled = true;
                startActivity(new Intent(this, DayDreamPreviewActivity.class));
                break;
            case android.R.id.home:
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();

        dayDreamView.stop();
        try {
            unregisterReceiver(dayDreamView.getBatteryInfoReceiver());
        } catch (Exception e){}
    }

    @Override
    protected void onResume() {
        super.onResume();

        dayDreamView.start();
        // Show the interstitial on every fourth resume, once it is loaded and 30s have passed since the last one closed
        if (resumeCount == 0) {
            // If the ad is not loaded or fewer than 30 seconds have passed, resumeCount stays 0,
            // so every later resume tries again; only a shown ad moves the count on to 1.
            if (adLoaded && System.currentTimeMillis()-lastAdTime>30000){
                interstitialAd.a();
                resumeCount++;
                resumeCount %= 4;
            }
        }else {
            resumeCount++;
            resumeCount %= 4;
        }

        // Registered again on each resume to match the unregister in onPause, and the sticky
        // broadcast refreshes the battery level.
        Intent batteryStatus = registerReceiver(dayDreamView.getBatteryInfoReceiver(),
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        DreamSettings.batteryLevel = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 50);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }
}
