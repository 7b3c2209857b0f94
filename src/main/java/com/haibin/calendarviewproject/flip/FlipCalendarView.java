package com.haibin.calendarviewproject.flip;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.haibin.calendarview.CalendarView;

public class FlipCalendarView extends CalendarView {
    public FlipCalendarView(Context context) {
        super(context);
    }

    public FlipCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean isFillPages() {
        return true;
    }

    @Override
    protected void initMonthContainer(FrameLayout.LayoutParams layoutParams) {
        // Inserted at index 0, so the view is drawn beneath any later children. It is also kept in
        // monthContainer.
        FlipMonthView view = new FlipMonthView(getContext());
        monthContainer = view;
        view.setLayoutParams(layoutParams);
        addView(view, 0);

    }

}
