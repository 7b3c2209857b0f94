/*
 * Base for page adapters: getView picks an item by slot, asks the subclass for a layout id,
 * inflates it, or calls createItemView when the id is 0, then lets bindView fill the view. In this
 * base class, getCount and getView read only the list that setData fills.
 */
package com.haibin.calendarviewproject.flip;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class FlipAdapter<T> {

    protected final Context context;
    protected final LayoutInflater inflater;
    protected final List<T> items;

    public FlipAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
    }

    public View getView(ViewGroup parent, int slot) {
        // Any slot outside 0..size-1, and every slot while the list is empty, yields null instead
        // of an exception.
        if (slot < 0 || slot >= items.size()) {
            return null;
        }
        T item = items.get(slot);
        int layout = getItemLayoutId(item, slot);
        View view = (layout == 0) ? createItemView(item, slot) : inflater.inflate(layout, null);
        bindView(parent, view, item, slot);
        return view;
    }

    protected abstract View createItemView(T item, int slot);

    protected abstract int getItemLayoutId(T item, int slot);

    protected abstract void bindView(ViewGroup parent, View view, T item, int slot);

    /**
     * A null list leaves the current items untouched; otherwise the old items are replaced by the
     * new list's elements.
     */
    public void setData(List<T> data) {
        if (data == null) {
            return;
        }
        items.clear();
        items.addAll(data);
    }

    public int getItemSpan(int slot) {
        return 1;
    }

    public boolean hasStableIds() {
        return false;
    }

    public int getCount() {
        return items.size();
    }

    public int getItemId(int slot) {
        return slot;
    }
}
