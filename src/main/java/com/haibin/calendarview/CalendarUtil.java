/*
 * Computes month grids from java.time dates: how many days of the neighbouring months fill the
 * first and last rows, the grid's height, and its list of Calendar days, with lunar text and solar
 * terms taken from the lunar library. It also turns a page position into the first day of its
 * month, the inverse of CalendarViewDelegate.position. Every method is static and keeps no state.
 */
package com.haibin.calendarview;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;

/**
 * Calendar maths. weekStart is a java.util.Calendar day of week: 1 Sunday, 2 Monday, 7 Saturday.
 */
public final class CalendarUtil {

    private CalendarUtil() {
    }

    /** Days in the month. */
    public static int getMonthDaysCount(int year, int month) {
        return YearMonth.of(year, month).lengthOfMonth();
    }

    /** Days of the previous month that stand before day 1 in the first row. */
    public static int getDaysBefore(int year, int month, int weekStart) {
        // getValue() counts Monday as 1 through Sunday as 7; % 7 + 1 turns that into Sunday 1
        // through Saturday 7, matching weekStart. Example: day 1 on a Wednesday gives 3 % 7 + 1 =
        // 4, and with weekStart 1 that means 3 leading days.
        int dayOfWeek = LocalDate.of(year, month, 1).getDayOfWeek().getValue() % 7 + 1;
        return (dayOfWeek - weekStart + 7) % 7;
    }

    /** Days of the next month that complete the last row. */
    public static int getDaysAfter(int year, int month, int weekStart) {
        // The outer % 7 makes a month that exactly fills its last row need 0 days, not 7. Example:
        // 3 leading days plus 31 days is 34, and 34 % 7 = 6, so 1 trailing day.
        return (7 - (getDaysBefore(year, month, weekStart) + getMonthDaysCount(year, month)) % 7) % 7;
    }

    /** Height of the month: its rows times itemHeight (mode 0, the only mode here). */
    public static int getMonthViewHeight(int year, int month, int itemHeight, int weekStart, int mode) {
        // The sum is always a multiple of 7; for example 3 + 31 + 1 = 35 gives 5 rows. mode is not
        // read.
        return (getDaysBefore(year, month, weekStart) + getMonthDaysCount(year, month)
                + getDaysAfter(year, month, weekStart)) / 7 * itemHeight;
    }

    /** Height of the month with the extra height of a page. */
    public static int getMonthViewHeight(int year, int month, int itemHeight, int weekStart, int mode, int extra) {
        return getMonthViewHeight(year, month, itemHeight, weekStart, mode) + extra;
    }

    /** The days of the month's grid: the days before, the month itself and the days after. */
    public static List<Calendar> getMonthViewDays(int year, int month, Calendar today, int weekStart) {
        int before = getDaysBefore(year, month, weekStart);
        int count = before + getMonthDaysCount(year, month) + getDaysAfter(year, month, weekStart);
        // Starting from the first leading day, each cell is the next calendar date, so the grid
        // crosses month and year ends with no special cases.
        LocalDate first = LocalDate.of(year, month, 1).minusDays(before);
        List<Calendar> days = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            LocalDate date = first.plusDays(i);
            Calendar day = day(date.getYear(), date.getMonthValue(), date.getDayOfMonth(), today);
            // Comparing only the month number is enough, since a grid spans at most three
            // consecutive months.
            day.setCurrentMonth(date.getMonthValue() == month);
            days.add(day);
        }
        return days;
    }

    /** Day 1 of the month at a page position; isCurrentMonth() tells that the month holds today. */
    public static Calendar getFirstDayAtPosition(int position, CalendarViewDelegate delegate, boolean flag) {
        // Example: minYear 1971, minYearMonth 1 and position 13 give year 1972 and month 2;
        // position(1972, 2) gives 13 back.
        int year = (position + delegate.getMinYearMonth() - 1) / 12 + delegate.getMinYear();
        int month = (position + delegate.getMinYearMonth() - 1) % 12 + 1;
        Calendar calendar = day(year, month, 1, delegate.getCurrentDate());
        calendar.setCurrentMonth(calendar.isSameMonth(delegate.getCurrentDate()));
        return calendar;
    }

    /** The day to select in the month of calendar: today when the month holds it, else calendar. */
    public static Calendar getDayToSelect(Calendar calendar, CalendarViewDelegate delegate, boolean flag) {
        // When the month holds today, this returns the delegate's today object itself.
        return calendar.isSameMonth(delegate.getCurrentDate()) ? delegate.getCurrentDate() : calendar;
    }

    /** A day with its flags, lunar text and solar term; today may be null. */
    static Calendar day(int year, int month, int dayOfMonth, Calendar today) {
        Calendar day = new Calendar();
        day.setYear(year);
        day.setMonth(month);
        day.setDay(dayOfMonth);
        // With today null, equals gives false.
        day.setCurrentDay(day.equals(today));
        DayOfWeek dayOfWeek = LocalDate.of(year, month, dayOfMonth).getDayOfWeek();
        day.setWeekend(dayOfWeek == DayOfWeek.SATURDAY || dayOfWeek == DayOfWeek.SUNDAY);
        Lunar lunar = Solar.fromYmd(year, month, dayOfMonth).getLunar();
        day.setSolarTerm(lunar.getJieQi());
        // When the solar term is empty, the lunar day text is used instead.
        day.setLunar(day.getSolarTerm().isEmpty() ? lunar.getDayInChinese() : day.getSolarTerm());
        return day;
    }
}
