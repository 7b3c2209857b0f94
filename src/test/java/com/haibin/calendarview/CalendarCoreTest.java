/*
 * Robolectric tests of CalendarUtil and BaseMonthView. The date tests check pure month maths with
 * worked months from December and February 2026. The view tests build a BaseMonthView over a fresh
 * delegate and swap its MonthContainer for a proxy that records every call into calls. They then
 * lay the view out with 100 px columns and tap cell centres to check what is selected and which
 * container calls result.
 */
package com.haibin.calendarview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The month maths, the days' lunar text, and the default month view. */
@RunWith(RobolectricTestRunner.class)
public class CalendarCoreTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own delegate, schemes and
     * listeners.
     */
    private final CalendarViewDelegate delegate = new CalendarViewDelegate(RuntimeEnvironment.getApplication());
    private final List<String> calls = new ArrayList<>();

    /**
     * Sets only year, month and day, enough for equality checks and for the toString() keys of the
     * scheme map.
     */
    static Calendar date(int year, int month, int day) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        return calendar;
    }

    @Test
    public void daysInMonthKnowLeapYears() {
        assertEquals(31, CalendarUtil.getMonthDaysCount(2026, 12));
        assertEquals(30, CalendarUtil.getMonthDaysCount(2026, 4));
        assertEquals(28, CalendarUtil.getMonthDaysCount(2026, 2));
        assertEquals(29, CalendarUtil.getMonthDaysCount(2024, 2));
        // 1900 is a century year not divisible by 400, so it is not leap; 2000 is.
        assertEquals(28, CalendarUtil.getMonthDaysCount(1900, 2));
        assertEquals(29, CalendarUtil.getMonthDaysCount(2000, 2));
    }

    @Test
    public void daysBeforeAndAfterFollowTheWeekStart() {
        // 2026-12-01 is a Tuesday, 2026-12-31 a Thursday.
        assertEquals(Arrays.asList(2, 1, 3), Arrays.asList(CalendarUtil.getDaysBefore(2026, 12, 1), CalendarUtil.getDaysBefore(2026, 12, 2), CalendarUtil.getDaysBefore(2026, 12, 7)));
        assertEquals(Arrays.asList(2, 3, 1), Arrays.asList(CalendarUtil.getDaysAfter(2026, 12, 1), CalendarUtil.getDaysAfter(2026, 12, 2), CalendarUtil.getDaysAfter(2026, 12, 7)));
        // 2026-02 starts on a Sunday and fills four rows exactly from Sunday.
        assertEquals(Arrays.asList(0, 6), Arrays.asList(CalendarUtil.getDaysBefore(2026, 2, 1), CalendarUtil.getDaysBefore(2026, 2, 2)));
        assertEquals(Arrays.asList(0, 1), Arrays.asList(CalendarUtil.getDaysAfter(2026, 2, 1), CalendarUtil.getDaysAfter(2026, 2, 2)));
    }

    @Test
    public void heightsCountTheMonthsRows() {
        // Rows times the 100 px item height. December from Sunday is 2 + 31 + 2 = 35 days, 5 rows;
        // February from Sunday is 4 rows, and from Monday 6 + 28 + 1 = 35, 5 rows. The extra last
        // argument adds 30.
        assertEquals(500, CalendarUtil.getMonthViewHeight(2026, 12, 100, 1, 0));
        assertEquals(400, CalendarUtil.getMonthViewHeight(2026, 2, 100, 1, 0));
        assertEquals(500, CalendarUtil.getMonthViewHeight(2026, 2, 100, 2, 0));
        assertEquals(430, CalendarUtil.getMonthViewHeight(2026, 2, 100, 1, 0, 30));
    }

    @Test
    public void gridDaysCarryTheirFlags() {
        // With a Monday start there is one leading day (Nov 30), then 31 days, then three trailing
        // (Jan 1 to 3), 35 cells in all. So December's day d sits at index d, and today, the 15th,
        // sits at index 15. Indexes 4, 5 and 6 are Friday, Saturday and Sunday.
        List<Calendar> days = CalendarUtil.getMonthViewDays(2026, 12, date(2026, 12, 15), 2);
        assertEquals(35, days.size());
        assertEquals("20261130", days.get(0).toString());
        assertFalse(days.get(0).isCurrentMonth());
        assertTrue(days.get(1).isCurrentMonth());
        assertEquals("20270103", days.get(34).toString());
        assertFalse(days.get(34).isCurrentMonth());
        assertTrue(days.get(15).isCurrentDay());
        assertFalse(days.get(14).isCurrentDay());
        assertEquals(Arrays.asList(false, true, true), Arrays.asList(days.get(4).isWeekend(), days.get(5).isWeekend(), days.get(6).isWeekend()));
    }

    @Test
    public void positionsMapToMonthsAndTheDayToSelect() {
        // Positions count months from January 1971 as (year - 1971) * 12 + month - 1, so December
        // 2026 is 671.
        Calendar first = CalendarUtil.getFirstDayAtPosition(0, delegate, false);
        assertEquals("19710101", first.toString());
        assertEquals("20261201", CalendarUtil.getFirstDayAtPosition((2026 - 1971) * 12 + 11, delegate, false).toString());
        Calendar today = delegate.getCurrentDate();
        Calendar thisMonth = CalendarUtil.getFirstDayAtPosition((today.getYear() - 1971) * 12 + today.getMonth() - 1, delegate, false);
        // Here the flag marks the month holding today: true for today's month, false for one a
        // year later. For that later month, getDayToSelect falls back to its first day.
        assertTrue(thisMonth.isCurrentMonth());
        assertEquals(today, CalendarUtil.getDayToSelect(thisMonth, delegate, false));
        Calendar other = CalendarUtil.getFirstDayAtPosition((today.getYear() + 1 - 1971) * 12, delegate, false);
        assertFalse(other.isCurrentMonth());
        assertEquals(other, CalendarUtil.getDayToSelect(other, delegate, false));
    }

    @Test
    public void daysCarryLunarTextAndSolarTerms() {
        Calendar day = CalendarUtil.day(2026, 12, 15, null);
        assertEquals("初七", day.getLunar());
        assertEquals("", day.getSolarTerm());
        // Six days after 初一 on the 9th comes 初七 on the 15th; on a solar-term day both texts give
        // the term.
        assertEquals("初一", CalendarUtil.day(2026, 12, 9, null).getLunar());
        Calendar winter = CalendarUtil.day(2026, 12, 22, null);
        assertEquals("冬至", winter.getSolarTerm());
        assertEquals("冬至", winter.getLunar());
    }

    private BaseMonthView monthView(int year, int month) {
        BaseMonthView view = new BaseMonthView(RuntimeEnvironment.getApplication());
        // Every MonthContainer call is logged as its name plus its arguments and answers null.
        view.container = (MonthContainer) Proxy.newProxyInstance(MonthContainer.class.getClassLoader(), new Class<?>[]{MonthContainer.class},
                (proxy, method, args) -> {
                    calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                    return null;
                });
        view.setup(delegate);
        view.initMonth(year, month);
        Robolectric.setupActivity(Activity.class).setContentView(view,
                new ViewGroup.LayoutParams(7 * 100 + delegate.getCalendarPaddingLeft() + delegate.getCalendarPaddingRight(), view.monthHeight));
        FlipCalendarTest.idle();
        return view;
    }

    @Test
    public void monthViewAppliesSchemesFromTheMap() {
        Map<String, Calendar> schemes = new HashMap<>();
        Calendar holiday = date(2026, 12, 25);
        holiday.setScheme("假");
        holiday.setSchemeColor(0xffff0000);
        schemes.put(holiday.toString(), holiday);
        Calendar blank = date(2026, 12, 24);
        blank.setScheme("");
        blank.setSchemes(Arrays.asList(new Calendar.Scheme(0xff00ff00, "a")));
        schemes.put(blank.toString(), blank);
        delegate.schemeDates = schemes;
        BaseMonthView view = monthView(2026, 12);

        Calendar day = view.days.get(view.indexOf(holiday));
        assertEquals("假", day.getScheme());
        assertEquals(0xffff0000, day.getSchemeColor());
        day = view.days.get(view.indexOf(blank));
        // An entry with empty scheme text takes the delegate's default text but keeps its scheme
        // list; a day with no entry stays without a scheme.
        assertEquals(delegate.getSchemeText(), day.getScheme());
        assertEquals(1, day.getSchemes().size());
        day = view.days.get(view.indexOf(date(2026, 12, 23)));
        assertFalse(day.hasScheme());
        assertNull(day.getScheme());
    }

    private void tap(BaseMonthView view, int index) {
        // Centre of a cell: index 10 is column 3, row 1, so x = left padding + 350 and y = 1.5
        // item heights.
        float x = delegate.getCalendarPaddingLeft() + index % 7 * 100 + 50;
        float y = index / 7 * view.itemHeight + view.itemHeight / 2;
        FlipCalendarTest.tap(view, x, y);
    }

    @Test
    public void tapSelectsADayAndNotifies() {
        List<String> selected = new ArrayList<>();
        delegate.calendarSelectListener = (calendar, isClick) -> selected.add(calendar + " " + isClick);
        BaseMonthView view = monthView(2026, 12);
        // The default week starts on Sunday, so two November days lead the grid and cell 10 is
        // December 9.
        tap(view, 10);

        Calendar day = date(2026, 12, 9);
        assertEquals(Arrays.asList(day, day, day, day), Arrays.asList(delegate.selectedDay, delegate.shownDay, delegate.clickedDay, delegate.selectedCalendar));
        assertEquals(10, view.selectedIndex);
        // Selecting a day of the shown month touches the container only through updateSelected,
        // and the listener hears it as a click.
        assertEquals(Arrays.asList("updateSelected"), calls);
        assertEquals(Arrays.asList("20261209 true"), selected);
    }

    @Test
    public void tapOnAnotherMonthsDayMovesThere() {
        BaseMonthView view = monthView(2026, 12);
        int position = (2026 - 1971) * 12 + 11;
        // Cell 0 is November 29 and cell 34 is January 2, so the taps move the pager one month
        // back and one month forward from December's position.
        tap(view, 0);
        tap(view, 34);
        assertEquals(Arrays.asList("setCurrentMonthItem[" + (position - 1) + ", true]", "setCurrentMonthItem[" + (position + 1) + ", true]"), calls);
        assertEquals(delegate.getCurrentDate(), delegate.selectedDay);
        // After the moves, no cell of this view stays selected.
        assertEquals(-1, view.selectedIndex);
    }
}
