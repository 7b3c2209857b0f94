/*
 * Builds the calendar's delegate and month container in the constructor and places the month
 * container under any children declared in XML. After inflation it wires the animated month list
 * into the container and sets up the year view, which starts hidden and returns to the months when
 * a month is chosen. Every view shares the delegate, so listeners and the scheme map set here
 * reach the month and year views through it. Switching between the months and the year view
 * toggles delegate.yearViewShown, which the container reads to hold back year-change callbacks.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import java.util.Map;

/**
 * A calendar: its month container, and the animated month list and year view that its layout
 * declares inside it.
 */
public class CalendarView extends FrameLayout {

    /** Hears the month shown. */
    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    /** Hears the day selected, and whether a tap selected it. */
    public interface OnCalendarSelectListener {
        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    private final CalendarViewDelegate delegate;
    protected MonthContainer monthContainer;
    private YearViewCallback yearView;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        delegate = new CalendarViewDelegate(context);
        // isFillPages and initMonthContainer are overridable and run during construction, before a
        // subclass's own field initializers.
        delegate.fillPages = isFillPages();
        initMonthContainer(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        monthContainer.setup(delegate, false);
        // With the default container no animated list is attached yet, so this moves straight to
        // today's month; through onPageSelected it also sets the selection.
        monthContainer.setCurrentMonthItem(delegate.position(delegate.getCurrentDate().getYear(),
                delegate.getCurrentDate().getMonth()), false);
    }

    /** True when the month pages fill the whole calendar. */
    protected boolean isFillPages() {
        return false;
    }

    /** Creates the month container. */
    protected void initMonthContainer(FrameLayout.LayoutParams layoutParams) {
        MonthRecyclerView view = new MonthRecyclerView(getContext());
        monthContainer = view;
        view.setLayoutParams(layoutParams);
        // Index 0 places the container below the children inflated from XML.
        addView(view, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int index = 0; index < getChildCount(); index++) {
            View child = getChildAt(index);
            // Only children present at inflation are wired; a year view or animated list added
            // later is not.
            if (child instanceof AnimMonthListView) {
                ((AnimMonthListView) child).setup(delegate);
                // Laid out, so its first animation has its height, but neither drawn nor touched.
                child.setVisibility(INVISIBLE);
                monthContainer.setAnimMonthListView((AnimMonthListView) child);
            } else if (child instanceof YearViewCallback) {
                yearView = (YearViewCallback) child;
                yearView.initialize(delegate, true);
                yearView.hide();
                // The page changes while yearViewShown is still true, so the container skips the
                // year-change callback for this jump; the flag is cleared last.
                yearView.setOnMonthSelectedListener((year, month) -> {
                    monthContainer.setCurrentMonthItem(delegate.position(year, month), false);
                    yearView.hide();
                    monthContainer.show();
                    delegate.yearViewShown = false;
                });
            }
        }
    }

    public void scrollToCurrent() {
        monthContainer.setCurrentMonthItem(delegate.position(delegate.getCurrentDate().getYear(),
                delegate.getCurrentDate().getMonth()), true);
    }

    /** Hides the months and opens the year view at that year, zooming out of the selected month. */
    public void showYearSelectLayout(int year) {
        // Set before the container hides, so page changes from here on skip the year-change
        // callback.
        delegate.yearViewShown = true;
        monthContainer.hide();
        yearView.scrollToYear(year, false);
        yearView.show();
        yearView.startMonthAnimation(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                yearView.setAnimating(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        }, monthContainer.getViewHeight(), getWidth(), 300, null);
    }

    /** Marks the days of the map, keyed by Calendar.toString(). */
    public void setSchemeDate(Map<String, Calendar> schemes) {
        // refreshMonths rebinds every month, and binding reapplies schemes from this map through
        // initMonth.
        delegate.schemeDates = schemes;
        monthContainer.refreshMonths();
        if (yearView != null) {
            yearView.updateSchemes();
        }
    }

    /** Also hears the years that the year view pages to. */
    public void setOnYearChangeListener(CalendarDelegate.OnYearChangeListener listener) {
        // The container fires this only when a page change crosses into another year while the
        // year view is not shown.
        delegate.yearChangeListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        delegate.monthChangeListener = listener;
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        delegate.calendarSelectListener = listener;
    }
}
