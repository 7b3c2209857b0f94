/*
 * Draws a pill-shaped two-state switch with a round thumb and optional text at each end, and
 * toggles it on click. A click goes through onClick, where the listener's canChange may veto it,
 * and then to setCheck. setCheck stores the new state, reports it to the listener and either
 * redraws at once or runs a ValueAnimator that slides the thumb between its two rest positions.
 * onDraw reads checked, animating and thumbX to place the thumb, so those three fields are the
 * state shared between the animation callbacks and drawing.
 */
package com.haibin.calendarviewproject.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.haibin.calendarviewproject.R;

public class SwitchView extends View implements View.OnClickListener {

    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint checkedCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint rightTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint leftTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint uncheckedCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Thumb radius, spacing and outer margin, all in pixels. The thumb centre rests at x = margin
     * + spacing when unchecked and at width - margin - spacing when checked.
     */
    private float circleRadius;
    private float spacing;
    private float margin;

    private boolean checked;
    private boolean animationEnabled;
    private boolean clickable;

    private long animDuration;

    /**
     * Reads no attributes and registers no click listener. Radius, spacing, margin and duration
     * stay 0, animation and clicking are off, and the paints keep their defaults.
     */
    public SwitchView(Context context) {
        super(context);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwitchView);
        strokePaint.setColor(a.getColor(R.styleable.SwitchView_sv_strokeColor, Color.GRAY));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(a.getDimension(R.styleable.SwitchView_sv_strokeWidth, 0));

        backgroundPaint.setColor(a.getColor(R.styleable.SwitchView_sv_backgroundColor, Color.GRAY));
        backgroundPaint.setStyle(Paint.Style.FILL);

        checkedCirclePaint.setColor(a.getColor(R.styleable.SwitchView_sv_checkedThumbColor, Color.GRAY));

        uncheckedCirclePaint.setColor(a.getColor(R.styleable.SwitchView_sv_uncheckedThumbColor, Color.GRAY));

        rightTextPaint.setColor(a.getColor(R.styleable.SwitchView_sv_rightTextColor, Color.GRAY));
        rightTextPaint.setTextSize(a.getDimension(R.styleable.SwitchView_sv_rightTextSize, 0));
        rightTextPaint.setFakeBoldText(a.getBoolean(R.styleable.SwitchView_sv_rightTextBold, true));
        rightTextPaint.setStyle(Paint.Style.FILL);

        leftTextPaint.setColor(a.getColor(R.styleable.SwitchView_sv_leftTextColor, Color.GRAY));
        leftTextPaint.setTextSize(a.getDimension(R.styleable.SwitchView_sv_leftTextSize, 0));
        leftTextPaint.setFakeBoldText(a.getBoolean(R.styleable.SwitchView_sv_leftTextBold, true));
        leftTextPaint.setStyle(Paint.Style.FILL);

        // Thumb radius and spacing default to 8dp and margin to 4dp; at density 2 that is 16, 16
        // and 8 pixels.
        circleRadius = a.getDimension(R.styleable.SwitchView_sv_thumbRadius, dpToPx(context, 8));

        spacing = a.getDimension(R.styleable.SwitchView_sv_spacing, dpToPx(context, 8));

        margin = a.getDimension(R.styleable.SwitchView_sv_margin, dpToPx(context, 4));

        animationEnabled = a.getBoolean(R.styleable.SwitchView_sv_animationEnabled, true);

        clickable = a.getBoolean(R.styleable.SwitchView_sv_clickable, true);

        leftString = a.getString(R.styleable.SwitchView_sv_leftText);
        rightString = a.getString(R.styleable.SwitchView_sv_rightText);

        // Animation length in milliseconds, 320 when unset.
        animDuration = a.getInt(R.styleable.SwitchView_sv_duration, 320);
        a.recycle();

