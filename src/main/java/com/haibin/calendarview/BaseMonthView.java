package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

/**
 * The default month view: the month's grid of days, drawn with BaseView's paints. A tap selects a
 * day of the month, or moves to the month of a day before or after it.
 */
public class BaseMonthView extends BaseView {

    protected int C;
    protected int D;
    /** Rows. */
    protected int E;
    /** Height. */
    protected int F;
    /** Days before day 1. */
    protected int G;
    /** Days after the last day. */
    protected int H;
    protected List<Calendar> s;
    /** Index of the selected day in s, or -1. */
    public int z = -1;
    /** The container that holds this view. */
    public MonthContainer B;
    private float touchX;
    private float touchY;

    public BaseMonthView(Context context) {
        super(context);
    }

    public void q(int year, int month) {
        C = year;
        D = month;
        G = CalendarUtil.getDaysBefore(year, month, delegate.getWeekStart());
        H = CalendarUtil.getDaysAfter(year, month, delegate.getWeekStart());
        s = CalendarUtil.getMonthViewDays(year, month, delegate.getCurrentDate(), delegate.getWeekStart());
        E = s.size() / 7;
        F = CalendarUtil.getMonthViewHeight(year, month, delegate.getCalendarItemHeight(), delegate.getWeekStart(),
                delegate.getMonthViewShowMode());
        if (delegate.schemeDates == null || delegate.schemeDates.isEmpty()) {
            return;
        }
        for (Calendar day : s) {
            Calendar data = delegate.schemeDates.get(day.toString());
            if (data != null) {
                day.setScheme(TextUtils.isEmpty(data.getScheme()) ? delegate.getSchemeText() : data.getScheme());
                day.setSchemeColor(data.getSchemeColor());
                day.setSchemes(data.getSchemes());
            }
        }
    }

    public int o(Calendar calendar) {
        return s == null ? -1 : s.indexOf(calendar);
    }

    public void setSelectedCalendar(Calendar calendar) {
        z = o(calendar);
    }

    @Override
    protected void onSetupFinished() {
        setOnClickListener(view -> onTap());
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        return super.onTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        itemWidth = (w - delegate.getCalendarPaddingLeft() - delegate.getCalendarPaddingRight()) / 7f;
    }

    private void onTap() {
        int column = (int) ((touchX - delegate.getCalendarPaddingLeft()) / itemWidth);
        int index = (int) (touchY / itemHeight) * 7 + column;
        if (s == null || column < 0 || column > 6 || index < 0 || index >= s.size()) {
            return;
        }
        Calendar day = s.get(index);
        if (!day.isCurrentMonth()) {
            int position = delegate.position(C, D);
            B.setCurrentMonthItem(index < G ? position - 1 : position + 1, true);
            return;
        }
        delegate.selectedDay = day;
        delegate.shownDay = day;
        delegate.clickedDay = day;
        delegate.syncSelectedCalendar();
        z = index;
        B.updateSelected();
        if (delegate.calendarSelectListener != null) {
            delegate.calendarSelectListener.onCalendarSelect(day, true);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (s == null) {
            return;
        }
        beforeDraw();
        for (int index = 0; index < s.size(); index++) {
            Calendar day = s.get(index);
            float cx = index % 7 * itemWidth + delegate.getCalendarPaddingLeft() + itemWidth / 2;
            float top = index / 7 * itemHeight;
            boolean selected = index == z;
            if (selected) {
                canvas.drawCircle(cx, top + itemHeight / 2, Math.min(itemWidth, itemHeight) / 2 - 2,
                        selectedBackgroundPaint);
            } else if (day.hasScheme()) {
                schemeMarkPaint.setColor(day.getSchemeColor() != 0 ? day.getSchemeColor()
                        : delegate.getSchemeColor());
                canvas.drawCircle(cx, top + itemHeight - itemHeight / 8, itemHeight / 20, schemeMarkPaint);
            }
            canvas.drawText(String.valueOf(day.getDay()), cx, top + textBaseLine - itemHeight / 8,
                    selected ? selectedDayTextPaint : day.isCurrentDay() ? todayDayTextPaint
                            : !day.isCurrentMonth() ? otherMonthDayTextPaint
                            : day.hasScheme() ? schemeDayTextPaint : dayTextPaint);
            canvas.drawText(day.getLunar(), cx, top + textBaseLine + itemHeight / 5,
                    selected ? selectedLunarTextPaint : day.isCurrentDay() ? todayLunarTextPaint
                            : !day.isCurrentMonth() ? otherMonthLunarTextPaint
                            : day.hasScheme() ? schemeLunarTextPaint : lunarTextPaint);
        }
    }
}
