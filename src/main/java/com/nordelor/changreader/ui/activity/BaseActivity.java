/*
 * Abstract base screen whose subclasses fill in four hooks. onCreate sets the layout from
 * getLayoutId and keeps the activity as context. Only when the layout has a view with id toolbar
 * does it install that view as the support action bar, call initToolbar and build the title
 * helper. It then calls initData before initViews, so values prepared in initData are ready when
 * views are bound. Without a toolbar view, initToolbar is skipped and actionBarHelper stays null.
 */
package com.nordelor.changreader.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;

import com.nordelor.changreader.R;
import com.nordelor.changreader.ui.widget.ActionBarTitle;
import com.nordelor.changreader.ui.view.CustomToolbar;
import com.nordelor.changreader.utils.SDKUtils;

public abstract class BaseActivity extends AppCompatActivity {
    protected CustomToolbar toolbar;
    protected ActionBarTitle actionBarHelper;
    protected Context context;
    protected final String tag = this.getClass().getSimpleName();
    protected ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        context = this;
        toolbar = (CustomToolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            initToolbar();
            actionBarHelper = new ActionBarTitle(this, getSupportActionBar());
        }
        initData();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, both keyed by the runtime subclass's simple name, so a
        // screen's start and end are reported under the same name.
        SDKUtils.onPageStart(this, this.getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKUtils.onPageEnd(this, this.getClass().getSimpleName());
    }

    public abstract int getLayoutId();

    public abstract void initData();

    public abstract void initToolbar();

    public abstract void initViews();

    public boolean isViewVisible(View view) {
        return (null != view) && (View.VISIBLE == view.getVisibility());
    }

    /**
     * progressBar is never assigned in this class, so this method and showProgress do nothing
     * until a subclass sets it.
     */
    public void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    public void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
