/*
 * Month container that shows one month per flip page instead of a scrolling list. setup stores the
 * shared delegate and builds MonthAdapter, whose page count comes from the delegate's year and
 * month range; each page gets a new month view of the delegate's class, tagged with its page
 * index. The flip listener calls onPageSelected, which moves shownDay and selectedDay on the
 * delegate, may fire the year, month and select listeners, redraws the tagged view and recomputes
 * currentHeight. setup must run before any call that reads the delegate. Most other MonthContainer
 * methods are empty or return fixed values.
 */
package com.haibin.calendarviewproject.flip;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.haibin.calendarview.AnimMonthListView;
import com.haibin.calendarview.BaseMonthView;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarUtil;
import com.haibin.calendarview.CalendarViewDelegate;
import com.haibin.calendarview.MonthContainer;
import com.haibin.calendarview.WeekBar;
import com.haibin.calendarview.WeekViewPager;
import com.haibin.calendarviewproject.R;
import com.haibin.calendarviewproject.widget.RichTextView;

import java.lang.reflect.Constructor;
import java.util.List;

public class FlipMonthView extends FlipView implements MonthContainer {
    /**
     * Set by initAdapter; supplies the page count and builds each page.
     */
    private MonthAdapter monthAdapter;
    /**
     * Shared delegate stored by setup; null until then, and read by page binding, height and
     * selection code.
     */
    private CalendarViewDelegate calendarConfig;
    /**
     * 月视图集合总数
     */
    private int monthCount;

    /**
     * 当前月视图高度
     */
    private float currentHeight;

    public FlipMonthView(Context context) {
        super(context);
    }

    /**
     * Called from both branches of setup, after calendarConfig is set, because the page count and
     * the adapter's bindView read it.
     */
    private void initAdapter() {
        // Page count from the config. For example, a range from 2020-03 to 2021-05 gives 12 - 3 +
        // 1 + 5 = 15 pages.
        monthCount = (calendarConfig.getMaxYear() - calendarConfig.getMinYear()) * 12 - calendarConfig.getMinYearMonth() + 1 + calendarConfig.getMaxYearMonth();
        monthAdapter = new MonthAdapter(getContext());
        setAdapter(monthAdapter);
        setOnFlipListener(new OnFlipListener() {
            @Override
            public void onFlipped(FlipView flipView, int position, long id) {
                // Every completed flip runs the page-change handling, with isUpdateView false.
                onPageSelected(position, false);
            }
        });
    }

    /**
     * Stores the given month's grid height using the delegate's item height, week start, show mode
     * and extra page height; isUpdateView is not read.
     */
    private void updateCurrentHeight(int year, int month, boolean isUpdateView) {
        currentHeight = CalendarUtil.getMonthViewHeight(year, month, calendarConfig.getCalendarItemHeight(), calendarConfig.getWeekStart(), calendarConfig.getMonthViewShowMode(), calendarConfig.getExtraPageHeight());
    }

    @Override
    public void updateSelected() {
        // Relies on the page layout from bindView: each child page holds linear_month, and the
        // month view is the last view added to it, so the last child is the one updated.
        for (int i = 0; i < getChildCount(); i++) {
            LinearLayout linearLayout = getChildAt(i).findViewById(R.id.linear_month);
            BaseMonthView currentMonthView = (BaseMonthView) linearLayout.getChildAt(linearLayout.getChildCount() - 1);
            currentMonthView.setSelectedCalendar(calendarConfig.selectedDay);
            currentMonthView.invalidate();
        }
    }

    @Override
    public void setup(CalendarViewDelegate delegate, boolean isUpdateMonthView) {
        // Both branches end in initAdapter; the other branch first sets currentHeight from today's
        // month when isUpdateMonthView is true, else from shownDay's month.
        calendarConfig=delegate;
        if (delegate.isFillPages()){
            initAdapter();
        }else {
            if (isUpdateMonthView){
                updateCurrentHeight(calendarConfig.getCurrentDate().getYear(),calendarConfig.getCurrentDate().getMonth(),false);
            }else {
                updateCurrentHeight(calendarConfig.shownDay.getYear(), calendarConfig.shownDay.getMonth(), false);
            }
            initAdapter();
        }
    }

    /**
     * Recomputed from the current page on each call, and unlike updateCurrentHeight it passes no
     * extra page height.
     */
    @Override
    public float getCurrentHeight() {
        // Page index to year and month, the same mapping as bindView. With a range from 2020-03,
        // page 10 gives 2021, month 1.
        return CalendarUtil.getMonthViewHeight(
                (getCurrentMonthItem() + calendarConfig.getMinYearMonth() - 1) / 12 + calendarConfig.getMinYear(),
                (getCurrentMonthItem() + calendarConfig.getMinYearMonth() - 1) % 12 + 1,
                calendarConfig.getCalendarItemHeight(),
                calendarConfig.getWeekStart(),
                calendarConfig.getMonthViewShowMode());
    }

