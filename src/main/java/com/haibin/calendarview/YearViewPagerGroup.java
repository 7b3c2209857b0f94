/*
 * Shows the calendar's years as horizontally paged YearGridViews, with one page per year from the
 * delegate's minimum year to its maximum year. A page index is the year minus the minimum year.
 * initialize must run before the other methods, because it stores the delegate, builds the
 * PagerAdapter, jumps to the current date's year and registers a listener that reports page
 * changes as years. Each page is tagged with its index, so calls for a single page find the
 * current page with findViewWithTag, while refresh calls visit every attached page. refreshData
 * rebuilds all pages through the forcingRecreate flag that the adapter reads.
 */
package com.haibin.calendarview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class YearViewPagerGroup extends ViewPager implements YearViewCallback {

    private CalendarDelegate delegate;
    private PagerAdapter pagerAdapter;
    private int yearCount;
    private boolean animating;
    private YearGridView.MonthSelectedListener monthSelectedListener;
    /**
     * Kept true only while refreshData's notify call runs; if it were left true, every later
     * notifyDataSetChanged would also rebuild all pages.
     */
    private boolean forcingRecreate;
    CalendarLayout parentLayout;

    public YearViewPagerGroup(Context context) {
        this(context, null);
    }

    public YearViewPagerGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void hide() {
        setVisibility(View.GONE);
    }

    @Override
    public void show() {
        setVisibility(View.VISIBLE);
    }

    @Override
    public void updateSchemes() {
        // Finds the page whose Integer tag, set in instantiateItem, equals the autoboxed current
        // item; clearSelection and scrollToTime use the same lookup, and all three do nothing when
        // no page is attached.
        if (getChildCount() == 0) return;
        ((YearGridView) findViewWithTag(getCurrentItem())).updateSchemes();
    }

    @Override
    public void clearSelection() {
        if (getChildCount() == 0) return;
        ((YearGridView) findViewWithTag(getCurrentItem())).clearSelection();
    }

    @Override
    public void scrollToTime(long timeMillis) {
        if (getChildCount() == 0) return;
        ((YearGridView) findViewWithTag(getCurrentItem())).scrollToTime(timeMillis);
    }

    @Override
    public final void refreshData() {
        // Makes the adapter report every page as gone so all pages are recreated
        forcingRecreate = true;
        updateYearCount();
        // Reset right after the synchronous notify, so that plain count updates keep the existing
        // pages.
        forcingRecreate = false;
    }

    @Override
    public void updateYearCount() {
        // Requires initialize, which creates pagerAdapter; a changed count lets ViewPager add or
        // drop pages.
        yearCount = delegate.getMaxYear() - delegate.getMinYear() + 1;
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void setCurrentItem(int position, boolean smoothScroll) {
        // Always jumps without animation whatever smoothScroll says; scrollToYear and the
        // one-argument form both end up here.
        super.setCurrentItem(position, false);
    }

    @Override
    public void setCurrentItem(int position) {
        setCurrentItem(position, false);
    }

    @Override
    public final void refreshYearViews() {
        // Walks every attached page, not only the visible one, calling refreshViews;
        // updateAllViews below does the same with updateViews.
        for (int position = 0; position < getChildCount(); position++) {
            ((YearGridView) getChildAt(position)).refreshViews();
        }
    }

    @Override
    public final void updateAllViews() {
        for (int position = 0; position < getChildCount(); position++) {
            ((YearGridView) getChildAt(position)).updateViews();
        }
    }

    @Override
    public void initialize(CalendarDelegate delegate, boolean init) {
        this.delegate = delegate;
        this.yearCount = delegate.getMaxYear() - delegate.getMinYear() + 1;
        // Each page's key object is the grid view itself, so isViewFromObject is an identity check
        // and destroyItem simply removes that view from the container.
        this.pagerAdapter = new PagerAdapter() {
            @Override
            public int getItemPosition(Object object) {
                // Outside refreshData the default position is returned, which keeps existing pages
                // when notifyDataSetChanged runs.
                if (forcingRecreate) return POSITION_NONE;
                return super.getItemPosition(object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                YearGridView yearGridView = new YearGridView(getContext());
                // Added to the container, then wired to the parent, delegate and listener; the tag
                // is the page index that findViewWithTag looks up.
                container.addView(yearGridView);
                yearGridView.attachParent(parentLayout, YearViewPagerGroup.this);
                yearGridView.setup(delegate);
                yearGridView.setOnMonthSelectedListener(monthSelectedListener);
                yearGridView.setTag(position);
                yearGridView.setYear(position + delegate.getMinYear());
                return yearGridView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getCount() {
                return yearCount;
            }
        };
        setAdapter(pagerAdapter);
        // Jumps to the current date's year, so 2024 with a minimum of 2000 selects page 24; the
        // change listener is added afterwards, so this first jump is not reported through it.
        setCurrentItem(delegate.getCurrentDate().getYear() - delegate.getMinYear());
        addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Converts the page back to a year before reporting it, so page 3 with a minimum
                // of 2000 reports 2003; nothing is reported when no year-change listener is set.
                if (delegate.yearChangeListener != null)
                    delegate.yearChangeListener.onYearChange(position + delegate.getMinYear());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void setParentLayout(CalendarLayout parentLayout) {
        this.parentLayout = parentLayout;
    }

    @Override
    public void setAnimating(boolean animating) {
        this.animating = animating;
    }

    @Override
    public void scrollToYear(int year, boolean smoothScroll) {
        setCurrentItem(year - delegate.getMinYear(), smoothScroll);
    }

    @Override
    public void startMonthAnimation(Animation.AnimationListener listener, int oldMonthHeight, int oldMonthWidth, long duration, Interpolator interpolator) {
        // Unlike the RecyclerView variant, this neither sets animating nor scrolls before
        // computing the pivot.
        int currentMonth = delegate.selectedCalendar.getMonth();
        int monthHeight = getHeight();
        int monthWidth = getWidth();
        // A zero height means no layout has happened yet, so the caller's previous size is
        // substituted.
        if (monthHeight == 0) {
            monthHeight = oldMonthHeight;
            monthWidth = oldMonthWidth;
        }
        int effectiveCalendarHeight = monthHeight - delegate.getYearViewTopOffset();
        int partialWidth = (monthWidth - getPaddingLeft() - getPaddingRight()) / 3 / 2;
        // Pivot of the scale animation: position of the selected month in the year grid
        int monthWidthCenterX, monthWidthCenterY;
        // Uses the same pivot grid of three columns and four rows at eighths of the height below
        // the top offset; month 11 sits at half the width, and 12 or any other value sits at the
        // bottom-right. For example, month 3 with a width of 1080 gives X 1080 and Y of the
        // effective height / 8.
        switch (currentMonth) {
            case 1:
                monthWidthCenterX = 0;
                monthWidthCenterY = effectiveCalendarHeight / 8;
                break;
            case 2:
                monthWidthCenterX = partialWidth + monthWidth / 2;
                monthWidthCenterY = effectiveCalendarHeight / 8;
                break;
            case 3:
                monthWidthCenterX = monthWidth;
                monthWidthCenterY = effectiveCalendarHeight / 8;
                break;
            case 4:
                monthWidthCenterX = 0;
                monthWidthCenterY = effectiveCalendarHeight / 8 * 4;
                break;
            case 5:
                monthWidthCenterX = partialWidth + monthWidth / 2;
                monthWidthCenterY = effectiveCalendarHeight / 8 * 4;
                break;
            case 6:
                monthWidthCenterX = monthWidth;
                monthWidthCenterY = effectiveCalendarHeight / 8 * 4;
                break;
            case 7:
                monthWidthCenterX = 0;
                monthWidthCenterY = effectiveCalendarHeight / 8 * 7;
                break;
            case 8:
                monthWidthCenterX = partialWidth + monthWidth / 2;
                monthWidthCenterY = effectiveCalendarHeight / 8 * 7;
                break;
            case 9:
                monthWidthCenterX = monthWidth;
                monthWidthCenterY = effectiveCalendarHeight / 8 * 7;
                break;
            case 10:
                monthWidthCenterX = 0;
                monthWidthCenterY = effectiveCalendarHeight;
                break;
            case 11:
                monthWidthCenterX = monthWidth / 2;
                monthWidthCenterY = effectiveCalendarHeight;
                break;
            default:
                monthWidthCenterX = monthWidth;
                monthWidthCenterY = effectiveCalendarHeight;
                break;
        }
        // Moves the row position from the area below the top offset into view coordinates.
        monthWidthCenterY += delegate.getYearViewTopOffset();
        // Starts at a fixed scale of 3 and shrinks to 1 around the pivot, rather than using a
        // scale derived from the width.
        ScaleAnimation animation = new ScaleAnimation(3.0f, 1.0f, 3.0f, 1.0f, Animation.ABSOLUTE, monthWidthCenterX, Animation.ABSOLUTE, monthWidthCenterY);
        animation.setDuration(duration);
        animation.setAnimationListener(listener);
        if (interpolator != null) {
            animation.setInterpolator(interpolator);
        } else {
            animation.setInterpolator(new DecelerateInterpolator());
        }
        // Removes any animation still attached so that only the new one runs.
        clearAnimation();
        startAnimation(animation);
    }

    @Override
    public final void setOnMonthSelectedListener(YearGridView.MonthSelectedListener listener) {
        this.monthSelectedListener = listener;
    }

    @Override
    public int getCurrentYearItem() {
        return getCurrentItem();
    }

    @Override
    public boolean isAnimating() {
        return animating;
    }

    @Override
    public boolean isVisible() {
        return getVisibility() == View.VISIBLE;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent e) {
        // super.onTouchEvent still runs while animating because it is evaluated before !animating,
        // and only the returned value is forced to false; when scrolling is disabled the pager
        // never sees the event.
        return delegate.isYearViewScrollable() && super.onTouchEvent(e) && !animating;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Interception follows the same order, so while animating the pager still inspects the
        // event but never reports the gesture as intercepted.
        return delegate.isYearViewScrollable() && super.onInterceptTouchEvent(e) && !animating;
    }

}
