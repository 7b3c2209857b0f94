/*
 * Holds the year range, today, the day the year views start from, the scheme map and the
 * year-change listener; the year-view settings return fixed values here. Its fields are
 * package-private, so CalendarViewDelegate and other classes of the package set them.
 */
package com.haibin.calendarview;

import java.util.Map;

/**
 * The settings and state that the year views read. CalendarView creates one (a CalendarViewDelegate)
 * and hands it to its month and year views.
 */
public class CalendarDelegate {

    /** Hears the year that a year view pages to. */
    public interface OnYearChangeListener {
        void onYearChange(int year);
    }

    /**
     * Inclusive year range; MonthRecyclerView makes one page per month across it.
     */
    int minYear = 1971;
    int maxYear = 2055;
    /** Today. */
    Calendar currentDate;
    /**
     * The day the year view zooms from; CalendarViewDelegate.syncSelectedCalendar() keeps it equal to
     * the selected day.
     */
    Calendar selectedCalendar;
    public OnYearChangeListener yearChangeListener;
    /** The scheme map, keyed by Calendar.toString(). */
    public Map<String, Calendar> schemeDates;

    public int getMinYear() {
        return minYear;
    }

    public int getMaxYear() {
        return maxYear;
    }

    public Calendar getCurrentDate() {
        return currentDate;
    }

    public int getYearViewScrollOffset() {
        return 0;
    }

    public int getYearViewTopOffset() {
        return 0;
    }

    public boolean isYearViewScrollable() {
        return true;
    }
}