    @Override
    public void D() {

    }

    @Override
    public void clear() {
        // Stops any running animation on this view; the pages themselves are left as they are.
        this.clearAnimation();
    }

    @Override
    public boolean l() {
        return false;
    }

    @Override
    public void M() {

    }

    @Override
    public void onPageSelected(int position, boolean isUpdateView) {
        // Resolves the page index to a Calendar for that month through the delegate's range.
        Calendar calendar = CalendarUtil.getFirstDayAtPosition(position, calendarConfig,false);
        // While hidden, shownDay is not moved to the page here, but the listener and selection
        // steps below still run.
        if (getVisibility() == VISIBLE){
            if (!calendarConfig.yearViewShown) {
                // Fires only on a year change while visible, outside the year view, when shownDay is
                // set and isUpdateView is false.
                if (calendarConfig.shownDay != null && calendar.getYear() != calendarConfig.shownDay.getYear()) {
                    if (calendarConfig.yearChangeListener != null && !isUpdateView) {
                        calendarConfig.yearChangeListener.onYearChange(calendar.getYear());
                    }
                }
            }
            // shownDay must follow the page here, because the branch below compares clickedDay
            // against this new shownDay.
            calendarConfig.shownDay = calendar;
        }
        // The month listener fires only when isUpdateView is false, and then only if this view is
        // visible or the page differs from the current page.
        if (calendarConfig.monthChangeListener != null && !isUpdateView) {
            if (isVisible() || getCurrentPage() != position) {
                calendarConfig.monthChangeListener.onMonthChange(calendar.getYear(), calendar.getMonth());
            }
        }

        // In select mode 0, selectedDay follows the page and shownDay is aligned to it. Otherwise
        // shownDay prefers clickedDay in the same month, then selectedDay if this page holds it.
        if (calendarConfig.getSelectMode() == 0) {
            // A day not flagged as current month is selected as is; otherwise
            // CalendarUtil.getDayToSelect chooses the day for this page.
            if (!calendar.isCurrentMonth()) {
                calendarConfig.selectedDay = calendar;
            } else {
                calendarConfig.selectedDay = CalendarUtil.getDayToSelect(calendar, calendarConfig,false);
            }
            calendarConfig.shownDay = calendarConfig.selectedDay;
        } else {
            // clickedDay is compared with the shownDay just set from the page, so a clicked day in
            // another month does not become shownDay.
            if (calendarConfig.clickedDay != null && calendarConfig.clickedDay.isSameMonth(calendarConfig.shownDay)) {
                calendarConfig.shownDay = calendarConfig.clickedDay;
            } else {
                if (calendar.isSameMonth(calendarConfig.selectedDay)) {
                    calendarConfig.shownDay = calendarConfig.selectedDay;
                }
            }
        }
        // Called once shownDay and selectedDay hold their values for this page.
        calendarConfig.syncSelectedCalendar();
        // Only in select mode 0 does a page change report selectedDay as a selection, with false
        // as the second argument.
        if (calendarConfig.getSelectMode() == 0 && calendarConfig.calendarSelectListener != null) {
            calendarConfig.calendarSelectListener.onCalendarSelect(calendarConfig.selectedDay, false);
        }
        // findViewWithTag matches with equals, so the boxed page index finds the month view
        // bindView tagged with the same slot; a page not yet bound gives null.
        BaseMonthView baseMonthView = findViewWithTag(position);
        if (baseMonthView!=null){
            // Position of shownDay within this month view's days.
            int selectedIndex=baseMonthView.indexOf(calendarConfig.shownDay);
            if (calendarConfig.getSelectMode()==0){
                // The index is written only in select mode 0. The view is redrawn either way.
                baseMonthView.selectedIndex=selectedIndex;
            }
            baseMonthView.invalidate();
        }
        // The stored height follows the page's month, not shownDay.
        updateCurrentHeight(calendar.getYear(),calendar.getMonth(),isUpdateView);
    }

    @Override
    public void G() {

    }

    @Override
    public void refreshMonths() {
        refreshPages();
    }

    @Override
    public void f() {

    }

    @Override
    public void r() {

    }

    @Override
    public void p() {

    }

    @Override
    public void setCurrentMonthItem(int position, boolean smoothScroll) {
        // smoothScroll is not read; the page is set directly.
        setCurrentItem(position);
    }

    @Override
    public void i() {

    }

    @Override
    public void m() {

    }

    @Override
    public void v() {

    }

    @Override
    public void H() {

    }

    @Override
    public void E(Animation.AnimationListener animationListener) {

    }

    @Override
    public void z(float scrollPercentage) {

    }

    @Override
    public void n(int i) {

    }

    @Override
    public void j(int i) {

    }