        // The view is its own click listener, so a click reaches onClick; setting another click
        // listener replaces it and stops toggling by click.
        setOnClickListener(this);
    }

    private static int dpToPx(Context context, float dp) {
        // Scales by screen density, then adds 0.5 before truncating, which rounds non-negative
        // results to the nearest pixel: 4dp at density 2.625 is 10.5, plus 0.5 gives 11.
        return (int) ((dp * context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    //=====================Animation======================//

    private boolean animating;
    /**
     * Current thumb centre x during an animation, written by the update callbacks and read by
     * onDraw only while animating is set.
     */
    private float thumbX;
    /**
     * The running or last toggle animator, kept so that a new toggle can cancel it.
     */
    private ValueAnimator anim;

    /**
     * Both update callbacks copy the animated x into thumbX and request a redraw; they differ only
     * in which direction started them.
     */
    private void onAnimateOnUpdate(ValueAnimator animation) {
        thumbX = (Float) animation.getAnimatedValue();
        invalidate();
    }

    private void onAnimateOffUpdate(ValueAnimator animation) {
        thumbX = (Float) animation.getAnimatedValue();
        invalidate();
    }

    /**
     * set checked status and notify the listener
     * @param checked true if you want the switch on, otherwise false
     */
    public void setCheck(boolean checked) {
        // Always notifies the listener; canChange is consulted only in onClick, not here.
        setCheckedAnimated(checked, true);
    }

    public void setCheckedAnimated(boolean checked, boolean listener) {
        // Setting the current state again does nothing: no notification and no redraw.
        if (this.checked == checked) return;
        this.checked = checked;
        if (listener){
            // The listener sees the new value before any animation starts.
            notifyCheckListener();
        }

        if (animationEnabled) {
            // While this flag is set, onDraw places the thumb at thumbX with the unchecked paint
            // in both directions. The end callbacks clear the flag and redraw at the resting
            // position. A toggle still running is cancelled first, so its end cannot clear the
            // flag in the middle of this one.
            if (anim != null) anim.cancel();
            animating = true;
            if (this.checked) {
                // Slides from the unchecked rest x to the checked rest x, using the width at call
                // time; width 60, margin 4 and spacing 8 animate from 12 to 48.
                anim = ValueAnimator.ofFloat(margin + spacing, (getWidth()-margin-spacing));
                anim.setDuration(animDuration);
                anim.addUpdateListener(animation -> SwitchView.this.onAnimateOnUpdate(animation));
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        animating = false;
                        invalidate();
                    }
                });
            } else {
                // Reverse range, from the checked rest x down to the unchecked rest x.
                anim = ValueAnimator.ofFloat((getWidth()-margin-spacing), margin + spacing);
                anim.setDuration(animDuration);
                anim.addUpdateListener(animation -> SwitchView.this.onAnimateOffUpdate(animation));
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        animating = false;
                        invalidate();
                    }
                });
            }
            anim.start();
        } else {
            // Without animation, the next onDraw places the thumb directly at its rest position.
            invalidate();
        }
    }

    @Override
    public void onClick(View view) {
        // Both the clickable attribute and the listener's canChange can block a toggle made by
        // tapping.
        if (!clickable) return;
        if (checkListener != null && !checkListener.canChange()) return;
        setCheck(!checked);
    }

    private String leftString;
    private String rightString;

    @Override
    protected void onDraw(Canvas canvas) {
        final int h = getHeight();
        final int w = getWidth();
        final float strokeWidth = strokePaint.getStrokeWidth();
        // Insetting the rectangle by half the stroke width keeps the stroke, which straddles the
        // path, inside the view. With width 100, height 40 and stroke 2 the pill is drawn at
        // (1,1)-(99,39) with corner radius 20, which is also the thumb's centre y.
        final float a = strokeWidth / 2;
        final float b = w - strokeWidth / 2;
        final float c = h - strokeWidth / 2;
        final float r = h / 2f;


        //draw background
        canvas.drawRoundRect(a, a, b, c, r, r, backgroundPaint);

        //draw stroke
        if (strokeWidth > 0)
            canvas.drawRoundRect(a, a, b, c, r, r, strokePaint);
        //draw circle
        if (animating) {
            canvas.drawCircle(thumbX, r, circleRadius, uncheckedCirclePaint);
        } else {
            if (checked) {
                canvas.drawCircle(w - margin - spacing, r, circleRadius, checkedCirclePaint);
            } else {
                canvas.drawCircle(margin + spacing, r, circleRadius, uncheckedCirclePaint);
            }
        }

        // Text is drawn after the thumb, so it appears over the thumb where they overlap.
        if (!TextUtils.isEmpty(leftString)) {
            Paint.FontMetrics fontMetrics = leftTextPaint.getFontMetrics();

            // 求出文字居中时，第一个基线的位置。注意，这个基线是针对整个需要绘制的文字，而不是单行
            float baseline = r - fontMetrics.descent + (fontMetrics.bottom - fontMetrics.top) / 2;
            // With the paint's default left alignment, x is the text's left edge, so subtracting
            // half the measured width centres the left text on x = margin + spacing, the unchecked
            // thumb centre.
            canvas.drawText(leftString
                    , margin + (spacing - leftTextPaint.measureText(leftString) / 2)
                    , baseline
                    , leftTextPaint);
        }
        if (!TextUtils.isEmpty(rightString)) {
            Paint.FontMetrics fontMetrics = rightTextPaint.getFontMetrics();

            // 求出文字居中时，第一个基线的位置。注意，这个基线是针对整个需要绘制的文字，而不是单行
            float baseline = r - fontMetrics.descent + (fontMetrics.bottom - fontMetrics.top) / 2;
            // The right text is centred on x = w - margin - circleRadius. That equals the checked
            // thumb centre only when spacing equals circleRadius, as with both 8dp defaults.
            canvas.drawText(rightString
                    , w - circleRadius - margin - (rightTextPaint.measureText(rightString) / 2)
                    , baseline
                    , rightTextPaint);
        }
    }


    /**
     * canChange is asked before a tap toggles the switch. onChanged receives the new state on each
     * actual change made through setCheck, or through setCheckedAnimated with listener true.
     */
    public interface SwitchCheckListener {
        boolean canChange();
        void onChanged(boolean isChecked);
    }


    private SwitchCheckListener checkListener;

    public void setOnSwitchViewCheckChangeListener(SwitchCheckListener listener) {
        checkListener = listener;
    }

    private void notifyCheckListener() {
        // With no listener set, a change is applied silently.
        if (checkListener == null) return;
        checkListener.onChanged(checked);
    }
}
