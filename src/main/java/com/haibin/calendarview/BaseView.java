/*
 * Holds the paints and the cell geometry that the month views share. Field initializers create the
 * paints with fixed colours and with sizes in dp scaled by screen density. setup then takes the
 * delegate, reads the row height, lets the subclass add paints, computes the text baseline and
 * finally calls onSetupFinished. Column width stays zero here until a subclass sets it once its
 * size is known.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The paints and the row geometry that every month view draws with.
 */
public abstract class BaseView extends View implements View.OnLongClickListener {

    protected CalendarViewDelegate delegate;
    /** Day text. */
    protected Paint dayTextPaint = paint(0xff333333, 16);
    /** Day text of another month. */
    protected Paint otherMonthDayTextPaint = paint(0xffe1e1e1, 16);
    /** Lunar text. */
    protected Paint lunarTextPaint = paint(0xffcfcfcf, 10);
    /** Lunar text of the selected day. */
    protected Paint selectedLunarTextPaint = paint(0xffffffff, 10);
    /** Lunar text of another month. */
    protected Paint otherMonthLunarTextPaint = paint(0xffe1e1e1, 10);
    /** Lunar text of a day with a scheme. */
    protected Paint schemeLunarTextPaint = paint(0xffcfcfcf, 10);
    /** Scheme mark. */
    protected Paint schemeMarkPaint = paint(0xff489dff, 10);
    /** Selected background. */
    protected Paint selectedBackgroundPaint = paint(0xff489dff, 10);
    /** Day text of a day with a scheme. */
    protected Paint schemeDayTextPaint = paint(0xff333333, 16);
    /** Day text of the selected day. */
    protected Paint selectedDayTextPaint = paint(0xffffffff, 16);
    /** Today's day text. */
    protected Paint todayDayTextPaint = paint(0xffff5722, 16);
    /** Today's lunar text. */
    protected Paint todayLunarTextPaint = paint(0xffff5722, 10);
    /** Row height. */
    protected float itemHeight;
    /** Column width. */
    protected float itemWidth;
    /** Text baseline within a row. */
    protected float textBaseLine;

    public BaseView(Context context) {
        super(context);
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Field initializers run after View's constructor, so getResources() is available here.
     * Example: 16 dp at density 2 gives a 32 px text size. Centre alignment lets drawText take the
     * cell's centre x.
     */
    private Paint paint(int color, int textSizeDp) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(color);
        paint.setTextSize(textSizeDp * getResources().getDisplayMetrics().density);
        return paint;
    }

    /**
     * Order matters: initPaint and updateTextBaseLine may read the delegate and itemHeight, and
     * onSetupFinished runs last, on a fully set-up view.
     */
    public void setup(CalendarViewDelegate delegate) {
        this.delegate = delegate;
        itemHeight = delegate.getCalendarItemHeight();
        initPaint();
        updateTextBaseLine();
        onSetupFinished();
    }

    /** Sets up the subclass's own paints. */
    protected void initPaint() {
    }

    /** Runs before each draw. */
    protected void beforeDraw() {
    }

    /** Recomputes textBaseLine from itemHeight. */
    void updateTextBaseLine() {
        Paint.FontMetrics metrics = dayTextPaint.getFontMetrics();
        // Centres the day text's font box, from top to bottom, on the row's middle; every text
        // line of a row is offset from this one baseline.
        textBaseLine = itemHeight / 2 - metrics.descent + (metrics.bottom - metrics.top) / 2;
    }

    /** Ends the setup. */
    protected abstract void onSetupFinished();

    /** Is that day the selected one. */
    protected boolean isSelectedDay(Calendar calendar) {
        // Compares only year, month and day, so a different Calendar object for the same date
        // still counts as selected.
        return calendar != null && calendar.equals(delegate.selectedDay);
    }

    protected int getCalendarPaddingLeft() {
        return delegate.getCalendarPaddingLeft();
    }

    protected int getCalendarPaddingRight() {
        return delegate.getCalendarPaddingRight();
    }
}