    @Override
    public int getCurrentMonthItem() {
        // The month item index is the flip page index, so page 0 is the delegate's first month.
        return getCurrentPage();
    }

    @Override
    public List<Calendar> getCurrentMonthCalendars() {
        return null;
    }

    @Override
    public void setCustomBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    @Override
    public void t() {

    }

    @Override
    public void k() {

    }

    @Override
    public void setAnimMonthListView(AnimMonthListView view) {

    }

    @Override
    public void y() {

    }

    @Override
    public void C(boolean isIndeterminate) {

    }

    @Override
    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public void b() {

    }

    @Override
    public void x(boolean z) {

    }

    @Override
    public boolean q() {
        return false;
    }

    @Override
    public void u() {

    }

    @Override
    public void setParentLayout(CalendarLayout calendarLayout) {

    }

    @Override
    public void setWeekBar(WeekBar weekBar) {

    }

    @Override
    public void h(int currentMonthViewItem, int visibleMonthViewItemCount, int lastVisibleItem, boolean hasScrolledLessThanThreshold, boolean hasScrolledBeyondThreshold) {

    }

    @Override
    public void setWeekViewPager(WeekViewPager weekViewPager) {

    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    @Override
    public void setInvisible() {
        // INVISIBLE keeps the view's layout space. hide() uses GONE, which removes it.
        setVisibility(INVISIBLE);
    }

    @Override
    public int getViewHeight() {
        // Height from the last layout pass, 0 before the first one.
        return getHeight();
    }

    /**
     * Builds each page from its index alone; the base item list is never filled, so getCount and
     * getView are overridden to use monthCount and the slot.
     */
    private final class MonthAdapter extends FlipAdapter<Integer> {
        public MonthAdapter(Context context) {
            super(context);
        }

        @Override
        protected View createItemView(Integer item, int slot) {
            return null;
        }

        @Override
        public int getCount() {
            return monthCount;
        }

        @Override
        public View getView(ViewGroup parent, int slot) {
            // Every page gets item 0 and no range check is made; only slot drives the binding.
            Integer item = 0;
            int layout = getItemLayoutId(item, slot);
            // view_book is a real layout id, so pages are always inflated.
            View view = (layout == 0) ? createItemView(item, slot) : inflater.inflate(layout, null);
            bindView(parent, view, item, slot);
            return view;
        }

        @Override
        protected int getItemLayoutId(Integer item, int slot) {
            return R.layout.view_book;
        }

        @Override
        protected void bindView(ViewGroup parent, View view, Integer item, int slot) {
            // Each bind creates a new month view and appends it, which is why updateSelected takes
            // the last child of linear_month.
            LinearLayout llMonth = view.findViewById(R.id.linear_month);
            // Example: with minYear 2020 and minYearMonth 3, slot 0 gives (3+0-1)/12 = 0, so 2020,
            // and 2 % 12 + 1 = 3; slot 9 gives 11/12 = 0 and 11 % 12 + 1 = 12, so December 2020.
            int year = (calendarConfig.getMinYearMonth() + slot - 1) / 12 + calendarConfig.getMinYear();
            int month = (calendarConfig.getMinYearMonth() + slot - 1) % 12 + 1;

            BaseMonthView oMonth = null;
            try {
                // The month view class must subclass BaseMonthView with a public Context constructor. Any
                // reflection failure ends in the exception below.
                Constructor constructor = calendarConfig.getMonthViewClass().getConstructor(Context.class);
                oMonth = (BaseMonthView) constructor.newInstance(getContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (oMonth == null) {
                throw new IllegalArgumentException("MonthView class path not exist");
            }
            // Container and delegate are set before initMonth builds the month for this page.
            oMonth.container = FlipMonthView.this;
            oMonth.setup(calendarConfig);
            // This tag is how onPageSelected() later finds the page's month view.
            oMonth.setTag(slot);
            oMonth.initMonth(year, month);
            oMonth.setSelectedCalendar(calendarConfig.selectedDay);
            // Height 0 with weight 1 lets linear_month size the month view from its leftover
            // space.
            LinearLayout.LayoutParams oLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
            oLayoutParams.weight = 1;
            oMonth.setLayoutParams(oLayoutParams);
            llMonth.addView(oMonth);
            RichTextView tvYearMonth = view.findViewById(R.id.tv_year_month);
            // Year and zero-padded month joined with 年 and 月; 2020 and 3 give 2020年03月.
            tvYearMonth.setText(String.format("%s年%s月", year, formatMonth(month)));
            // The range string covers the whole title, from 0 to its length.
            tvYearMonth.setBoldRange("0," + tvYearMonth.getText().length());
            tvYearMonth.refreshSpans();
        }

        private String formatMonth(int month) {
            // Pads single-digit months: 3 gives "03", 12 stays "12".
            return month < 10 ? ("0" + month) : String.valueOf(month);
        }
    }


}
