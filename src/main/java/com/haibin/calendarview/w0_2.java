package com.haibin.calendarview;

/**
 * One month as the animated month list draws it: its place in the grid and its height.
 */
public class w0_2 {
    private int year;
    private int month;
    private int daysBefore;
    private int rows;
    private int daysAfter;
    private int height;
    private int top;

    public void m(int year) {
        this.year = year;
    }

    public void h(int month) {
        this.month = month;
    }

    public void k(int daysBefore) {
        this.daysBefore = daysBefore;
    }

    public void g(int rows) {
        this.rows = rows;
    }

    public void j(int daysAfter) {
        this.daysAfter = daysAfter;
    }

    public void i(int height) {
        this.height = height;
    }

    public void l(int top) {
        this.top = top;
    }

    public int f() {
        return year;
    }

    public int b() {
        return month;
    }

    public int e() {
        return daysBefore;
    }

    public int a() {
        return rows;
    }

    public int d() {
        return daysAfter;
    }

    public int c() {
        return height;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof w0_2 && ((w0_2) o).year == year && ((w0_2) o).month == month;
    }

    @Override
    public int hashCode() {
        return year * 100 + month;
    }

    @Override
    public String toString() {
        return year + "-" + month;
    }
}
