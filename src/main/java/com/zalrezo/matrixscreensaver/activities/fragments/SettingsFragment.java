/*
 * Shows the app's preference list, inflated from the preferences XML once when the fragment is
 * created, and holds no state of its own.
 */
package com.zalrezo.matrixscreensaver.activities.fragments;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.zalrezo.matrixscreensaver.R;

public class SettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
