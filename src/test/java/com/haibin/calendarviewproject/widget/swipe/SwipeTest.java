/*
 * Drives SwipeItemLayout and SwipeRecyclerView with synthetic touch streams and checks whether a
 * menu ends open, where the content view rests, and the order of the open and close callbacks.
 * `item` builds a row with a 200px menu on each side and a full-width content view on top, and
 * records callbacks in the shared `events` list. `drag` sends a gesture and then calls `idle`,
 * which advances the main looper and redraws the window so the settling slide can finish before
 * the asserts. Because `events` is filled by every item, each test asserts the whole sequence.
 */
package com.haibin.calendarviewproject.widget.swipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Swiping an item open to its menus, and closing it again. */
@RunWith(RobolectricTestRunner.class)
public class SwipeTest {

    private final Activity activity = Robolectric.setupActivity(Activity.class);
    /**
     * Shared by every item built in one test instance, so it collects callbacks from all rows in
     * the order they fire.
     */
    private final List<String> events = new ArrayList<>();

    private SwipeItemLayout item() {
        SwipeItemLayout item = new SwipeItemLayout(activity);
        // The two 200px menus are added before the content view, so the full-width content view
        // sits on top of them.
        item.addView(new View(activity), new FrameLayout.LayoutParams(200, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT));
        item.addView(new View(activity), new FrameLayout.LayoutParams(200, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT));
        View content = new View(activity);
        // The content view is clickable, so it accepts the touch stream.
        content.setClickable(true);
        item.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        item.setMenuChangeListener(new SwipeItemLayout.MenuChangeListener() {
            @Override
            public void onMenuOpened() {
                events.add("opened");
            }

            @Override
            public void onMenuClosed() {
                events.add("closed");
            }
        });
        return item;
    }

    /** Runs frames: the settling slide moves on as the window draws. */
    private void idle() {
        View window = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // 60 frames of 16ms is about 960ms of looper time, with a draw after each step.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            window.draw(canvas);
        }
    }

    /** Drags from x 500 by dx in five steps; the first step passes the touch slop, and a pause before lifting leaves no fling. */
    private void drag(View view, float y, float dx, boolean fling) {
        long start = SystemClock.uptimeMillis();
        long time = start;
        send(view, start, time, MotionEvent.ACTION_DOWN, 500, y);
        for (int step = 1; step <= 5; step++) {
            // Steps 5ms apart give a high release speed; steps 40ms apart followed by a 300ms hold
            // at the end point give almost none.
            time += fling ? 5 : 40;
            send(view, start, time, MotionEvent.ACTION_MOVE, 500 + dx * step / 5, y);
        }
        if (!fling) {
            time += 300;
            send(view, start, time, MotionEvent.ACTION_MOVE, 500 + dx, y);
        }
        send(view, start, time + 5, MotionEvent.ACTION_UP, 500 + dx, y);
        idle();
    }

    private static void send(View view, long downTime, long time, int action, float x, float y) {
        // Every event shares the gesture's down time; the event is recycled right after dispatch
        // and must not be used afterwards.
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private SwipeItemLayout shown() {
        SwipeItemLayout item = item();
        activity.setContentView(item, new ViewGroup.LayoutParams(1000, 100));
        idle();
        return item;
    }

    @Test
    public void dragOpensAMenuPastTwoThirdsOfItsWidthOrByFling() {
        SwipeItemLayout item = shown();
        // A 100px drag is half of the 200px menu, below two thirds (about 133px), so the item
        // slides back shut.
        drag(item, 50, -100, false);
        assertFalse(item.isMenuOpen());
        assertEquals(0, item.getContentView().getLeft());

        drag(item, 50, -200, false);
        assertTrue(item.isMenuOpen());
        // A full 200px drag to the left opens the right-hand menu and leaves the content shifted
        // by its width.
        assertEquals(-200, item.getContentView().getLeft());

        // A lone ACTION_DOWN on an open item is enough to close it.
        send(item, SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 500, 50);
        idle();
        assertFalse(item.isMenuOpen());
        assertEquals(0, item.getContentView().getLeft());

        // A fast 60px drag to the right is well short of two thirds, yet it opens the left menu
        // because of its speed.
        drag(item, 50, 60, true);
        assertTrue(item.isMenuOpen());
        assertEquals(200, item.getContentView().getLeft());
        // The first "closed" comes from the short drag that snapped back, so a settle to shut
        // reports closed even when no menu was open.
        assertEquals(Arrays.asList("closed", "opened", "closed", "opened"), events);
    }

    @Test
    public void aTouchOnAnotherItemClosesTheOpenOne() {
        SwipeRecyclerView list = new SwipeRecyclerView(activity);
        List<SwipeItemLayout> items = new ArrayList<>();
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                SwipeItemLayout item = item();
                item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                items.add(item);
                return new RecyclerView.ViewHolder(item) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 2;
            }
        });
        // Two rows of 100px each fill the top of a 400px list, so y 50 hits row 0 and y 150 hits
        // row 1.
        activity.setContentView(list, new ViewGroup.LayoutParams(1000, 400));
        idle();
        drag(list, 50, -200, false);
        assertTrue(items.get(0).isMenuOpen());

        // A down on row 1 closes row 0, and only that one open and one close are recorded.
        send(list, SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 500, 150);
        idle();
        assertFalse(items.get(0).isMenuOpen());
        assertEquals(Arrays.asList("opened", "closed"), events);
    }
}
