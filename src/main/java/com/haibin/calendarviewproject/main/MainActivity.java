/*
 * Launcher screen: a calendar whose title tracks the shown month, plus buttons for today and for
 * the flip screen. Tapping the title opens the year view at the year of the last month shown.
 */
package com.haibin.calendarviewproject.main;

import android.widget.TextView;

import com.haibin.calendarview.CalendarView;
import com.haibin.calendarviewproject.R;
import com.haibin.calendarviewproject.base.activity.BaseActivity;
import com.haibin.calendarviewproject.flip.FlipActivity;

/**
 * The launcher: the month list under a title that shows the month and opens the year view.
 */
public class MainActivity extends BaseActivity {

    private CalendarView calendarView;
    /**
     * Year of the last month shown; 0 until the first month change arrives.
     */
    private int year;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        calendarView = findViewById(R.id.calendarView);
        TextView title = findViewById(R.id.tv_month);
        calendarView.setOnMonthChangeListener((year, month) -> {
            // The lambda's year parameter shadows the field, hence this.year.
            this.year = year;
            title.setText(year + "年" + month + "月");
        });
        // The year view pages through years: the title shows the year it is on.
        calendarView.setOnYearChangeListener(year -> title.setText(year + "年"));
        title.setOnClickListener(view -> calendarView.showYearSelectLayout(year));
        findViewById(R.id.tv_today).setOnClickListener(view -> calendarView.scrollToCurrent());
        findViewById(R.id.tv_flip).setOnClickListener(view -> FlipActivity.launch(this));
    }

    @Override
    protected void initData() {
        // Runs after initView, so the listeners are registered before this jump to today.
        calendarView.scrollToCurrent();
    }
}
