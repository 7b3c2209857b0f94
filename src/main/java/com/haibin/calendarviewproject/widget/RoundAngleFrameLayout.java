/*
 * Clips a FrameLayout's drawn children to rounded corners, each corner with its own radius, and
 * can force one side of its measured size from the other through a ratio. dispatchDraw draws the
 * children into an offscreen layer. It then paints a corner-shaped patch over each corner with a
 * DST_OUT paint, which erases those pixels from the layer before it is composited back. The radii,
 * ratio and ratio mode come only from XML attributes read in the three-argument constructor, which
 * the other two constructors forward to.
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
import android.widget.FrameLayout;

import com.haibin.calendarviewproject.R;

public class RoundAngleFrameLayout extends FrameLayout {

    /**
     * Corner radii in pixels. Each falls back to rc_radius, which is itself 0 when unset, and a
     * radius of 0 or less leaves that corner square.
     */
    protected float topLeftRadius;
    protected float topRightRadius;
    protected float bottomLeftRadius;
    protected float bottomRightRadius;
    /**
     * Fills with DST_OUT, so wherever a corner path is drawn the existing layer pixels are cleared
     * instead of covered. The white color matters only for its full alpha.
     */
    protected Paint cornerPaint;
    protected Paint layerPaint;
    /**
     * Width divided by height, read only by onMeasure; 1 by default.
     */
    protected float ratio;
    /**
     * 0 measures normally, 2 derives width from height, and 1 or any other value derives height
     * from width.
     */
    protected int ratioMode;
    /**
     * When true, onMeasure ignores ratio and ratioMode; nothing in this class sets it.
     */
    protected boolean ratioDisabled = false;
    /**
     * Last height computed by ratio mode 1 or the default branch. It stays 0 until such a measure
     * pass and keeps its old value in the other modes.
     */
    protected int ratioHeight;

    public RoundAngleFrameLayout(Context context) {
        this(context, null);
    }

    public RoundAngleFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundAngleFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleFrameLayout);
        //四个角 默认半径
        float defaultRadiusSize = a.getDimension(R.styleable.RoundAngleFrameLayout_rc_radius, 0);
        //左上角半径
        topLeftRadius = a.getDimension(R.styleable.RoundAngleFrameLayout_rc_topLeftRadius, defaultRadiusSize);
        //右上角半径
        topRightRadius = a.getDimension(R.styleable.RoundAngleFrameLayout_rc_topRightRadius, defaultRadiusSize);
        //左下角半径
        bottomLeftRadius = a.getDimension(R.styleable.RoundAngleFrameLayout_rc_bottomLeftRadius, defaultRadiusSize);
        //右下角半径
        bottomRightRadius = a.getDimension(R.styleable.RoundAngleFrameLayout_rc_bottomRightRadius, defaultRadiusSize);
        //宽高比
        ratio = a.getFloat(R.styleable.RoundAngleFrameLayout_rc_ratio, 1);
        //缩放模式
        ratioMode = a.getInt(R.styleable.RoundAngleFrameLayout_rc_ratioMode, 0);
        a.recycle();
        cornerPaint = new Paint();
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setAntiAlias(true);
        cornerPaint.setStyle(Paint.Style.FILL);
        cornerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        layerPaint = new Paint();
        // The layer paint has no transfer mode, so the finished layer is composited over what lies
        // beneath in the normal way.
        layerPaint.setXfermode(null);
    }

    /**
     * Builds the region between the square corner and its quarter arc: from (0, r) up to the
     * origin, across to (r, 0), then along the oval (0,0,2r,2r) from its top point at -90 degrees
     * back 90 degrees to its left point. With r = 12 this is the 12x12 square minus the quarter
     * disc centred at (12, 12).
     */
    private void drawTopLeftCorner(Canvas canvas) {
        if (topLeftRadius <= 0) {
            return;
        }
        Path path = new Path();
        path.moveTo(0, topLeftRadius);
        path.lineTo(0, 0);
        path.lineTo(topLeftRadius, 0);
        path.arcTo(
                new RectF(0,
                        0,
                        topLeftRadius * 2,
                        topLeftRadius * 2),
                -90,
                -90);
        path.close();

        canvas.drawPath(path, cornerPaint);
    }

    /**
     * Mirror of the top-left patch: the arc starts at the oval's right point (width, r) at 0
     * degrees and sweeps -90 to its top point (width - r, 0).
     */
    private void drawTopRightCorner(Canvas canvas) {
        if (topRightRadius <= 0) {
            return;
        }
        int width = getWidth();
        Path path = new Path();
        path.moveTo(width - topRightRadius, 0);
        path.lineTo(width, 0);
        path.lineTo(width, topRightRadius);
        path.arcTo(
                new RectF(width - topRightRadius * 2,
                        0,
                        width,
                        topRightRadius * 2),
                0,
                -90
        );
        path.close();

        canvas.drawPath(path, cornerPaint);
    }

    /**
     * The arc starts at the oval's bottom point (r, height) at 90 degrees and sweeps +90 to its
     * left point (0, height - r), where the path began.
     */
    private void drawBottomLeftCorner(Canvas canvas) {
        if (bottomLeftRadius <= 0) {
            return;
        }
        int height = getHeight();
        Path path = new Path();
        path.moveTo(0, height - bottomLeftRadius);
        path.lineTo(0, height);
        path.lineTo(bottomLeftRadius, height);
        path.arcTo(
                new RectF(0,
                        height - 2 * bottomLeftRadius,
                        bottomLeftRadius * 2,
                        height),
                90,
                90
        );
        path.close();


        canvas.drawPath(path, cornerPaint);
    }

    /**
     * The arc starts at the oval's right point (width, height - r) and sweeps +90 to its bottom
     * point (width - r, height), where the path began.
     */
    private void drawBottomRightCorner(Canvas canvas) {
        if (bottomRightRadius <= 0) {
            return;
        }
        int height = getHeight();
        int width = getWidth();
        Path path = new Path();
        path.moveTo(width - bottomRightRadius, height);
        path.lineTo(width, height);
        path.lineTo(width, height - bottomRightRadius);
        path.arcTo(
                new RectF(width - bottomRightRadius * 2,
                        height - 2 * bottomRightRadius,
                        width,
                        height
                ),
                0,
                90
        );
        path.close();

        canvas.drawPath(path, cornerPaint);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The offscreen layer confines DST_OUT to the children's pixels. Without it the corner
        // paths would erase whatever was already drawn under this view on the same canvas. The
        // layer spans the canvas size, not the view size.
        canvas.saveLayer(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()),
                layerPaint,
                Canvas.ALL_SAVE_FLAG
        );
        super.dispatchDraw(canvas);
        // Corners are cut after the children are drawn so that they remove child pixels; cutting
        // them first would leave nothing to erase.
        drawTopLeftCorner(canvas);
        drawTopRightCorner(canvas);
        drawBottomLeftCorner(canvas);
        drawBottomRightCorner(canvas);
        // Restore composites the layer, now with transparent corners, back onto the canvas.
        canvas.restore();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratioDisabled) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        switch (ratioMode) {
            case 0:
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                break;
            case 2:
                // Width becomes the height size times ratio, forced EXACTLY; for example, height
                // 200 and ratio 1.5 give width 300. The height spec passes through unchanged.
                widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(heightMeasureSpec) * ratio),
                        MeasureSpec.EXACTLY);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                break;
            case 1:
            default:
                // Height becomes the width size divided by ratio, truncated; for example, width
                // 300 and ratio 1.5 give 200, and ratio 1 gives a square. The incoming width mode
                // is kept.
                ratioHeight = (int) (MeasureSpec.getSize(widthMeasureSpec) / ratio);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(ratioHeight,
                        MeasureSpec.EXACTLY);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                break;
        }
    }

    public int getRatioHeight() {
        return ratioHeight;
    }
}
