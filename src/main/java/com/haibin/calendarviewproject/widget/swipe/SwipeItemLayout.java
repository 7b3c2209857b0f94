/*
 * Lets a list item slide its content sideways to reveal a menu on its left or right, using
 * ViewDragHelper to move the content view. The last child is the content, and children with an
 * exact left, start or right gravity are registered as menus in addView. Each gesture passes
 * through handleSwipeStart, which decides from the first clear horizontal movement whether a swipe
 * begins and which menu becomes activeMenuView. After that the drag helper moves the content,
 * onViewReleased chooses openMenu or closeMenu, and computeScroll drives the settle animation.
 * updateMenuVisibility hides the menus whenever the content is back at x 0.
 */
package com.haibin.calendarviewproject.widget.swipe;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import java.util.LinkedHashMap;

/**
 * SwipeRecyclerView Item Layout
 */
public class SwipeItemLayout extends FrameLayout {

    /**
     * Moves the content view and settles it; after smoothSlideViewTo it needs computeScroll to
     * keep settling.
     */
    private final ViewDragHelper dragHelper;

    /**
     * Position of the current gesture's ACTION_DOWN in this view's coordinates, the origin for the
     * swipe test in handleSwipeStart.
     */
    private float downX, downY;
    private final int touchSlop;
    private final int minFlingVelocity;
    /**
     * The menu being revealed, chosen by swipe direction in handleSwipeStart. It becomes null when
     * no menu lies on that side, and then the content cannot move.
     */
    private View activeMenuView;
    /**
     * Holds at most two entries, keyed Gravity.START for the left menu and Gravity.RIGHT for the
     * right; a later menu with the same key replaces the earlier one.
     */
    private final LinkedHashMap<Integer, View> menuViews = new LinkedHashMap<>();

    private MenuChangeListener menuChangeListener;
    private boolean swipeEnabled = true;
    /**
     * Set by openMenu and cleared by closeMenu as soon as the slide starts, not when it ends.
     */
    private boolean menuOpen;

    /**
     * whether has catch Event
     */
    private boolean swiping;

