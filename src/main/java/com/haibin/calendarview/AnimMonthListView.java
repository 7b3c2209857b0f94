/*
 * Snapshots month grids as MonthItem entries with their day lists, then redraws that snapshot
 * while a collapse, switch, jump or expand transition plays in place of the live month list.
 * Callers load it with addSingleMonth or addThreeMonths, record the focused month with setCurrent,
 * and then start one animate method; clearMonths empties both collections for the next load. Each
 * animate method resets itemHeight and the text baseline, then starts ValueAnimators whose update
 * listeners write offset fields and call invalidate. onDraw stacks the months top to bottom and
 * hands every title and day to the draw method for the active mode, which shifts it by those
 * offsets. Every animation ends by setting the view GONE, then runs the caller's end action and
 * notifies the optional callback; the second switch phase calls view.show() instead of the end
 * action. Subclasses do the painting of titles, dividers, scheme marks, selections and day text.
 */
package com.haibin.calendarview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Draws a list of months, each stored as a MonthItem with its day list, during one of four animations:
 * collapse, switch, jump (scrollingToCurrent) and expand. Each animate method sets its own flag
 * and clears the others. Drawing checks the flags in the order collapsing, switching,
 * scrollingToCurrent, expanding, so if two were set the earlier one wins. When no flag is set,
 * only the title rows are skipped; days are still laid out but drawByMode draws none of them.
 */
public abstract class AnimMonthListView extends BaseView {

    /**
     * Optional observer of the transitions, and every one of its eight methods is called below.
     * onHideStarted and onHideFinished bracket animateCollapse, onExpandStarted and
     * onExpandFinished bracket animateExpand, and onJumpStarted and onJumpFinished bracket
     * animateJump. onSwitchStarted fires in animateSwitch, and onCollapseFinished fires when the
     * row-height slide started by a switch ends.
     */
    public interface AnimationCallback {
        void onCollapseFinished();

        void onSwitchStarted();

        void onHideFinished();

        void onHideStarted();

        void onExpandFinished();

        void onJumpStarted();

        void onExpandStarted();

        void onJumpFinished();
    }
    public AnimMonthListView(Context context) {
        super(context);
    }

    public AnimMonthListView(Context context, AttributeSet set) {
        super(context, set);
    }

    /**
     * Months in the order they were added. Index 0 is the first month on screen, and collapse
     * moves it by prevSlide; the draw methods compare each index with selectedRowIndex.
     */
    private final List<MonthItem> months = new ArrayList<MonthItem>();
    /**
     * Keyed by MonthItem.toString(). Two entries with equal strings share one slot, and the later put
     * replaces the earlier list.
     */
    private final Map<String, List<Calendar>> dayMap = new HashMap<String, List<Calendar>>();

    /**
     * Row of currentMonth that holds the shown day, set by setCurrent. It fixes where expand and
     * jump start, and which row of the selected month also shows days from neighbouring months.
     */
    protected  int currentRow;
    protected boolean scrollingToCurrent;
    protected boolean expanding;
    protected boolean collapsing;
    protected boolean switching;
    /**
     * Set by setCurrent. animateCollapse reads its height, and animateSwitch and animateJump find
     * its index in months with equals.
     */
    protected  MonthItem currentMonth;
    /**
     * animateExpand fades it from 255 to 0 and sets it back to 255 at the end, while animateJump
     * raises it from 0 to 255. Its update listeners do not invalidate, so a new value shows at the
     * next redraw caused by another animator.
     */
    protected int alpha; //整体透明度
    /**
     * During a jump it rises from 0 to endY. It is subtracted from months before the selected one
     * and from the selected month's rows up to currentRow.
     */
    private float upOffset; //位移
    /**
     * Set only by the collapse animation; the draw methods add it to month 0 only.
     */
    private float prevSlide; //第一个月的位移
    /**
     * Added to every month after the first during collapse. It starts at the view height minus
     * currentMonth's height and the title height, and falls to 0.
     */
    private float nextSlide; //其他月的位移
    /**
     * During a jump it grows from 0 to the view height minus endY. It is added to rows after
     * currentRow and to months after the selected one.
     */
    private float downOffset;
    /**
     * Start position of the stack while jumping: onDraw begins at -scrollOffset, so a dy of 300
     * draws the first month's title at y -300.
     */
    private float scrollOffset;
    /**
     * upSlide and downSlide are the expand counterparts of upOffset and downOffset. Each starts at
     * its full distance and falls to 0, so content moves into its rest position.
     */
    private float upSlide;
    private float downSlide;
    /**
     * An index into months, not a row number: the month the draw methods treat as selected. Jump
     * and switch set it to the month equal to currentMonth, while expand and the second switch
     * phase set it to 0.
     */
    protected int selectedRowIndex;
    /**
     * Added to months other than the selected one during a switch. While it is 0, every month is
     * moved by swapOffset instead.
     */
    private float lowerOffset;
    /**
     * Subtracted from the y of titles and days during a switch; animateSwitchIn drives it.
     */
    private float swapOffset;

    /**
     * True while the switch phase that is running is the last one. animateSwitch sets it from
     * moveForward, and the first of two phases sets it to true before the second phase starts.
     */
    private boolean reverseSwitch;

    /**
     * May be null; every call site checks it first.
     */
    private AnimationCallback animListener;

    /**
     * Negated, so prevSlide runs from minus the title height up to 0. There is no invalidate here because
     * updateNextSlide runs in the same AnimatorSet and redraws for both.
     */
    private void updatePrevSlide(ValueAnimator animation) {
        prevSlide = -(Float) animation.getAnimatedValue();
    }

    /**
     * Invalidates on its own because the jump's up and down animators are not in one set. They run
     * for 460 and 400 ms, so each must redraw.
     */
    private void updateUpOffset(ValueAnimator animation) {
        upOffset = (Float) animation.getAnimatedValue();
        invalidate();
    }

    private void updateDownOffset(ValueAnimator animation) {
            downOffset = (Float) animation.getAnimatedValue();
        invalidate();
    }

