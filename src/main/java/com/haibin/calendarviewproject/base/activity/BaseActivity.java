/*
 * Subclasses supply a layout id and two setup hooks. onCreate inflates the layout first so
 * initView can find its views, and initView runs before initData so the data step can use them.
 */
package com.haibin.calendarviewproject.base.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

/**
 * A screen: its layout, then its views, then its data.
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initView();
        initData();
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    /** True lets the page draw under a transparent status bar. */
    protected void initWindow(boolean transparentStatusBar) {
        // False leaves the window as it is; true lays content out under the status bar with stable
        // insets and makes the bar see-through.
        if (transparentStatusBar) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
