/*
 * Tests RecyclerCanvasView, a grid that draws all its items on one canvas through a
 * RecyclerCanvasAdapter and is configured by rcv_ attributes built in code. view() sets 4 columns,
 * 160px lines, 20px vertical and 12px horizontal spacing, and lets a test override any attribute
 * by name. RecordingAdapter logs every drawItem call as position@x,y, so layout is checked from
 * the log rather than from pixels. tap sends a down and an up 50ms apart and then idles the looper
 * for half a second. The tests cover measuring, column arithmetic, taps on gaps, added items,
 * wrapped text, image loading, drawing only visible rows and single-row mode.
 */
package com.haibin.calendarviewproject.recycler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.haibin.calendarviewproject.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The canvas list: measure, drawing by its adapter, taps, images and recycling. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecyclerCanvasViewTest {

    /**
     * JUnit makes a new instance per test method, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    /** Records the items drawn, as "position@x,y". */
    static class RecordingAdapter extends RecyclerCanvasAdapter<String> {
        final List<String> drawn = new ArrayList<>();

        RecordingAdapter(Activity activity, int count) {
            super(activity);
            for (int i = 0; i < count; i++) {
                items.add("item" + i);
            }
        }

        @Override
        protected void drawItem(Canvas canvas, boolean pressing, int position, int x, int y, int width, int height) {
            // Draws nothing; only the position and the top-left corner of each item are recorded.
            drawn.add(position + "@" + x + "," + y);
        }
    }

    private RecyclerCanvasView view(String... attributes) {
        org.robolectric.android.AttributeSetBuilder builder = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.rcv_columnCount, "4")
                .addAttribute(R.attr.rcv_lineHeight, "160px")
                .addAttribute(R.attr.rcv_verticalSpacing, "20px")
                .addAttribute(R.attr.rcv_horizontalSpacing, "12px");
        // Extra attributes come as name and value pairs; names are resolved with getIdentifier in
        // the app package, and an odd count throws when reading the missing value.
        for (int i = 0; i < attributes.length; i += 2) {
            builder.addAttribute(activity.getResources().getIdentifier(attributes[i], "attr", activity.getPackageName()), attributes[i + 1]);
        }
        AttributeSet set = builder.build();
        return new RecyclerCanvasView(activity, set);
    }

    private static void idle() {
        // Half a second of simulated main-looper time, enough for relayout after adapter changes
        // and for click handling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void draw(RecyclerCanvasView view) {
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static void tap(RecyclerCanvasView view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Lifting 50ms after the down, so the gesture is a tap rather than a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @Test
    public void gridIsMeasuredDrawnAndTapped() {
        RecyclerCanvasView view = view();
        RecordingAdapter adapter = new RecordingAdapter(activity, 10);
        List<Integer> clicked = new ArrayList<>();
        view.setOnItemClickListener(clicked::add);
        view.setAdapter(adapter);
        view.setPadding(0, 30, 0, 0);
        // Fixed width of 1012 with wrap-content height, so the view measures its height from its
        // rows.
        activity.setContentView(view, new ViewGroup.LayoutParams(1012, ViewGroup.LayoutParams.WRAP_CONTENT));
        idle();
        // 10 items in 4 columns: the top padding, 3 rows of 160 and 2 gaps of 20.
        assertEquals(550, view.getHeight());
        draw(view);
        // (1012 - 3 * 12) / 4 = 244 wide; the third item of the second row is item 6.
        assertTrue(adapter.drawn.contains("6@512,210"));

        // (600, 280) lies in column 2 (512 to 756) and row 1 (210 to 370), so item 6; y 200 falls
        // in the gap from 190 to 210, so no item is clicked and a toast reports the space instead.
        tap(view, 600, 280);
        assertEquals(Arrays.asList(6), clicked);
        tap(view, 600, 200);
        assertEquals(Arrays.asList(6), clicked);
        assertEquals("点击了 space", ShadowToast.getTextOfLatestToast());
        // Column 3 of row 2 would be item 11, but only items 0 to 9 exist, so no click is
        // recorded.
        tap(view, 900, 400);
        assertEquals(Arrays.asList(6), clicked);
        // Columns step by width plus spacing: a tap near the right edge of each item of row 1.
        clicked.clear();
        for (int column = 0; column < 4; column++) {
            // Each column starts 256 further right; x = column * 256 + 240 stays inside the
            // 244-wide item, for example 1008 in column 3 (768 to 1012).
            tap(view, column * 256 + 240, 280);
        }
        assertEquals(Arrays.asList(4, 5, 6, 7), clicked);

        adapter.drawn.clear();
        // Thirteen items need four rows, and item 12 starts row 3 at y = 30 + 3 * 180 = 570.
        adapter.addItems(Arrays.asList("a", "b", "c"));
        idle();
        assertEquals(30 + 3 * 180 + 160, view.getHeight());
        draw(view);
        assertTrue(adapter.drawn.contains("12@0,570"));

        // The last of 8 columns is column 7.
        RecyclerCanvasView wide = view("rcv_columnCount", "8");
        wide.setOnItemClickListener(clicked::add);
        wide.setAdapter(new RecordingAdapter(activity, 8));
        activity.setContentView(wide, new ViewGroup.LayoutParams(1012, ViewGroup.LayoutParams.WRAP_CONTENT));
        idle();
        draw(wide);
        tap(wide, 1000, 80);
        assertEquals(Arrays.asList(4, 5, 6, 7, 7), clicked);
    }

    @Test
    public void addingAnItemOrDroppingColumnsGrowsTheView() {
        RecyclerCanvasView view = view();
        RecordingAdapter adapter = new RecordingAdapter(activity, 4);
        view.setAdapter(adapter);
        activity.setContentView(view, new ViewGroup.LayoutParams(1012, ViewGroup.LayoutParams.WRAP_CONTENT));
        idle();
        // Four items fill one row, and with no padding the height is one line.
        assertEquals(160, view.getHeight());
        adapter.addItem("item4");
        idle();
        assertEquals(160 + 20 + 160, view.getHeight());
        // Two columns of (1012 - 12) / 2 take three rows.
        view.setColumnCount(2);
        idle();
        assertEquals(3 * 160 + 2 * 20, view.getHeight());
        draw(view);
        // Item 1 is in the second column, starting at 500 + 12 = 512.
        assertTrue(adapter.drawn.contains("1@512,0"));
    }

    @Test
    public void wrappedTextStopsAtItsLastLineWithAnEllipsis() {
        RecordingAdapter adapter = new RecordingAdapter(activity, 0);
        Paint paint = new Paint();
        paint.setTextSize(20);
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        float line = adapter.getTextLineHeight(paint);
        String text = "这是一段很长很长的文字，要在一个窄的地方折成好几行才能放得下";
        // The long text needs more than two lines but stops at the cap of 2, and the result is the
        // y below the last line: start 10, two line heights and one gap of 4; one short line gives
        // 10 + line, and empty text returns the start y.
        assertEquals((int) (10 + line + 4 + line), adapter.drawWrappedText(canvas, text, paint, 0, 10, 100, 2, 4));
        assertEquals((int) (10 + line), adapter.drawWrappedText(canvas, "短", paint, 0, 10, 100, 2, 4));
        assertEquals(10, adapter.drawWrappedText(canvas, "", paint, 0, 10, 100, 2, 4));
    }

    /** Draws an image per item: a resource for item 0, a file URL for item 1. */
    static class ImageAdapter extends RecyclerCanvasAdapter<String> {
        ImageAdapter(Activity activity, String url) {
            super(activity);
            // The same URL is added twice; item 0 ignores it and draws a resource instead.
            items.add(url);
            items.add(url);
        }

        @Override
        protected void drawItem(Canvas canvas, boolean pressing, int position, int x, int y, int width, int height) {
            if (position == 0) {
                drawResourceImage(canvas, defaultPaint, android.R.drawable.ic_delete, x, y, width, height);
            } else {
                drawUrlImage(canvas, defaultPaint, getItem(position), x, y, width, height);
            }
        }
    }

    @Test
    public void imagesLoadThroughGlideAndRedraw() throws Exception {
        // A 40 by 40 solid red PNG in a temp file, given to the adapter as a file URI string.
        File file = File.createTempFile("red", ".png");
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Two columns in 212px are (212 - 12) / 2 = 100 wide, so pixel (50, 50) lies in item 0 and
        // pixel (150, 50) in item 1.
        RecyclerCanvasView view = view("rcv_columnCount", "2", "rcv_lineHeight", "100px");
        view.setAdapter(new ImageAdapter(activity, file.toURI().toString()));
        activity.setContentView(view, new ViewGroup.LayoutParams(212, ViewGroup.LayoutParams.WRAP_CONTENT));
        Bitmap screen = Bitmap.createBitmap(212, 100, Bitmap.Config.ARGB_8888);
        // Polls up to 100 times with a real 50ms sleep, idling and redrawing, until item 1 shows
        // red and item 0 shows anything; real sleeps give the load time that simulated looper time
        // alone does not.
        for (int i = 0; i < 100 && (screen.getPixel(150, 50) != Color.RED || screen.getPixel(50, 50) == 0); i++) {
            Thread.sleep(50);
            idle();
            view.draw(new Canvas(screen));
        }
        assertEquals(Color.RED, screen.getPixel(150, 50));
        assertNotEquals(0, screen.getPixel(50, 50));
    }

    @Test
    public void insideAScrollViewOnlyTheVisibleRowsAreDrawn() {
        ScrollView scrollView = new ScrollView(activity);
        LinearLayout column = new LinearLayout(activity);
        scrollView.addView(column);
        // 400 items in 4 columns make 100 rows of 180 pitch inside a 1000px-high ScrollView.
        RecyclerCanvasView view = view("rcv_usingRecycler", "true");
        column.addView(view);
        RecordingAdapter adapter = new RecordingAdapter(activity, 400);
        view.setAdapter(adapter);
        activity.setContentView(scrollView, new ViewGroup.LayoutParams(1012, 1000));
        idle();
        scrollView.scrollTo(0, 1800);
        // Cleared after layout and scrolling, so only the draw below is counted.
        adapter.drawn.clear();
        view.draw(new Canvas(Bitmap.createBitmap(1012, 1000, Bitmap.Config.ARGB_8888)));
        // scrollY 1800 over a 180 pitch starts at row 10; 1000 / 180 rows plus one are drawn.
        assertEquals("40@0,1800", adapter.drawn.get(0));
        assertEquals(6 * 4, adapter.drawn.size());
    }

    @Test
    public void singleRowModeLaysEveryItemInOneRow() {
        RecyclerCanvasView view = view("rcv_singleRowMode", "true", "rcv_columnWidth", "100px");
        RecordingAdapter adapter = new RecordingAdapter(activity, 6);
        view.setAdapter(adapter);
        activity.setContentView(view);
        idle();
        assertEquals(600, view.getWidth());
        assertEquals(160, view.getHeight());
        draw(view);
        // Items step by the 100px column width plus the 12px spacing, so item 5 starts at 5 * 112
        // = 560; the height is one 160px line.
        assertEquals("5@560,0", adapter.drawn.get(5));
        // A position past the last item returns null rather than throwing.
        assertNull(adapter.getItem(6));
    }
}
