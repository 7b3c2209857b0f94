/*
 * A ViewPager subclass with no behaviour of its own; its constructor only forwards context and XML
 * attributes to ViewPager.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * Only a parameter type of the month container's setters here.
 */
public class WeekViewPager extends ViewPager {
    public WeekViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
