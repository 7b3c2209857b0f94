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
    protected Paint f = paint(0xff333333, 16);
    /** Day text of another month. */
    protected Paint g = paint(0xffe1e1e1, 16);
    /** Lunar text. */
    protected Paint h = paint(0xffcfcfcf, 10);
    /** Lunar text of the selected day. */
    protected Paint i = paint(0xffffffff, 10);
    /** Lunar text of another month. */
    protected Paint j = paint(0xffe1e1e1, 10);
    /** Lunar text of a day with a scheme. */
    protected Paint k = paint(0xffcfcfcf, 10);
    /** Scheme mark. */
    protected Paint l = paint(0xff489dff, 10);
    /** Selected background. */
    protected Paint m = paint(0xff489dff, 10);
    /** Day text of a day with a scheme. */
    protected Paint n = paint(0xff333333, 16);
    /** Day text of the selected day. */
    protected Paint o = paint(0xffffffff, 16);
    /** Today's day text. */
    protected Paint p = paint(0xffff5722, 16);
    /** Today's lunar text. */
    protected Paint q = paint(0xffff5722, 10);
    /** Row height. */
    protected float t;
    /** Column width. */
    protected float u;
    /** Text baseline within a row. */
    protected float v;

    public BaseView(Context context) {
        super(context);
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private Paint paint(int color, int textSizeDp) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(color);
        paint.setTextSize(textSizeDp * getResources().getDisplayMetrics().density);
        return paint;
    }

    public void setup(CalendarViewDelegate delegate) {
        this.delegate = delegate;
        t = delegate.getCalendarItemHeight();
        b();
        l();
        h();
    }

    /** Sets up the subclass's own paints. */
    protected void b() {
    }

    /** Runs before each draw. */
    protected void i() {
    }

    /** Recomputes the baseline v from the row height t. */
    void l() {
        Paint.FontMetrics metrics = f.getFontMetrics();
        v = t / 2 - metrics.descent + (metrics.bottom - metrics.top) / 2;
    }

    /** Ends the setup. */
    protected abstract void h();

    /** Is that day the selected one. */
    protected boolean e(Calendar calendar) {
        return calendar != null && calendar.equals(delegate.selectedDay);
    }

    protected int getCalendarPaddingLeft() {
        return delegate.getCalendarPaddingLeft();
    }

    protected int getCalendarPaddingRight() {
        return delegate.getCalendarPaddingRight();
    }
}
