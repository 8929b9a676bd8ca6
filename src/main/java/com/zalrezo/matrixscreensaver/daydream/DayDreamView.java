/*
 * Draws a grid of glyph cells that falling columns light up, and redraws it each time a background
 * thread posts an invalidate after a 16 ms sleep. Each frame first advances every column, which
 * writes new heads and text trails into cells. It then draws every cell and, every fourth frame,
 * ticks each cell so its paint index climbs. Geometry, paints and options live in static
 * DreamSettings fields. Size and preference changes rebuild the grid or set needsRedraw, so paints
 * and background are rebuilt on the next draw.
 */
package com.zalrezo.matrixscreensaver.daydream;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.BatteryManager;
import android.util.AttributeSet;
import android.view.View;

import com.zalrezo.matrixscreensaver.render.CharRanges.RangeSet;
import com.zalrezo.matrixscreensaver.render.PaintFactory;
import com.zalrezo.matrixscreensaver.render.RandomUtil;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

public class DayDreamView extends View implements SharedPreferences.OnSharedPreferenceChangeListener, Runnable{
    /**
     * Indexed as [column][row]; rebuildGrid replaces it along with columns.
     */
    Cell[][] cells;
    Thread thread;

    /* Config */
    int frame = 0;
    boolean attributed = false;
    /**
     * Polled by run; clearing it ends the invalidate loop after the current sleep.
     */
    boolean running;

    int columnCount, rowCount;
    int streamsPerColumn;
    /**
     * Each offset is half the pixels left over once whole cells fill the view.
     */
    int offsetX, offsetY;

    /* Drawing */
    boolean needsRedraw = true;

    /* Rain tracking */
    LinkedList<Column> columns;

    /**
     * DayDream registers this receiver. A level change forces paints and background to be rebuilt
     * only when a color depends on the battery.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            if (level != DreamSettings.batteryLevel) {
                DreamSettings.batteryLevel = level;
                if (DreamSettings.batteryColor || DreamSettings.bgBatteryColor) needsRedraw = true;
            }
        }
    };



    /**
     * Edit mode is the layout preview, where settings are not loaded, so no paints are built and
     * onDraw just fills black.
     */
    public DayDreamView(Context c) {
        super(c);
        DreamSettings.loadTypefaces("Noto Serif");
        thread = new Thread(this);
        if (!isInEditMode()) applyColors();
    }

    /**
     * Used when the view is inflated from XML; the setup is the same apart from marking
     * attributed.
     */
    public DayDreamView(Context c, AttributeSet as){
        super(c, as);
        DreamSettings.loadTypefaces("Noto Serif");
        thread = new Thread(this);
        if (!isInEditMode()) applyColors();
        attributed = true;
    }

    /**
     * Cells are square and sized from particleSize times dpi. Example: 0.15 and 420 dpi give a
     * cellSize of 63, so a 1080x2340 view gets 17 columns and 37 rows with 9 spare pixels each way
     * and offsets of 4. Being taller than wide, each column then carries 2 streams.
     */
    private void layoutGrid(int width, int height) {
        if (!isInEditMode()) {
            int cellSize = Math.round(DreamSettings.particleSize*DreamSettings.dpi);

            columnCount = width / cellSize;
            rowCount = height / cellSize;
            offsetX = (width - cellSize * columnCount) / 2;
            offsetY = (height - cellSize * rowCount) / 2;
            DreamSettings.setCellSize(cellSize);

            if (height > width) streamsPerColumn = 2;
            else streamsPerColumn = 1;
        }
    }

