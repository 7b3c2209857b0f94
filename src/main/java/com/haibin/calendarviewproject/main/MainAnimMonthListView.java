/*
 * Draws a customised month list on top of AnimMonthListView: a month title with a divider under
 * it, then day cells showing the day number, lunar text, an optional scheme badge and dot, and
 * circles for today and the selected day. initPaint sets up the private paints and converts the dp
 * sizes to pixels. beforeDraw derives the solar-term text size and the circle radius from the
 * current cell size. circleRadius stays 0 until beforeDraw has run, so the today and selected
 * circles depend on it. drawDayContent also recolours the inherited text paints for each cell, so
 * every cell sees the colours the previous cell left behind.
 */
package com.haibin.calendarviewproject.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.haibin.calendarview.AnimMonthListView;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.MonthItem;

/**
 * Each hook below draws with the paints configured in initPaint plus the base class's day and
 * lunar text paints, which it shares with the parent.
 */
public class MainAnimMonthListView extends AnimMonthListView {
    private final Paint schemeTextPaint = new Paint();
    private final Paint solarTermPaint = new Paint();
    private final Paint pointPaint = new Paint();
    private final Paint todayCirclePaint = new Paint();
    private final Paint schemeCirclePaint = new Paint();
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint monthTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pixel values below come from dp2px; circleRadius is the exception and is recomputed in
     * beforeDraw.
     */
    private float schemeRadius;
    /**
     * Vertical offset of the badge text baseline, measured from y + dotGap at the cell top.
     */
    private float schemeTextBaseline;
    private int dotGap;
    private float dotRadius;
    private float circleRadius;


    public MainAnimMonthListView(Context context) {
        super(context);
    }

