/*
 * Text-entry preference whose dialog can get an extra neutral button that puts back the XML
 * android:defaultValue and saves it as though the user had confirmed the edit.
 */
package com.zalrezo.matrixscreensaver.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

import com.zalrezo.matrixscreensaver.R;

public class ResettableTextPreference extends EditTextPreference {      
    String neutralButtonText, defaultValue;
    
    public ResettableTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ResettableTextPreference, 0, 0);
        neutralButtonText = a.getString(0);
        a.recycle();
        // Read raw from the android namespace, so this is null when the attribute is absent.
        defaultValue = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "defaultValue");
    }
    
    @Override
    protected void onPrepareDialogBuilder (AlertDialog.Builder builder) {
    	super.onPrepareDialogBuilder(builder);
    	// The button is added only when the label attribute is set.
    	if (neutralButtonText != null) {
	    	builder.setNeutralButton(neutralButtonText, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					getEditText().setText(defaultValue);
					// Passing true makes the superclass treat the restored text as a confirmed
					// edit and store it.
					onDialogClosed(true);
					dialog.dismiss();
				}
	    	});
    	}
    }
}