    /**
     * Builds 16 trail paints indexed by a cell's brightness, picking the shaded or faded kind by
     * batteryColor. It also builds the white head paint and sets the background, then clears
     * needsRedraw.
     */
    private void applyColors() {
        if(!isInEditMode()) {
            Paint[] trailPaints = new Paint[16];
            if (DreamSettings.batteryColor) {
                for (int i = 0; i < trailPaints.length; i++) {
                    trailPaints[i] = PaintFactory.createShadedPaint(i);
                }
            } else {
                for (int i = 0; i < trailPaints.length; i++) {
                    trailPaints[i] = PaintFactory.createFadedPaint(i);
                }
            }
            DreamSettings.trailPaints = trailPaints;
            DreamSettings.headPaint = PaintFactory.createTextPaint(0xffffffff);

            if (DreamSettings.bgBatteryColor) {
                float[] hsvBg = new float[3];
                // The battery fraction picks a color from hueGradient. The value channel is the
                // brightness percent squared, so 20 becomes 0.2 and then 0.04.
                Color.colorToHSV(DreamSettings.hueGradient.colorAt(1, DreamSettings.batteryLevel / 100.f), hsvBg);
                hsvBg[2] = (DreamSettings.bgBrightness / 100.f);
                hsvBg[2] *= hsvBg[2];

                setBackgroundColor(Color.HSVToColor(hsvBg));
            } else {
                setBackgroundColor(DreamSettings.bgColor);
            }

            needsRedraw = false;
        }
    }

    /**
     * Cells hold only the grid offsets; their pixel positions come from indices at draw time. In
     * fixed mode, columns are made here with streamsPerColumn per grid column: with 2 streams, c =
     * 0 and 1 map to column 0 and c = 2 and 3 to column 1, each starting at a random row. In
     * random mode the list starts empty and onDraw spawns columns.
     */
    private void rebuildGrid() {
        cells = new Cell[columnCount][rowCount];
        for (int x = 0; x < columnCount; x++) {
            for (int y = 0; y < rowCount; y++) {
                cells[x][y] = new Cell(offsetX, offsetY);
            }
        }

        columns = new LinkedList<>();
        if (!DreamSettings.trulyRandom){
            for (int c = 0; c < columnCount*streamsPerColumn; c++) {
                columns.add(new Column(c/streamsPerColumn, cells));
            }
        }
    }

    /**
     * A Thread can be started only once, so a start after a stop throws and a fresh thread is
     * made.
     */
    public void start(){
        this.running = true;
        try{
            thread.start();
        }
        catch(IllegalThreadStateException e) {
            thread = new Thread(this);
            thread.start();
        }
    }

    public void stop(){
        this.running = false;
    }

