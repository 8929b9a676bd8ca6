/*
 * Keeps a colour as text while editing but as an int in storage: setText drops any text that
 * Color.parseColor rejects, so persistString only parses accepted text, and reading formats the
 * stored int back to hex.
 */
package com.zalrezo.matrixscreensaver.preferences;

import android.content.Context;
import android.graphics.Color;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

/**
 * A colour typed as #RRGGBB or #AARRGGBB, saved as an ARGB int. A wrong entry keeps the old value.
 */
public class ColorPreference extends EditTextPreference {

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(String text) {
        try {
            Color.parseColor(text);
        } catch (IllegalArgumentException e) {
            return;
        }
        super.setText(text);
    }

    @Override
    protected boolean persistString(String value) {
        return persistInt(Color.parseColor(value));
    }

    @Override
    protected String getPersistedString(String defaultReturnValue) {
        if (!getSharedPreferences().contains(getKey())) return defaultReturnValue;
        // A stored 0xFFFF0000 reads back as #FFFF0000, so an entry of #FF0000 comes back with its
        // alpha added.
        return String.format("#%08X", getPersistedInt(0));
    }
}
