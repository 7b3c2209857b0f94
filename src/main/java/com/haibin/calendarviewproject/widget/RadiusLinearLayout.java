/*
 * Rounds each corner of a LinearLayout by its own radius: children are drawn into an offscreen
 * layer, then each corner's area outside a quarter arc is erased. Radii, an aspect ratio and a
 * ratio mode come from XML attributes in the three-argument constructor. When the mode is not 0,
 * onMeasure forces one dimension from the other through the ratio.
 */
package com.haibin.calendarviewproject.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.haibin.calendarviewproject.R;

/**
 * RadiusLayout
 */

public class RadiusLinearLayout extends LinearLayout {
    private float topLeftRadius;
    private float topRightRadius;
    private float bottomLeftRadius;
    private float bottomRightRadius;
    /**
     * Width divided by height. Mode 2 sets width to height times ratio. Any other non-zero mode
     * sets height to width divided by ratio, so ratio must be non-zero there.
     */
    private float ratio;
    //0 无限制、1、固定高度、2、固定宽度
    private int ratioMode;
    /**
     * Last height computed from the width in onMeasure. It stays 0 in modes 0 and 2.
     */
    private int ratioHeight;

    public int getRatioHeight() {
        return ratioHeight;
    }

    public RadiusLinearLayout(Context context) {
        this(context, null);
    }

    private Paint layerPaint;
    private Paint clipPaint;

    /**
     * With radius 20 and height 100 the path runs (0,80) to (0,100) to (20,100), then along the
     * arc of oval (0,60,40,100) from 90° to 180°, enclosing the sliver outside the curve.
     * clipPaint erases that sliver.
     */
    private void drawBottomLeftCorner(Canvas canvas){
        if (bottomLeftRadius <= 0)
            return;
        int height = getHeight();
        Path path = new Path();
        path.moveTo(0, height - bottomLeftRadius);
        path.lineTo(0, height);
        path.lineTo(bottomLeftRadius, height);
        path.arcTo(new RectF(0, height - 2 * bottomLeftRadius, 2 * bottomLeftRadius, height), 90, 90);
        path.close();
        canvas.drawPath(path, clipPaint);
    }

    /**
     * The same shape mirrored: the arc starts at the oval's right point at 0° and sweeps 90° down
     * to its bottom point.
     */
    private void drawBottomRightCorner(Canvas canvas){
        if (bottomRightRadius <= 0)
            return;
        int height = getHeight();
        int width = getWidth();
        Path path = new Path();
        path.moveTo(width - bottomRightRadius, height);
        path.lineTo(width, height);
        path.lineTo(width, height - bottomRightRadius);
        path.arcTo(new RectF(width - 2 * bottomRightRadius, height - 2 * bottomRightRadius, width, height), 0, 90);
        path.close();
        canvas.drawPath(path, clipPaint);
    }

    /**
     * The arc starts at the oval's top point at -90° and sweeps counter-clockwise to its left
     * point, closing the top-left sliver.
     */
    private void drawTopLeftCorner(Canvas canvas){
        if (topLeftRadius <= 0)
            return;

        Path path = new Path();
        path.moveTo(0, topLeftRadius);
        path.lineTo(0, 0);    // Top-left corner
        path.lineTo(topLeftRadius, 0);
        path.arcTo(new RectF(0, 0, 2 * topLeftRadius, 2 * topLeftRadius), -90, -90);
        path.close();
        canvas.drawPath(path, clipPaint);
    }

    /**
     * The arc runs from the oval's right point at 0° counter-clockwise to its top point.
     */
    private void drawTopRightCorner(Canvas canvas){
        if (topRightRadius <= 0)
            return;
        int width = getWidth();
        Path path = new Path();
        path.moveTo(width - topRightRadius, 0);
        path.lineTo(width, 0);
        path.lineTo(width, topRightRadius !=0 ? topRightRadius : 0);
        path.arcTo(new RectF(width - 2 * topRightRadius, 0, width, topRightRadius * 2), 0, -90);
        path.close();
        canvas.drawPath(path, clipPaint);
    }

    public RadiusLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadiusLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RadiusLinearLayout);
        // The shared radius is the default for each of the four corners. The ratio
        // defaults to 1 and the mode to 0.
        float radius = array.getDimension(R.styleable.RadiusLinearLayout_rc_radius, 0);
        topLeftRadius = array.getDimension(R.styleable.RadiusLinearLayout_rc_topLeftRadius, radius);
        topRightRadius = array.getDimension(R.styleable.RadiusLinearLayout_rc_topRightRadius, radius);
        bottomLeftRadius = array.getDimension(R.styleable.RadiusLinearLayout_rc_bottomLeftRadius, radius);
        bottomRightRadius = array.getDimension(R.styleable.RadiusLinearLayout_rc_bottomRightRadius, radius);
        ratio = array.getFloat(R.styleable.RadiusLinearLayout_rc_ratio, 1);
        ratioMode = array.getInt(R.styleable.RadiusLinearLayout_rc_ratioMode, 0);
        array.recycle();

        clipPaint = new Paint();

        clipPaint.setColor(Color.WHITE);
        clipPaint.setAntiAlias(true);
        clipPaint.setStyle(Paint.Style.FILL);
        // DST_OUT keeps the destination only where the source is transparent, so this opaque fill
        // clears the layer's pixels under each corner path. Its colour does not matter.
        clipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        layerPaint = new Paint();
        layerPaint.setXfermode(null);

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {

        // A separate layer makes DST_OUT clear only this view's own pixels, so whatever is behind
        // it shows through after restore. Corners are erased after the children draw, or the
        // children would paint over them.
        canvas.saveLayer(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), layerPaint, Canvas.ALL_SAVE_FLAG);
        super.dispatchDraw(canvas);
        drawTopLeftCorner(canvas);
        drawTopRightCorner(canvas);
        drawBottomLeftCorner(canvas);
        drawBottomRightCorner(canvas);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratioMode == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            if (ratioMode == 2) {
                // Example: a 200px height and ratio 1.5 give an exact 300px width. The incoming
                // width spec is discarded.
                widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(heightMeasureSpec) * ratio), MeasureSpec.EXACTLY);
            } else {
                // Example: width 300 and ratio 1.5 give an exact height of 200, which is also kept
                // in ratioHeight.
                ratioHeight = (int) (MeasureSpec.getSize(widthMeasureSpec) / ratio);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(ratioHeight, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
