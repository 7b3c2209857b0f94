/*
 * Lays out one month as a grid of seven columns: the leading days of the previous month, the month
 * itself, then the trailing days of the next month. initMonth builds the day list and copies
 * scheme marks from the delegate's map. onDraw paints each cell with the paints that BaseView
 * prepares, picking each cell's paint by selected, today, other month and scheme, in that order. A
 * tap is mapped from the last touch point to a cell: a day of this month becomes the delegate's
 * selection and is reported, while a leading or trailing day asks the container to move one month
 * back or forward. setup must run before initMonth, since both read the delegate.
 */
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

    /**
     * Kept so onTap can find this month's page position when a neighbouring month's day is tapped.
     */
    protected int year;
    protected int month;
    /** Rows. */
    protected int rowCount;
    /** Height. */
    protected int monthHeight;
    /** Days before day 1. */
    protected int daysBefore;
    /** Days after the last day. */
    protected int daysAfter;
    /**
     * Always a whole number of weeks, since CalendarUtil sums the days before, the month and the
     * days after; null until initMonth runs.
     */
    protected List<Calendar> days;
    /** Index of the selected day in days, or -1. */
    public int selectedIndex = -1;
    /** The container that holds this view. */
    public MonthContainer container;
    /**
     * The last touch point, recorded in onTouchEvent and read by onTap, which has no event of its
     * own.
     */
    private float touchX;
    private float touchY;

    public BaseMonthView(Context context) {
        super(context);
    }

    /**
     * Each call builds fresh Calendar objects, so the early return below leaves them without
     * schemes, and no marks carry over from a previous bind.
     */
    public void initMonth(int year, int month) {
        this.year = year;
        this.month = month;
        daysBefore = CalendarUtil.getDaysBefore(year, month, delegate.getWeekStart());
        daysAfter = CalendarUtil.getDaysAfter(year, month, delegate.getWeekStart());
        days = CalendarUtil.getMonthViewDays(year, month, delegate.getCurrentDate(), delegate.getWeekStart());
        rowCount = days.size() / 7;
        monthHeight = CalendarUtil.getMonthViewHeight(year, month, delegate.getCalendarItemHeight(),
                delegate.getWeekStart(), delegate.getMonthViewShowMode());
        if (delegate.schemeDates == null || delegate.schemeDates.isEmpty()) {
            return;
        }
        for (Calendar day : days) {
            Calendar data = delegate.schemeDates.get(day.toString());
            if (data != null) {
                // An entry with empty scheme text still marks the day, using the delegate's
                // default text.
                day.setScheme(TextUtils.isEmpty(data.getScheme()) ? delegate.getSchemeText() : data.getScheme());
                day.setSchemeColor(data.getSchemeColor());
                day.setSchemes(data.getSchemes());
            }
        }
    }

    /**
     * Matches by year, month and day, so a selected day also matches its cell among a neighbouring
     * month's leading or trailing days.
     */
    public int indexOf(Calendar calendar) {
        return days == null ? -1 : days.indexOf(calendar);
    }

    public void setSelectedCalendar(Calendar calendar) {
        selectedIndex = indexOf(calendar);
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
        // Recorded before super handles the event, so when the click listener fires on release
        // these are the release coordinates.
        touchX = event.getX();
        touchY = event.getY();
        return super.onTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: width 720 with 16 px of padding on each side gives 688 / 7, about 98.3 px per
        // column.
        itemWidth = (w - delegate.getCalendarPaddingLeft() - delegate.getCalendarPaddingRight()) / 7f;
    }

    private void onTap() {
        // The int cast truncates toward zero, so a tap up to one column width left of the padding
        // still counts as column 0. Example: padding 16, itemWidth 100, touchX 266, touchY 130 and
        // itemHeight 56 give column 2, row 2 and index 16.
        int column = (int) ((touchX - delegate.getCalendarPaddingLeft()) / itemWidth);
        int index = (int) (touchY / itemHeight) * 7 + column;
        // Taps right of the last column or below the last row fall outside the grid and are
        // ignored.
        if (days == null || column < 0 || column > 6 || index < 0 || index >= days.size()) {
            return;
        }
        Calendar day = days.get(index);
        if (!day.isCurrentMonth()) {
            int position = delegate.position(year, month);
            // An index below daysBefore is a leading day, so the page before; otherwise it is a
            // trailing day, so the page after.
            container.setCurrentMonthItem(index < daysBefore ? position - 1 : position + 1, true);
            return;
        }
        delegate.selectedDay = day;
        delegate.shownDay = day;
        delegate.clickedDay = day;
        // The selection fields are set before syncing so the year views get the tapped day.
        delegate.syncSelectedCalendar();
        // updateSelected then recomputes selectedIndex for every attached month view from the new
        // selection.
        selectedIndex = index;
        container.updateSelected();
        if (delegate.calendarSelectListener != null) {
            delegate.calendarSelectListener.onCalendarSelect(day, true);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (days == null) {
            return;
        }
        beforeDraw();
        for (int index = 0; index < days.size(); index++) {
            Calendar day = days.get(index);
            // Example: index 9 is column 2 and row 1, so cx = 2.5 * itemWidth + padding left and
            // top = itemHeight.
            float cx = index % 7 * itemWidth + delegate.getCalendarPaddingLeft() + itemWidth / 2;
            float top = index / 7 * itemHeight;
            boolean selected = index == selectedIndex;
            if (selected) {
                // The radius is 2 px under half the smaller cell side, so the circle fits inside
                // the cell.
                canvas.drawCircle(cx, top + itemHeight / 2, Math.min(itemWidth, itemHeight) / 2 - 2,
                        selectedBackgroundPaint);
            } else if (day.hasScheme()) {
                schemeMarkPaint.setColor(day.getSchemeColor() != 0 ? day.getSchemeColor()
                        : delegate.getSchemeColor());
                // The scheme dot sits an eighth of a row above the cell's bottom; a selected day
                // shows no dot.
                canvas.drawCircle(cx, top + itemHeight - itemHeight / 8, itemHeight / 20, schemeMarkPaint);
            }
            // The day number is raised an eighth of a row above the shared baseline, and the lunar
            // text below it sits a fifth of a row under that baseline.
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
