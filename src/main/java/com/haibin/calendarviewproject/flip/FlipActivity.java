/*
 * Screen that shows the activity_flip layout in a window prepared by initWindow(true), builds an
 * anonymous FlipAdapter whose pages come from view_book, and loads five color-code strings into
 * it.
 */
package com.haibin.calendarviewproject.flip;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.haibin.calendarviewproject.R;
import com.haibin.calendarviewproject.base.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class FlipActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_flip;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        initWindow(true);

        // getItemLayoutId never returns 0 here, so getView inflates view_book and never calls
        // createItemView; bindView leaves each inflated page as it is.
        FlipAdapter<String> adapter = new FlipAdapter<String>(this) {
            @Override
            protected View createItemView(String item, int position) {
                return null;
            }

            @Override
            protected int getItemLayoutId(String item, int position) {
                return R.layout.view_book;
            }

            @Override
            protected void bindView(ViewGroup parent, View view, String item, int position) {

            }
        };
        List<String>data=new ArrayList<>();
        data.add("#FFEC8B");
        data.add("#33cc66");
        data.add("#6699cc");
        data.add("#996666");
        data.add("#cc3300");
        adapter.setData(data);


    }

    /**
     * Opens this screen with an explicit intent from the given Context.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, FlipActivity.class));
    }
}