    public MainAnimMonthListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Multiplies by screen density and rounds half up through the +0.5 before truncation; for
     * example 3 dp at density 2.75 gives 8.25 + 0.5 = 8.75, which becomes 8.
     */
    private static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);

    }

    @Override
    protected void initPaint() {
        schemeTextPaint.setTextSize(dp2px(getContext(), 8));
        schemeTextPaint.setColor(0xffffffff);
        schemeTextPaint.setAntiAlias(true);
        schemeTextPaint.setFakeBoldText(true);

        solarTermPaint.setColor(0xff489dff);
        solarTermPaint.setAntiAlias(true);
        solarTermPaint.setTextAlign(Paint.Align.CENTER);

        schemeCirclePaint.setAntiAlias(true);
        schemeCirclePaint.setStyle(Paint.Style.FILL);
        schemeCirclePaint.setTextAlign(Paint.Align.CENTER);
        schemeCirclePaint.setFakeBoldText(true);
        schemeCirclePaint.setColor(0xffffffff);

        todayCirclePaint.setAntiAlias(true);
        todayCirclePaint.setStyle(Paint.Style.FILL);
        todayCirclePaint.setColor(0xffeaeaea);

        dividerPaint.setStyle(Paint.Style.STROKE);
        dividerPaint.setStrokeWidth(dp2px(getContext(), 0.3f));
        dividerPaint.setColor(0xffe5e5e5);

        monthTitlePaint.setStyle(Paint.Style.FILL);
        monthTitlePaint.setFakeBoldText(true);
        monthTitlePaint.setTextSize(dp2px(getContext(), 18));
        monthTitlePaint.setColor(0xff333333);


        pointPaint.setAntiAlias(true);
        pointPaint.setStyle(Paint.Style.FILL);
        pointPaint.setTextAlign(Paint.Align.CENTER);
        pointPaint.setColor(0xffff0000);

        schemeRadius = dp2px(getContext(), 7);
        dotGap = dp2px(getContext(), 3);
        dotRadius = dp2px(getContext(), 2);

        Paint.FontMetrics metrics = schemeCirclePaint.getFontMetrics();
        // Takes the badge radius, subtracts the font descent, adds half the full font box height
        // and then one more dp, so the badge text sits near the circle's middle.
        schemeTextBaseline = schemeRadius - metrics.descent + (metrics.bottom - metrics.top) / 2 + dp2px(getContext(), 1);
    }

    @Override
    protected void drawMonthTitle(Canvas canvas, MonthItem item, int index, float x, float y, int height) {
        // The divider sits 2 dp above the bottom of the title band.
        float lineY = y + height - dp2px(getContext(), 2);

        // Centres the month number and its suffix within the first cell width, with the baseline
        // one third of the band height above its bottom.
        canvas.drawText(item.getMonth() + "月", x + itemWidth / 2f - monthTitlePaint.measureText(item.getMonth() + "月") / 2,
                y + height - height / 3f, monthTitlePaint);
        // The line runs from x to the right padding edge, not just across one cell.
        canvas.drawLine(x, lineY, getWidth() - getCalendarPaddingRight(), lineY, dividerPaint);
    }

    @Override
    protected void beforeDraw() {
        // Follows lunarTextPaint's text size every time this runs.
        solarTermPaint.setTextSize(lunarTextPaint.getTextSize());
        // Five elevenths of the smaller cell side; for example min 110 gives 50, so the circle's
        // diameter stays inside that size.
        circleRadius = Math.min(itemWidth, itemHeight) / 11f * 5;
    }

    @Override
    protected void drawDivider(Canvas canvas, MonthItem item, int index, Calendar calendar, float x, float y, float stopX, float stopY) {
        // Both ends move up by 1 dp so this line matches the cell bottom lines drawn in
        // drawDayContent.
        canvas.drawLine(x, y - dp2px(getContext(), 1), stopX, stopY - dp2px(getContext(), 1), dividerPaint);
    }

    @Override
    protected void drawSchemeMark(Canvas canvas, Calendar calendar, float x, float y, int position) {
        // pointPaint is shared between calls, so its colour must be set on every call.
        if (isSelectedDay(calendar)) {
            //white
            pointPaint.setColor(0xffffffff);
        } else {
            //gray
            pointPaint.setColor(0xff888888);
        }
        // The dot is centred horizontally and sits three gaps above the cell bottom; with dotGap 6
        // its centre is 18 px up.
        canvas.drawCircle(x + itemWidth / 2f, y + itemHeight - dotGap * 3, dotRadius, pointPaint);
    }

    @Override
    protected boolean drawSelected(Canvas canvas, Calendar calendar, float x, float y, boolean hasScheme, int position) {
        // The 84f offset is raw pixels, not dp; it must equal cy in drawDayContent so this circle stays
        // centred on the day text.
        canvas.drawCircle(x + itemWidth / 2f, y + 84f, circleRadius, selectedBackgroundPaint);
        return true;
    }

    @Override
    protected void drawDayContent(Canvas canvas, Calendar calendar, float x, float y, boolean scheme, boolean isSelected, int index) {
        final float cx = x + itemWidth / 2f;
        final float cy = y + 84f;

        // draw the bottom divider line of the cell
        if (y < getHeight() - itemHeight) {
            canvas.drawLine(x, y + itemHeight - dp2px(getContext(), 1),
                    x + itemWidth, y + itemHeight - dp2px(getContext(), 1), dividerPaint);
        }

        // When today is selected, this circle is skipped and drawSelected draws its own circle at
        // the same centre.
        if (calendar.isCurrentDay() && !isSelected) {
            canvas.drawCircle(cx, cy, circleRadius, todayCirclePaint);
        }

        if (scheme) {
            final float rightX = x + itemWidth - dotGap;
            // The badge sits in the cell's top-right corner, under its text.
            canvas.drawCircle(rightX - schemeRadius / 2, y + dotGap + schemeRadius, schemeRadius, schemeCirclePaint);
            // Overrides the white set in initPaint() with each calendar's own scheme colour.
            schemeTextPaint.setColor(calendar.getSchemeColor());
            // schemeTextPaint keeps the default left alignment, so the text starts one radius left
            // of rightX.
            canvas.drawText(calendar.getScheme(), x + itemWidth - dotGap - schemeRadius, y + dotGap + schemeTextBaseline, schemeTextPaint);
        }

        // Both branches set all six inherited paints, otherwise a weekend colour would carry over
        // into the next weekday cell.
        if (calendar.isWeekend() && calendar.isCurrentMonth()) {
            dayTextPaint.setColor(0xff489dff);
            lunarTextPaint.setColor(0xff489dff);
            schemeDayTextPaint.setColor(0xff489dff);
            schemeLunarTextPaint.setColor(0xff489dff);
            otherMonthLunarTextPaint.setColor(0xff489dff);
            otherMonthDayTextPaint.setColor(0xff489dff);
        } else {
            dayTextPaint.setColor(0xff333333);
            lunarTextPaint.setColor(0xffcfcfcf);
            schemeDayTextPaint.setColor(0xff333333);
            schemeLunarTextPaint.setColor(0xffcfcfcf);
            otherMonthDayTextPaint.setColor(0xffe1e1e1);
            otherMonthLunarTextPaint.setColor(0xffe1e1e1);
        }

        // The order is selected, then scheme, then plain; the lunar line always sits 45 px below
        // the day baseline.
        if (isSelected) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, cy, selectedDayTextPaint);
            canvas.drawText(calendar.getLunar(), cx, cy + 45f, selectedLunarTextPaint);
        } else if (scheme) {
            canvas.drawText(String.valueOf(calendar.getDay()),
                    cx, cy, calendar.isCurrentMonth() ? schemeDayTextPaint : otherMonthDayTextPaint);
            canvas.drawText(calendar.getLunar(),
                    cx, cy + 45f, TextUtils.isEmpty(calendar.getSolarTerm()) ? schemeLunarTextPaint : solarTermPaint);
        } else {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, cy,
                    calendar.isCurrentDay() ? todayDayTextPaint :
                            calendar.isCurrentMonth() ? dayTextPaint : otherMonthDayTextPaint);
            // Today's paints win first, then current-month cells use solarTermPaint when a solar
            // term exists and lunarTextPaint otherwise, and other-month cells fall through to
            // otherMonthLunarTextPaint.
            canvas.drawText(calendar.getLunar(), cx, cy + 45f,
                    calendar.isCurrentDay() ? todayLunarTextPaint :
                            calendar.isCurrentMonth() ? !TextUtils.isEmpty(calendar.getSolarTerm()) ? solarTermPaint : lunarTextPaint : otherMonthLunarTextPaint);
        }
    }
}
