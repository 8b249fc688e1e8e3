/*
 * setTitles builds one weighted TextView per title and keeps the selected index where it was when
 * it is still in range. highlight is the single place that changes selected: it recolours the
 * titles and asks for a redraw. onDraw then paints the underline under the child at that index.
 * Once bindViewPager has run, taps go through the ViewPager, and its page-selected callback calls
 * highlight.
 */
package com.nordelor.changreader.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordelor.changreader.R;
import com.nordelor.changreader.utils.ScreenUtils;

import java.util.List;

/**
 * A strip of equally wide titles over a ViewPager. Tapping a title shows its page; the title of
 * the current page is highlighted in colour and underlined.
 */
public class RankIndicator extends LinearLayout {
    private final Paint linePaint = new Paint();
    /**
     * The underline thickness, 2 dp converted to whole pixels.
     */
    private final int lineHeight = ScreenUtils.dpToPxRounded(2);
    private ViewPager viewPager;
    /**
     * Index of the highlighted child, which onDraw also uses to place the underline.
     */
    private int selected;

    public RankIndicator(Context context) {
        this(context, null);
    }

    public RankIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // A LinearLayout skips its own onDraw by default, and the underline is drawn there.
        setWillNotDraw(false);
        linePaint.setColor(ContextCompat.getColor(context, R.color.rank_indicator_selected));
    }

    public void setTitles(List<String> titles) {
        removeAllViews();
        int padding = ScreenUtils.dpToPxRounded(12);
        for (int i = 0; i < titles.size(); i++) {
            final int position = i;
            TextView titleView = new TextView(getContext());
            titleView.setText(titles.get(i));
            titleView.setGravity(Gravity.CENTER);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            titleView.setPadding(0, padding, 0, padding);
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a pager bound, the page change is left to call highlight through
                    // onPageSelected, so the title is not highlighted twice.
                    if (viewPager != null) {
                        viewPager.setCurrentItem(position);
                    } else {
                        highlight(position);
                    }
                }
            });
            // Zero width with weight 1 makes every title share the strip equally, for example 360
            // px across with 3 titles gives 120 px each.
            addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // If fewer titles are given than the old selection needs, for example selected 4 with 3
        // titles, the first title is highlighted instead.
        highlight(selected < titles.size() ? selected : 0);
    }

    /**
     * Follows viewPager's pages from now on and shows page position.
     */
    public void bindViewPager(ViewPager viewPager, int position) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                highlight(position);
            }
        });
        viewPager.setCurrentItem(position);
        // Highlights directly as well, because the pager reports no page change when position is
        // already its current item.
        highlight(position);
    }

    private void highlight(int position) {
        selected = position;
        int normal = ContextCompat.getColor(getContext(), R.color.rank_indicator_text);
        int chosen = ContextCompat.getColor(getContext(), R.color.rank_indicator_selected);
        for (int i = 0; i < getChildCount(); i++) {
            TextView titleView = (TextView) getChildAt(i);
            titleView.setSelected(i == position);
            titleView.setTextColor(i == position ? chosen : normal);
        }
        // Needed so that onDraw moves the underline to the newly selected child.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View child = getChildAt(selected);
        if (child != null) {
            // The underline spans the selected child's left and right edges at the bottom of the
            // strip. When selected has no child, for example with no titles, getChildAt returns
            // null and nothing is drawn.
            canvas.drawRect(child.getLeft(), getHeight() - lineHeight, child.getRight(), getHeight(), linePaint);
        }
    }
}
