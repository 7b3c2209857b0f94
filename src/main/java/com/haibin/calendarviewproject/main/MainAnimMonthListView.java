package com.haibin.calendarviewproject.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.haibin.calendarview.AnimMonthListView;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.MonthItem;

public class MainAnimMonthListView extends AnimMonthListView {
    private final Paint schemeTextPaint = new Paint();
    private final Paint solarTermPaint = new Paint();
    private final Paint pointPaint = new Paint();
    private final Paint todayCirclePaint = new Paint();
    private final Paint schemeCirclePaint = new Paint();
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint monthTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float schemeRadius;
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

    private static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 0.3dp at density 3 gives 1px, but at density 1 gives 0px,
        // which Android draws as a one-pixel hairline.
        return (int) (dpValue * scale + 0.5f);

    }

    @Override
    protected void b() {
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
        // Uses schemeCirclePaint's metrics, not schemeTextPaint's, so changing the 8dp text size
        // does not move this baseline.
        schemeTextBaseline = schemeRadius - metrics.descent + (metrics.bottom - metrics.top) / 2 + dp2px(getContext(), 1);
    }

    @Override
    protected void drawWeek(Canvas canvas, MonthItem item, int h, float x, float y, int height) {
        float monthHeight = height;
        float lineY = y + height - dp2px(getContext(), 2);

        // The baseline sits two thirds down the item: height 90 puts it at y + 60.
        canvas.drawText(item.getMonth() + "月", x + u / 2f - monthTitlePaint.measureText(item.getMonth() + "月") / 2,
                y + height - (monthHeight / 3), monthTitlePaint);
        canvas.drawLine(x, lineY, getWidth() - getCalendarPaddingRight(), lineY, dividerPaint);
    }

    @Override
    protected void i() {
        // Follows h's text size every time this runs.
        solarTermPaint.setTextSize(h.getTextSize());
        // Five elevenths of the smaller of u and t; for example min 110 gives 50, so the circle's
        // diameter stays inside that size.
        circleRadius = Math.min(u, t) / 11f * 5;
    }

    @Override
    protected void drawDivider(Canvas canvas, MonthItem item, int h, Calendar calendar, float x, float y, float stopX, float stopY) {
        canvas.drawLine(x, y - dp2px(getContext(), 1), stopX, stopY - dp2px(getContext(), 1), dividerPaint);
    }

    @Override
    protected void drawSchemeMark(Canvas canvas, Calendar calendar, float x, float y, int h) {
        if (e(calendar)) {
            //white
            pointPaint.setColor(0xffffffff);
        } else {
            //gray
            pointPaint.setColor(0xff888888);
        }
        // Three dotGaps above the bottom: 3dp gives 9dp.
        canvas.drawCircle(x + u / 2f, y + t - dotGap * 3, dotRadius, pointPaint);
    }

    @Override
    protected boolean drawSelected(Canvas canvas, Calendar calendar, float x, float y, boolean hasScheme, int h) {
        // The 84f offset is raw pixels, not dp; it must equal cy in drawDayContent so this circle stays
        // centred on the day text.
        canvas.drawCircle(x + u / 2f, y + 84f, circleRadius, m);
        return true;
    }

    @Override
    protected void drawDayContent(Canvas canvas, Calendar calendar, float x, float y, boolean scheme, boolean isSelected, int index) {
        final float cx = x + u / 2f;
        final float cy = y + 84f;

        // draw the bottom divider line of the cell
        if (y < getHeight() - t) {
            canvas.drawLine(x, y + t - dp2px(getContext(), 1),
                    x + u, y + t - dp2px(getContext(), 1), dividerPaint);
        }

        if (calendar.isCurrentDay() && !isSelected) {
            canvas.drawCircle(cx, cy, circleRadius, todayCirclePaint);
        }

        if (scheme) {
            final float rightX = x + u - dotGap;
            // The badge sits in the cell's top-right corner, under its text.
            canvas.drawCircle(rightX - schemeRadius / 2, y + dotGap + schemeRadius, schemeRadius, schemeCirclePaint);
            // Overrides the white set in b() with each calendar's own scheme colour.
            schemeTextPaint.setColor(calendar.getSchemeColor());
            canvas.drawText(calendar.getScheme(), x + u - dotGap - schemeRadius, y + dotGap + schemeTextBaseline, schemeTextPaint);
        }

        // These paints are shared by every cell and recoloured per cell, so each branch must set
        // all six, or one cell's colour carries into the next.
        if (calendar.isWeekend() && calendar.isCurrentMonth()) {
            f.setColor(0xff489dff);
            h.setColor(0xff489dff);
            n.setColor(0xff489dff);
            k.setColor(0xff489dff);
            j.setColor(0xff489dff);
            g.setColor(0xff489dff);
        } else {
            f.setColor(0xff333333);
            h.setColor(0xffcfcfcf);
            n.setColor(0xff333333);
            k.setColor(0xffcfcfcf);
            g.setColor(0xffe1e1e1);
            j.setColor(0xffe1e1e1);
        }

        // Precedence is selected, then scheme, then plain. In plain cells, today beats current
        // month, which beats other months.
        if (isSelected) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, cy, o);
            canvas.drawText(calendar.getLunar(), cx, cy + 45f, i);
        } else if (scheme) {
            canvas.drawText(String.valueOf(calendar.getDay()),
                    cx, cy, calendar.isCurrentMonth() ? n : g);
            canvas.drawText(calendar.getLunar(),
                    cx, cy + 45f, TextUtils.isEmpty(calendar.getSolarTerm()) ? k : solarTermPaint);
        } else {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, cy,
                    calendar.isCurrentDay() ? p :
                            calendar.isCurrentMonth() ? f : g);
            canvas.drawText(calendar.getLunar(), cx, cy + 45f,
                    calendar.isCurrentDay() ? q :
                            calendar.isCurrentMonth() ? !TextUtils.isEmpty(calendar.getSolarTerm()) ? solarTermPaint : h : j);
        }
    }
}
