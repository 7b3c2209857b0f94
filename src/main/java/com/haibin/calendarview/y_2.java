package com.haibin.calendarview;

import android.content.Context;

/**
 * The calendar's settings and its state: the range, heights, paddings, the selection and the
 * listeners. CalendarView creates it; month views get it as y_2, year views as CalendarDelegate.
 */
public class y_2 extends CalendarDelegate {

    /** Hears the year that month paging reaches. */
    public interface YearListener {
        void t(int year);
    }

    /** Hears the month shown. */
    public interface MonthListener {
        void p(int year, int month);
    }

    /** Hears the day selected. */
    public interface SelectListener {
        void o(Calendar calendar, boolean isClick);
    }

    private final int itemHeight;
    private final int compactItemHeight;
    private final int monthTitleHeight;
    private final int padding;
    /** True when month pages fill the whole calendar. */
    boolean fillPages;

    /** The selected day. */
    public Calendar J0;
    /** The day whose month is shown. */
    public Calendar K0;
    /** The day last tapped. */
    public Calendar N0;
    /** True while the year view is shown. */
    public boolean c0;
    public YearListener E0;
    public MonthListener F0;
    public SelectListener z0;

    public y_2(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        itemHeight = (int) (56 * density);
        compactItemHeight = (int) (46 * density);
        monthTitleHeight = (int) (48 * density);
        padding = (int) (8 * density);
        java.util.Calendar now = java.util.Calendar.getInstance();
        currentDate = CalendarUtil.day(now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH) + 1,
                now.get(java.util.Calendar.DAY_OF_MONTH), null);
        currentDate.setCurrentDay(true);
        J0 = currentDate;
        K0 = currentDate;
        e1();
    }

    /** First year. */
    public int y() {
        return minYear;
    }

    /** First month of the first year. */
    public int A() {
        return 1;
    }

    /** Last year. */
    public int t() {
        return maxYear;
    }

    /** Last month of the last year. */
    public int v() {
        return 12;
    }

    /** Row height of a month view. */
    public int e() {
        return itemHeight;
    }

    /** Row height of the animated list where it stands over the month views. */
    public int G() {
        return itemHeight;
    }

    /** Row height of the months in the animated list's compact form. */
    public int o() {
        return compactItemHeight;
    }

    /** Height of a month's title row in the animated list. */
    public int B() {
        return monthTitleHeight;
    }

    /** Extra height of a month page. */
    public int E() {
        return 0;
    }

    public int f() {
        return padding;
    }

    public int g() {
        return padding;
    }

    /** Week start: 1 Sunday. */
    public int V() {
        return 1;
    }

    /** Month show mode. */
    public int F() {
        return 0;
    }

    /** Select mode: 0, the selection follows the page. */
    public int O() {
        return 0;
    }

    /** Default scheme text. */
    public String K() {
        return "记";
    }

    /** Default scheme colour. */
    public int M() {
        return 0xff489dff;
    }

    /** Today. */
    public Calendar j() {
        return currentDate;
    }

    /** The month view class. */
    public Class<?> D() {
        return BaseMonthView.class;
    }

    public boolean z0() {
        return fillPages;
    }

    /** The page position of a month: the inverse of CalendarUtil.getFirstDayAtPosition. */
    int position(int year, int month) {
        return (year - y()) * 12 + month - A();
    }

    /** Called after J0 or K0 change: hands the selection to the year views. */
    public void e1() {
        selectedCalendar = J0;
    }
}