    /**
     * Returns the expanded month list to its collapsed state over 360 ms. Month 0 starts one title
     * height too high and slides down to rest, while later months start far down and rise to rest.
     * The view must be measured and setCurrent called first. When the set ends, the view is
     * hidden, endAction runs and then onHideFinished fires.
     */
    void animateCollapse(final Runnable endAction) {
        // Earlier animations end with the view GONE, so it is made visible before drawing starts.
        setVisibility(VISIBLE);
        scrollOffset = 0;
        itemHeight = delegate.getExpandedItemHeight();
        // updateTextBaseLine() must follow every change to itemHeight, because textBaseLine is derived
        // from it.
        updateTextBaseLine();
        collapsing = true;
        scrollingToCurrent = false;
        expanding = false;
        switching = false;
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(delegate.getMonthTitleHeight(), 0);
        valueAnimator.addUpdateListener(animation -> updatePrevSlide(animation));
        // currentMonth must have been set by setCurrent first; if it is null this throws
        // NullPointerException.
        ValueAnimator valueAnimator2 = ValueAnimator.ofFloat(getHeight() - currentMonth.getHeight() - delegate.getMonthTitleHeight(), 0);
        valueAnimator2.addUpdateListener(animation -> updateNextSlide(animation));

        // Fires before any animator starts, in both branches below.
        if (animListener != null) {
            animListener.onHideStarted();
        }
        // When both row heights are equal, only the slide runs. Otherwise itemHeight is animated from
        // the expanded to the compact row height alongside it, for the same 360 ms.
        if(delegate.getCompactItemHeight() ==delegate.getExpandedItemHeight()){
            AnimatorSet scaleDown = new AnimatorSet();
            scaleDown.playTogether(valueAnimator, valueAnimator2);
            // The set's duration applies to both child animators, so the two slides finish
            // together.
            scaleDown.setDuration(360);
            scaleDown.setInterpolator(new DecelerateInterpolator());
            scaleDown.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    setVisibility(View.GONE);
                    endAction.run();
                    if (animListener != null) {
                            animListener.onHideFinished();
                    }
                }
            });
            scaleDown.start();
            return;
        }
        // Runs outside the set, with the same 360 ms and interpolator, so row height and slides
        // move in step and end together.
        ValueAnimator valueAnimatora = ValueAnimator.ofFloat(delegate.getExpandedItemHeight(), delegate.getCompactItemHeight());
        valueAnimatora.addUpdateListener(animation -> updateCollapseRowHeight(animation));
        valueAnimatora.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Snaps itemHeight to the exact end value so the last frame does not keep an interpolated
                // height.
                itemHeight = delegate.getCompactItemHeight();
                invalidate();
            }
        });
        valueAnimatora.setInterpolator(new DecelerateInterpolator());
        valueAnimatora.setDuration(360);
        valueAnimatora.start();

        // Same slide set and end steps as the equal-height branch above.
        AnimatorSet scaleDown = new AnimatorSet();
        scaleDown.playTogether(valueAnimator, valueAnimator2);
        scaleDown.setDuration(360);
        scaleDown.setInterpolator(new DecelerateInterpolator());
        scaleDown.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setVisibility(View.GONE);
                endAction.run();
                if (animListener != null) {
                    animListener.onHideFinished();
                }
            }
        });
        scaleDown.start();
    }

    /**
     * Redraws for both collapse slides, because updatePrevSlide does not invalidate.
     */
    private void updateNextSlide(ValueAnimator animation) {
        nextSlide = (Float) animation.getAnimatedValue();
        invalidate();
    }

    /**
     * Each frame recomputes the baseline from the new itemHeight, so day text follows the changing
     * row height.
     */
    private void updateCollapseRowHeight(ValueAnimator animation) {
        itemHeight = (Float) animation.getAnimatedValue();
        updateTextBaseLine();
        invalidate();
    }

    private void updateSwitchRowHeight(ValueAnimator animation) {
        itemHeight = (Float) animation.getAnimatedValue();
        updateTextBaseLine();
        invalidate();
    }

    private void updateJumpRowHeight(ValueAnimator animation) {
        itemHeight = (Float) animation.getAnimatedValue();
        updateTextBaseLine();
        invalidate();
    }

    /**
     * No invalidate here: the alpha change shows on the next frame drawn for the slide animators.
     */
    private void updateAlpha(ValueAnimator animation) {
        alpha = (Integer) animation.getAnimatedValue();
    }

    private void updateAlphaBack(ValueAnimator animation) {
        alpha = (Integer) animation.getAnimatedValue();
    }

    /**
     * Like updatePrevSlide, it leaves the redraw to updateDownSlide in the same set.
     */
    private void updateUpSlide(ValueAnimator animation) {
        upSlide = (Float) animation.getAnimatedValue();
    }

    private void updateDownSlide(ValueAnimator animation) {
        downSlide = (Float) animation.getAnimatedValue();
        invalidate();
    }


    /**
     * Opens the month list from the compact row over 400 ms. With selectedRowIndex 0, the current
     * row of month 0 starts at y 0 and moves down to its place, while the rows below start past
     * the bottom edge and rise. Example: currentRow 2, row height 100 and title 40 give upSlide
     * 240, so that row starts at 2 × 100 + 40 − 240 = 0. currentRow must be set by setCurrent, and
     * the view must be measured.
     */
    void animateExpand(final Runnable endAction) {
        downSlide = 0;
       upSlide = 0;
        itemHeight = delegate.getCompactItemHeight();
        updateTextBaseLine();
        // Month 0 is the expanding month. The draw methods compare against this index, and they
        // draw the neighbouring-month days only in its currentRow.
        selectedRowIndex = 0;
        setVisibility(VISIBLE);
        collapsing = false;
        expanding = true;
        switching = false;
        scrollingToCurrent = false;
        prevSlide = 0;
        nextSlide = 0;
        if (animListener != null) {
            animListener.onExpandStarted();
        }

        // Example: currentRow 2, row height 100 and title height 40 give 240. With a height of 1000, the rows
        // below start 760 lower, and both groups slide to 0.
        final float startUpSlide = currentRow * delegate.getCompactItemHeight() + delegate.getMonthTitleHeight();
        ValueAnimator animatorUp = ValueAnimator.ofFloat(startUpSlide, 0);
        animatorUp.addUpdateListener(animation -> updateUpSlide(animation));
        animatorUp.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });

        // Runs on its own for 280 ms, so it ends before the 400 ms slide set.
        ValueAnimator animatorAlpha = ValueAnimator.ofInt(255, 0);
        animatorAlpha.addUpdateListener(animation -> updateAlpha(animation));
        animatorAlpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Pins the exact end value rather than the last interpolated frame.
                alpha = 0;
            }
        });
        animatorAlpha.setDuration(280);
        animatorAlpha.start();

        ValueAnimator animatorDown = ValueAnimator.ofFloat(getHeight() - startUpSlide,  0);
        animatorDown.addUpdateListener(animation -> updateDownSlide(animation));
        animatorDown.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });

        // The set's 400 ms duration and decelerate interpolator replace those of both child
        // animators.
        AnimatorSet scaleDown = new AnimatorSet();
        scaleDown.playTogether(animatorUp, animatorDown);
        scaleDown.setDuration(400);
        scaleDown.setInterpolator(new DecelerateInterpolator());
        scaleDown.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                invalidate();
                setVisibility(View.GONE);
                expanding = false;
                endAction.run();
                if (animListener != null) {
                    animListener.onExpandFinished();
                }
                alpha = 255;
            }
        });
        scaleDown.start();
    }

    /**
     * Copies the grid metrics of a live month view, including its own monthHeight and its top. It
     * stores the view's day list by reference, so later changes to that list show in the snapshot.
     */
    void addSingleMonth(BaseMonthView monthView) {
        MonthItem monthItem;
        monthItem = new MonthItem();
        monthItem.setYear(monthView.year);
        monthItem.setMonth(monthView.month);
        monthItem.setDaysBefore(monthView.daysBefore);
        monthItem.setRowCount(monthView.rowCount);
        monthItem.setDaysAfter(monthView.daysAfter);
        monthItem.setHeight(monthView.monthHeight);
        monthItem.setTop(monthView.getTop());
        months.add(monthItem);
        dayMap.put(monthItem.toString(), monthView.days);
    }

    /**
     * Adds the given month, then builds the two months after it from scratch. Unlike
     * addSingleMonth, each height comes from the compact row height plus the title height. The
     * view's tag must hold an Integer position; a null tag throws NullPointerException when it is
     * unboxed, and another type throws ClassCastException.
     */
    void addThreeMonths(BaseMonthView monthView) {
        itemHeight = delegate.getExpandedItemHeight();
        int position = (int)monthView.getTag();
        MonthItem monthItem = new MonthItem();
        monthItem.setYear(monthView.year);
        monthItem.setMonth(monthView.month);
        monthItem.setDaysBefore(monthView.daysBefore);
        monthItem.setRowCount(monthView.rowCount);
        monthItem.setDaysAfter(monthView.daysAfter);
        monthItem.setHeight(CalendarUtil.getMonthViewHeight(monthView.year, monthView.month, delegate.getCompactItemHeight(), delegate.getWeekStart(), delegate.getMonthViewShowMode()) + delegate.getMonthTitleHeight());

        months.add(monthItem);
        dayMap.put(monthItem.toString(), monthView.days);

        // Position of the next month in the same count the tag uses; 1 is added again before the
        // month after it.
        int nextPostion = position + 1;

        // Example: with first month 3, first year 2020 and a tag of 10, nextPostion is 11. Then 13 / 12 +
        // 2020 gives 2021 and 13 % 12 + 1 gives month 2. The month stays in 1..12 as long as the
        // sum is not negative.
        int year = (delegate.getMinYearMonth() + nextPostion - 1) / 12 + delegate.getMinYear();
        int month = (delegate.getMinYearMonth() + nextPostion - 1) % 12 + 1;

        MonthItem nextMonthItem = new MonthItem();
        nextMonthItem.setYear(year);
        nextMonthItem.setMonth(month);
        nextMonthItem.setDaysBefore(CalendarUtil.getDaysBefore(year, month, delegate.getWeekStart()));
        nextMonthItem.setDaysAfter(CalendarUtil.getDaysAfter(year, month, delegate.getWeekStart()));
        nextMonthItem.setHeight(CalendarUtil.getMonthViewHeight(year, month, delegate.getCompactItemHeight(), delegate.getWeekStart(), delegate.getMonthViewShowMode()) + delegate.getMonthTitleHeight());
        // Cells in the grid are the leading days, the month's own days and the trailing days;
        // dividing by 7 drops any remainder. Example: 3 + 30 + 2 = 35 cells give 5 rows.
        int count = nextMonthItem.getDaysBefore() + CalendarUtil.getMonthDaysCount(year, month) + nextMonthItem.getDaysAfter()  ;
        nextMonthItem.setRowCount(count / 7);
        months.add(nextMonthItem);
        // Freshly built day lists carry no scheme data, so applySchemes fills it in before the
        // list is stored.
        List<Calendar> dayList = CalendarUtil.getMonthViewDays(year, month, delegate.getCurrentDate(), delegate.getWeekStart());
        applySchemes(dayList);
        dayMap.put(nextMonthItem.toString(), dayList);

        nextPostion = nextPostion + 1;

        int nextYear = (delegate.getMinYearMonth() + nextPostion - 1) / 12 + delegate.getMinYear();
        // Same formula as for the first added month, with the operands in a different order.
        int nextMonth = (nextPostion + delegate.getMinYearMonth() - 1) % 12 + 1;

        MonthItem monthItemAfterNext = new MonthItem();
        monthItemAfterNext.setYear(nextYear);
        monthItemAfterNext.setMonth(nextMonth);
        monthItemAfterNext.setDaysBefore(CalendarUtil.getDaysBefore(nextYear, nextMonth, delegate.getWeekStart()));
        monthItemAfterNext.setDaysAfter(CalendarUtil.getDaysAfter(nextYear, nextMonth, delegate.getWeekStart()));
        monthItemAfterNext.setHeight(CalendarUtil.getMonthViewHeight(nextYear, nextMonth, delegate.getCompactItemHeight(), delegate.getWeekStart(), delegate.getMonthViewShowMode()) + delegate.getMonthTitleHeight());
        int count2 = monthItemAfterNext.getDaysBefore() + CalendarUtil.getMonthDaysCount(nextYear, nextMonth) + monthItemAfterNext.getDaysAfter();
        monthItemAfterNext.setRowCount(count2 / 7);
        months.add(monthItemAfterNext);
        List<Calendar> dayList2 = CalendarUtil.getMonthViewDays(nextYear, nextMonth, delegate.getCurrentDate(), delegate.getWeekStart());
        applySchemes(dayList2);
        dayMap.put(monthItemAfterNext.toString(), dayList2);
    }

    /**
     * Copies scheme text, colour and list onto each day whose toString() is a key of
     * delegate.schemeDates, and clears them on days with no key. When the map is null or empty it
     * returns at once and leaves every day as it is. A key mapped to null also leaves that day
     * unchanged.
     */
    private void applySchemes(List<Calendar> dayList2) {
        if (delegate.schemeDates == null || delegate.schemeDates.isEmpty()) {
            return;
        }

        for (Calendar day : dayList2) {
            if (delegate.schemeDates.containsKey(day.toString())) {
                Calendar data = delegate.schemeDates.get(day.toString());
                if (data == null) {
                    continue;
                }
                // A blank scheme text falls back to the default text; the color and scheme list are copied as
                // given.
                day.setScheme(TextUtils.isEmpty(data.getScheme()) ? delegate.getSchemeText() : data.getScheme());
                day.setSchemeColor(data.getSchemeColor());
                day.setSchemes(data.getSchemes());
            } else {
                // Days without an entry are reset to no scheme, so each day either matches the map
                // or carries none.
                day.setScheme("");
                day.setSchemeColor(0);
                day.setSchemes(null);
            }
        }
    }

    /**
     * Records the month the transition centres on and the row of its shown day. Call it before
     * animateCollapse, which reads currentMonth's height, and before animateSwitch or animateJump,
     * which search months for it. Like addThreeMonths, it builds the height from the compact row
     * height plus the title.
     */
    void setCurrent(BaseMonthView monthView) {
        itemHeight = delegate.getExpandedItemHeight();
        currentMonth = new MonthItem();
        currentMonth.setYear(monthView.year);
        currentMonth.setMonth(monthView.month);
        currentMonth.setDaysBefore(monthView.daysBefore);
        currentMonth.setRowCount(monthView.rowCount);
        currentMonth.setDaysAfter(monthView.daysAfter);
        currentMonth.setHeight(CalendarUtil.getMonthViewHeight(monthView.year, monthView.month, delegate.getCompactItemHeight(), delegate.getWeekStart(), delegate.getMonthViewShowMode()) + delegate.getMonthTitleHeight());
        // Rounds the shown day's index down to a row of seven: 0-6 give row 0, 7-13 give row 1. Any value
        // from -1 to -13 gives -1, because Java integer division truncates toward zero.
        currentRow = (monthView.indexOf(delegate.shownDay) + 7) / 7 - 1;
    }

    /**
     * Does not reset currentMonth, currentRow or the mode flags.
     */
    void clearMonths() {
        // Both collections are cleared together so every month keeps its matching day list.
        months.clear();
        dayMap.clear();
    }

    /**
     * Example: itemHeight 100, descent 5 and a font height of 30 give 50 − 5 + 15 = 60.
     */
    @Override
    void updateTextBaseLine() {
        Paint.FontMetrics metrics = dayTextPaint.getFontMetrics();
        // Baseline for text: half of itemHeight, moved by the font's descent and half its full
        // height. Recompute it whenever itemHeight changes.
        textBaseLine = itemHeight / 2 - metrics.descent + (metrics.bottom - metrics.top) / 2;
    }

    /**
     * Passes the title to the draw method of the active mode, and nothing is drawn when no flag is
     * set. x comes from the month's daysBefore, so the title starts above the first day column:
     * daysBefore 3, itemWidth 100 and padding 10 give 310.
     */
    private void drawMonthTitleRow(Canvas canvas, MonthItem monthItem, int index, float x, float y, int titleHeight) {
        if (collapsing) {
            drawCollapsingRow(canvas, monthItem, index, (monthItem.getDaysBefore()) * itemWidth + delegate.getCalendarPaddingLeft(),  y, delegate.getMonthTitleHeight());
        } else if (switching) {
            drawSwitchingRow(canvas, monthItem, index, (monthItem.getDaysBefore()) * itemWidth + delegate.getCalendarPaddingLeft(), y, delegate.getMonthTitleHeight());
        } else if (scrollingToCurrent) {
            drawScrollingRow(canvas, monthItem, index, (monthItem.getDaysBefore()) * itemWidth + delegate.getCalendarPaddingLeft(), y, delegate.getMonthTitleHeight());
        } else if (expanding) {
            drawExpandingRow(canvas, monthItem, index, (monthItem.getDaysBefore()) * itemWidth + delegate.getCalendarPaddingLeft(), y, delegate.getMonthTitleHeight());
        }
    }

    /**
     * Months up to and including the selected one move up by upOffset; later ones move down by
     * downOffset.
     */
    private void drawScrollingRow(Canvas canvas, MonthItem monthItem, int index, float x, float y, int titleHeight) {
        if (index <= selectedRowIndex) {
            y -= upOffset;
        } else {
            y = y + downOffset;
        }
        this.drawMonthTitle(canvas, monthItem, index, x, y, titleHeight);
    }

    /**
     * When lowerOffset is 0, every title, the selected one included, moves up by swapOffset.
     */
    private void drawSwitchingRow(Canvas canvas, MonthItem monthItem, int index, float x, float y, int titleHeight) {
        if (index != selectedRowIndex && lowerOffset != 0) {
            // Integer division: with titleHeight 40, 40 / 4 is 10, so the row moves down 30 plus
            // lowerOffset.
            y = titleHeight - titleHeight / 4 + y + lowerOffset;

        }else{
            y = y - swapOffset;
        }
        this.drawMonthTitle(canvas, monthItem, index, x, y, titleHeight);
    }

    /**
     * Month 0 follows prevSlide and every other month follows nextSlide, matching
     * drawCollapsingDays.
     */
    private void drawCollapsingRow(Canvas canvas, MonthItem monthItem, int index, float x, float y, int titleHeight) {
        if (index == 0) {
            y += prevSlide;
        } else {
            y += nextSlide;
        }

        this.drawMonthTitle(canvas, monthItem, index, x, y, titleHeight);
    }

    /**
     * Only the selected month's title rises with upSlide; titles before and after it move down
     * with downSlide.
     */
    private void drawExpandingRow(Canvas canvas, MonthItem monthItem, int index, float x, float y, int titleHeight) {
        if (index == selectedRowIndex) {
            y = y - upSlide;
        } else {
            y = y + downSlide;
        }
        this.drawMonthTitle(canvas, monthItem, index, x, y, titleHeight);
    }

    /**
     * The subclass draws one month title. y is the top of its title band after the mode offset,
     * and titleHeight is the band's height.
     */
    protected abstract void drawMonthTitle(Canvas canvas, MonthItem monthItem, int index, float x, float y, int titleHeight);

    /**
     * Draws nothing while months is empty. Each month's y starts where the previous month ended.
     * Within a month, days are read in list order, seven per row, for getRowCount() rows.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (months.isEmpty()) {
            return;
        }
        // Seven equal columns inside the padding. Example: a width of 720 with 10 on each side
        // gives 100 per column.
        itemWidth = (getWidth() - delegate.getCalendarPaddingLeft() - delegate.getCalendarPaddingRight()) / 7f;
        beforeDraw();
        float currentY = 0;
        if (scrollingToCurrent) {
            currentY = -scrollOffset;
        }
        for (int index = 0; index < months.size(); index++) {
            MonthItem monthItem = months.get(index);
            // Title rows are drawn only when the title height is positive.
            if (delegate.getMonthTitleHeight() > 0) {
                drawMonthTitleRow(canvas, monthItem, index, (monthItem.getDaysBefore()) * itemWidth + delegate.getCalendarPaddingLeft(), currentY, delegate.getMonthTitleHeight());
            }
            // A month without a day list ends the whole draw, so it and every month after it stay
            // blank.
            List<Calendar> dayList = dayMap.get(monthItem.toString());
            if (dayList == null) {
                return;
            }
            // Index into the month's day list. It runs on across rows and is not reset for each
            // row.
            int count = 0;
            for (int rowNumber = 0; rowNumber < monthItem.getRowCount(); rowNumber++) {
                for (int colNumber = 0; colNumber < 7 && count < dayList.size(); count++, colNumber++) {
                    Calendar day = dayList.get(count);
                    // Marks the trailing days that belong to the next month.
                    boolean hasRemaining = count > dayList.size() - monthItem.getDaysAfter();
                    if (hasRemaining) {
                        // 下个月的补位日期只在动画中的当前行绘制
                        if (!scrollingToCurrent && !expanding || selectedRowIndex != index || currentRow != rowNumber) {
                            // Later cells in the row are trailing days as well, so the rest of the
                            // row is skipped.
                            break;
                        }
                        drawByMode(canvas, monthItem, index, day, currentY, rowNumber, colNumber, count);
                    } else {
                        // Days flagged as outside the month that did not take the branch above
                        // follow the same rule, but they are skipped one by one instead of ending
                        // the row.
                        if (!day.isCurrentMonth()) {
                            if ((scrollingToCurrent||expanding) && selectedRowIndex == index && currentRow == rowNumber) {
                                drawByMode(canvas, monthItem, index, day, currentY, rowNumber, colNumber, count);
                            }
                        } else {
                            drawByMode(canvas, monthItem, index, day, currentY, rowNumber, colNumber, count);
                        }
                    }
                }
            }
            float count2;
            // While jumping with a compact row height other than the month view's, months are stacked
            // by the compact row height instead of the animated itemHeight. Example: 6 rows × 100 + 40
            // moves the next month down by 640.
            if (scrollingToCurrent && delegate.getCompactItemHeight() != delegate.getCalendarItemHeight()) {
                count2 = monthItem.getRowCount() * this.delegate.getCompactItemHeight() + delegate.getMonthTitleHeight();
            } else {
                count2 = monthItem.getRowCount() * itemHeight + delegate.getMonthTitleHeight();
            }
            // Moves the start of the next month below this one.
            currentY += count2;
        }
    }

    /**
     * Switch mode draws days with drawNormalDays, and no day is drawn when no flag is set.
     */
    private void drawByMode(Canvas canvas, MonthItem monthItem, int index, Calendar day, float currentY, int rowNumber, int colNumber, int count) {
        if (collapsing) {
            drawCollapsingDays(canvas, monthItem, index, day, currentY, rowNumber, colNumber, count);
        } else if (switching) {
            drawNormalDays(canvas, monthItem, index, day, currentY, rowNumber, colNumber, count);
        } else if (scrollingToCurrent) {
            drawScrollingDays(canvas, monthItem, index, day, currentY, rowNumber, colNumber, count);
        } else if (expanding) {
            drawExpandingDays(canvas, monthItem, index, day, currentY, rowNumber, colNumber, count);
        }
    }

    protected abstract void drawDivider(Canvas canvas, MonthItem monthItem, int index, Calendar day, float rowX, float rowY, float rightX, float rowY2);

    protected abstract void drawSchemeMark(Canvas canvas, Calendar day, float x, float y, int position);

    /**
     * Returns whether the scheme mark should still be drawn for a selected day that has a scheme.
     */
    protected abstract boolean drawSelected(Canvas canvas, Calendar day, float x, float y, boolean hasScheme, int position);

    /**
     * Called last for each day, after any selection, scheme mark and divider, so the content is
     * drawn over them.
     */
    protected abstract void drawDayContent(Canvas canvas, Calendar day, float x, float y, boolean hasScheme, boolean isSelect, int position);

    /**
     * Lays days out by itemHeight, which the switch animates from the compact to the expanded
     * height. When lowerOffset is not 0, months other than the selected one move down by it;
     * otherwise every month moves up by swapOffset.
     */
    private void drawNormalDays(Canvas canvas, MonthItem monthItem, int index, Calendar day, float currentY, int rowNumber, int colNumber, int count) {
        float x = colNumber * itemWidth + delegate.getCalendarPaddingLeft();
        float y;
        if (index != selectedRowIndex && lowerOffset != 0) {
             y = currentY + rowNumber * itemHeight + delegate.getMonthTitleHeight() + lowerOffset;

        }else{
            y = currentY + rowNumber * itemHeight + delegate.getMonthTitleHeight() - swapOffset;
        }
        final boolean isSelect = day.equals(delegate.selectedDay);
        final boolean hasScheme = day.hasScheme();
        // A selected day with a scheme gets its mark only when drawSelected returns true, while an
        // unselected day with a scheme always gets it.
        if (hasScheme) {
            boolean flag = false;
            if (isSelect) {
                flag = drawSelected(canvas, day, x, y, true, count);
            }
            if (flag || !isSelect) {
                // A scheme color of 0 falls back to the default scheme colour.
                schemeMarkPaint.setColor(day.getSchemeColor() != 0 ? day.getSchemeColor() : delegate.getSchemeColor());
                drawSchemeMark(canvas, day, x, y, count);
            }
        } else if (isSelect) {
            drawSelected(canvas, day, x, y, false, count);
        }
        // No divider is drawn under the last row of a month.
        if (rowNumber < monthItem.getRowCount() - 1) {
            // The first column's divider starts at the left edge, 0, instead of at the padding.
            float lineX = x == getCalendarPaddingLeft() ? 0 : x;
            // A cell ending within twice the right padding of the right edge stretches its divider
            // to the full width. Example: a width of 720 and right padding of 10 stretch any cell
            // ending at 700 or beyond.
            float lineRightX = x + itemWidth >= getWidth() - getCalendarPaddingRight() * 2 ? getWidth() : x + itemWidth;
            drawDivider(canvas, monthItem, index, day, lineX, y + itemHeight, lineRightX, y + itemHeight);
        }
        drawDayContent(canvas, day, x, y, hasScheme, isSelect, count);

    }

    /**
     * For month 0 the row position omits currentY, which is 0 for the first month anyway because
     * collapse leaves scrollingToCurrent false. Later months add nextSlide to their stacked
     * position.
     */
    private void drawCollapsingDays(Canvas canvas, MonthItem monthItem, int index, Calendar day, float currentY, int rowNumber, int colNumber, int count) {
        float x = colNumber * itemWidth + delegate.getCalendarPaddingLeft();
        float y;
        if (index == 0) {
            y = rowNumber * itemHeight + delegate.getMonthTitleHeight() + prevSlide;
        } else {
            y = currentY + rowNumber * itemHeight + delegate.getMonthTitleHeight() + nextSlide;
        }
        final boolean isSelect = day.equals(delegate.selectedDay);
        final boolean hasScheme = day.hasScheme();
        if (hasScheme) {
            boolean flag = false;
            if (isSelect) {
                flag = drawSelected(canvas, day, x, y, true, count);
            }
            if (flag || !isSelect) {
                schemeMarkPaint.setColor(day.getSchemeColor() != 0 ? day.getSchemeColor() : delegate.getSchemeColor());
                drawSchemeMark(canvas, day, x, y, count);
            }
        } else if (isSelect) {
            drawSelected(canvas, day, x, y, false, count);
        }
        if (rowNumber < monthItem.getRowCount() - 1) {
            float lineX = x == getCalendarPaddingLeft() ? 0 : x;
            float lineRightX = x + itemWidth >= getWidth() - getCalendarPaddingRight() * 2 ? getWidth() : x + itemWidth;
            drawDivider(canvas, monthItem, index, day, lineX, y + itemHeight, lineRightX, y + itemHeight);
        }
        drawDayContent(canvas, day, x, y, hasScheme, isSelect, count);
    }

    /**
     * Rows are placed by the compact height here. Months before the selected one, and its rows up
     * to currentRow, move up with upSlide; later rows and months move down with downSlide.
     */
    private void drawExpandingDays(Canvas canvas, MonthItem monthItem, int index, Calendar day, float currentY, int rowNumber, int colNumber, int count) {
        float x = colNumber * itemWidth + delegate.getCalendarPaddingLeft();
        float y;
        float lineY;
        if (index < selectedRowIndex) {
            // Rows are placed by the compact row height here rather than itemHeight.
            y = currentY + rowNumber * delegate.getCompactItemHeight() + delegate.getMonthTitleHeight() - upSlide;
            lineY = y;
        } else if (index == selectedRowIndex) {
            if (rowNumber <= currentRow) {
                y = currentY + rowNumber * delegate.getCompactItemHeight() + delegate.getMonthTitleHeight() - upSlide;
                lineY = y;
                if (rowNumber == currentRow) {
                    // The divider under currentRow is drawn with downSlide, so it travels with the
                    // rows below, while the row's days travel with upSlide.
                    lineY = currentY + rowNumber * delegate.getCompactItemHeight() + delegate.getMonthTitleHeight() + downSlide;
                }
            } else {
                y = currentY + rowNumber * delegate.getCompactItemHeight() + delegate.getMonthTitleHeight() + downSlide;
                lineY = y;
            }
        } else {
            y = currentY + rowNumber * delegate.getCompactItemHeight() + delegate.getMonthTitleHeight() + downSlide;
            lineY = y;
        }
        final boolean isSelect = day.equals(delegate.selectedDay);
        final boolean hasScheme = day.hasScheme();
        if (hasScheme) {
            boolean flag = false;
            if (isSelect) {
                flag = drawSelected(canvas, day, x, y, true, count);
            }
            if (flag || !isSelect) {
                schemeMarkPaint.setColor(day.getSchemeColor() != 0 ? day.getSchemeColor() : delegate.getSchemeColor());
                drawSchemeMark(canvas, day, x, y, count);
            }
        } else if (isSelect) {
            drawSelected(canvas, day, x, y, false, count);
        }
        if (rowNumber < monthItem.getRowCount() - 1) {
            float lineX = x == getCalendarPaddingLeft() ? 0 : x;
            float lineRightX = x + itemWidth >= getWidth() - getCalendarPaddingRight() * 2 ? getWidth() : x + itemWidth;
            drawDivider(canvas, monthItem, index, day, lineX, lineY + itemHeight, lineRightX, lineY + itemHeight);
        }
        drawDayContent(canvas, day, x, y, hasScheme, isSelect, count);
    }

    /**
     * Same layout as drawExpandingDays, using the jump offsets. upOffset moves everything up to
     * currentRow of the selected month, and downOffset moves what follows.
     */
    private void drawScrollingDays(Canvas canvas, MonthItem monthItem, int index, Calendar day, float currentY, int rowNumber, int colNumber, int count) {
        float y;
        float lineY;
        float x = colNumber * itemWidth + delegate.getCalendarPaddingLeft();
        if (index < selectedRowIndex) {
            y = currentY + rowNumber * delegate.getCompactItemHeight() + delegate.getMonthTitleHeight() - upOffset;
            lineY = y;
        } else if (index == selectedRowIndex) {
            if (rowNumber <= currentRow) {
                y = currentY + rowNumber * delegate.getCompactItemHeight() + delegate.getMonthTitleHeight() - upOffset;
                lineY = y;
                if (rowNumber == currentRow) {
                    // As in drawExpandingDays, the current row's divider moves with the rows below
                    // it.
                    lineY = currentY + rowNumber * delegate.getCompactItemHeight() + delegate.getMonthTitleHeight() + downOffset;
                }
            } else {
                y = currentY + rowNumber * delegate.getCompactItemHeight() + delegate.getMonthTitleHeight() + downOffset;
                lineY = y;
            }
        } else {
            y = currentY + rowNumber * delegate.getCompactItemHeight() + delegate.getMonthTitleHeight() + downOffset;
            lineY = y;
        }
        final boolean isSelect = day.equals(delegate.selectedDay);
        final boolean hasScheme = day.hasScheme();
        if (hasScheme) {
            boolean flag = false;
            if (isSelect) {
                flag = drawSelected(canvas, day, x, y, true, count);
            }
            if (flag || !isSelect) {
                schemeMarkPaint.setColor(day.getSchemeColor() != 0 ? day.getSchemeColor() : delegate.getSchemeColor());
                drawSchemeMark(canvas, day, x, y, count);
            }
        } else if (isSelect) {
            drawSelected(canvas, day, x, y, false, count);
        }
        if (rowNumber < monthItem.getRowCount() - 1) {
            float lineX = x == getCalendarPaddingLeft() ? 0 : x;
            float lineRightX = x + itemWidth >= getWidth() - getCalendarPaddingRight() * 2 ? getWidth() : x + itemWidth;
            drawDivider(canvas, monthItem, index, day, lineX, lineY + itemHeight, lineRightX, lineY + itemHeight);
        }
        drawDayContent(canvas, day, x, y, hasScheme, isSelect, count);
    }

    @Override
    protected void onSetupFinished() {

    }

    /**
     * Returns false, so the long click is not consumed.
     */
    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    /**
     * Starts the month switch. It resets itemHeight to the compact height, recomputes every month
     * height and finds the selected month. With moveForward true, the title slide and the
     * row-height slide start together. With false, a first slide runs, then after 200 ms
     * runnableNext runs and a second slide starts. scrollableB runs when the row-height slide
     * ends, and y sets the slide distance.
     */
    void animateSwitch(final MonthRecyclerView view, Runnable endAction, final Runnable runnableNext, Runnable scrollableB, int y, boolean moveForward) {
        itemHeight = delegate.getCompactItemHeight();
        updateTextBaseLine();
        collapsing = false;
        scrollingToCurrent = false;
        expanding = false;
        switching = true;

        for (int index = 0; index < months.size(); index++) {
            MonthItem monthItem = months.get(index);
            // If several entries equal currentMonth, the last one wins. If none does,
            // selectedRowIndex keeps its old value.
            if (monthItem.equals(currentMonth)) {
                selectedRowIndex = index;
            }
            // Every month's height is recomputed with the expanded row height before the switch starts.
            monthItem.setHeight(CalendarUtil.getMonthViewHeight(monthItem.getYear(), monthItem.getMonth(), delegate.getExpandedItemHeight(), delegate.getWeekStart(), delegate.getMonthViewShowMode()) + delegate.getMonthTitleHeight());
        }
        // Starting at 0 makes every month follow swapOffset until animateRowHeight raises it.
        lowerOffset = 0;
        // moveForward true gives one phase that ends with endAction. False gives two phases, where
        // the second ends with view.show() and endAction is never run.
        reverseSwitch = moveForward;
        setVisibility(View.VISIBLE);
        if(this.animListener !=  null){
            this.animListener.onSwitchStarted();
        }
        animateSwitchIn(view, 400, endAction, runnableNext, scrollableB, y, false);
    }

    /**
     * Runs one slide phase over duration − 100 ms. swapOffset runs from |y − title height| to the
     * title height when this phase is the last, or to 0 when a second phase follows. Example: y
     * 300 and title 40 run 260 → 40 for a single phase, or 260 → 0 for a first phase.
     */
    private void animateSwitchIn(final MonthRecyclerView view, int duration, final Runnable endAction, final Runnable runnableNext, final Runnable scrollableB, final int y, boolean reverse) {
        ValueAnimator valueAnimatorSlideDown = ValueAnimator.ofFloat(Math.abs(y  - delegate.getMonthTitleHeight()),
                reverseSwitch?delegate.getMonthTitleHeight():0);
        valueAnimatorSlideDown.addUpdateListener(animation -> updateSwapOffset(animation));
        valueAnimatorSlideDown.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // First of two phases. The offset is cleared and reverseSwitch is set so the next
                // call counts as the last; continueSwitch runs 200 ms later on the UI thread
                // through postDelayed.
                if(!reverseSwitch){
                    swapOffset = 0;
                    reverseSwitch = true;
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            continueSwitch(runnableNext, view, endAction, scrollableB);
                        }
                    }, 200);
                }else{
                    // Last phase: the switch state is reset and the view hidden before control
                    // passes back.
                    switching = false;
                    reverseSwitch = false;
                    swapOffset = 0;
                    setVisibility(View.GONE);
                    // reverse is true only for the phase started by continueSwitch.
                    if (reverse) {
                        view.show();
                    } else {
                        endAction.run();
                    }
                }


            }
        });
        valueAnimatorSlideDown.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimatorSlideDown.setDuration(duration-100);
        valueAnimatorSlideDown.start();
        // In a single-phase switch, the row-height slide starts with the title slide. In a
        // two-phase switch, continueSwitch starts it with the second slide instead.
        if(this.reverseSwitch && !reverse){
            this.animateRowHeight(scrollableB);
        }

    }

    /**
     * Second phase: runnableNext runs first, then the title slide and the row-height slide start
     * together. Because y equals the title height here, animateSwitchIn runs swapOffset from 0 to
     * the title height.
     */
    private void continueSwitch(Runnable runnableNext, final MonthRecyclerView view, final Runnable endAction, final Runnable scrollable) {
        runnableNext.run();
        // The second phase starts one title height above its rest position, and the animator brings it
        // down from there.
        swapOffset = -delegate.getMonthTitleHeight();
        // After runnableNext, month 0 is treated as the selected one.
        selectedRowIndex = 0;
        animateSwitchIn(view, 400, endAction, runnableNext, scrollable,
                delegate.getMonthTitleHeight(), true);
        animateRowHeight(scrollable);
    }

    private void updateSwapOffset(ValueAnimator animation) {
        swapOffset = (Float) animation.getAnimatedValue();
        invalidate();
    }

    private void updateLowerOffset(ValueAnimator animation) {
        lowerOffset = (Float) animation.getAnimatedValue();
        invalidate();
    }

    /**
     * Raises lowerOffset and grows itemHeight from the compact to the expanded row height, both
     * over 300 ms. Given one value, the animator treats it as the end value: a view height of 1000
     * and a first month height of 640 end lowerOffset at 360. When that animation ends,
     * lowerOffset is reset, finishAction runs and onCollapseFinished fires.
     */
    private void animateRowHeight(Runnable finishAction){
        // months must not be empty, or get(0) throws IndexOutOfBoundsException.
        ValueAnimator valueAnimatorSlideDown = ValueAnimator.ofFloat(getHeight() - months.get(0).getHeight());

        valueAnimatorSlideDown.addUpdateListener(animation -> updateLowerOffset(animation));
        valueAnimatorSlideDown.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                lowerOffset = 0;
                finishAction.run();
                if(animListener != null){
                    animListener.onCollapseFinished();
                }
            }
        });
        valueAnimatorSlideDown.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimatorSlideDown.setDuration(300);
        valueAnimatorSlideDown.start();
        // The height change is skipped when both heights are equal; itemHeight then stays compact.
        if (delegate.getExpandedItemHeight() == delegate.getCompactItemHeight()) {
            return;
        }
        // itemHeight changes alongside lowerOffset, and drawNormalDays places the switch's rows by
        // it.
        ValueAnimator valueAnimatorExpand = ValueAnimator.ofFloat(delegate.getCompactItemHeight(), delegate.getExpandedItemHeight());
        valueAnimatorExpand.addUpdateListener(animation -> updateSwitchRowHeight(animation));
        valueAnimatorExpand.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

            }
        });
        valueAnimatorExpand.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimatorExpand.setDuration(300);
        valueAnimatorExpand.start();
    }

    /**
     * Scrolls from a position dy down the list to the current month. The stack starts at -dy; rows
     * up to currentRow of the selected month rise by endY over 460 ms while the rest fall over 400
     * ms. At the same time alpha rises to 255 and itemHeight grows to the expanded height. The
     * ending is tied to upAnimator, the longer slide: it hides the view, clears the flag, runs
     * endAction and fires onJumpFinished.
     */
    void animateJump(final Runnable endAction, final int dy, int offset) {
        itemHeight = delegate.getCompactItemHeight();
        updateTextBaseLine();
        for (int i = 0; i < months.size(); i++) {
            MonthItem monthItem = months.get(i);
            if (monthItem.equals(currentMonth)) {
                selectedRowIndex = i;
            }
        }
        if(animListener != null){
            animListener.onJumpStarted();
        }
        setVisibility(View.VISIBLE);
        collapsing = false;
        expanding = false;
        switching = false;
        prevSlide = 0;
        nextSlide = 0;
        // onDraw subtracts this from the starting y only while scrollingToCurrent is set.
        scrollOffset = dy;
        // Example: currentRow 2, row height 100, title height 40 and offset 10 give 250. Rows up to the
        // current one move up 250, and the rest move down by getHeight() - 250.
        final float endY = currentRow * delegate.getCompactItemHeight() + delegate.getMonthTitleHeight() + offset;
        scrollingToCurrent = true;
        ValueAnimator upAnimator = ValueAnimator.ofFloat(0, endY);
        upAnimator.addUpdateListener(animation -> updateUpOffset(animation));
        upAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                invalidate();
                setVisibility(View.GONE);
                scrollingToCurrent = false;
                endAction.run();
                if(animListener != null){
                    animListener.onJumpFinished();
                }
            }
        });
        upAnimator.setInterpolator(new DecelerateInterpolator());
        upAnimator.setDuration(460);
        upAnimator.start();
        // Ends at the view height minus endY, so the rows below travel the remaining height. It
        // runs for 400 ms and finishes before upAnimator.
        ValueAnimator downAnimator = ValueAnimator.ofFloat(0, getHeight() - endY);
        downAnimator.addUpdateListener(animation -> updateDownOffset(animation));
        downAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

            }
        });
        downAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        downAnimator.setDuration(400);
        downAnimator.start();

        // Runs for 280 ms, the reverse of animateExpand's fade.
        ValueAnimator animatorAlpha = ValueAnimator.ofInt(0, 255);
        animatorAlpha.addUpdateListener(animation -> updateAlphaBack(animation));
        animatorAlpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                alpha = 255;
            }
        });
        animatorAlpha.setDuration(280);
        animatorAlpha.start();
        // With equal heights, itemHeight stays compact and only the slides and the fade run.
        if (delegate.getExpandedItemHeight() == delegate.getCompactItemHeight()) {
            return;
        }
        ValueAnimator valueAnimatorExpand = ValueAnimator.ofFloat(delegate.getCompactItemHeight(), delegate.getExpandedItemHeight());
        valueAnimatorExpand.addUpdateListener(animation -> updateJumpRowHeight(animation));
        valueAnimatorExpand.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

            }
        });

        valueAnimatorExpand.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimatorExpand.setDuration(460);
        valueAnimatorExpand.start();
    }

    /**
     * Passing null stops all callbacks.
     */
    public void setAnimListener(AnimationCallback listener) {
        this.animListener = listener;
    }

    /**
     * Sums currentRow rows of the current itemHeight, the title height and offset. The result
     * equals animateJump's endY when itemHeight is the compact height.
     */
    int getCurrentRowOffset(int offset) {
        // The cast truncates: with itemHeight 100.4, currentRow 2, title height 40 and offset 0, 240.8 becomes
        // 240.
        return (int) (currentRow * itemHeight + delegate.getMonthTitleHeight() + offset);
    }
}
