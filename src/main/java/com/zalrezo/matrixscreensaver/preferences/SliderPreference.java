/*
 * Integer preference edited in a dialog that holds a seek bar with live readouts above it. What is
 * stored is the raw seek-bar progress, while the dialog and the summary show (progress + offset) /
 * divisor followed by the units. The value field holds the last committed number. It changes only
 * on a positive close, a neutral reset or initial-value setup, and each time the dialog opens the
 * bar is set back to it.
 */
package com.zalrezo.matrixscreensaver.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalrezo.matrixscreensaver.R;

public class SliderPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {       
    SeekBar seekBar;
    TextView valueView, percentView;
    String units, neutralButtonText, dialogMessage;
    CharSequence title, summary;
    /**
     * The constructor replaces all of these starting numbers with XML attributes or their
     * fallbacks, and a missing android:defaultValue gives 0, not 500.
     */
    int value, max = 1000, divisor = 1, offset = 0, defaultValue = 500;
    boolean showPercent = false, invertDependency = false;
    private Context context;
        
    public SliderPreference(Context context, AttributeSet attrs) {
        super(context,attrs); 
        
        this.context = context;
        
        // The original summary is kept as a template because updateSummary later overwrites the
        // visible summary.
        title = super.getTitle();
        summary = super.getSummary();
                      
        // dialogMessage may be a string resource or a literal, and a resource id of 0 means it is
        // a literal.
        int dialogMessageResource = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "dialogMessage", 0);
        if (dialogMessageResource == 0) {
            dialogMessage = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "dialogMessage");
        } else {
            dialogMessage = context.getString(dialogMessageResource);
        }
        
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SliderPreference, 0, 0);
        units = a.getString(6);
        showPercent = a.getBoolean(0, false);
        max = a.getInt(3, 1000);
        divisor = a.getInt(1, 1);
        neutralButtonText = a.getString(5);
        offset = a.getInt(4, 0);
        invertDependency = a.getBoolean(2, false);
        a.recycle();
        defaultValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "defaultValue", 0);

        if (shouldPersist()) {
			value = this.getPersistedInt(defaultValue);
		} else {
			value = defaultValue;
		}
        setDialogIcon(null);
    }
    
    String formatValue(int val) {
    	return ((float)(val) / divisor) + ((units == null) ? "" : units);
    }
    
    void updateSummary() {
        // Every $1 in the template that has no backslash before it is replaced by the formatted
        // value. For example, template "Delay $1" with value 450, offset 50, divisor 100 and units
        // "s" gives "Delay 5.0s".
        setSummary (summary.toString().replaceAll("(^|[^\\\\])\\$1", "$1" + formatValue(value + offset)));
    }
    
    @Override
    protected void onBindDialogView(View v) {
        super.onBindDialogView(v);
        // This runs on every dialog opening, so a drag left uncommitted by an earlier cancel is
        // discarded.
        seekBar.setMax(max);
        seekBar.setProgress(value);
    }
    
    @Override
    protected void onBindView(View v) {
    	// This is done before super so that the row binds the freshly formatted summary.
    	updateSummary();
    	super.onBindView(v);
    }
    
    @Override
    protected View onCreateDialogView() {
        LinearLayout.LayoutParams params;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(0x20,0x20,0x20,0x10);
        valueView = new TextView(context);
        valueView.setGravity(Gravity.CENTER_HORIZONTAL);
        valueView.setTextSize(32f);
        params = new LinearLayout.LayoutParams(
            LayoutParams.FILL_PARENT,
            LayoutParams.WRAP_CONTENT);
        layout.addView(valueView,params);
        
        if (showPercent) {
	        percentView = new TextView(context);
	        percentView.setGravity(Gravity.CENTER_HORIZONTAL);
	        percentView.setTextSize(10f);
	        params = new LinearLayout.LayoutParams(
            LayoutParams.FILL_PARENT,
            LayoutParams.WRAP_CONTENT);
	        layout.addView(percentView,params);
        }
        
        // setProgress below can call onProgressChanged, which writes to valueView and percentView,
        // so those views have to be built first.
        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setPadding(0x20,0x20,0x20,0);
        layout.addView(seekBar,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        seekBar.setMax(max);
        seekBar.setProgress(value);
        
        return layout;
    }
    
	@Override
	public void onDependencyChanged(Preference dependency, boolean dependencyValue) {
		// When invertDependency is set, the flag becomes the negation of the dependency's
		// shouldDisableDependents() instead of the value passed in.
		super.onDependencyChanged(dependency, (invertDependency ? !dependency.shouldDisableDependents() : dependencyValue));
	}
    
    @Override
    protected void onDialogClosed (boolean positiveResult) {
        // Only a confirmed dialog commits. The progress is stored without the offset, then the
        // listener is notified and the summary refreshed.
        if (positiveResult) {
            value = seekBar.getProgress();
            this.persistInt(value);
            callChangeListener(value);
            updateSummary();
        }
    }
    
    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);

        builder.setMessage(dialogMessage);
        
		// The neutral reset writes the XML default straight to storage without moving the seek
		// bar.
		if (neutralButtonText != null) {
	    	builder.setNeutralButton(neutralButtonText, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					value = defaultValue;
					updateSummary();
					persistInt(value);
		            callChangeListener(value);
					dialog.dismiss();
				}
	    	});
    	}
    }
    
    public void onProgressChanged(SeekBar seek, int value, boolean fromTouch) {
        // The parameter value shadows the field, so here it is the live progress, not the
        // committed value.
        String t = formatValue(value + offset);
        valueView.setText(t);
        
        if (showPercent) {
	        // percentage rounded to one decimal place
	        float ratio = (float)(value + offset) / (seek.getMax() + offset);
	        // For example, progress 250 with offset 0 and max 1000 gives a ratio of 0.25 and the
	        // text "(25.0%)".
	        percentView.setText("(" + (Math.round(ratio * 1000.0F) / 10.0F) + "%)");
        }
    }
    
    @Override
    protected void onSetInitialValue(boolean restore, Object defaultValue) {
        super.onSetInitialValue(restore, defaultValue);
        // On restore the persisted int is used, with the XML default as fallback; otherwise the
        // default supplied by the framework is cast to Integer.
        if (restore) 
            value = shouldPersist() ? this.getPersistedInt(this.defaultValue) : this.defaultValue;
        else 
            value = (Integer)defaultValue;
    }
    
    
    /**
     * Touch start and stop need no handling, since only progress changes update the readouts.
     */
    public void onStartTrackingTouch(SeekBar seek) {}
    public void onStopTrackingTouch(SeekBar seek) {}
 }
