/*
 * Lays the tips out as rows that wrap, in two passes that apply the same wrapping rule. onMeasure
 * sizes each tip, adds up the widest row and all row heights including spacing, and resolves that
 * size against the parent's specs. onLayout repeats the walk over the children with the width it
 * was given and places each tip. setTips rebuilds all the children, and each click listener passes
 * on its own word.
 */
package com.nordelor.changreader.ui.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordelor.changreader.R;
import com.nordelor.changreader.listener.TitleCallback;
import com.nordelor.changreader.utils.ScreenUtils;

/**
 * Lays out one tappable tip per word, left to right, wrapping to a new line when a row is full.
 * Tapping a tip hands its word to the TitleCallback.
 */
public class SearchTipsGroupView extends ViewGroup {
    /**
     * The gap in px between tips in a row and between rows.
     */
    private final int spacing = ScreenUtils.dpToPxRounded(8);
    private TitleCallback onTipsItemClickListener;

    public SearchTipsGroupView(Context context) {
        super(context);
    }

    public SearchTipsGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces the current tips with one per word.
     */
    public void setTips(String[] tips) {
        removeAllViews();
        int padding = ScreenUtils.dpToPxRounded(6);
        for (final String tip : tips) {
            TextView tipView = new TextView(getContext());
            tipView.setText(tip);
            tipView.setSingleLine(true);
            tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tipView.setTextColor(ContextCompat.getColor(getContext(), R.color.search_tip_text));
            tipView.setBackgroundResource(R.color.search_tip_background);
            // Horizontal padding is twice the vertical padding: 12 dp at the sides and 6 dp at top
            // and bottom.
            tipView.setPadding(padding * 2, padding, padding * 2, padding);
            tipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onTipsItemClickListener != null) {
                        onTipsItemClickListener.onTitle(tip);
                    }
                }
            });
            addView(tipView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setOnTipsItemClickListener(TitleCallback listener) {
        this.onTipsItemClickListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With UNSPECIFIED width the limit is never reached, so all tips stay on one row.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        int usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children are measured against the group's own specs, including its padding.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            // A tip starts a new row only if it is not first in its row. A tip wider than the
            // whole row therefore sits alone on its own row instead of adding empty rows.
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            x += w;
            // usedWidth is taken before the spacing is added, so a row's trailing gap is not
            // counted. For example, with maxWidth 300, spacing 16 and tips 120 px wide, the first
            // two tips give 256 and the third wraps.
            usedWidth = Math.max(usedWidth, x);
            x += spacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        int width = usedWidth + getPaddingLeft() + getPaddingRight();
        int height = y + rowHeight + getPaddingTop() + getPaddingBottom();
        // resolveSize keeps the wanted size unless the spec caps it or fixes it exactly.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Wraps against the width actually given, r - l less padding, which may differ from the
        // spec seen in onMeasure.
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            int left = getPaddingLeft() + x;
            int top = getPaddingTop() + y;
            child.layout(left, top, left + w, top + h);
            // Advances by the tip and one gap, the same step onMeasure uses, so tips are placed
            // where they were measured.
            x += w + spacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