    public BroadcastReceiver getBatteryInfoReceiver() {
        return batteryReceiver;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(isInEditMode()) canvas.drawColor(0xff000000);
        else {
            // Rebuilding here on the UI thread means changes from the receiver or the preference
            // listener show on the next frame.
            if(needsRedraw) applyColors();

            // Columns step before any cell draws, so heads written this frame show at once.
            // Finished columns, which only arise in random mode, are dropped.
            Iterator<Column> columnIt = columns.iterator();
            while(columnIt.hasNext()) {
                Column column = columnIt.next();
                column.step();

                if(column.finished) columnIt.remove();
            }

            for(int c = 0; c < columnCount; c++) {
                for(int r = 0; r < rowCount; r++) {
                    cells[c][r].draw(c, r, canvas);

                    // This runs once per column per frame, at row 0. New columns are added after
                    // the step iteration has ended, so they first step on the next frame. They
                    // start at row -1 because step increments before it writes.
                    if (DreamSettings.trulyRandom && r == 0) {
                        if(RandomUtil.chance(DreamSettings.spawnChance)) {
                            columns.add(new Column(c, -1, cells));
                        }
                    }
                    // Cells age only on every fourth frame; with the 16 ms sleep in run, that is
                    // one tick per 64 ms or more.
                    if(frame == 0) cells[c][r].tick();
                }
            }

            frame = (frame + 1) % 4;
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if(key.equals("battery_color")) {
            DreamSettings.batteryColor = sharedPreferences.getBoolean(key, false);
            needsRedraw = true;
        } else if(key.equals("color")) {
            DreamSettings.setColor(sharedPreferences.getInt("color", 0xff00ff00));
            needsRedraw = true;
        } else if(key.equals("bgcolor")) {
            DreamSettings.bgColor = sharedPreferences.getInt("bgcolor", 0xff000000);
            needsRedraw = true;
        } else if(key.equals("bg_battery_color")) {
            DreamSettings.bgBatteryColor = sharedPreferences.getBoolean("bg_battery_color", false);
            needsRedraw = true;
        } else if(key.equals("bg_brightness")) {
            DreamSettings.bgBrightness = sharedPreferences.getInt("bg_brightness", 20);
            needsRedraw = true;
        } else if(key.equals("head_brightness")){
            DreamSettings.headBrightness = sharedPreferences.getInt("head_brightness", 100);
            needsRedraw = true;
        } else if(key.equals("use_random_text")) {
            DreamSettings.useRandomText = sharedPreferences.getBoolean("use_random_text", false);
            DreamSettings.randomText = sharedPreferences.getString("random_text", "MATRIX").toCharArray();
        } else if(key.equals("random_text")) {
            DreamSettings.randomText = sharedPreferences.getString("random_text", "MATRIX").toCharArray();
        } else if(key.equals("disp_percent")) {
            DreamSettings.dispPercent = sharedPreferences.getBoolean("disp_percent", true);
        } else if(key.equals("disp_time")) {
            DreamSettings.dispTime = sharedPreferences.getBoolean("disp_time", false);
        } else if(key.equals("time_format")) {
            DreamSettings.timeFormat24h = sharedPreferences.getBoolean("time_format", true);
        } else if(key.equals("truly_random")) {
            DreamSettings.trulyRandom = sharedPreferences.getBoolean("truly_random", false);
            // Turning the mode off reseeds fixed columns. Turning it on keeps the current columns,
            // which then finish once they pass the bottom row, because step reads the flag live.
            if(!DreamSettings.trulyRandom) rebuildGrid();
        } else if(key.equals("spawn_chance")) {
            // The value is cubed: a stored 200 becomes 0.2 and then 0.008 per column per frame.
            DreamSettings.spawnChance = sharedPreferences.getInt("spawn_chance", 200)/1000.f;
            DreamSettings.spawnChance *= DreamSettings.spawnChance*DreamSettings.spawnChance;
        } else if(key.equals("flash_first")) {
            DreamSettings.flashFirst = sharedPreferences.getBoolean("flash_first", false);
        } else if(key.equals("leave_residue")) {
            DreamSettings.leaveResidue = sharedPreferences.getBoolean("leave_residue", false);
        } else if(key.equals("residue_amount")) {
            DreamSettings.residueAmount = sharedPreferences.getInt("residue_amount", 0) + 1;
        } else if(key.equals("particle_size")) {
            // A stored 10 gives 0.15. The new size changes the column and row counts, so the
            // layout is redone and the grid rebuilt.
            DreamSettings.particleSize = (sharedPreferences.getInt("particle_size", 10)+5)/100.f;
            layoutGrid(getWidth(), getHeight());
            needsRedraw = true;
            rebuildGrid();
        } else if(key.equals("particle_bold")) {
            // Bit 0x1 is bold and 0x2 is italic. Masking keeps the other bit, so style 3 with bold
            // turned off becomes 3 & 2 = 2.
            int addStyle = sharedPreferences.getBoolean("particle_bold", false) ? 0x1 : 0x0;
            DreamSettings.particleStyle &= 0x2;
            DreamSettings.particleStyle |= addStyle;
            needsRedraw = true;
        } else if(key.equals("particle_italic")) {
            int addStyle = sharedPreferences.getBoolean("particle_italic", false) ? 0x2 : 0x0;
            DreamSettings.particleStyle &= 0x1;
            DreamSettings.particleStyle |= addStyle;
            needsRedraw = true;
        } else if(key.equals("charset")) {
            // Set entries are string indices into charRanges; an empty set falls back to index 0.
            Object[] indices = sharedPreferences.getStringSet("charset", new HashSet<String>()).toArray();

            if(indices.length == 0) indices = new Object[]{"0"};

            RangeSet.CharRange[] ranges = new RangeSet.CharRange[indices.length];
            for(int i = 0; i < indices.length; i++) {
                ranges[i] = DreamSettings.charRanges[Integer.parseInt((String)indices[i])];
            }

            DreamSettings.charSet = new RangeSet(ranges);

        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if(!isInEditMode()) {
            layoutGrid(w, h);
            applyColors();
            rebuildGrid();
        }
    }

    @Override
    public void run() {
        // Only requests redraws; all grid changes happen in onDraw on the UI thread.
        while (running) {
            try {
                Thread.sleep(16);
            } catch(InterruptedException e) {
                e.printStackTrace();
            }
            postInvalidate();
        }
    }

    /**
     * brightness indexes trailPaints: a new head gets 0 and ticks raise it toward 15, while
     * negative values are drawn with index 0. pending marks a flashed text glyph that rain must
     * not overwrite.
     */
    static class Cell {
        String glyph = "";
        int brightness = 15;
        int x=0, y=0;
        boolean pending = false;

        int holdFrames = 0;

        public Cell(int offsetX, int offsetY) {
            x = offsetX;
            y = offsetY;
        }

        public void randomizeGlyph() {
            setHead(DreamSettings.charSet.pickRandomChar());
        }

        /**
         * The text glyph is held for 20 ticks and drawn with the head paint while held. Brightness
         * -1 with pending blocks setHead and dropGlyph until ticks bring it to 0.
         */
        public void flash(char c) {
            brightness = -1;
            glyph = c + "";
            holdFrames = 20;
            pending = true;
        }

        public void drop(int speed) {
            dropGlyph(speed, DreamSettings.charSet.pickRandomChar());
        }

        public void setHead(char c) {
            if(!pending || brightness >= 0) {
                brightness = 0;
                glyph = c+"";
                pending = false;
            }
        }

        /**
         * The head starts below zero, so slower columns linger at index 0 longer: speed 8 gives
         * -2, which is two ticks before it starts climbing.
         */
        public void dropGlyph(int speed, char c) {
            if(!pending || brightness >= 0) {
                brightness = -speed/4;
                glyph = c+"";
                pending = false;
            }
        }

        public void mutateGlyph() {
            fade(DreamSettings.charSet.pickRandomChar());
        }

        /**
         * Halving moves a lit cell back toward index 0 and swaps its glyph, so 10 becomes 5; cells
         * at 0 or below are left alone.
         */
        public void fade(char c) {
            if(brightness > 0) {
                brightness /= 2;
                glyph = c+"";
                pending = false;
            }
        }

        public void tick() {
            // With residue on, aging stops early so a dim glyph stays: a residueAmount of 1 halts
            // at 14 instead of 15. Held flashes count down before aging resumes.
            if(brightness < 15 - (DreamSettings.leaveResidue ? DreamSettings.residueAmount : 0)) {
                if(holdFrames > 0) holdFrames--;
                else brightness++;
            }

            // On 0.1% of ticks the glyph is swapped through fade.
            if(RandomUtil.chance(0.001f)) {
                mutateGlyph();
            }
        }

        public void draw(int columnIndex, int rowIndex, Canvas c) {
            if(brightness != DreamSettings.trailPaints.length) {
                // The baseline sits at the bottom of the cell and x at its horizontal middle, both
                // shifted by the grid offsets.
                c.drawText(glyph, x + DreamSettings.cellSize/2 + DreamSettings.cellSize * columnIndex, y + DreamSettings.cellSize * (rowIndex+1),
                        holdFrames > 0 ? DreamSettings.headPaint : DreamSettings.trailPaints[Math.max(brightness, 0)]);
            }
        }
    }



    /**
     * A falling head in one grid column that moves down a row every speed frames. It also runs
     * text trails that spell across the row where they began, one char per head move.
     */
    static class Column {
        LinkedList<Trail> trails = new LinkedList<>();
        boolean finished;

        class Trail {
            int index = 0, row;
            char[] chars;

            public Trail(int row, char[] chars) {
                this.row = row;
                this.chars = chars;
            }

            public void emit() {
                // row is the row the trail began on. Each emit writes the next char one column to
                // the right, wrapping at the grid edge.
                grid[(column + index)%grid.length][row].flash(chars[index]);
                index++;
            }

            public boolean isFinished() {
                return index>=chars.length;
            }
        }

        /**
         * tick counts frames modulo speed; head is the current row and is -1 for a newly spawned
         * random column.
         */
        int tick, speed;
        int head, column;

        Cell[][] grid;

        public Column(int column, int start, Cell[][] grid) {
            this.grid = grid;
            head = start;
            this.column = column;
            this.speed = RandomUtil.nextInRange(4, 12);
            tick = 0;
        }

        /**
         * Fixed-mode columns start at a random row; grid[0].length is the row count.
         */
        public Column(int column, Cell[][] grid) {
            this.grid = grid;
            head = RandomUtil.nextIndex(grid[0].length);
            this.column = column;
            this.speed = RandomUtil.nextInRange(4, 12);
            tick = 0;
        }

        void step() {
            // Trails emit before the bottom check. So in random mode a column past the bottom
            // keeps writing its trails and is marked finished only when all of them are done.
            tick = (tick+1)%speed;
            if(tick == 0) {
                head++;
                if(DreamSettings.useRandomText || DreamSettings.dispTime || DreamSettings.dispPercent) {
                    Iterator<Trail> it = trails.iterator();
                    while (it.hasNext()) {
                        Trail t = it.next();
                        if (t.isFinished()) it.remove();
                        else t.emit();
                    }
                }

                if(head >= grid[0].length) {
                    if(DreamSettings.trulyRandom) {
                        finished = trailsFinished();
                        return;
                    }
                    else head = 0;
                }


                // Each head move has a 1.5% chance to start a trail on the current row. One of
                // three kinds is picked, and nothing is added if that kind is off; battery level
                // 87 gives the text "87%".
                if((DreamSettings.useRandomText || DreamSettings.dispTime || DreamSettings.dispPercent) && RandomUtil.chance(0.015f)) {
                    int typ = RandomUtil.nextIndex(3);
                    if(typ == 0 && DreamSettings.useRandomText) {
                        trails.add(new Trail(head, DreamSettings.randomText));
                    } else if(typ == 1 && DreamSettings.dispPercent) {
                        trails.add(new Trail(head, (DreamSettings.batteryLevel + "%").toCharArray()));
                    } else if(typ == 2 && DreamSettings.dispTime) {
                        Calendar calendar = Calendar.getInstance();
                        int min = calendar.get(Calendar.MINUTE);
                        char[] time;
                        if(DreamSettings.timeFormat24h){
                            time = (calendar.get(Calendar.HOUR_OF_DAY)+":"+(min < 10 ? "0"+min : min)).toCharArray();
                        } else {
                            // A 12-hour clock shows 12 for the zero hour
                            int hour = calendar.get(Calendar.HOUR);
                            if(hour == 0) hour = 12;
                            time = (hour+":"+(min < 10 ? "0"+min : min)+(calendar.get(Calendar.AM_PM) == Calendar.PM ? "PM" : "AM")).toCharArray();
                        }
                        trails.add(new Trail(head, time));
                    }
                }

                // flashFirst writes a plain head at index 0; otherwise the head starts below zero,
                // as set by dropGlyph.
                if(DreamSettings.flashFirst){
                    grid[column][head].randomizeGlyph();
                } else grid[column][head].drop(speed);
            }
        }

        boolean trailsFinished() {
            for(Trail t : trails) {
                if(!t.isFinished()) return false;
            }
            return true;
        }
    }

}
