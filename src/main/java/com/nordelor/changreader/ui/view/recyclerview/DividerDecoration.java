/*
 * Reserves space under each list row in getItemOffsets and paints a bar into that space in onDraw.
 * Both steps ask hasDivider, so the reserved gap and the painted bar always agree. A row with no
 * adapter position, such as one being removed, gets neither. setShowLastDivider only changes
 * whether the final adapter position qualifies.
 */
package com.nordelor.changreader.ui.view.recyclerview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a divider of the given colour and height (px) below each row of a vertical list, inset by
 * paddingLeft and paddingRight. The last row gets one too unless setShowLastDivider(false).
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    /**
     * Only the colour is set, so drawRect fills with Paint's default fill style.
     */
    private final Paint paint = new Paint();
    private final int height;
    private final int paddingLeft;
    private final int paddingRight;
    private boolean showLastDivider = true;

    public DividerDecoration(int color, int height, int paddingLeft, int paddingRight) {
        paint.setColor(color);
        this.height = height;
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
    }

    public void setShowLastDivider(boolean showLastDivider) {
        this.showLastDivider = showLastDivider;
    }

    private boolean hasDivider(View child, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(child);
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        // With 5 items and showLastDivider false, positions 0 to 3 get a divider and position 4
        // does not.
        return showLastDivider || position < parent.getAdapter().getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom offset is used. Left, top and right stay 0, so rows are never shifted
        // sideways.
        outRect.set(0, 0, 0, hasDivider(view, parent) ? height : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The bar spans the list's content width minus the extra insets. For example, width 1080,
        // no list padding, and insets 32 and 16 draw from x 32 to x 1064.
        int left = parent.getPaddingLeft() + paddingLeft;
        int right = parent.getWidth() - parent.getPaddingRight() - paddingRight;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The bar starts below the row's bottom margin and adds translationY, so it moves with
            // rows that are animating.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            c.drawRect(left, top, right, top + height, paint);
        }
    }
}
