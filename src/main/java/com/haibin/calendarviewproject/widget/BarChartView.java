/*
 * Draws a fixed bar chart: for each of barCount bars a grey full-height track, an optional shadow
 * and a blue bar sized by its ratio, with an x label centred under each bar in the bottom padding
 * and y labels stacked in the left padding. All data comes from the field defaults. setOpenShadow
 * is the only setter, and its value is read on the next draw.
 */
package com.haibin.calendarviewproject.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;

/**
 * 柱形图
 */

public class BarChartView extends View {
    private final Paint backgroundPaint;
    private final Paint gradientPaint;
    private final Paint shadowPaint;
    private boolean gradientEnabled = false;
    private int gradientStartColor;
    private int gradientMidColor;
    private int gradientEndColor;
    private float barWidth;
    private final Paint textPaint;
    /**
     * barRatios and xLabels are indexed up to barCount, so both need at least that many entries.
     */
    private int barCount = 12;
    private float cornerRadius = 0;
    /**
     * Each value is the bar's height as a fraction of the plot height between the paddings,
     * multiplied by heightScale.
     */
    private float[] barRatios = new float[]{0.9f, 0.3f, 0.5f, 0.5f, 0.6f, 0.75f, 0.6f, 0.7f, 0.3f, 0.5f, 0.63f, 0.9f};
    private String[] xLabels = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"};
    private String[] yLabels = new String[]{"0", "600", "1.2千", "1.8千"};

    private float heightScale = 1.0f;

    private boolean openShadow = true;

    public BarChartView(Context context) {
        super(context);
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Nothing else sets the bar width or the colours: 8dp blue bars over light grey tracks, so
        // each bar's height shows against its track.
        barWidth = dpToPx(context, 8);
        backgroundPaint.setColor(0xffeeeeee);
        gradientPaint.setColor(0xff489dff);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Offset from the text's vertical centre to its baseline, so adding it to a y centres a
        // line of text on that y.
        float textBaseline = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.descent;


        float totalWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float totalHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Equal gaps between bars, which needs barCount of at least 2. With 300px of width, 24px
        // bars and 12 bars the gap is (300 - 288) / 11, about 1.09px.
        float spacing = (totalWidth - barWidth * barCount) / (barCount - 1);
        float left = getPaddingLeft();
        for (int i = 0; i < barCount; i++) {
            // Bars grow up from the bottom padding edge: ratio 0.9 with a 200px plot puts the top
            // 180px above it.
            float top = getHeight() - getPaddingBottom() - barRatios[i] * heightScale * totalHeight;

            if (openShadow) {
                //draw shadow
                canvas.drawRoundRect(left, top, left + barWidth, getHeight() - getPaddingBottom(), cornerRadius, cornerRadius, shadowPaint);
            }

            //draw bar background
            canvas.drawRoundRect(left, getPaddingTop(), left + barWidth, getHeight() - getPaddingBottom(), cornerRadius, cornerRadius, backgroundPaint);

            //draw gradient
            if (gradientEnabled) {
                // Built per bar so the three colours, spaced evenly because positions are null,
                // span this bar's own rectangle from top-left to bottom-right.
                Shader gradientShader = new LinearGradient(left, top, left + barWidth,
                        getHeight() - getPaddingBottom(), new int[]{gradientStartColor, gradientMidColor, gradientEndColor}, null, Shader.TileMode.CLAMP);
                gradientPaint.setShader(gradientShader);
            }
            canvas.drawRoundRect(left, top, left + barWidth, getHeight() - getPaddingBottom(), cornerRadius, cornerRadius, gradientPaint);
            String xLabel = xLabels[i];
            canvas.drawText(xLabel, left + barWidth / 2 - textPaint.measureText(xLabel) / 2, getHeight() - getPaddingBottom() / 2f + textBaseline, textPaint);
            left += barWidth + spacing;
        }

        int textPadding = dpToPx(getContext(), 16);
        float textHeight = fontMetrics.bottom - fontMetrics.top;
        // Gap between y labels so the first and last sit 16dp inside the view's top and bottom
        // edges. Needs at least two labels.
        float yPading = (getHeight() - 2 * textPadding - yLabels.length * textHeight) / (yLabels.length - 1);

        float top = textPadding + textHeight - textBaseline;
        // Runs from the last label down to the first, so the last entry is drawn at the top and
        // "0" at the bottom.
        for (int length = yLabels.length - 1; length >= 0; length--) {
            canvas.drawText(yLabels[length], getPaddingLeft() / 2f - textPaint.measureText(yLabels[length]) / 2, top, textPaint);
            top += textHeight + yPading;
        }
    }

    /**
     * Rounds to the nearest pixel: 8dp at density 1.3 is 10.4, plus 0.5 is 10.9, truncated to 10.
     */
    private static int dpToPx(Context context, float dip) {
        float f = context.getResources().getDisplayMetrics().density;
        return (int) ((dip * f) + 0.5f);
    }

    /**
     * Set whether to open the shadow
     *
     * @param openShadow Whether to open
     */
    public void setOpenShadow(boolean openShadow) {
        this.openShadow = openShadow;
    }
}
