/*
 * Closes the open swipe menu of an item when a new touch lands on a different item. On each
 * ACTION_DOWN it finds the first on-screen child whose SwipeItemLayout, the child itself or a
 * descendant, reports an open menu. It compares that child with the one under the touch and calls
 * closeMenu if they differ; the event is still dispatched normally afterwards.
 */
package com.haibin.calendarviewproject.widget.swipe;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * SwipeRecyclerView  close item when touch other items
 */
public class SwipeRecyclerView extends RecyclerView {


    public SwipeRecyclerView(Context context) {
        super(context);
    }

    public SwipeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Only the first child with an open menu is returned, in child order.
     */
    private View findOpenItem() {
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);
            SwipeItemLayout menuLayout = findSwipeItemLayout(child);
            if (menuLayout != null && menuLayout.isMenuOpen()) {
                return getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Depth-first search that returns the child itself if it is a SwipeItemLayout, else the first
     * one among its descendants, or null when there is none.
     */
    private SwipeItemLayout findSwipeItemLayout(View child) {
        if (child instanceof SwipeItemLayout) {
            return (SwipeItemLayout) child;
        } else if (child instanceof ViewGroup) {
            ViewGroup groupView = (ViewGroup) child;
            for (int i = 0, count = groupView.getChildCount(); i < count; i++) {
                SwipeItemLayout menuLayout = findSwipeItemLayout(groupView.getChildAt(i));
                if (menuLayout != null) return menuLayout;
            }
        }
        return null;
    }


    /**
     * Hit rects are in this list's coordinates, and children that are not VISIBLE are skipped. A
     * touch between items returns null, which also counts as a different item.
     */
    private View findChildViewAt(int x, int y) {
        Rect rect = new Rect();
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE) {
                child.getHitRect(rect);
                if (rect.contains(x, y)) return child;
            }
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                int x = (int) ev.getX();
                int y = (int) ev.getY();
                View openItem = findOpenItem();
                if (openItem != null && openItem != findChildViewAt(x, y)) {
                    SwipeItemLayout itemLayout = findSwipeItemLayout(openItem);
                    if (itemLayout != null) {
                        itemLayout.closeMenu();
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Additional pointers going down are not dispatched to the list or its items.
                return false;
        }
        return super.dispatchTouchEvent(ev);
    }


}
