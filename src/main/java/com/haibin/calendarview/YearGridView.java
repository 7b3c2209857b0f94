/*
 * Draws a whole year on one canvas and turns taps into month picks. setYear builds each month's
 * grid of days from CalendarUtil, while updateViews and updateSchemes pull the scheme map and the
 * selected day from the delegate. onDraw lays every month out again from the current view size
 * each time it runs. setup must come before setYear, because building the grids reads the
 * delegate. attachParent must come before a tap ends, because onTouchEvent asks the callback
 * whether an animation is running.
 */
package com.haibin.calendarview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One year as 12 small months, 3 columns by 4 rows below the year view's top offset, each with its
 * title and day numbers, scheme marks, today and one highlighted day. A tap on a month picks it.
 */
public class YearGridView extends View {

    /** Hears the month that was tapped. */
    public interface MonthSelectedListener {
        void onMonthSelected(int year, int month);
    }

    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint todayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CalendarDelegate delegate;
    private YearViewCallback callback;
    private MonthSelectedListener listener;
    private int year;
    /** The grid days of each month, January first. */
    private final List<List<Calendar>> months = new ArrayList<>();
    /**
     * Keyed by a day's toString(), which onDraw looks up for each drawn day; null draws no scheme
     * marks.
     */
    private Map<String, Calendar> schemes;
    /**
     * The one day drawn inside a filled circle; null highlights nothing.
     */
    private Calendar highlighted;

    public YearGridView(Context context) {
        super(context);
        // Text sizes are in dp scaled by screen density, so 14 dp becomes 28 px at density 2.
        float density = getResources().getDisplayMetrics().density;
        titlePaint.setTextSize(14 * density);
        titlePaint.setFakeBoldText(true);
        titlePaint.setColor(0xff333333);
        dayPaint.setTextSize(8 * density);
        dayPaint.setColor(0xff333333);
        todayPaint.setTextSize(8 * density);
        todayPaint.setColor(0xffff5722);
        markPaint.setColor(0xff489dff);
        // Centred text makes every x passed to drawText the middle of the text, which onDraw
        // relies on to centre titles and day numbers in their columns.
        for (Paint paint : new Paint[]{titlePaint, dayPaint, todayPaint}) {
            paint.setTextAlign(Paint.Align.CENTER);
        }
    }

    public void attachParent(CalendarLayout parentLayout, YearViewCallback callback) {
        this.callback = callback;
    }

    public void setup(CalendarDelegate delegate) {
        this.delegate = delegate;
        updateViews();
    }

    public void setOnMonthSelectedListener(MonthSelectedListener listener) {
        this.listener = listener;
    }

    public void setYear(int year) {
        this.year = year;
        // Rebuilds all twelve grids, so a new year, or a new today from the delegate, shows on the
        // next draw.
        months.clear();
        for (int month = 1; month <= 12; month++) {
            // Weeks start on Sunday, as CalendarViewDelegate.getWeekStart() gives.
            months.add(CalendarUtil.getMonthViewDays(year, month, delegate.getCurrentDate(), 1));
        }
        invalidate();
    }

    /** Takes the scheme map again. */
    public void updateSchemes() {
        schemes = delegate.schemeDates;
        invalidate();
    }

    public void clearSelection() {
        highlighted = null;
        invalidate();
    }

    /** Highlights the day of that time. */
    public void scrollToTime(long timeMillis) {
        // Uses the default time zone, and MONTH is zero-based, hence the +1: a time in January
        // gives month 1. Only the highlight moves; the year shown stays as it is.
        java.util.Calendar time = java.util.Calendar.getInstance();
        time.setTimeInMillis(timeMillis);
        highlighted = CalendarUtil.day(time.get(java.util.Calendar.YEAR), time.get(java.util.Calendar.MONTH) + 1,
                time.get(java.util.Calendar.DAY_OF_MONTH), null);
        invalidate();
    }

    /** Takes the delegate's today, schemes and selected day again. */
    public void updateViews() {
        highlighted = delegate.selectedCalendar;
        schemes = delegate.schemeDates;
        // A year of 0 means setYear has not run yet, so there are no grids to rebuild.
        if (year != 0) {
            setYear(year);
        }
    }

    public void refreshViews() {
        // onDraw derives every size from the view, so a relayout alone is enough to resize the
        // cells.
        requestLayout();
        invalidate();
    }

    private float cellHeight() {
        // Each of the four month rows gets an equal share of the height below the offset: a 500 px
        // view with a 100 px offset gives 100 px per month.
        return (getHeight() - delegate.getYearViewTopOffset()) / 4f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 3f;
        // A month cell is split into seven rows and seven columns: row 0 holds the title, rows 1
        // to 6 the weeks.
        float rowHeight = cellHeight() / 7;
        float columnWidth = cellWidth / 7;
        for (int index = 0; index < months.size(); index++) {
            // Months fill left to right, three per row, so index 4 (May) sits in column 1 of row
            // 1.
            float left = index % 3 * cellWidth;
            float top = delegate.getYearViewTopOffset() + index / 3 * cellHeight();
            canvas.drawText((index + 1) + "月", left + cellWidth / 2, top + rowHeight * 0.8f, titlePaint);
            List<Calendar> days = months.get(index);
            for (int cell = 0; cell < days.size(); cell++) {
                Calendar day = days.get(cell);
                // Days of the neighbouring months are skipped but keep their cells, so the 1st
                // still lands under its weekday.
                if (!day.isCurrentMonth()) {
                    continue;
                }
                // Cell 9 is column 2, centred 2.5 column widths in, and week 1, so its row starts
                // two rows below the month's top, under the title.
                float x = left + (cell % 7 + 0.5f) * columnWidth;
                float y = top + (cell / 7 + 1) * rowHeight;
                // The highlight wins over a scheme dot: a highlighted day with a scheme gets only
                // the large circle.
                if (day.equals(highlighted)) {
                    canvas.drawCircle(x, y + rowHeight / 2, rowHeight / 2, markPaint);
                } else if (schemes != null && schemes.containsKey(day.toString())) {
                    canvas.drawCircle(x, y + rowHeight * 0.9f, rowHeight / 10, markPaint);
                }
                // The number is drawn after any circle so it shows on top of it.
                canvas.drawText(String.valueOf(day.getDay()), x, y + rowHeight * 0.7f,
                        day.isCurrentDay() ? todayPaint : dayPaint);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a finished tap counts, and none while the year view is animating or while nobody
        // listens.
        if (event.getAction() == MotionEvent.ACTION_UP && !callback.isAnimating() && listener != null) {
            // With width 300, a 100 px offset and 100 px per month row, a tap at (250, 250) gives
            // row 1 and column 2, so month 6 is picked.
            int row = (int) ((event.getY() - delegate.getYearViewTopOffset()) / cellHeight());
            int column = (int) (event.getX() * 3 / getWidth());
            // Rows and columns outside the 4 by 3 grid pick no month.
            if (row >= 0 && row < 4 && column >= 0 && column < 3) {
                listener.onMonthSelected(year, row * 3 + column + 1);
            }
        }
        // Consuming every event, ACTION_DOWN included, is what makes the view receive the
        // ACTION_UP it acts on.
        return true;
    }
}
