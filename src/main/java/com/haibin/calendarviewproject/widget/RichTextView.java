/*
 * Turns the view's text into styled text from three range strings read from XML: bold runs,
 * coloured runs, and coloured clickable runs that report their entry index and text to a listener.
 * An optional full-width indent can go before the first line. refreshSpans rebuilds from the plain
 * text each time, so spans from an earlier pass are dropped. The range setters only store their
 * value, so refreshSpans must run after them for it to show.
 */
package com.haibin.calendarviewproject.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.haibin.calendarviewproject.R;

/**
 * RichTextView
 */

public class RichTextView extends AppCompatTextView {


    /**
     * Entries are "start,end" separated by ";" with the end exclusive: "0,2;5,7" bolds characters
     * 0–1 and 5–6. colorRange and clickRange add a third part, a colour string for
     * Color.parseColor.
     */
    private String boldRange;
    private String colorRange;
    private String clickRange;
    private OnSpanClickListener clickSpanListener;
    private boolean indentFirstLine;

    public RichTextView(Context context) {
        super(context);
    }

    /**
     * A null or empty range does nothing. A malformed number, a missing part or an offset past the
     * text throws.
     */
    private void applyBoldSpans(SpannableStringBuilder spannableStringBuilder) {
        if (TextUtils.isEmpty(boldRange))
            return;
        String[] boldArray = boldRange.split(";");
        for (String bold : boldArray) {
            String[] boldIndexStrings = bold.split(",");
            int boldStart = Integer.parseInt(boldIndexStrings[0]);
            int boldEnd = Integer.parseInt(boldIndexStrings[1]);
            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the span.
            spannableStringBuilder.setSpan(boldSpan, boldStart, boldEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private void applyClickSpans(SpannableStringBuilder spannableStringBuilder) {
        if (TextUtils.isEmpty(clickRange))
            return;

        String[] clickArray = clickRange.split(";");
        int len = clickArray.length;

        for (int i = 0; i < len; i++) {
            String clickSpan = clickArray[i];
            String[] boldIndexStrings = clickSpan.split(",");
            int clickStart = Integer.parseInt(boldIndexStrings[0]);
            int clickEnd = Integer.parseInt(boldIndexStrings[1]);
            // The colour and the spanned text are captured now, so the click reports the text as
            // it was when the span was built.
            final int color = Color.parseColor(boldIndexStrings[2]);
            final String text = spannableStringBuilder.subSequence(clickStart, clickEnd).toString();
            // The index is the entry's position in clickRange, passed back as spanIndex.
            final int index = i;
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    // The listener is read at tap time, so it may be set after refreshSpans.
                    if (clickSpanListener == null)
                        return;
                    clickSpanListener.onSpanClick(index, text);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Drops the link underline and applies the entry's colour in place of the
                    // default link colour.
                    ds.setUnderlineText(false);
                    ds.setColor(color);
                }
            };
            spannableStringBuilder.setSpan(clickableSpan, clickStart, clickEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

    }

    private void applyColorSpans(SpannableStringBuilder spannableStringBuilder) {
        if (TextUtils.isEmpty(colorRange))
            return;

        String[] colorArray = colorRange.split(";");
        for (String colorSpan : colorArray) {
            String[] boldIndexStrings = colorSpan.split(",");
            int colorStart = Integer.parseInt(boldIndexStrings[0]);
            int colorEnd = Integer.parseInt(boldIndexStrings[1]);
            int color = Color.parseColor(boldIndexStrings[2]);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
            spannableStringBuilder.setSpan(foregroundColorSpan, colorStart, colorEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public void refreshSpans() {
        String text = getText().toString();
        if (TextUtils.isEmpty(text))
            return;
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        applyBoldSpans(spannableStringBuilder);
        applyColorSpans(spannableStringBuilder);
        applyClickSpans(spannableStringBuilder);
        // The indent is prepended after the spans are set, so range offsets count from the
        // unindented text. Appending shifts the spans along with it.
        if (indentFirstLine) {
            SpannableStringBuilder indentSpannableStringBuilder= new SpannableStringBuilder();
            indentSpannableStringBuilder.append("\u3000\u3000");
            indentSpannableStringBuilder.append(spannableStringBuilder);
            setText(indentSpannableStringBuilder);
        } else {
            setText(spannableStringBuilder);
        }
    }

    public RichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RichTextView);
        boldRange = typedArray.getString(R.styleable.RichTextView_rtv_boldRange);
        colorRange = typedArray.getString(R.styleable.RichTextView_rtv_colorRange);
        clickRange = typedArray.getString(R.styleable.RichTextView_rtv_clickRange);
        indentFirstLine = typedArray.getBoolean(R.styleable.RichTextView_rtv_indentFirstLine, false);
        // LinkMovementMethod routes taps to the ClickableSpans, and the transparent highlight
        // hides the press background.
        setMovementMethod(LinkMovementMethod.getInstance());
        setHighlightColor(context.getResources().getColor(android.R.color.transparent));
        // Applies the XML ranges to the XML text, after the fields above are read.
        refreshSpans();
        typedArray.recycle();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setBoldRange(String boldRange) {
        this.boldRange = boldRange;
    }

    public void setClickSpanListener(OnSpanClickListener spanListener) {
        this.clickSpanListener = spanListener;
    }

    public void setColorRange(String colorRange) {
        this.colorRange = colorRange;
    }

    public interface OnSpanClickListener {
        void onSpanClick(int spanIndex, String text);
    }
}
