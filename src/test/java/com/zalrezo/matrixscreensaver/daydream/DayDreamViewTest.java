/*
 * Tests DayDreamView and its Column and Cell types directly, laid out by hand with no window.
 * Settings are reloaded before each test at dpi 320. fixed() swaps RandomUtil's shared Random for
 * Fixed, so speeds, picks and chances become predictable, and restore puts back a fresh Random and
 * the default time zone. draw pushes frames through an off-screen canvas, and the last test drives
 * the preview through the real preference UI.
 */
package com.zalrezo.matrixscreensaver.daydream;

import static com.zalrezo.matrixscreensaver.render.RenderTest.hsv;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.BatteryManager;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.MultiSelectListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.SeekBar;

import com.zalrezo.matrixscreensaver.R;
import com.zalrezo.matrixscreensaver.activities.SettingsActivity;
import com.zalrezo.matrixscreensaver.preferences.PreferencesTest;

import com.zalrezo.matrixscreensaver.render.RandomUtil;

import java.util.Calendar;
import java.util.Collections;
import java.util.Random;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DayDreamViewTest {
    Context context = RuntimeEnvironment.getApplication();
    TimeZone zone = TimeZone.getDefault();

    /** A Random whose chances all roll roll (0 always succeeds) and whose indices are pick % bound. */
    static class Fixed extends Random {
        /**
         * nextInt returns pick modulo the bound, so a pick of 12 with bound 10 gives 2.
         */
        int pick;
        float roll;

        @Override
        public float nextFloat() {
            return roll;
        }

        @Override
        public int nextInt(int bound) {
            return pick % bound;
        }
    }

    Fixed fixed() {
        Fixed random = new Fixed();
        // RandomUtil holds one static Random, so replacing it affects every draw and step in the
        // test until restore runs.
        ReflectionHelpers.setStaticField(RandomUtil.class, "random", random);
        return random;
    }

    @Before
    public void settings() {
        // At 320 dpi the grid test expects 48-pixel cells.
        DreamSettings.dpi = 320;
        DreamSettings.loadPreferences(context, false);
    }

    @After
    public void restore() {
        ReflectionHelpers.setStaticField(RandomUtil.class, "random", new Random());
        TimeZone.setDefault(zone);
    }

    DayDreamView view(int width, int height) {
        DayDreamView view = new DayDreamView(context);
        view.layout(0, 0, width, height);
        return view;
    }

    static void draw(DayDreamView view, int frames) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < frames; i++) view.draw(canvas);
    }

    @Test
    public void theGridFollowsTheViewSizeAndParticleSize() {
        DayDreamView portrait = view(1080, 1920);
        // 1080 / 48 gives 22 columns with 24 pixels left over, split as offsetX 12; 1920 / 48
        // gives exactly 40 rows, so offsetY is 0. 44 streams means two per column, and index 1
        // still belongs to column 0, so each column's streams sit together.
        assertEquals(48, DreamSettings.cellSize);
        assertEquals(22, portrait.columnCount);
        assertEquals(40, portrait.rowCount);
        assertEquals(12, portrait.offsetX);
        assertEquals(0, portrait.offsetY);
        assertEquals(44, portrait.columns.size());
        assertEquals(0, portrait.columns.get(1).column);
        assertEquals(12, portrait.cells[21][39].x);

        // In landscape, 1920 / 48 gives exactly 40 columns and 1080 / 48 gives 22 rows with 24
        // pixels left over, so offsetY is 12; here 40 streams means one per column.
        DayDreamView landscape = view(1920, 1080);
        assertEquals(12, landscape.offsetY);
        assertEquals(40, landscape.columns.size());
    }

    @Test
    public void streamsFallWrapAndLightTheirCells() {
        DayDreamView view = view(480, 960);
        draw(view, 200);
        // The grid is 480 / 48 = 10 columns by 960 / 48 = 20 rows, and after 200 frames more than
        // 20 cells are expected under brightness 15.
        int lit = 0;
        for (DayDreamView.Cell[] column : view.cells) {
            for (DayDreamView.Cell cell : column) if (cell.brightness < 15) lit++;
        }
        assertTrue(lit > 20);

        fixed().pick = 0;
        // With pick 0 the speed comes out as 4, so four steps move the head one row.
        DayDreamView.Column stream = new DayDreamView.Column(3, view.cells);
        assertEquals(4, stream.speed);
        // Starting on row 19, the last of 20, one row's worth of steps wraps the head to row 0,
        // which takes brightness -1 while the stream keeps going.
        stream.head = view.rowCount - 1;
        for (int i = 0; i < 4; i++) stream.step();
        assertEquals(0, stream.head);
        assertEquals(-1, view.cells[3][0].brightness);
        assertFalse(stream.finished);
    }

    @Test
    public void trulyRandomStreamsSpawnAndEndAfterTheirTrails() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("truly_random", true).commit();
        DreamSettings.loadPreferences(context, false);
        DayDreamView view = view(480, 960);
        // In this mode no stream exists until frames spawn them.
        assertTrue(view.columns.isEmpty());

        // With pick 1, a single frame is expected to spawn one stream per column, each with its
        // head at -1, before row 0.
        fixed().pick = 1;
        draw(view, 1);
        assertEquals(view.columnCount, view.columns.size());
        assertEquals(-1, view.columns.get(0).head);

        // Placed with its head on the last row and given a two-glyph trail, the stream is expected
        // to be still running after one row of steps and finished after two.
        DayDreamView.Column stream = new DayDreamView.Column(0, view.rowCount - 1, view.cells);
        stream.trails.add(stream.new Trail(0, "AB".toCharArray()));
        for (int i = 0; i < stream.speed; i++) stream.step();
        assertFalse(stream.finished);
        for (int i = 0; i < stream.speed; i++) stream.step();
        assertTrue(stream.finished);
    }

    @Test
    public void cellsFadeHoldFlashAndLeaveResidue() {
        // With roll 1 any chance below certainty fails, so no random change interferes with the
        // fade checks.
        fixed().roll = 1f;
        DayDreamView.Cell cell = new DayDreamView.Cell(0, 0);
        cell.brightness = 12;
        // Fading from 12 is expected to land on 6 and take the new glyph, while fading at 0 keeps
        // the old glyph.
        cell.fade('A');
        assertEquals(6, cell.brightness);
        assertEquals("A", cell.glyph);
        cell.brightness = 0;
        cell.fade('B');
        assertEquals("A", cell.glyph);

        // A flashed glyph holds for 20 ticks and is kept from the rain until it is lit again.
        cell.flash('F');
        // Rain dropped on the flashed cell must not replace its glyph during the hold.
        cell.drop(8);
        assertEquals("F", cell.glyph);
        for (int i = 0; i < 20; i++) cell.tick();
        assertEquals(-1, cell.brightness);
        cell.tick();
        cell.setHead('H');
        assertEquals("H", cell.glyph);

        DreamSettings.leaveResidue = true;
        DreamSettings.residueAmount = 3;
        for (int i = 0; i < 20; i++) cell.tick();
        assertEquals(12, cell.brightness);

        fixed().pick = 0;
        DayDreamView view = view(480, 960);
        DreamSettings.flashFirst = true;
        DayDreamView.Column stream = new DayDreamView.Column(2, view.cells);
        for (int i = 0; i < 4; i++) stream.step();
        assertEquals(0, view.cells[2][1].brightness);
    }

    /** Steps one stream in the next-to-last column until its first trail is written, and reads it. */
    String firstTrail(int pick, int length) {
        fixed().pick = pick;
        DayDreamView view = view(480, 960);
        DayDreamView.Column stream = new DayDreamView.Column(view.columnCount - 2, view.cells);
        // The trail is read on the row after the stream's starting head, once (length + 1) × speed
        // steps have run.
        int row = stream.head + 1;
        for (int i = 0; i < (length + 1) * stream.speed; i++) stream.step();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // Glyphs run one per column from the next-to-last column and wrap, so with 10 columns
            // a six-letter trail reads columns 8, 9, 0, 1, 2, 3.
            text.append(view.cells[(view.columnCount - 2 + i) % view.columnCount][row].glyph);
        }
        return text.toString();
    }

    /** Sets the default time zone so that the local hour now is hour. */
    static void localHour(int hour) {
        // Brings the offset into the range -12 to +11 hours. At 10:00 UTC, hour 15 gives (15 - 10
        // + 36) % 24 - 12 = 5, so GMT+05:00. At 20:00 UTC, hour 0 gives 16 - 12 = 4, and 20 + 4
        // wraps to 0.
        int offset = (hour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 36) % 24 - 12;
        // %+03d writes the sign and two digits, as in GMT+05:00 or GMT-07:00.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    @Test
    public void messageTrailsAreWrittenAcrossTheColumns() {
        DreamSettings.useRandomText = true;
        DreamSettings.randomText = "MATRIX".toCharArray();
        // Here pick 0 is expected to give the random text, pick 1 the battery level and pick 2 the
        // time.
        assertEquals("MATRIX", firstTrail(0, 6));

        DreamSettings.batteryLevel = 64;
        assertEquals("64%", firstTrail(1, 3));

        DreamSettings.dispTime = true;
        localHour(15);
        assertTrue(firstTrail(2, 5).matches("15:\\d\\d"));
        DreamSettings.timeFormat24h = false;
        // In twelve-hour format, 15 becomes 3 with PM, and midnight reads as 12 with AM.
        assertTrue(firstTrail(2, 6).matches("3:\\d\\dPM"));
        localHour(0);
        assertTrue(firstTrail(2, 7).matches("12:\\d\\dAM"));
    }

    @Test
    public void paintsAndBackgroundComeFromTheColourOrTheBattery() {
        DreamSettings.setColor(0xFF0000FF);
        DreamSettings.bgColor = 0xFF102030;
        DreamSettings.headBrightness = 80;
        DayDreamView view = view(480, 960);
        // The OR forces alpha to full, so only the RGB of the trail colour is compared.
        assertEquals(0xFF0000FF, DreamSettings.trailPaints[1].getColor() | 0xFF000000);
        // Alpha falls by 17 per index, so index 5 gives 255 - 85 = 170.
        assertEquals(255 - 5 * 17, Color.alpha(DreamSettings.trailPaints[5].getColor()));
        assertEquals(0.2f, hsv(DreamSettings.trailPaints[0].getColor())[1], 0.01f);
        assertEquals(0xFF102030, ((ColorDrawable) view.getBackground()).getColor());

        DreamSettings.batteryColor = true;
        DreamSettings.bgBatteryColor = true;
        DreamSettings.bgBrightness = 50;
        DreamSettings.batteryLevel = 50;
        view = view(480, 960);
        // Battery hue is asserted at three points, 50 → 60 here and 100 → 120 and 0 → 0 below, all
        // fitting hue = 1.2 × level; bgBrightness 50 gives a background value of 0.25.
        assertEquals(60f, hsv(DreamSettings.trailPaints[1].getColor())[0], 1f);
        float[] background = hsv(((ColorDrawable) view.getBackground()).getColor());
        assertEquals(60f, background[0], 1f);
        assertEquals(0.25f, background[2], 0.01f);

        // A battery broadcast changes the level, and the next frame repaints.
        view.getBatteryInfoReceiver().onReceive(context, new Intent()
                .putExtra(BatteryManager.EXTRA_LEVEL, 100));
        assertEquals(100, DreamSettings.batteryLevel);
        assertTrue(view.needsRedraw);
        // The paints are checked only after one more frame, where the new level is expected to
        // take effect.
        draw(view, 1);
        assertEquals(120f, hsv(DreamSettings.trailPaints[1].getColor())[0], 1f);

        // The background alone follows the battery too.
        DreamSettings.batteryColor = false;
        view.getBatteryInfoReceiver().onReceive(context, new Intent()
                .putExtra(BatteryManager.EXTRA_LEVEL, 0));
        draw(view, 1);
        assertEquals(0f, hsv(((ColorDrawable) view.getBackground()).getColor())[0], 1f);
    }

    @Test
    public void theSettingsListChangesThePreview() {
        SettingsActivity activity = PreferencesTest.startSettings();
        PreferenceFragment list = PreferencesTest.settingsList(activity);
        DayDreamView preview = (DayDreamView) activity.findViewById(R.id.view);
        int columns = preview.columnCount;

        AlertDialog size = PreferencesTest.open(list, "particle_size");
        PreferencesTest.find(size.getWindow().getDecorView(), SeekBar.class).setProgress(45);
        PreferencesTest.press(size, DialogInterface.BUTTON_POSITIVE);
        // Progress 45 gives larger cells and so fewer columns, and the rebuilt stream list is
        // expected to match the new grid.
        assertTrue(preview.columnCount < columns);
        assertEquals(preview.columnCount * preview.streamsPerColumn, preview.columns.size());

        ((EditTextPreference) list.findPreference("color")).setText("#FFFF0000");
        assertTrue(preview.needsRedraw);
        draw(preview, 1);
        assertEquals(0f, hsv(DreamSettings.trailPaints[1].getColor())[0], 1f);

        ((MultiSelectListPreference) list.findPreference("charset")).setValues(Collections.singleton("3"));
        // Charset "3" alone is expected to limit picks to '0' and '1', sampled 50 times.
        for (int i = 0; i < 50; i++) assertTrue("01".indexOf(DreamSettings.charSet.pickRandomChar()) >= 0);

        CheckBoxPreference trulyRandom = (CheckBoxPreference) list.findPreference("truly_random");
        trulyRandom.setChecked(true);
        // With truly random on, the list is cleared; turning the setting off is expected to refill
        // the preview's full set of streams at once.
        preview.columns.clear();
        trulyRandom.setChecked(false);
        assertEquals(preview.columnCount * preview.streamsPerColumn, preview.columns.size());
    }
}
