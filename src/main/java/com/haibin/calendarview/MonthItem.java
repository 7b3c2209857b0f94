/*
 * Holds one month's layout values for the animated month list: year and month, leading and
 * trailing day counts, row count, height and top. Identity is the month alone, so two items for
 * the same year and month are equal whatever their other values.
 */
package com.haibin.calendarview;

/**
 * One month as the animated month list draws it: its place in the grid and its height.
 */
public class MonthItem {
    private int year;
    private int month;
    private int daysBefore;
    private int rows;
    private int daysAfter;
    private int height;
    private int top;

    public void setYear(int year) {
        this.year = year;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setDaysBefore(int daysBefore) {
        this.daysBefore = daysBefore;
    }

    public void setRowCount(int rows) {
        this.rows = rows;
    }

    public void setDaysAfter(int daysAfter) {
        this.daysAfter = daysAfter;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDaysBefore() {
        return daysBefore;
    }

    public int getRowCount() {
        return rows;
    }

    public int getDaysAfter() {
        return daysAfter;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MonthItem && ((MonthItem) o).year == year && ((MonthItem) o).month == month;
    }

    @Override
    public int hashCode() {
        // Example: year 1990 and month 7 give 199007; months stay below 100, so each month gets
        // its own number.
        return year * 100 + month;
    }

    @Override
    public String toString() {
        // Gives the month without a leading zero, such as 1990-7.
        return year + "-" + month;
    }
}
