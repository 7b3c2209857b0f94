/*
 * Declares what a year view must offer: showing and hiding, paging to a year or a time, refreshing
 * schemes, selection and its grids, plus an animation state and a month animation to start. In
 * this code YearGridView reads only isAnimating.
 */
package com.haibin.calendarview;

import android.view.animation.Animation;
import android.view.animation.Interpolator;

/**
 * A year view that CalendarView shows over its months: it pages through the years, and a tap on a
 * month of its YearGridView picks that month.
 */
public interface YearViewCallback {
    void hide();

    void show();

    void updateSchemes();

    void clearSelection();

    void scrollToTime(long timeMillis);

    void refreshData();

    void updateYearCount();

    void setCurrentItem(int position, boolean smoothScroll);

    void refreshYearViews();

    void updateAllViews();

    void initialize(CalendarDelegate delegate, boolean init);

    void setParentLayout(CalendarLayout parentLayout);

    void setAnimating(boolean animating);

    void scrollToYear(int year, boolean smoothScroll);

    void startMonthAnimation(Animation.AnimationListener listener, int oldMonthHeight, int oldMonthWidth,
                             long duration, Interpolator interpolator);

    int getCurrentYearItem();

    /**
     * While this is true, YearGridView ignores taps on its months.
     */
    boolean isAnimating();

    boolean isVisible();

    void setOnMonthSelectedListener(YearGridView.MonthSelectedListener listener);
}
