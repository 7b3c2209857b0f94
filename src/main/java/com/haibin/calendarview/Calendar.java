/*
 * Carries one day: its date, the flags that a month grid sets (in the shown month, today,
 * weekend), its lunar and solar-term text, and its scheme marks. A day's identity is its date
 * alone: equals and hashCode use year, month and day, and toString gives the same number as a
 * string, which is the key of the scheme map. The flag setters are package-private, so the flags
 * come from CalendarUtil.
 */
package com.haibin.calendarview;

import java.util.List;

/**
 * One day of a month grid, with its lunar text and the scheme (marks) it carries.
 */
public final class Calendar {

    /** One mark of a day: its text and colour. */
    public static final class Scheme {
        /**
         * Both values are final, so a Scheme cannot change after it is built.
         */
        private final int schemeColor;
        private final String scheme;

        public Scheme(int schemeColor, String scheme) {
            this.schemeColor = schemeColor;
            this.scheme = scheme;
        }

        public int getSchemeColor() {
            return schemeColor;
        }

        public String getScheme() {
            return scheme;
        }
    }

    private int year;
    private int month;
    private int day;
    private boolean currentMonth;
    private boolean currentDay;
    private boolean weekend;
    private String lunar;
    private String solarTerm;
    private String scheme;
    private int schemeColor;
    private List<Scheme> schemes;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    /** In a month grid: the day belongs to the month shown. */
    public boolean isCurrentMonth() {
        // Set false for the leading and trailing days that fill a grid's first and last rows.
        return currentMonth;
    }

    void setCurrentMonth(boolean currentMonth) {
        this.currentMonth = currentMonth;
    }

    /** The day is today. */
    public boolean isCurrentDay() {
        return currentDay;
    }

    void setCurrentDay(boolean currentDay) {
        this.currentDay = currentDay;
    }

    public boolean isWeekend() {
        return weekend;
    }

    void setWeekend(boolean weekend) {
        this.weekend = weekend;
    }

    /** The text under the day: its solar term if it has one, else the lunar day. */
    public String getLunar() {
        return lunar;
    }

    void setLunar(String lunar) {
        this.lunar = lunar;
    }

    /** The solar term of the day, or "". */
    public String getSolarTerm() {
        return solarTerm;
    }

    void setSolarTerm(String solarTerm) {
        this.solarTerm = solarTerm;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public int getSchemeColor() {
        return schemeColor;
    }

    public void setSchemeColor(int schemeColor) {
        this.schemeColor = schemeColor;
    }

    public List<Scheme> getSchemes() {
        return schemes;
    }

    public void setSchemes(List<Scheme> schemes) {
        this.schemes = schemes;
    }

    public boolean hasScheme() {
        // True when the scheme text is non-empty or the scheme list has an entry; null text with
        // an empty list gives false.
        return (scheme != null && !scheme.isEmpty()) || (schemes != null && !schemes.isEmpty());
    }

    public boolean isSameMonth(Calendar calendar) {
        // Ignores the day, so any two days of one month match; a null argument gives false.
        return calendar != null && year == calendar.year && month == calendar.month;
    }

    @Override
    public boolean equals(Object o) {
        // A null argument fails the instanceof test and gives false.
        if (!(o instanceof Calendar)) {
            return false;
        }
        Calendar other = (Calendar) o;
        return year == other.year && month == other.month && day == other.day;
    }

    @Override
    public int hashCode() {
        // Example: year 1990, month 7 and day 4 give 19900704. Because month and day both stay
        // below 100, each date gets its own number.
        return year * 10000 + month * 100 + day;
    }

    /** The date key, such as 20261215, under which the scheme map holds this day. */
    @Override
    public String toString() {
        return String.valueOf(hashCode());
    }
}
