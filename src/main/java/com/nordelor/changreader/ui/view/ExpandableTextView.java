/*
 * Keeps one flag, expanded, and switches the maximum line count between COLLAPSED_LINES and no
 * limit on each tap. The end ellipsis is set once and applies whenever the text is cut.
 */
package com.nordelor.changreader.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Text shown collapsed to a few lines, ending in an ellipsis; a tap expands it to the full text
 * and the next tap collapses it again.
 */
public class ExpandableTextView extends TextView {
    private static final int COLLAPSED_LINES = 4;
    private boolean expanded;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEllipsize(TextUtils.TruncateAt.END);
        setMaxLines(COLLAPSED_LINES);
        // The view holds one click listener, so a caller that sets its own click listener replaces
        // this toggle.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expanded = !expanded;
                // Integer.MAX_VALUE lifts the limit, so the whole text shows when expanded.
                setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
            }
        });
    }
}
