/*
 * A LinearLayout subclass that has only the constructor taking attributes, as used when inflating
 * from XML.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Only a parameter type of the month container's setters here.
 */
public class CalendarLayout extends LinearLayout {
    public CalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