    public SwipeItemLayout(Context context) {
        this(context, null);
    }

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        dragHelper = ViewDragHelper.create(this, new SwipeDragCallback());
    }

    /**
     * set swipe enable status
     *
     * @param enable if enable
     */
    public void setSwipeEnable(boolean enable) {
        // When disabled, onInterceptTouchEvent never intercepts and onTouchEvent falls back to
        // FrameLayout, so no new swipe can start.
        swipeEnabled = enable;
    }

    @SuppressLint("RtlHardcoded")
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        LayoutParams lp = (LayoutParams) child.getLayoutParams();

        // Gravity is resolved against the child's layout direction, so START becomes LEFT in
        // left-to-right and RIGHT in right-to-left, where a START child is stored as the right
        // menu. Only a gravity that is exactly one horizontal side matches. A gravity combined
        // with vertical bits, or no gravity at all, leaves the child out of the menus.
        int gravity = GravityCompat.getAbsoluteGravity(lp.gravity, ViewCompat.getLayoutDirection(child));
        switch (gravity) {
            case Gravity.START:
            case Gravity.LEFT:
                // A left menu is stored under the START key, which isLeftMenuActive and
                // handleSwipeStart look up.
                menuViews.put(Gravity.START, child);
                break;
            case Gravity.RIGHT:
                menuViews.put(Gravity.RIGHT, child);
                break;
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // continueSettling advances the slide begun by smoothSlideViewTo by one frame; reposting
        // the invalidation keeps this running until the view has settled.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // A new touch while the content is still sliding back closed is refused, so the rest
            // of that gesture does not reach this item.
            if (isContentShifted()) return false;
            if (menuOpen) {
                // A tap on the shifted content of an open item only closes the menu: the down
                // event is not delivered, so the content gets no click. A touch on the menu itself
                // is dispatched normally.
                if (isTouchOnContent((int) ev.getX(), (int) ev.getY())) {
                    requestDisallowInterceptTouchEvent(true);
                    closeMenu();
                    return false;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * close the menu
     */
    public void closeMenu() {
        // With no menu ever chosen there is nothing to slide back, and the listener is not called.
        if (activeMenuView == null) {
            menuOpen = false;
            return;
        }
        // The content returns to the padding origin. menuOpen and the listener update immediately,
        // before the slide finishes, and onMenuClosed fires on each call made while a menu is
        // active, even one already closed.
        dragHelper.smoothSlideViewTo(getContentView(), getPaddingLeft(), getPaddingTop());
        menuOpen = false;
        invalidate();
        if (menuChangeListener != null) {
            menuChangeListener.onMenuClosed();
        }
    }

    private class SwipeDragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Menus can be captured too, so a drag that starts on a revealed menu still moves the
            // content.
            return child == getContentView() || menuViews.containsValue(child);
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            View contentView = getContentView();
            if (child == contentView) {
                // For a right menu the content x is kept between minus the menu width and 0, so
                // width 120 turns -150 into -120 and 20 into 0. For a left menu it is kept between
                // 0 and the menu width.
                if (isRightMenuActive()) {
                    if (left > 0) return 0;
                    return Math.max(left, -activeMenuView.getWidth());
                } else if (isLeftMenuActive()) {
                    if (left > activeMenuView.getWidth())
                        return activeMenuView.getWidth();
                    return Math.max(left, 0);
                }
            } else {
                // dragging a menu view moves the content view instead
                if (isRightMenuActive()) {
                    // The content is laid out directly at its clamped new left, and returning the
                    // menu's own left keeps the captured menu in place.
                    int dl = contentView.getLeft() + dx;
                    if (dl > 0) dl = 0;
                    else if (dl < -child.getWidth()) dl = -child.getWidth();
                    contentView.layout(dl,
                            contentView.getTop(),
                            dl + contentView.getWidth(),
                            contentView.getBottom());
                    return child.getLeft();
                } else if (isLeftMenuActive()) {
                    int dl = contentView.getLeft() + dx;
                    if (dl < 0) dl = 0;
                    else if (dl > child.getWidth()) dl = child.getWidth();
                    contentView.layout(dl,
                            contentView.getTop(),
                            dl + contentView.getWidth(),
                            contentView.getBottom());
                    return child.getLeft();
                }
            }
            // With no active menu the captured view is pinned at x 0.
            return 0;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);
            // Each drag or settle step re-evaluates which menus should show.
            updateMenuVisibility();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // A fling faster than the system minimum decides by its direction. Otherwise the
            // content must have passed two thirds of the menu width, computed in integers: a
            // 100-pixel menu gives 100 / 3 * 2 = 66, so a left of 70 opens and 60 closes. The
            // right menu mirrors this with the signs reversed, and with no active menu a release
            // does nothing.
            if (isLeftMenuActive()) {
                //left menu
                if (xvel > minFlingVelocity) {//open menu
                    openMenu();
                } else if (xvel < -minFlingVelocity) {//close menu
                    closeMenu();
                } else if (getContentView().getLeft() > activeMenuView.getWidth() / 3 * 2) {
                    openMenu();
                } else {
                    closeMenu();
                }
            } else if (isRightMenuActive()) {
                //right menu
                if (xvel < -minFlingVelocity) {//open menu
                    openMenu();
                } else if (xvel > minFlingVelocity) {//close menu
                    closeMenu();
                } else if (getContentView().getLeft() < -activeMenuView.getWidth() / 3 * 2) {
                    openMenu();
                } else {
                    closeMenu();
                }
            }
        }
    }

    @SuppressLint("RtlHardcoded")
    private boolean isLeftMenuActive() {
        return activeMenuView != null
                && activeMenuView == menuViews.get(Gravity.START);
    }

    @SuppressLint("RtlHardcoded")
    private boolean isRightMenuActive() {
        return activeMenuView != null && activeMenuView == menuViews.get(Gravity.RIGHT);
    }

    /**
     * True while a menu is active and menuOpen is false but the content still sits toward that
     * menu's side, as during the slide back after closeMenu.
     */
    private boolean isContentShifted() {
        if (activeMenuView != null) {
            int clampedLeft = getContentView().getLeft();
            if (!menuOpen) {
                if (isLeftMenuActive() && clampedLeft > 0)
                    return true;

                if (isRightMenuActive() && clampedLeft < 0)
                    return true;
            }
        }
        return false;
    }

    private void updateMenuVisibility() {
        View contentView = getContentView();
        if (contentView != null) {
            // The rest position is taken as x 0, and there every menu is made INVISIBLE, which
            // keeps its layout. Any offset shows only the active menu.
            if (contentView.getLeft() == 0) {
                for (View view : menuViews.values()) {
                    if (view.getVisibility() != INVISIBLE)
                        view.setVisibility(INVISIBLE);
                }
            } else {
                if (activeMenuView != null && activeMenuView.getVisibility() != VISIBLE)
                    activeMenuView.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * get content view
     *
     * @return child view
     */
    public View getContentView() {
        // The content is always taken to be the last child, drawn on top of the menus; with no
        // children, getChildAt(-1) yields null.
        int count = getChildCount();
        return getChildAt(count - 1);
    }

    /**
     * open the menu
     */
    public void openMenu() {
        // Without an active menu, opening only clears the flag and calls no listener.
        if (activeMenuView == null) {
            menuOpen = false;
            return;
        }

        if (isLeftMenuActive()) {
            // A left menu is revealed by moving the content right by the menu's width, a right
            // menu by moving it left by the same amount.
            dragHelper.smoothSlideViewTo(getContentView(),
                    activeMenuView.getWidth(),
                    getPaddingTop());
        } else if (isRightMenuActive()) {
            dragHelper.smoothSlideViewTo(getContentView(),
                    -activeMenuView.getWidth(),
                    getPaddingTop());
        }

        // The state and onMenuOpened change as soon as the slide starts.
        menuOpen = true;
        invalidate();
        if (menuChangeListener != null) {
            menuChangeListener.onMenuOpened();
        }
    }

    /**
     * isMenuOpen
     * @return if menu open
     */
    public boolean isMenuOpen() {
        return menuOpen;
    }

    /**
     * isTouchOnContent
     *
     * @param x  event x
     * @param y  event y
     * @return if position touch on the content view (FrameLayout Last child is content view )
     */
    public boolean isTouchOnContent(int x, int y) {
        View contentView = getContentView();
        if (contentView == null) return false;
        Rect rect = new Rect();
        // The hit rect is in this layout's coordinates and follows the content's current offset,
        // so it matches event coordinates even while the content is shifted.
        contentView.getHitRect(rect);
        return rect.contains(x, y);
    }

    /**
     * isTouchOnMenu
     *
     * @param x  event x
     * @param y  event y
     * @return if position touch on the menu
     */
    public boolean isTouchOnMenu(int x, int y) {
        // Before any swipe has picked a menu, this is always false.
        if (activeMenuView == null) return false;
        Rect rect = new Rect();
        activeMenuView.getHitRect(rect);
        return rect.contains(x, y);
    }

    public interface MenuChangeListener {
        /**
         * on menu opened
         */
        void onMenuOpened();

        /**
         * on menu closed
         */
        void onMenuClosed();
    }


    /**
     * set MenuOpen Listener
     * @param menuChangeListener  listener
     */
    public void setMenuChangeListener(MenuChangeListener menuChangeListener) {
        this.menuChangeListener = menuChangeListener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // FrameLayout lays each child out at its gravity position, which puts the content back at
        // rest, so menu visibility is recomputed afterwards.
        updateMenuVisibility();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnabled) return false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture clears the swipe flag and records its origin for handleSwipeStart.
                swiping = false;
                downX = ev.getX();
                downY = ev.getY();
                if (swiping || super.onInterceptTouchEvent(ev)) return true;
                break;
            case MotionEvent.ACTION_MOVE:
                handleSwipeStart(ev);
                // Once a horizontal swipe starts the move is intercepted: the child receives a
                // cancel, and the rest of the gesture goes to onTouchEvent.
                if (swiping || super.onInterceptTouchEvent(ev)) return true;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (swiping) {
                    // The drag helper receives the release so that onViewReleased can open or
                    // close the menu. The case then falls through to default with swiping already
                    // cleared.
                    dragHelper.processTouchEvent(ev);
                    swiping = false;
                }
            default:
                if (swiping) {
                    dragHelper.processTouchEvent(ev);
                }
                if (swiping || super.onInterceptTouchEvent(ev)) return true;
                break;
        }
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With swiping off, the layout behaves as a plain FrameLayout.
        if (!swipeEnabled) return super.onTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                swiping = false;
                downX = ev.getX();
                downY = ev.getY();
                // If neither this view nor a child takes the down event, the rest of the gesture
                // does not come back here.
                if (swiping || super.onTouchEvent(ev))
                    return true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Remembers whether this move is the one that starts the swipe.
                boolean wasSwiping = swiping;
                handleSwipeStart(ev);
                if (swiping) {
                    dragHelper.processTouchEvent(ev);
                }

                // cancel the child's own touch handling once a swipe starts
                if (!wasSwiping && swiping) {
                    // The cancel goes to this view's own View.onTouchEvent, clearing its pressed
                    // state and any pending click; the copy is recycled after use.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }

                if (swiping || super.onTouchEvent(ev))
                    return true;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A release while swiping, or while a menu is open, is handed to the drag helper
                // so it can settle the content. The event is then rewritten to CANCEL, so the
                // fall-through to default gives super a cancel instead of a click.
                if (swiping || menuOpen) {
                    dragHelper.processTouchEvent(ev);
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    swiping = false;
                }
            default:
                if (swiping || super.onTouchEvent(ev))
                    return true;
                break;
        }
        return false;
    }

    @SuppressLint("RtlHardcoded")
    private void handleSwipeStart(MotionEvent ev) {
        // The decision is made once per gesture; later moves are not rechecked.
        if (swiping) return;
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;

        // leftSwipe is a rightward move past the touch slop that is more horizontal than vertical,
        // revealing the left menu; rightSwipe is the leftward counterpart. With slop 8, dx 12 and
        // dy 5 is a leftSwipe, while dx 12 and dy 15 is neither, and no swipe starts.
        boolean leftSwipe = dx > touchSlop && dx > Math.abs(dy);
        boolean rightSwipe = dx < -touchSlop && Math.abs(dx) > Math.abs(dy);

        // With a menu open, a move from a down point on the content starts the swipe without any
        // slop test. A move from the menu starts it only when it heads toward closing.
        if (menuOpen) {
            if (isTouchOnContent((int) downX, (int) downY)) {
                swiping = true;
            } else if (isTouchOnMenu((int) downX, (int) downY)) {
                if ((isLeftMenuActive() && rightSwipe) || (isRightMenuActive() && leftSwipe)) {
                    swiping = true;
                }
            }
        } else {
            if (leftSwipe) {
                // activeMenuView is replaced even when that side has no menu, which leaves it null
                // and the swipe unstarted.
                activeMenuView = menuViews.get(Gravity.START);
                if (activeMenuView != null) {
                    swiping = true;
                }
            } else if (rightSwipe) {
                activeMenuView = menuViews.get(Gravity.RIGHT);
                if (activeMenuView != null) {
                    swiping = true;
                }
            }
        }

        if (swiping) {
            // The drag helper never saw the real down event. A synthetic one at the current point
            // lets it capture the topmost child there, normally the content, and drag from here.
            MotionEvent copy = MotionEvent.obtain(ev);
            copy.setAction(MotionEvent.ACTION_DOWN);
            dragHelper.processTouchEvent(copy);
            copy.recycle();

            // Stops the parent, such as a scrolling list, from taking over the rest of the
            // gesture.
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
    }

}
