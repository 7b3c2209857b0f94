/*
 * Names what CalendarView and the month views need from a month container: setting it up with the
 * delegate, moving to a page, reporting a page change, refreshing the selection and the pages, and
 * showing, hiding or measuring itself. Positions are page indices from
 * CalendarViewDelegate.position, counting months from the start of the range.
 */
package com.haibin.calendarview;

import android.view.animation.Animation;

import java.util.List;

/**
 * The month container of a CalendarView: it pages through the months and keeps the selection.
 */
public interface MonthContainer {
    /** Refreshes the selection. */
    void updateSelected();

    /** Sets up with the delegate. */
    void setup(CalendarViewDelegate delegate, boolean isUpdateMonthView);

    float getCurrentHeight();

    void D();

    void clear();

    boolean l();

    void M();

    /** Handles the page at position being selected. */
    void onPageSelected(int position, boolean isUpdateView);

    void G();

    /** Refreshes the pages. */
    void refreshMonths();

    void f();

    void r();

    void p();

    /** Goes to the page at position. */
    void setCurrentMonthItem(int position, boolean smoothScroll);

    void i();

    void m();

    void v();

    void H();

    void E(Animation.AnimationListener animationListener);

    void z(float scrollPercentage);

    void n(int i);

    void j(int i);

    /** The current page. */
    int getCurrentMonthItem();

    List<Calendar> getCurrentMonthCalendars();

    void setCustomBackgroundColor(int color);

    void t();

    void k();

    /**
     * CalendarView calls this after inflation; until then MonthRecyclerView moves without
     * animation.
     */
    void setAnimMonthListView(AnimMonthListView view);

    void y();

    void C(boolean isIndeterminate);

    void hide();

    void b();

    void x(boolean z);

    boolean q();

    void u();

    void setParentLayout(CalendarLayout calendarLayout);

    void setWeekBar(WeekBar weekBar);

    void h(int currentMonthViewItem, int visibleMonthViewItemCount, int lastVisibleItem,
           boolean hasScrolledLessThanThreshold, boolean hasScrolledBeyondThreshold);

    void setWeekViewPager(WeekViewPager weekViewPager);

    /**
     * In MonthRecyclerView this expands through the animated list only after an animated hide().
     */
    void show();

    boolean isVisible();

    /** Makes the container invisible while an animation draws in its place. */
    void setInvisible();

    /**
     * CalendarView passes this height to the year view's opening animation.
     */
    int getViewHeight();
}
