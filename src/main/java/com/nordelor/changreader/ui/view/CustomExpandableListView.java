/*
 * Overrides only measuring: the height spec it is given is always swapped for a very large AT_MOST
 * spec. Rows are never recycled out of view, so the enclosing scroll container scrolls the whole
 * list.
 */
package com.nordelor.changreader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * ExpandableListView that measures to the full height of its rows instead of scrolling itself,
 * so several of them can stack inside one scrolling page.
 */
public class CustomExpandableListView extends ExpandableListView {

    public CustomExpandableListView(Context context) {
        super(context);
    }

    public CustomExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest size an AT_MOST spec can carry: the list then measures every row.
        int fullHeightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The width spec passes through unchanged, so the list still fills or wraps across as its
        // parent asks.
        super.onMeasure(widthMeasureSpec, fullHeightSpec);
    }
}
