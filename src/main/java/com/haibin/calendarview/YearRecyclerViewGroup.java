/*
 * Shows the calendar's years as a vertical RecyclerView list, with one full-size YearGridView per
 * year from the delegate's minimum year to its maximum year. A list position is the year minus the
 * minimum year. initialize must run first, because it stores the delegate, builds the adapter and
 * LinearLayoutManager, and scrolls to the current date's year; most other methods dereference
 * delegate or layoutManager. The YearViewCallback calls change visibility, resize the data set,
 * jump to a position or forward to the attached YearGridView children. startMonthAnimation shrinks
 * the list from an enlarged scale to normal size around the selected month's cell.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class YearRecyclerViewGroup extends RecyclerView implements YearViewCallback {

    /**
     * Supplies the year range, offsets, selection and scrollable flag; only initialize assigns it.
     */
    private CalendarDelegate delegate;
    private LinearLayoutManager layoutManager;
    /**
     * Number of year items, computed as max minus min plus one; for 2000 to 2030 that is 31.
     */
    private int yearCount;
    private YearAdapter adapter;
    /**
     * startMonthAnimation sets this to true, and only setAnimating changes it afterwards; in this
     * class it is only reported by isAnimating, and touch handling does not read it.
     */
    private boolean animating;
    /**
     * Holds a list position (year minus minimum year), not a calendar year; setCurrentItem writes
     * it and startMonthAnimation scrolls back to it.
     */
    private int currentYear;
    /**
     * Read only when a view holder is created, so grids built before a later
     * setOnMonthSelectedListener call keep the listener they were given.
     */
    private YearGridView.MonthSelectedListener monthSelectedListener;
    CalendarLayout parentLayout;

    private final class YearAdapter extends RecyclerView.Adapter<YearAdapter.YearViewHolder> {

        @Override
        public YearAdapter.YearViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each holder owns one grid, wired once to the parent layout, this callback, the
            // delegate and the current listener; binding later only changes its year.
            YearGridView yearGridView = new YearGridView(getContext());
            yearGridView.attachParent(parentLayout, YearRecyclerViewGroup.this);
            yearGridView.setup(delegate);
            yearGridView.setOnMonthSelectedListener(monthSelectedListener);
            yearGridView.setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            return new YearViewHolder(yearGridView);
        }

        @Override
        public void onBindViewHolder(YearViewHolder holder, int position) {
            // Maps the position back to a year, so position 5 with minimum year 2000 shows 2005;
            // recycled holders are rebound here with a new year.
            holder.gridView.setYear(position + delegate.getMinYear());
        }

        @Override
        public int getItemCount() {
            return yearCount;
        }

        private final class YearViewHolder extends RecyclerView.ViewHolder {
            private final YearGridView gridView;

            private YearViewHolder(YearGridView itemView) {
                super(itemView);
                this.gridView = itemView;
            }
        }
    }

    public YearRecyclerViewGroup(Context context) {
        this(context, null);
    }

    public YearRecyclerViewGroup(Context context, AttributeSet attrs) {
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
        // This method, clearSelection and scrollToTime forward only to the first attached child
        // and do nothing when no child is attached.
        if (getChildCount() == 0) return;
        ((YearGridView) getChildAt(0)).updateSchemes();
    }

    @Override
    public void clearSelection() {
        if (getChildCount() == 0) return;
        ((YearGridView) getChildAt(0)).clearSelection();
    }

    @Override
    public void scrollToTime(long timeMillis) {
        if (getChildCount() == 0) return;
        ((YearGridView) getChildAt(0)).scrollToTime(timeMillis);
    }

    @Override
    public final void refreshData() {
        updateYearCount();
    }

    @Override
    @SuppressLint("NotifyDataSetChanged")
    public void updateYearCount() {
        // Recomputed from the delegate so that a changed year range takes effect; the adapter is
        // notified only after initialize has created it.
        yearCount = delegate.getMaxYear() - delegate.getMinYear() + 1;
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void setCurrentItem(int position, boolean smoothScroll) {
        // smoothScroll is ignored and the jump is immediate; the negative offset places the item's
        // top that many pixels above the list's top edge instead of aligning it.
        layoutManager.scrollToPositionWithOffset(position, -delegate.getYearViewScrollOffset());
        this.currentYear = position;
    }

    public void setCurrentItem(int position) {
        setCurrentItem(position, false);
    }

    @Override
    @SuppressLint("NotifyDataSetChanged")
    public final void refreshYearViews() {
        if (adapter == null) return;
        adapter.notifyDataSetChanged();
    }

    @Override
    @SuppressLint("NotifyDataSetChanged")
    public final void updateAllViews() {
        for (int position = 0; position < getChildCount(); position++) {
            ((YearGridView) getChildAt(position)).updateViews();
        }
    }

    @Override
    public void initialize(CalendarDelegate delegate, boolean init) {
        this.delegate = delegate;
        // Uses the same formula as updateYearCount, and must be set before setAdapter so the first
        // layout sees the right count.
        this.yearCount = delegate.getMaxYear() - delegate.getMinYear() + 1;
        this.adapter = new YearAdapter();
        layoutManager = new LinearLayoutManager(getContext());
        setLayoutManager(layoutManager);
        setAdapter(adapter);
        // Starts on the current date's year, so 2024 with a minimum of 2000 gives position 24.
        setCurrentItem(delegate.getCurrentDate().getYear() - delegate.getMinYear());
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
        animating = true;
        // Puts the current year's item flush with the top, with no scroll offset, so the pivot
        // computed below in view coordinates refers to that item's unshifted layout.
        layoutManager.scrollToPositionWithOffset(currentYear, 0);
        int currentMonth = delegate.selectedCalendar.getMonth();
        int monthHeight = getHeight();
        int monthWidth = getWidth();
        // A zero height means the view has not been laid out yet, so the caller's previous
        // month-view size is used instead.
        if (monthHeight == 0) {
            monthHeight = oldMonthHeight;
            monthWidth = oldMonthWidth;
        }
        int effectiveCalendarHeight = monthHeight - delegate.getYearViewTopOffset();
        // One sixth of the padded width, for example 180 for a width of 1080 with no padding.
        int partialWidth = (monthWidth - getPaddingLeft() - getPaddingRight()) / 3 / 2;
        // Pivot of the scale animation: position of the selected month in the year grid
        int monthWidthCenterX, monthWidthCenterY;
        // Pivots fall in three columns (X of 0, partialWidth plus half the width, or the full
        // width) and four rows (Y at 1/8, 4/8, 7/8 or all of the effective height); month 11 uses
        // half the width, and 12 or any other value takes the bottom-right pivot. Integer division
        // truncates first: an effective height of 700 for month 5 gives Y 87 * 4 = 348 and X 180 +
        // 540 = 720.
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

        // Rows were measured inside the area below the top offset, so the offset is added back:
        // 348 with an offset of 100 becomes 448.
        monthWidthCenterY += delegate.getYearViewTopOffset();
        // Full width divided by a quarter of the padded width; with no padding this is 4, and with
        // 20 px padding on each side of 1080 it is 1080 / 260 ≈ 4.15. The animation runs from this
        // scale down to 1.
        float scale = (monthWidth / ((monthWidth - getPaddingLeft() - getPaddingRight()) / 4f));
        ScaleAnimation animation = new ScaleAnimation(scale, 1.0f, scale, 1.0f, Animation.ABSOLUTE, monthWidthCenterX, Animation.ABSOLUTE, monthWidthCenterY);
        animation.setDuration(duration);
        animation.setAnimationListener(listener);
        if (interpolator != null) {
            animation.setInterpolator(interpolator);
        } else {
            animation.setInterpolator(new DecelerateInterpolator());
        }
        // Drops any animation still attached before the new one starts.
        clearAnimation();
        startAnimation(animation);
    }

    @Override
    public int getCurrentYearItem() {
        return currentYear;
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
        // When the delegate disallows scrolling, the event never reaches RecyclerView, so no drag
        // or fling starts; interception below follows the same rule.
        return delegate.isYearViewScrollable() && super.onTouchEvent(e);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return delegate.isYearViewScrollable() && super.onInterceptTouchEvent(e);
    }

    @Override
    public final void setOnMonthSelectedListener(YearGridView.MonthSelectedListener listener) {
        this.monthSelectedListener = listener;
    }

}
