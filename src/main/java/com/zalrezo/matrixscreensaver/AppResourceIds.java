package com.zalrezo.matrixscreensaver;

/**
 * Attribute arrays for obtainStyledAttributes, in the index order that the preferences read them.
 * Each array must ascend by id, as res/values/attrs.xml declares them.
 */
public class AppResourceIds {
    public static class Styleable {
        public static final int[] SliderPreference = {
                R.attr.showPercent, R.attr.divisor, R.attr.invertDependency, R.attr.max,
                R.attr.offset, R.attr.neutralButtonText, R.attr.units
        };
        public static final int[] ResettableTextPreference = { R.attr.neutralButtonText };
        public static final int[] LinkPreference = { R.attr.url };
    }
}
