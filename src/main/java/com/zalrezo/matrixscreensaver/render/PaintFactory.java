/*
 * Builds anti-aliased Paints for the renderer, most of them text paints given the font, cell size
 * and centered alignment from the static DreamSettings. The faded and shaded variants take an
 * index whose alpha falls from 255 at 0 to 0 at 15, and they treat index 0 as the head, whose
 * saturation comes from headBrightness. The shaded variant samples its color from a Gradient of
 * HSV stops at the battery level, and Gradient interpolates between neighbouring stops.
 */
package com.zalrezo.matrixscreensaver.render;

import android.graphics.Color;
import android.graphics.Paint;

import com.zalrezo.matrixscreensaver.daydream.DreamSettings;

public class PaintFactory {

    public static Paint createPaint(int color) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(color);
        return p;
    }

    public static Paint createHsvPaint(int alpha, float... hsv) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(Color.HSVToColor(alpha, hsv));
        return p;
    }

    public static Paint createTextPaint(int color) {
        Paint p = createPaint(color);
        p.setTypeface(DreamSettings.fonts[DreamSettings.particleStyle]);
        p.setTextSize(DreamSettings.cellSize);
        p.setTextAlign(Paint.Align.CENTER);
        return p;
    }

    public static Paint createFadedPaint(int ind) {
        // Integer math: index 0 gives alpha 255, index 5 gives 255 - 85 = 170, and index 15 gives
        // 0. A headBrightness of 30 gives head saturation 0.7.
        Paint p = createHsvPaint(
                255 - ind * 255 / 15,
                DreamSettings.colorHue,
                ind == 0 ? // if this is a head
                        (100 - DreamSettings.headBrightness) / 100.0f : // get darkness from settings
                        DreamSettings.colorSaturation, // otherwise use the user-chosen color
                DreamSettings.colorValue
        );

        p.setTypeface(DreamSettings.fonts[DreamSettings.particleStyle]);
        p.setTextSize(DreamSettings.cellSize);
        p.setTextAlign(Paint.Align.CENTER);
        return p;
    }

    public static Paint createShadedPaint(int ind) {
        int alpha = 255 - ind * 255 / 15;

        // Battery level 0..100 becomes a gradient position 0..1, so level 50 samples at 0.5; a
        // position outside the stops makes colorAt throw.
        int customColor = DreamSettings.hueGradient.colorAt(
                alpha,
                DreamSettings.batteryLevel / 100.0f
        );

        Paint p;
        if (ind == 0) {
            // if it is a head, set the saturation from the settings
            float[] hsv = new float[3];
            // HSVToColor(hsv) returns an opaque color, dropping customColor's alpha. At ind 0 that
            // alpha is 255 anyway.
            Color.colorToHSV(customColor, hsv);
            // Only saturation is replaced; hue and value stay as the gradient gave them.
            hsv[1] = (100 - DreamSettings.headBrightness) / 100.0f;
            int headColor = Color.HSVToColor(hsv);

            p = createPaint(headColor);

        } else {
            // if not a head, simply use the color
            p = createPaint(customColor);

        }

        p.setTypeface(DreamSettings.fonts[DreamSettings.particleStyle]);
        p.setTextSize(DreamSettings.cellSize);
        p.setTextAlign(Paint.Align.CENTER);
        return p;

    }

    public static class Gradient {
        public Gradient(ColorStop... _stops) {
            stops = _stops;
        }

        /**
         * Stops must be in ascending position order. The loop stops at the first stop at or beyond
         * perc: an exact match takes that stop's HSV, otherwise the result blends it with the stop
         * before. A perc past the last stop throws IllegalArgumentException.
         */
        public int colorAt(int alpha, float perc) {

            int p = 0;
            float hsv[] = new float[3];

            while (true) {
                if (p >= stops.length) {
                    throw new IllegalArgumentException("Percentage outside range or invalid/corrupt gradient");

                } else if (stops[p].position >= perc) {
                    // percentage is in range
                    if (stops[p].position == perc) {
                        // percentage is equal to a key color
                        hsv[0] = stops[p].hue;
                        hsv[1] = stops[p].saturation;
                        hsv[2] = stops[p].value;
                    } else {

                        // interpolate between two gradient stops

                        float localPerc =
                                (perc - stops[p - 1].position) /
                                        (stops[p].position - stops[p - 1].position);

                        // localPerc is the fraction of the way between the two stops; positions
                        // 0.0 and 0.5 with perc 0.2 give 0.4.
                        float endAngle, startAngle;
                        int rotate;

                        // take the shorter way around the hue circle
                        if (Math.abs(stops[p].hue - stops[p - 1].hue) > 180.0f) {
                            // Hues more than 180 apart are both shifted by 180, so the blend
                            // crosses 0 instead of going the long way. Example: 350 to 10 becomes
                            // 170 to 190, and localPerc 0.5 gives 180.
                            rotate = 180;
                            endAngle = (stops[p].hue + rotate) % 360.0f;
                            startAngle = (stops[p - 1].hue + rotate) % 360.0f;
                        } else {
                            rotate = 0;
                            endAngle = stops[p].hue;
                            startAngle = stops[p - 1].hue;
                        }

                        // The blended hue is truncated to a whole number.
                        int hue = (int) (startAngle +
                                localPerc * (endAngle - startAngle));

                        // Undoes the shift and wraps into 0..359; the added 360 keeps the
                        // remainder from going negative. Example: 180 gives (180 + 540) % 360 = 0,
                        // and 175 gives 355.
                        hue = (rotate + (hue + 360)) % 360;

                        float sat = stops[p - 1].saturation +
                                localPerc * (stops[p].saturation - stops[p - 1].saturation);

                        float val = stops[p - 1].value +
                                localPerc * (stops[p].value - stops[p - 1].value);

                        hsv[0] = hue;
                        hsv[1] = sat;
                        hsv[2] = val;
                    }

                    break; // break from loop
                } else {
                    p++;
                }
            }

            return Color.HSVToColor(alpha, hsv);
        }

        ColorStop[] stops;

        public static class ColorStop {
            public ColorStop(float hue, float saturation, float value, float position) {
                this.hue = hue;
                this.saturation = saturation;
                this.value = value;
                this.position = position;
            }

            float hue, saturation, value, position;
        }
    }
}
