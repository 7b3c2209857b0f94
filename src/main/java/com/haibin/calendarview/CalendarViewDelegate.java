/*
 * Adds the month views' settings and the live selection state to the year views' settings. Sizes
 * are fixed in dp and turned into pixels once in the constructor, and most other settings return
 * constants, such as Sunday as the week start and select mode 0. The month container and month
 * views write selectedDay, shownDay and clickedDay. syncSelectedCalendar copies the selection to
 * the field that the year views read, so it must be called after every change of selectedDay.
 */
package com.haibin.calendarview;

import android.content.Context;

/**
 * The calendar's settings and its state: the range, heights, paddings, the selection and the
 * listeners. CalendarView creates it; month views get it as CalendarViewDelegate, year views as
 * CalendarDelegate.
 */
public class CalendarViewDelegate extends CalendarDelegate {

    private final int itemHeight;
    private final int compactItemHeight;
    private final int monthTitleHeight;
    private final int padding;
    /** True when month pages fill the whole calendar. */
    boolean fillPages;

    /** The selected day. */
    public Calendar selectedDay;
    /** The day whose month is shown. */
    public Calendar shownDay;
    /** The day last tapped. */
    public Calendar clickedDay;
    /** True while the year view is shown. */
    public boolean yearViewShown;
    public CalendarView.OnMonthChangeListener monthChangeListener;
    public CalendarView.OnCalendarSelectListener calendarSelectListener;

    public CalendarViewDelegate(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Converted once at construction and truncated to whole pixels; example: 56 dp at density
        // 2.75 gives 154 px.
        itemHeight = (int) (56 * density);
        compactItemHeight = (int) (46 * density);
        monthTitleHeight = (int) (48 * density);
        padding = (int) (8 * density);
        java.util.Calendar now = java.util.Calendar.getInstance();
        // java.util.Calendar counts months from 0, hence the + 1; today is passed as null because
        // this day is today itself.
        currentDate = CalendarUtil.day(now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH) + 1,
                now.get(java.util.Calendar.DAY_OF_MONTH), null);
        // Set here because day() compared the date against a null today and left the flag false.
        currentDate.setCurrentDay(true);
        // Both fields start as the same today object.
        selectedDay = currentDate;
        shownDay = currentDate;
        syncSelectedCalendar();
    }

    /** First month of the first year. */
    public int getMinYearMonth() {
        return 1;
    }

    /** Last month of the last year. */
    public int getMaxYearMonth() {
        return 12;
    }

    /** Row height of a month view. */
    public int getCalendarItemHeight() {
        return itemHeight;
    }

    /** Row height of the animated list where it stands over the month views. */
    public int getExpandedItemHeight() {
        return itemHeight;
    }

    /** Row height of the months in the animated list's compact form. */
    public int getCompactItemHeight() {
        return compactItemHeight;
    }

    /** Height of a month's title row in the animated list. */
    public int getMonthTitleHeight() {
        return monthTitleHeight;
    }

    /** Extra height of a month page. */
    public int getExtraPageHeight() {
        return 0;
    }

    public int getCalendarPaddingLeft() {
        return padding;
    }

    public int getCalendarPaddingRight() {
        return padding;
    }

    /** Week start: 1 Sunday. */
    public int getWeekStart() {
        return 1;
    }

    /** Month show mode. */
    public int getMonthViewShowMode() {
        return 0;
    }

    /** Select mode: 0, the selection follows the page. */
    public int getSelectMode() {
        return 0;
    }

    /** Default scheme text. */
    public String getSchemeText() {
        return "记";
    }

    /** Default scheme colour. */
    public int getSchemeColor() {
        return 0xff489dff;
    }

    /** The month view class. */
    public Class<?> getMonthViewClass() {
        return BaseMonthView.class;
    }

    public boolean isFillPages() {
        return fillPages;
    }

    /** The page position of a month: the inverse of CalendarUtil.getFirstDayAtPosition. */
    int position(int year, int month) {
        // Example: with minYear 1971 and minYearMonth 1, January 1971 is page 0 and March 1972 is
        // page 14. There is no range check, so a year before minYear gives a negative position.
        return (year - getMinYear()) * 12 + month - getMinYearMonth();
    }

    /** Called after selectedDay or shownDay change: hands the selection to the year views. */
    public void syncSelectedCalendar() {
        // Copies only selectedDay, and shares the same object.
        selectedCalendar = selectedDay;
    }
}
