/*
 * A LinearLayout that adds nothing of its own beyond a one-argument constructor.
 */
package com.haibin.calendarviewproject.widget;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * CardLinearLayout
 */

public class CardLinearLayout extends LinearLayout {


    public CardLinearLayout(Context context) {
        super(context);
    }

}
