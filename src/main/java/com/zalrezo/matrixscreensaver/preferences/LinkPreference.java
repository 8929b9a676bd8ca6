/*
 * Preference row that opens the URL set in its XML attributes through an ACTION_VIEW intent when
 * tapped.
 */
package com.zalrezo.matrixscreensaver.preferences;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.preference.Preference;
import android.util.AttributeSet;

import com.zalrezo.matrixscreensaver.R;

public class LinkPreference extends Preference {
	String url;
    public LinkPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The URL is read once, at construction, from styleable index 0, and the array is recycled
        // right after.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.LinkPreference, 0, 0);
        url = a.getString(0);
        a.recycle();
    }
        
    @Override
	protected void onClick() {
		super.onClick();
        // The system picks whichever activity handles the link.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        getContext().startActivity(intent);
	}
}
