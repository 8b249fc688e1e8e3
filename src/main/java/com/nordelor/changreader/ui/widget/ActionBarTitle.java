package com.nordelor.changreader.ui.widget;

import android.content.Context;
import android.support.v7.app.ActionBar;

public class ActionBarTitle {

    private Context context;
    private ActionBar actionBar;

    public ActionBarTitle(Context context, ActionBar actionBar) {
        this.context = context;
        this.actionBar = actionBar;
    }

    /**
     * Does nothing without an action bar, so callers need no null check.
     */
    public void setTitle(String title) {
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * The tab's tag is its localized title, so it becomes the bar's title.
     */
    public void onTabChanged(String tabId) {
        setTitle(tabId);
    }
}
