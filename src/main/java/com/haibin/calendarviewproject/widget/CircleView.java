/*
 * Draws a filled circle centred in the view with a radius of half its height, plus a thin ring
 * inside its edge once setStroke has run. Both setters repaint.
 */
package com.haibin.calendarviewproject.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class CircleView extends View {

    private final Paint fillPaint;
    private final Paint strokePaint;

    private int color;

    public CircleView(Context context) {
        super(context, null);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius follows the height only, so a view wider than it is tall shows a circle
        // narrower than the view.
        float radius = (float) getHeight() / 2;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, fillPaint);
        // The outline is skipped until setStroke gives it a width.
        if (strokePaint.getStrokeWidth() <= 0)
            return;
        // Shrinking the radius by half the stroke width keeps the ring, which is centred on the
        // path, inside the filled circle.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - strokePaint.getStrokeWidth() / 2, strokePaint);
    }

    public void setColor(int color) {
        this.color = color;
        fillPaint.setColor(color);
        invalidate();
    }

    public void setStroke(int color) {
        strokePaint.setColor(color);
        // A 1dp ring drawn inside the circle's edge.
        strokePaint.setStrokeWidth(getResources().getDisplayMetrics().density);

        invalidate();
    }
}
