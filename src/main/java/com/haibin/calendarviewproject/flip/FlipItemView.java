/*
 * Plain LinearLayout with only a Context constructor, so it is built in code.
 */
package com.haibin.calendarviewproject.flip;

import android.content.Context;
import android.widget.LinearLayout;

public class FlipItemView extends LinearLayout {
    public FlipItemView(Context context) {
        super(context);
    }
}
