/*
 * Checks MainActivity's CalendarView, whose MonthRecyclerView is hidden behind a
 * MainAnimMonthListView overlay while a move animates. setUp installs a dynamic Proxy as the
 * overlay's AnimationCallback, so the name of every callback method called lands in events, in
 * order. A smooth move shows the overlay and hides the list until the looper is idled;
 * assertListShownAt checks the state that follows. RecordingListView subclasses the overlay to log
 * its five drawing hooks and the cell where a day with a scheme is drawn. A native-graphics test
 * renders one frame through it and looks for the scheme badge's pixels.
 */
package com.haibin.calendarview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.haibin.calendarviewproject.R;
import com.haibin.calendarviewproject.main.MainActivity;
import com.haibin.calendarviewproject.main.MainAnimMonthListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** MainActivity's month list and the animated list that it drives. */
@RunWith(RobolectricTestRunner.class)
public class MonthListTest {

    private MainActivity activity;
    private CalendarView calendarView;
    private MonthRecyclerView months;
    private MainAnimMonthListView animView;
    private final List<String> events = new ArrayList<>();
    /**
     * List position of the month shown on opening; every move in the tests is relative to it.
     */
    private int today;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(MainActivity.class);
        calendarView = activity.findViewById(R.id.calendarView);
        months = (MonthRecyclerView) calendarView.monthContainer;
        animView = (MainAnimMonthListView) calendarView.getChildAt(1);
        // The handler records the method name and returns the Boolean from add, which a void
        // callback method ignores.
        animView.setAnimListener((AnimMonthListView.AnimationCallback) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{AnimMonthListView.AnimationCallback.class},
                (proxy, method, args) -> events.add(method.getName())));
        today = months.getCurrentMonthItem();
    }

    /**
     * After an animation the list is visible and on the given position, and the overlay is not
     * visible, whether INVISIBLE or GONE.
     */
    private void assertListShownAt(int position) {
        assertEquals(View.VISIBLE, months.getVisibility());
        assertNotEquals(View.VISIBLE, animView.getVisibility());
        assertEquals(position, months.getCurrentMonthItem());
    }

    @Test
    public void mainScreenShowsTheMonthAndAnimatesEachMove() {
        LocalDate date = LocalDate.now();
        TextView title = activity.findViewById(R.id.tv_month);
        assertEquals(date.getYear() + "年" + date.getMonthValue() + "月", title.getText().toString());
        assertEquals(View.INVISIBLE, animView.getVisibility());

        // These checks run before idling, so they see the state while the move animates: overlay
        // shown, list INVISIBLE.
        months.setCurrentMonthItem(today + 1, true);
        assertEquals(View.VISIBLE, animView.getVisibility());
        assertEquals(View.INVISIBLE, months.getVisibility());
        // The first move already has the overlay's laid-out height, and going forward it draws the
        // month it goes to.
        assertTrue(animView.getHeight() > 0);
        assertEquals(months.getHeight(), animView.getHeight());
        LocalDate next = date.plusMonths(1);
        assertEquals(next.getMonthValue(), animView.currentMonth.getMonth());
        // Once the looper has run, the list is back on top at the new month and the title follows
        // it.
        FlipCalendarTest.idle();
        assertListShownAt(today + 1);
        // A one-month step in either direction reports a switch start and then a collapse finish.
        assertEquals(Arrays.asList("onSwitchStarted", "onCollapseFinished"), events);
        assertEquals(next.getYear() + "年" + next.getMonthValue() + "月", title.getText().toString());

        events.clear();
        months.setCurrentMonthItem(today, true);
        FlipCalendarTest.idle();
        assertListShownAt(today);
        assertEquals(Arrays.asList("onSwitchStarted", "onCollapseFinished"), events);

        events.clear();
        // A five-month move and the later tap on the today button each play as a jump, so started
        // and finished appear twice.
        months.setCurrentMonthItem(today + 5, true);
        FlipCalendarTest.idle();
        activity.findViewById(R.id.tv_today).performClick();
        FlipCalendarTest.idle();
        assertListShownAt(today);
        assertEquals(Arrays.asList("onJumpStarted", "onJumpFinished", "onJumpStarted", "onJumpFinished"), events);

        events.clear();
        // hide plays the hide pair and leaves the list GONE; show plays the expand pair and brings
        // the list back at the same month.
        months.hide();
        FlipCalendarTest.idle();
        assertEquals(View.GONE, months.getVisibility());
        months.show();
        FlipCalendarTest.idle();
        assertListShownAt(today);
        assertEquals(Arrays.asList("onHideStarted", "onHideFinished", "onExpandStarted", "onExpandFinished"), events);
    }

    @Test
    public void withoutSmoothScrollTheListMovesAtOnce() {
        // Without smooth scroll no callback fires, and the list is on the new month at once,
        // without idling.
        months.setCurrentMonthItem(today + 1, false);
        assertListShownAt(today + 1);
        assertTrue(events.isEmpty());
    }

    /** Records the five drawing hooks of MainAnimMonthListView. */
    static class RecordingListView extends MainAnimMonthListView {
        /**
         * Hook names in call order, with repeats; the test only checks that each of the five
         * occurs.
         */
        final List<String> hooks = new ArrayList<>();
        /**
         * Position of the last cell drawn with its scheme flag set; stays null until such a cell
         * is drawn.
         */
        float[] schemeCell;

        RecordingListView() {
            // Builds its own MainActivity only to have a context for the view.
            super(Robolectric.setupActivity(MainActivity.class));
        }

        @Override
        protected void drawMonthTitle(Canvas canvas, MonthItem item, int h, float x, float y, int height) {
            hooks.add("drawMonthTitle");
            super.drawMonthTitle(canvas, item, h, x, y, height);
        }

        @Override
        protected void drawDivider(Canvas canvas, MonthItem item, int h, Calendar calendar, float x, float y, float stopX, float stopY) {
            hooks.add("drawDivider");
            super.drawDivider(canvas, item, h, calendar, x, y, stopX, stopY);
        }

        @Override
        protected void drawSchemeMark(Canvas canvas, Calendar calendar, float x, float y, int h) {
            hooks.add("drawSchemeMark");
            super.drawSchemeMark(canvas, calendar, x, y, h);
        }

        @Override
        protected boolean drawSelected(Canvas canvas, Calendar calendar, float x, float y, boolean hasScheme, int h) {
            hooks.add("drawSelected");
            return super.drawSelected(canvas, calendar, x, y, hasScheme, h);
        }

        @Override
        protected void drawDayContent(Canvas canvas, Calendar calendar, float x, float y, boolean scheme, boolean isSelected, int index) {
            hooks.add("drawDayContent");
            if (scheme) {
                schemeCell = new float[]{x, y};
            }
            super.drawDayContent(canvas, calendar, x, y, scheme, isSelected, index);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void everyFrameDrawsThroughTheFiveHooks() {
        RecordingListView view = new RecordingListView();
        CalendarViewDelegate delegate = new CalendarViewDelegate(view.getContext());
        // The scheme goes on the first day of the delegate's selected month so that it falls in
        // the month being drawn.
        Calendar marked = CalendarCoreTest.date(delegate.selectedDay.getYear(), delegate.selectedDay.getMonth(), 1);
        marked.setScheme("假");
        delegate.schemeDates = Collections.singletonMap(marked.toString(), marked);
        view.setup(delegate);
        BaseMonthView month = new BaseMonthView(view.getContext());
        month.setup(delegate);
        month.initMonth(delegate.selectedDay.getYear(), delegate.selectedDay.getMonth());
        // Same position formula as FlipCalendarTest.position, with the minimum month taken as 1.
        month.setTag((delegate.selectedDay.getYear() - delegate.getMinYear()) * 12 + delegate.selectedDay.getMonth() - 1);
        AnimMonthListView list = view;
        // The overlay's months are cleared, the current one is set and its neighbours are added
        // before layout gives the view a size, since the animation and the drawing both need them.
        list.clearMonths();
        list.setCurrent(month);
        list.addThreeMonths(month);
        view.layout(0, 0, 1080, 2000);
        list.animateJump(() -> { }, 0, 0);
        // NATIVE graphics mode makes this bitmap hold real pixels, so the badge can be found by
        // colour.
        Bitmap frame = Bitmap.createBitmap(1080, 2000, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(frame));
        assertTrue(view.hooks.containsAll(Arrays.asList("drawMonthTitle", "drawDivider", "drawSchemeMark", "drawSelected", "drawDayContent")));
        // The scheme's white badge sits in the top-right corner of its cell, where its text is.
        int badge = 0;
        // Scans a 20 by 20 pixel square at the top-right corner of the scheme cell; with the cell
        // at x 0 and itemWidth 154, the columns are 134 to 153.
        for (int x = (int) (view.schemeCell[0] + view.itemWidth) - 20; x < view.schemeCell[0] + view.itemWidth; x++) {
            for (int y = (int) view.schemeCell[1]; y < view.schemeCell[1] + 20; y++) {
                badge += frame.getPixel(x, y) == Color.WHITE ? 1 : 0;
            }
        }
        assertTrue(badge > 0);
    }
}
