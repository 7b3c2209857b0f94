/*
 * A one-page pager that turns pages with a 3D rotation about the vertical axis. The adapter
 * supplies the view for currentPage, and refreshPages wraps it as the only child, so child 0 is
 * always the page on screen. onInterceptTouchEvent claims a horizontal drag from the children.
 * onTouchEvent rotates the page with the finger and, on release, either turns it through turnTo or
 * springs it back. Every change of page goes through setCurrentItem, which fires the listener.
 */
package com.haibin.calendarviewproject.flip;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Shows the adapter's current page inside a FlipItemView. A horizontal drag or fling turns to the
 * next or previous page: the page turns about its edge, and the new page turns in.
 */
public class FlipView extends FrameLayout {

    public interface OnFlipListener {
        void onFlipped(FlipView flipView, int position, long id);
    }

    /**
     * Milliseconds for each half of a turn, the old page leaving and the new one arriving: 300 ms
     * in all.
     */
    private static final int TURN_DURATION = 150;
    private FlipAdapter<?> adapter;
    private OnFlipListener onFlipListener;
    private int currentPage;
    private final int touchSlop;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    /**
     * X of the last ACTION_DOWN; every drag distance is measured from it.
     */
    private float downX;
    private boolean dragging;

    public FlipView(Context context) {
        super(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    public void setAdapter(FlipAdapter<?> adapter) {
        this.adapter = adapter;
        // Starts over at page 0 without telling the listener.
        currentPage = 0;
        refreshPages();
    }

    public void setOnFlipListener(OnFlipListener onFlipListener) {
        this.onFlipListener = onFlipListener;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /** Jumps to the page and reports it like a flip; a page outside the adapter is refused. */
    public void setCurrentItem(int position) {
        if (adapter == null || position < 0 || position >= adapter.getCount()) {
            return;
        }
        currentPage = position;
        refreshPages();
        // Fires even when position is already the current page.
        if (onFlipListener != null) {
            onFlipListener.onFlipped(this, position, adapter.getItemId(position));
        }
    }

    /** Builds the shown page again. */
    public void refreshPages() {
        // Clearing first keeps exactly one child, which the touch code and turnTo read as child 0.
        removeAllViews();
        if (adapter == null || currentPage >= adapter.getCount()) {
            return;
        }
        FlipItemView itemView = new FlipItemView(getContext());
        View page = adapter.getView(itemView, currentPage);
        itemView.addView(page, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(itemView);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Children get the touches until the finger moves sideways past the touch slop, and from
        // then on this view takes the gesture. downX is set here because this view's own
        // onTouchEvent does not see that ACTION_DOWN.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > touchSlop) {
            dragging = true;
        }
        return dragging;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Created lazily and recycled on release, so one tracker covers one gesture.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float dx = event.getX() - downX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (getChildCount() > 0 && getWidth() > 0 && canTurn(dx)) {
                    View page = getChildAt(0);
                    // A drag to the left hinges the page on its left edge and a drag to the right
                    // on its right edge. The angle follows the finger, so dragging half the width
                    // to the left gives -45 degrees.
                    page.setPivotX(dx < 0 ? 0 : getWidth());
                    page.setRotationY(90f * dx / getWidth());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Units of 1000 give the velocity in pixels per second, the same unit as the
                // minimum fling velocity.
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getXVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                dragging = false;
                // && binds before ||, so a turn needs either a drag over a third of the width or a
                // fling faster than the minimum in the drag's direction. With width 900, a drag of
                // -400 turns forward whatever the speed.
                boolean turn = Math.abs(dx) > getWidth() / 3f || Math.abs(velocity) > minFlingVelocity && velocity * dx > 0;
                // A cancelled gesture never turns; like a short drag, it only rotates the page
                // back to flat.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && turn && canTurn(dx)) {
                    turnTo(dx < 0 ? currentPage + 1 : currentPage - 1);
                } else if (getChildCount() > 0) {
                    getChildAt(0).animate().rotationY(0).setDuration(TURN_DURATION);
                }
                break;
        }
        return true;
    }

    /** A drag to the left turns forward, to the right back, within the adapter's pages. */
    private boolean canTurn(float dx) {
        // On page 0 a right drag targets -1 and is refused, as is a zero drag, which has no
        // direction.
        int target = dx < 0 ? currentPage + 1 : currentPage - 1;
        return adapter != null && dx != 0 && target >= 0 && target < adapter.getCount();
    }

    private void turnTo(final int target) {
        final boolean forward = target > currentPage;
        View page = getChildAt(0);
        // First half: the old page swings to 90 degrees, edge-on, where it can no longer be seen.
        page.setPivotX(forward ? 0 : getWidth());
        page.animate().rotationY(forward ? -90 : 90).setDuration(TURN_DURATION).withEndAction(() -> {
            // setCurrentItem rebuilds the child, so the view read next is the new page; it starts
            // edge-on from the opposite edge and swings flat.
            setCurrentItem(target);
            View next = getChildAt(0);
            next.setPivotX(forward ? getWidth() : 0);
            next.setRotationY(forward ? 90 : -90);
            next.animate().rotationY(0).setDuration(TURN_DURATION);
        });
    }
}
