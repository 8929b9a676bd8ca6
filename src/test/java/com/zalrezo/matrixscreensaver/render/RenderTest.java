/*
 * Tests the two render helpers. One checks that a RangeSet draws characters only from its ranges
 * and covers all of them. The other checks that a Gradient interpolates hue, saturation and value
 * between its stops, taking the shorter way round the hue circle.
 */
package com.zalrezo.matrixscreensaver.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.zalrezo.matrixscreensaver.daydream.DreamSettings;
import com.zalrezo.matrixscreensaver.render.CharRanges.RangeSet;
import com.zalrezo.matrixscreensaver.render.PaintFactory.Gradient;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RenderTest {

    @Test
    public void aRangeSetPicksOnlyFromItsRanges() {
        // The assertion below relies on charRanges[2] being the digits and charRanges[4] the
        // lowercase letters.
        RangeSet digitsAndLetters = new RangeSet(DreamSettings.charRanges[2], DreamSettings.charRanges[4]);
        Set<Character> picked = new HashSet<>();
        // With 2000 draws over 36 characters, each one is expected about 55 times, so a missing
        // character would point to a bug rather than bad luck.
        for (int i = 0; i < 2000; i++) {
            char c = digitsAndLetters.pickRandomChar();
            assertTrue(c + " is outside the ranges", (c >= '0' && c <= '9') || (c >= 'a' && c <= 'z'));
            picked.add(c);
        }
        assertEquals(36, picked.size());
        // A RangeSet with no ranges falls back to 'X'.
        assertEquals('X', new RangeSet().pickRandomChar());
    }

    public static float[] hsv(int color) {
        float[] hsv = new float[3];
        // The hue comes out in degrees from 0 to 360, and saturation and value from 0 to 1.
        Color.colorToHSV(color, hsv);
        return hsv;
    }

    @Test
    public void gradientColorAtStopsBetweenThemTheShortWayAndOutside() {
        Gradient battery = DreamSettings.hueGradient;
        assertEquals(0xFFFF0000, battery.colorAt(255, 0f));
        assertEquals(0xFF00FF00, battery.colorAt(255, 1f));
        // The stops run from red, hue 0, to green, hue 120, so the midpoint is hue 60.
        assertEquals(60f, hsv(battery.colorAt(255, 0.5f))[0], 1f);
        assertEquals(0x80, Color.alpha(battery.colorAt(0x80, 0.5f)));

        // From hue 340 to hue 20 the short way is 40 degrees through 0. At 0.25 this gives hue
        // 350, saturation 0.4+0.1=0.5 and value 0.8-0.1=0.7; at 0.5 it gives hue 0, and at 0.75
        // hue 10.
        Gradient acrossZero = new Gradient(new Gradient.ColorStop(340f, 0.4f, 0.8f, 0f),
                new Gradient.ColorStop(20f, 0.8f, 0.4f, 1f));
        float[] quarter = hsv(acrossZero.colorAt(255, 0.25f));
        assertEquals(350f, quarter[0], 1f);
        assertEquals(0.5f, quarter[1], 0.01f);
        assertEquals(0.7f, quarter[2], 0.01f);
        assertEquals(0f, hsv(acrossZero.colorAt(255, 0.5f))[0], 1f);
        assertEquals(10f, hsv(acrossZero.colorAt(255, 0.75f))[0], 1f);

        // Fractions outside 0 to 1 throw, with a different exception on each side.
        assertThrows(IllegalArgumentException.class, () -> battery.colorAt(255, 1.5f));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> battery.colorAt(255, -0.5f));
    }
}
