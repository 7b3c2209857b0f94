/*
 * Drives FlipActivity's flip calendar under Robolectric and checks which page it shows, what it
 * selects and which callbacks it fires. setUp builds the activity and reaches the FlipMonthView
 * and the shared CalendarViewDelegate through the page tagged with the current page index. It also
 * logs every month, year and select callback as a string in heard, in call order. The touch
 * helpers send synthetic MotionEvents and then advance the main looper so that animations and
 * posted work finish before the asserts. position() turns a year and month into a page index, so
 * the tests can reason in calendar months; the static helpers are reused by the other test
 * classes.
 */
package com.haibin.calendarview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.haibin.calendarviewproject.R;
import com.haibin.calendarviewproject.flip.FlipActivity;
import com.haibin.calendarviewproject.flip.FlipCalendarView;
import com.haibin.calendarviewproject.flip.FlipMonthView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** FlipActivity's flip book of months. */
@RunWith(RobolectricTestRunner.class)
public class FlipCalendarTest {

    /**
     * Read when the test instance is built, before setUp opens the activity; the opening page and
     * the selected day are compared against it.
     */
    private final LocalDate today = LocalDate.now();
    private FlipCalendarView calendarView;
    private FlipMonthView months;
    private CalendarViewDelegate delegate;
    /**
     * Callback log in call order; some tests compare it to exact lists, so the count and order of
     * entries matter, and tests clear it before each step they check.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        FlipActivity activity = Robolectric.setupActivity(FlipActivity.class);
        calendarView = (FlipCalendarView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        months = (FlipMonthView) calendarView.monthContainer;
        // Pages carry their index as a tag, so findViewWithTag with the current page returns the
        // month view on screen, and its delegate is the one the whole calendar shares.
        delegate = ((BaseMonthView) months.findViewWithTag(months.getCurrentPage())).delegate;
        // The listeners are set after the activity has opened, so callbacks from the first layout
        // never reach heard.
        calendarView.setOnMonthChangeListener((year, month) -> heard.add("month " + year + "-" + month));
        calendarView.setOnYearChangeListener(year -> heard.add("year " + year));
        calendarView.setOnCalendarSelectListener((day, isClick) -> heard.add("select " + day + " " + isClick));
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now and meta state is 0; the event comes from the
        // MotionEvent pool and goes back to it after dispatch.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        // Idling after the up lets click handling and any settle animation finish before the
        // caller asserts.
        idle();
    }

    static void idle() {
        // Runs every main-looper message and animation frame due within two seconds of simulated
        // time, without sleeping in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private void drag(float fromX, float toX) {
        // The gesture stays at y 300 and moves in two steps, half way and then to the end; as the
        // asserts show, 300 to 20 turns to the next month and 20 to 300 to the previous one.
        touch(months, MotionEvent.ACTION_DOWN, fromX, 300);
        touch(months, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300);
        touch(months, MotionEvent.ACTION_MOVE, toX, 300);
        touch(months, MotionEvent.ACTION_UP, toX, 300);
        idle();
    }

    private int position(int year, int month) {
        // Counts months from the delegate's first month: with a minimum of 2000-01, 2030-11 gives
        // (2030 - 2000) * 12 + 11 - 1 = 370.
        return (year - delegate.getMinYear()) * 12 + month - delegate.getMinYearMonth();
    }

    private BaseMonthView shownMonth() {
        // Looked up again on each call because the view tagged with the current page changes after
        // every turn.
        return (BaseMonthView) months.findViewWithTag(months.getCurrentPage());
    }

    @Test
    public void flipBookShowsTodayTurnsSelectsAndMarks() {
        assertEquals(position(today.getYear(), today.getMonthValue()), months.getCurrentPage());
        TextView title = months.findViewById(R.id.tv_year_month);
        assertEquals(String.format("%d年%02d月", today.getYear(), today.getMonthValue()), title.getText().toString());
        assertEquals(delegate.getCurrentDate(), delegate.selectedDay);

        // Jumps without animation to a known page far from both ends before dragging.
        months.setCurrentMonthItem(position(2030, 11), false);
        heard.clear();
        drag(300, 20);
        assertEquals(position(2030, 12), months.getCurrentPage());
        assertTrue(heard.contains("month 2030-12"));
        // Two backward drags pass through 2030-11 to 2030-10; heard is not cleared between them,
        // so contains only checks that the 2030-10 callback arrived.
        drag(20, 300);
        drag(20, 300);
        assertEquals(position(2030, 10), months.getCurrentPage());
        assertTrue(heard.contains("month 2030-10"));
        months.setCurrentMonthItem(position(2030, 12), false);
        heard.clear();
        // Going from December into January must report the new year first, before the month
        // callback.
        drag(300, 20);
        assertEquals("year 2031", heard.get(0));
        assertTrue(heard.contains("month 2031-1"));

        // 2031-01 starts on a Wednesday: the third row, second column is the 13th.
        BaseMonthView month = shownMonth();
        heard.clear();
        // x is the left padding plus 1.5 cell widths, the centre of the second column; y is 2.5
        // cell heights from the view top, the centre of the third row.
        tap(month, delegate.getCalendarPaddingLeft() + month.itemWidth * 1.5f, month.itemHeight * 2.5f);
        assertEquals("20310113", delegate.selectedDay.toString());
        // A tap inside the shown month gives exactly one select callback with isClick true and no
        // month callback.
        assertEquals(Collections.singletonList("select 20310113 true"), heard);
        // The page's selectedIndex must point at the selected day in its own day list.
        assertEquals(month.indexOf(delegate.selectedDay), month.selectedIndex);

        calendarView.scrollToCurrent();
        assertEquals(position(today.getYear(), today.getMonthValue()), months.getCurrentPage());
        assertEquals(delegate.getCurrentDate(), delegate.selectedDay);

        Calendar marked = new Calendar();
        marked.setYear(today.getYear());
        marked.setMonth(today.getMonthValue());
        marked.setDay(1);
        marked.setScheme("假");
        // The map key is the Calendar's toString, the same yyyyMMdd form the select callbacks
        // show, for example 20310113.
        calendarView.setSchemeDate(Collections.singletonMap(marked.toString(), marked));
        // Read again because the scheme update acts on the page views and the test checks the page
        // now on screen.
        month = shownMonth();
        assertEquals("假", month.days.get(month.indexOf(marked)).getScheme());
    }

    @Test
    public void pageChangeSelectsTheMonthsFirstDayOrTodayAndReportsYearsOnlyOutsideTheYearView() {
        // Outside the year view, a page change reports year, then month, then a non-click select
        // of the month's first day, in that order.
        months.onPageSelected(position(2040, 3), false);
        assertEquals(Arrays.asList("year 2040", "month 2040-3", "select 20400301 false"), heard);
        // After a page change, the shown day and the selected calendar both equal the selected
        // day.
        assertEquals(delegate.selectedDay, delegate.shownDay);
        assertEquals(delegate.selectedDay, delegate.selectedCalendar);

        // Turning back to today's month selects today rather than the first of the month.
        months.onPageSelected(position(today.getYear(), today.getMonthValue()), false);
        assertEquals(delegate.getCurrentDate(), delegate.selectedDay);

        heard.clear();
        // While yearViewShown is set, the year callback is left out but the month and select
        // callbacks still fire.
        delegate.yearViewShown = true;
        months.onPageSelected(position(2041, 5), false);
        assertEquals(Arrays.asList("month 2041-5", "select 20410501 false"), heard);

        heard.clear();
        // With the second argument true, and yearViewShown still set, only the select callback is
        // heard.
        months.onPageSelected(position(2042, 5), true);
        assertEquals(Collections.singletonList("select 20420501 false"), heard);
    }

    @Test
    public void flipViewStaysWithinItsPages() {
        months.setCurrentMonthItem(0, false);
        heard.clear();
        // An index before the first page leaves the view on page 0, and a backward drag there
        // neither moves it nor fires callbacks.
        months.setCurrentItem(-1);
        drag(20, 300);
        assertEquals(0, months.getCurrentPage());
        assertTrue(heard.isEmpty());

        // Number of pages from the minimum to the maximum year-month inclusive: a range of 2000-01
        // to 2000-12 gives 0 * 12 - 1 + 1 + 12 = 12.
        int count = (delegate.getMaxYear() - delegate.getMinYear()) * 12 - delegate.getMinYearMonth() + 1 + delegate.getMaxYearMonth();
        months.setCurrentMonthItem(count - 1, false);
        // An index one past the last page is refused; after a forward drag the view is still on
        // the last page and holds a single child.
        months.setCurrentItem(count);
        drag(300, 20);
        assertEquals(count - 1, months.getCurrentPage());
        assertEquals(1, months.getChildCount());
    }
}
