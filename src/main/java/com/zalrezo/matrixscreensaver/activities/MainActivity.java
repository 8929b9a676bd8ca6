/*
 * Launcher entry that sends the user to the place where the dream is chosen and then closes: each
 * of the three branches starts an activity, shows a long toast and calls finish.
 */
package com.zalrezo.matrixscreensaver.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.zalrezo.matrixscreensaver.R;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Writes device, manufacturer and brand to standard output.
        System.out.println("Test "+Build.DEVICE+" "+Build.MANUFACTURER+" "+Build.BRAND);
        // API 18 and above open the system dream settings. Older devices open this app's settings,
        // and a case-insensitive manufacturer match picks a different message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            startActivity(new Intent(android.provider.Settings.ACTION_DREAM_SETTINGS));
            Toast.makeText(getApplicationContext(),"Please select the screensaver and modify settings from the settings page.",Toast.LENGTH_LONG).show();
            finish();
        }else if (Build.MANUFACTURER.equalsIgnoreCase("huawei")){
            startActivity(new Intent(MainActivity.this, SettingsActivity.class));
            Toast.makeText(getApplicationContext(), "Huawei does not, by default, support custom screensavers. Please look up specific instructions for your device to apply the screensaver.", Toast.LENGTH_LONG).show();
            finish();
        }else {
            startActivity(new Intent(MainActivity.this, SettingsActivity.class));
            Toast.makeText(getApplicationContext(), "To set the daydream please go into Settings > Display > Daydream", Toast.LENGTH_LONG).show();
            finish();
        }
    }

}
