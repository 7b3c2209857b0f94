/*
 * Shows every month of the range as one item of a vertical RecyclerView, sizing each item to its
 * month's rows. The first visible item is the current month: scrolling reports it through
 * onPageSelected, which moves the delegate's selection and fires the month, year and select
 * listeners. When CalendarView has handed on the animated month list, programmatic moves, hide and
 * show first make this list invisible, let the animated list draw the months, and restore
 * visibility in the animation's end callbacks. moveTo sets currentItem before scrolling, so the
 * scroll listener never reports the same page twice.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * CalendarView's default month container: a vertical list of month views, one per month of the
 * range. The month at the top is the current one. Moves and hiding run through the animated month
 * list when CalendarView hands one on.
 */
public class MonthRecyclerView extends RecyclerView implements MonthContainer {

    private CalendarViewDelegate delegate;
    private AnimMonthListView animView;
    private LinearLayoutManager layoutManager;
    private int monthCount;
    /**
     * -1 until the first move; CalendarView's constructor moves to today's month before any
     * animation can read it.
     */
    private int currentItem = -1;
    /** Set by hide() when it collapsed the list through the animated list. */
    private boolean collapsed;

    public MonthRecyclerView(Context context) {
        super(context);
    }

    private final class MonthAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Every item is a fresh month view of the delegate's class, which the RecyclerView
            // reuses for other months when it rebinds.
            return new RecyclerView.ViewHolder(newMonthView()) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            BaseMonthView view = (BaseMonthView) holder.itemView;
            bind(view, position);
            // Month heights differ by row count, so each bind sets the item height from the month
            // just built. Example: a 5-row month with 154 px rows is 770 px high.
            view.setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, view.monthHeight));
        }

        @Override
        public int getItemCount() {
            return monthCount;
        }
    }

    private BaseMonthView newMonthView() {
        BaseMonthView view;
        try {
            // Needs a public constructor that takes only a Context; any reflective failure becomes
            // an IllegalArgumentException with the cause kept.
            view = (BaseMonthView) delegate.getMonthViewClass().getConstructor(Context.class).newInstance(getContext());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("MonthView class path not exist", e);
        }
        // The view calls back into this container when tapped, to move the page or refresh the
        // selection.
        view.container = this;
        view.setup(delegate);
        return view;
    }

    private void bind(BaseMonthView view, int position) {
        view.setTag(position);
        // Same mapping as CalendarUtil.getFirstDayAtPosition: position 13 with minYear 1971 and
        // minYearMonth 1 binds February 1972.
        view.initMonth((position + delegate.getMinYearMonth() - 1) / 12 + delegate.getMinYear(),
                (position + delegate.getMinYearMonth() - 1) % 12 + 1);
        // Rebound views take the selection from the delegate, since updateSelected reaches only
        // attached children.
        view.setSelectedCalendar(delegate.selectedDay);
    }

    @Override
    public void setup(CalendarViewDelegate delegate, boolean isUpdateMonthView) {
        this.delegate = delegate;
        // One page per month, from minYearMonth of minYear to maxYearMonth of maxYear; 1971 to
        // 2055 with months 1 to 12 gives 84 * 12 - 1 + 1 + 12 = 1020 pages.
        monthCount = (delegate.getMaxYear() - delegate.getMinYear()) * 12 - delegate.getMinYearMonth() + 1
                + delegate.getMaxYearMonth();
        layoutManager = new LinearLayoutManager(getContext());
        setLayoutManager(layoutManager);
        setAdapter(new MonthAdapter());
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                int top = layoutManager.findFirstVisibleItemPosition();
                // Reports only when the top month changes, so scrolling within one month fires
                // nothing; NO_POSITION comes while nothing is laid out.
                if (top != NO_POSITION && top != currentItem) {
                    currentItem = top;
                    onPageSelected(top, false);
                }
            }
        });
    }

    /** Reports the month at position: the selection follows it (select mode 0). */
    @Override
    public void onPageSelected(int position, boolean isUpdateView) {
        // The flag argument is not read; the returned day 1 has isCurrentMonth set when its month
        // holds today.
        Calendar calendar = CalendarUtil.getFirstDayAtPosition(position, delegate, false);
        if (!isUpdateView) {
            // Compared against shownDay before it is overwritten below, so the callback fires only
            // when the page crosses into another year.
            if (!delegate.yearViewShown && delegate.yearChangeListener != null && delegate.shownDay != null
                    && calendar.getYear() != delegate.shownDay.getYear()) {
                delegate.yearChangeListener.onYearChange(calendar.getYear());
            }
            if (delegate.monthChangeListener != null) {
                delegate.monthChangeListener.onMonthChange(calendar.getYear(), calendar.getMonth());
            }
        }
        // A month holding today selects today; any other month selects its day 1.
        delegate.selectedDay = calendar.isCurrentMonth()
                ? CalendarUtil.getDayToSelect(calendar, delegate, false) : calendar;
        delegate.shownDay = delegate.selectedDay;
        delegate.syncSelectedCalendar();
        if (delegate.calendarSelectListener != null) {
            delegate.calendarSelectListener.onCalendarSelect(delegate.selectedDay, false);
        }
        // Redraws only the attached month views; the others pick up the selection when bound.
        updateSelected();
    }

    private void moveTo(int position) {
        currentItem = position;
        // Offset 0 puts the month's top at the list's top, so it becomes the first visible item.
        layoutManager.scrollToPositionWithOffset(position, 0);
        onPageSelected(position, false);
    }

    /** Fills the animated list with the month at position and the two after it. */
    private void fillAnimView(int position) {
        // A detached month view, built and bound here so the animated list can draw the month
        // while this list is invisible.
        BaseMonthView view = newMonthView();
        bind(view, position);
        animView.clearMonths();
        animView.setCurrent(view);
        animView.addThreeMonths(view);
    }

    @Override
    public void setCurrentMonthItem(int position, boolean smoothScroll) {
        // Out-of-range positions are ignored, with no callback.
        if (position < 0 || position >= monthCount) {
            return;
        }
        int from = currentItem;
        // The move is immediate without an animated list, without smooth scrolling, for the
        // current page, or while the list is not visible. During an animation the list is
        // invisible, so a second call also takes this path.
        if (animView == null || !smoothScroll || from == position || getVisibility() != VISIBLE) {
            moveTo(position);
            return;
        }
        // Invisible rather than gone, so the list keeps its size while the animated list draws
        // over it.
        setInvisible();
        // Only a one-page move uses the switch animation; a longer move fills the animated list
        // with the target and jumps.
        if (Math.abs(position - from) == 1) {
            // Forward, the switch runs one phase that ends on the month it was filled with: the
            // target. Backward, its second phase refills with the target.
            fillAnimView(position > from ? position : from);
            // Every end callback moves the real list to the target, so currentItem and the
            // selection match what the animated list drew.
            animView.animateSwitch(this, () -> {
                moveTo(position);
                show();
            }, () -> {
                moveTo(position);
                fillAnimView(position);
            }, () -> {
            }, animView.getCurrentRowOffset(0), position > from);
        } else {
            fillAnimView(position);
            // The list was visible before the jump, so collapsed is false and show() only makes it
            // visible again.
            animView.animateJump(() -> {
                moveTo(position);
                show();
            }, 0, 0);
        }
    }

    @Override
    public void updateSelected() {
        // Only attached children are reached; detached ones get the selection when bound.
        for (int index = 0; index < getChildCount(); index++) {
            BaseMonthView view = (BaseMonthView) getChildAt(index);
            view.setSelectedCalendar(delegate.selectedDay);
            view.invalidate();
        }
    }

    @Override
    public void refreshMonths() {
        // Rebinds every month, which rebuilds its days and reapplies schemes.
        getAdapter().notifyDataSetChanged();
    }

    /** Hides the list, collapsing the months on screen through the animated list. */
    @Override
    public void hide() {
        if (animView == null) {
            setVisibility(GONE);
            return;
        }
        // Tells show() that it must expand through the animated list rather than only turn
        // visible.
        collapsed = true;
        animView.clearMonths();
        for (int index = 0; index < getChildCount(); index++) {
            BaseMonthView view = (BaseMonthView) getChildAt(index);
            // The first child becomes the animated list's current month and every child is added,
            // so the collapse starts from the months on screen.
            if (index == 0) {
                animView.setCurrent(view);
            }
            animView.addSingleMonth(view);
        }
        setInvisible();
        // The list becomes GONE only when the collapse ends; until then it is invisible but keeps
        // its layout.
        animView.animateCollapse(() -> setVisibility(GONE));
    }

    /** Shows the list, expanding the current month through the animated list after hide(). */
    @Override
    public void show() {
        if (!collapsed) {
            setVisibility(VISIBLE);
            return;
        }
        collapsed = false;
        // Expands from a freshly bound view of currentItem, the month on top when the list was
        // hidden or moved to since.
        fillAnimView(currentItem);
        setInvisible();
        animView.animateExpand(() -> setVisibility(VISIBLE));
    }

    @Override
    public void setInvisible() {
        setVisibility(INVISIBLE);
    }

    @Override
    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    @Override
    public int getViewHeight() {
        // The laid-out height, which is 0 before the first layout.
        return getHeight();
    }

    @Override
    public int getCurrentMonthItem() {
        return currentItem;
    }

    @Override
    public float getCurrentHeight() {
        // The height of the current month's grid alone, found with the same position mapping, not
        // the height of the list.
        return CalendarUtil.getMonthViewHeight((currentItem + delegate.getMinYearMonth() - 1) / 12 + delegate.getMinYear(),
                (currentItem + delegate.getMinYearMonth() - 1) % 12 + 1,
                delegate.getCalendarItemHeight(), delegate.getWeekStart(), delegate.getMonthViewShowMode());
    }

    @Override
    public void setAnimMonthListView(AnimMonthListView view) {
        animView = view;
    }

    @Override
    public void setCustomBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    @Override
    public void clear() {
        clearAnimation();
    }

    @Override
    public List<Calendar> getCurrentMonthCalendars() {
        return null;
    }

    @Override
    public boolean l() {
        return false;
    }

    @Override
    public boolean q() {
        return false;
    }

    @Override
    public void D() {
    }

    @Override
    public void M() {
    }

    @Override
    public void G() {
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
    public void t() {
    }

    @Override
    public void k() {
    }

    @Override
    public void y() {
    }

    @Override
    public void C(boolean isIndeterminate) {
    }

    @Override
    public void b() {
    }

    @Override
    public void x(boolean z) {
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
    public void h(int currentMonthViewItem, int visibleMonthViewItemCount, int lastVisibleItem,
                  boolean hasScrolledLessThanThreshold, boolean hasScrolledBeyondThreshold) {
    }

    @Override
    public void setWeekViewPager(WeekViewPager weekViewPager) {
    }
}
