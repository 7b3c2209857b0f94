/*
 * Exercises the two year-selection views a CalendarView can hold, YearViewPagerGroup and
 * YearRecyclerViewGroup, and the YearGridView that draws one year. The pager and recycler tests
 * open a year view and move to another year. They then tap a month at its computed cell centre,
 * using the looper idling from FlipCalendarTest to finish animations. The other tests build views
 * straight on a CalendarDelegate. They read the zoom pivot back from the animation's matrix, check
 * that touches are refused when the year view is not scrollable, and compare rendered bitmaps to
 * spot changes in the grid.
 */
package com.haibin.calendarview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.haibin.calendarviewproject.R;
import com.haibin.calendarviewproject.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;

/** The two year views inside a CalendarView, and the year grid. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class YearViewTest {

    private static void tapMonth(View yearView, YearGridView grid, int month) {
        int[] at = new int[2];
        grid.getLocationInWindow(at);
        int[] origin = new int[2];
        yearView.getLocationInWindow(origin);
        // Cell centre in a 3-column, 4-row grid, offset by the grid's place inside the year view:
        // month 3 is column 2, row 0, so x is 5/6 of the grid width and y 1/8 of its height.
        float x = at[0] - origin[0] + grid.getWidth() * ((month - 1) % 3 * 2 + 1) / 6f;
        float y = at[1] - origin[1] + grid.getHeight() * ((month - 1) / 3 * 2 + 1) / 8f;
        FlipCalendarTest.tap(yearView, x, y);
    }

    @Test
    public void pagerOpensAtTheShownYearPagesAndPicksAMonth() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        CalendarView calendarView = activity.findViewById(R.id.calendarView);
        MonthRecyclerView months = (MonthRecyclerView) calendarView.monthContainer;
        YearViewPagerGroup years = (YearViewPagerGroup) calendarView.getChildAt(2);
        CalendarViewDelegate delegate = ((BaseMonthView) months.getChildAt(0)).delegate;
        TextView title = activity.findViewById(R.id.tv_month);
        int year = delegate.getCurrentDate().getYear();
        // The year pager starts hidden.
        assertFalse(years.isVisible());

        // Clicking the month title opens the pager on today's year with a ScaleAnimation; the
        // month list only goes GONE once the looper has run the animation.
        activity.findViewById(R.id.tv_month).performClick();
        assertTrue(years.isVisible());
        assertTrue(delegate.yearViewShown);
        assertTrue(years.getAnimation() instanceof ScaleAnimation);
        assertEquals(year - delegate.getMinYear(), years.getCurrentYearItem());
        FlipCalendarTest.idle();
        assertEquals(View.GONE, months.getVisibility());

        // Paging to the next year changes the title to show the year alone.
        years.setCurrentItem(years.getCurrentItem() + 1);
        FlipCalendarTest.idle();
        assertEquals((year + 1) + "年", title.getText().toString());

        YearGridView grid = (YearGridView) years.findViewWithTag(years.getCurrentItem());
        // While the pager reports itself animating, a month tap is ignored and the pager stays
        // open; the same tap after clearing the flag closes it.
        years.setAnimating(true);
        tapMonth(years, grid, 3);
        assertTrue(years.isVisible());
        years.setAnimating(false);
        tapMonth(years, grid, 3);
        assertFalse(years.isVisible());
        assertFalse(delegate.yearViewShown);
        // March of the next year is month index 3 - 1 = 2 within that year, given a first month of
        // January.
        assertEquals((year + 1 - delegate.getMinYear()) * 12 + 2, months.getCurrentMonthItem());
        assertEquals(View.VISIBLE, months.getVisibility());
        assertEquals((year + 1) + "年3月", title.getText().toString());
    }

    @Test
    public void recyclerOpensScrollsAndPicksAMonth() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Built in code with no attributes; onFinishInflate is called by hand because nothing is
        // inflated.
        CalendarView calendarView = new CalendarView(activity);
        YearRecyclerViewGroup years = new YearRecyclerViewGroup(activity);
        calendarView.addView(years);
        calendarView.onFinishInflate();
        activity.setContentView(calendarView);
        FlipCalendarTest.idle();

        calendarView.showYearSelectLayout(2030);
        FlipCalendarTest.idle();
        assertTrue(years.isVisible());
        // The default range starts in 1971, so 2030 is item 59.
        assertEquals(2030 - 1971, years.getCurrentYearItem());
        assertFalse(years.isAnimating());
        // Scrolling one view height moves on to the next year, and the test then taps the first
        // child, expecting 2031's grid.
        years.scrollBy(0, years.getHeight());
        FlipCalendarTest.idle();

        tapMonth(years, (YearGridView) years.getChildAt(0), 3);
        assertFalse(years.isVisible());
        assertEquals((2031 - 1971) * 12 + 2, calendarView.monthContainer.getCurrentMonthItem());
    }

    /**
     * At time 0 a ScaleAnimation gives scale s about pivot p, so the translation is p * (1 - s)
     * and dividing by 1 - s recovers p; with a start scale of 3 the divisor is -2.
     */
    private static float[] pivot(Animation animation, float scale) {
        animation.initialize(1080, 1600, 1080, 1600);
        animation.setStartTime(0);
        Transformation transformation = new Transformation();
        animation.getTransformation(0, transformation);
        float[] values = new float[9];
        transformation.getMatrix().getValues(values);
        return new float[]{values[Matrix.MTRANS_X] / (1 - scale), values[Matrix.MTRANS_Y] / (1 - scale)};
    }

    @Test
    public void zoomPivotsFollowTheMonthsPlaceInTheGrid() {
        CalendarDelegate delegate = new CalendarDelegate();
        delegate.currentDate = CalendarCoreTest.date(2026, 12, 15);
        YearViewPagerGroup pager = new YearViewPagerGroup(Robolectric.setupActivity(Activity.class));
        pager.initialize(delegate, true);
        // Each row is month, pivot x, pivot y in a 1080 by 1600 area: the first column pivots at x
        // 0, the third at x 1080, and months 10 and 12 at the bottom edge.
        int[][] expected = {{1, 0, 200}, {6, 1080, 800}, {10, 0, 1600}, {12, 1080, 1600}};
        for (int[] row : expected) {
            delegate.selectedCalendar = CalendarCoreTest.date(2026, row[0], 1);
            pager.startMonthAnimation(null, 1600, 1080, 300, null);
            float[] pivot = pivot(pager.getAnimation(), 3);
            assertEquals(row[1], pivot[0], 0.5f);
            assertEquals(row[2], pivot[1], 0.5f);
        }
    }

    @Test
    public void yearViewsRefuseTouchesWhenNotScrollableAndFollowTheRange() {
        // A delegate whose year view is never scrollable, to test that both views then refuse
        // touches.
        CalendarDelegate delegate = new CalendarDelegate() {
            @Override
            public boolean isYearViewScrollable() {
                return false;
            }
        };
        delegate.currentDate = CalendarCoreTest.date(2026, 12, 15);
        Activity activity = Robolectric.setupActivity(Activity.class);
        YearViewPagerGroup pager = new YearViewPagerGroup(activity);
        YearRecyclerViewGroup list = new YearRecyclerViewGroup(activity);
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
        // Both views implement YearViewCallback; when not scrollable they must report a down event
        // as neither handled nor intercepted.
        for (YearViewCallback yearView : new YearViewCallback[]{pager, list}) {
            yearView.initialize(delegate, true);
            ViewGroup view = (ViewGroup) yearView;
            assertFalse(view.onTouchEvent(down));
            assertFalse(view.onInterceptTouchEvent(down));
        }
        // After the maximum year drops to 2030, refreshData makes both adapters hold 1971 through
        // 2030, which is 60 years.
        delegate.maxYear = 2030;
        pager.refreshData();
        list.refreshData();
        assertEquals(60, pager.getAdapter().getCount());
        assertEquals(60, list.getAdapter().getItemCount());
    }

    @Test
    public void gridDrawsTheHighlightedDayAndTheSchemes() {
        CalendarDelegate delegate = new CalendarDelegate();
        delegate.currentDate = CalendarCoreTest.date(2026, 12, 15);
        YearGridView grid = new YearGridView(Robolectric.setupActivity(Activity.class));
        grid.setup(delegate);
        grid.setYear(2026);
        grid.layout(0, 0, 1080, 1600);
        // Baseline rendering of 2026 with nothing highlighted and no schemes.
        Bitmap plain = draw(grid);

        // GregorianCalendar months start at 0, so this highlights 2026-03-10 and changes the
        // drawing; clearSelection restores the baseline.
        grid.scrollToTime(new java.util.GregorianCalendar(2026, 2, 10).getTimeInMillis());
        assertFalse(plain.sameAs(draw(grid)));
        grid.clearSelection();
        assertTrue(plain.sameAs(draw(grid)));

        Calendar marked = CalendarCoreTest.date(2026, 3, 10);
        // Setting schemeDates alone leaves the drawing unchanged; the grid only shows them after
        // updateSchemes.
        delegate.schemeDates = Collections.singletonMap(marked.toString(), marked);
        assertTrue(plain.sameAs(draw(grid)));
        grid.updateSchemes();
        assertFalse(plain.sameAs(draw(grid)));
    }

    private static Bitmap draw(View view) {
        // Uses the view's laid-out size; createBitmap throws on a zero width or height, so the
        // view must be laid out first.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
