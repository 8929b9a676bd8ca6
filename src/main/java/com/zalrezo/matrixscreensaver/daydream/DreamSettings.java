/*
 * Holds the animation's configuration and render state as static fields shared by the dream
 * service and its view. loadPreferences fills them from the default shared preferences, turning
 * stored integers into the float forms the renderer uses. The view then updates single fields as
 * preferences change. The view also writes cellSize, trailPaints and headPaint, which stay unset
 * until it lays out and builds paints.
 */
package com.zalrezo.matrixscreensaver.daydream;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.preference.PreferenceManager;

import com.zalrezo.matrixscreensaver.render.CharRanges.RangeSet;
import com.zalrezo.matrixscreensaver.render.PaintFactory;

import java.util.HashSet;

public class DreamSettings {
    /**
     * Horizontal density from the display's real metrics, set by DayDream before layout; cellSize
     * is particleSize times this.
     */
    public static float dpi;
    public static float particleSize = 0.15f;
    public static int cellSize;

    public static Typeface[] fonts;


    public static Paint[] trailPaints;
    public static Paint headPaint;

    /**
     * The charset preference stores positions in this array as strings, so reordering it would
     * make saved choices select other ranges.
     */
    public final static RangeSet.CharRange[] charRanges = new RangeSet.CharRange[] {
            new RangeSet.CharRange(0x30A1, 0x30FA),
            new RangeSet.CharRange(0x3041, 0x3096),
            new RangeSet.CharRange(0x0030, 0x0039),
            new RangeSet.CharRange(0x0030, 0x0031),
            new RangeSet.CharRange(0x0061, 0x007A),
            new RangeSet.CharRange(0x0041, 0x005A),
            new RangeSet.CharRange(0x0904, 0x0939),
            new RangeSet.CharRange(0x3105, 0x312D)
    };
    /**
     * Holds only the first range until preferences load.
     */
    public static RangeSet charSet = new RangeSet(charRanges[0]);

    /**
     * particleStyle uses bit 0x1 for bold and 0x2 for italic, so its values 0 to 3 line up with
     * the order of fonts.
     */
    public static int headBrightness, particleStyle = 0x0, bgColor;
    public static boolean batteryColor, bgBatteryColor, useRandomText, dispTime, timeFormat24h = true, dispPercent = true, trulyRandom, flashFirst, leaveResidue;
    public static int bgBrightness, batteryLevel;

    /**
     * The text color is kept as HSV parts, which setColor derives from an ARGB int.
     */
    public static float colorHue = 120.f, colorSaturation = 1.f, colorValue = 1.f;
    public static char[] randomText = "MATRIX".toCharArray();
    /**
     * Used in random mode; loadPreferences replaces it with the cube of the stored value divided
     * by 1000.
     */
    public static float spawnChance = 0.005f;
    public static int residueAmount = 1;

    public final static PaintFactory.Gradient hueGradient = new PaintFactory.Gradient(new PaintFactory.Gradient.ColorStop(0f, 1f, 1f, 0f), new PaintFactory.Gradient.ColorStop(120f, 1f, 1f, 1f));

    // For Android 8.0 and above where channels are required
    public static void createUpdateChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel("update", "Updates", importance);
            mChannel.setDescription("Notifies you of major updates");
            // Register the channel with the system
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    public static void loadPreferences(Context context, boolean loadTypefaces) {
        // Runs on every preference load.
        createUpdateChannel(context);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Entries are parsed as indices and used directly, with an empty set meaning index 0.
        Object[] indices = prefs.getStringSet("charset", new HashSet<String>()).toArray();

        if(indices.length == 0) {
            indices = new Object[]{"0"};
        }

        RangeSet.CharRange[] ranges = new RangeSet.CharRange[indices.length];
        for(int i = 0; i < indices.length; i++) {
            ranges[i] = charRanges[Integer.parseInt((String)indices[i])];
        }

        charSet = new RangeSet(ranges);

        // Use battery charge for color
        batteryColor = prefs.getBoolean("battery_color", false);

        // Text color
        setColor(prefs.getInt("color", 0xff00ff00));

        // Background color
        bgColor = prefs.getInt("bgcolor", 0xff000000);
        bgBatteryColor = prefs.getBoolean("bg_battery_color", false);
        bgBrightness = prefs.getInt("bg_brightness", 20);

        headBrightness = prefs.getInt("head_brightness", 100);

        useRandomText = prefs.getBoolean("use_random_text", false);
        // randomText is read only when the option is on; otherwise the earlier or default text
        // stays.
        if(useRandomText) randomText = prefs.getString("random_text", "MATRIX").toCharArray();
        dispPercent = prefs.getBoolean("disp_percent", true);
        dispTime = prefs.getBoolean("disp_time", false);
        timeFormat24h = prefs.getBoolean("time_format", true);

        trulyRandom = prefs.getBoolean("truly_random", false);
        spawnChance = prefs.getInt("spawn_chance", 200)/1000.f;
        // A stored 200 gives 0.2, which cubed is 0.008.
        spawnChance *= spawnChance*spawnChance;

        flashFirst = prefs.getBoolean("flash_first", false);

        leaveResidue = prefs.getBoolean("leave_residue", false);
        // A stored 0 gives 1, the number of steps by which aging stops short of 15.
        residueAmount = prefs.getInt("residue_amount", 0) + 1;

        // A stored 10 gives 0.15.
        particleSize = (prefs.getInt("particle_size", 10)+5)/100.f;

        int addStyle = prefs.getBoolean("particle_bold", false) ? 0x1 : 0x0;
        // Bold sets the low bit and italic ORs in 0x2, so both on gives 3.
        particleStyle = addStyle;
        addStyle = prefs.getBoolean("particle_italic", false) ? 0x2 : 0x0;
        particleStyle |= addStyle;

        // This value is written back on each load.
        prefs.edit().putInt("last_ver", 9).apply();
    }

    /**
     * Builds four styles of one family, ordered so that each index equals its bold and italic
     * bits.
     */
    public static void loadTypefaces(String font){
        fonts = new Typeface[4];

        fonts[0] = Typeface.create(font, Typeface.NORMAL);
        fonts[1] = Typeface.create(font, Typeface.BOLD);
        fonts[2] = Typeface.create(font, Typeface.ITALIC);
        fonts[3] = Typeface.create(font, Typeface.BOLD_ITALIC);
    }

    public static void setCellSize(int s) {
        cellSize = s;
    }

    // Set the HSV color from a RGB value
    public static void setColor(int newColor) {
        // colorToHSV gives hue in degrees and saturation and value from 0 to 1, so the default
        // green 0xff00ff00 becomes 120, 1, 1.
        float[] hsvColor = new float[3];
        Color.colorToHSV(newColor, hsvColor);
        colorHue = hsvColor[0];
        colorSaturation = hsvColor[1];
        colorValue = hsvColor[2];
    }
}
