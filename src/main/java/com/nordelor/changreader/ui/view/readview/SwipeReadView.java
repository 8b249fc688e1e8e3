/*
 * Turns touches on the reading page into page turns or into menu and speech callbacks.
 * onTouchEvent stores the down point, then on the up event decides between a tap and a swipe using
 * the system touch slop. Taps go to onTap, which chooses by state flags and by which horizontal
 * third was hit. isShowingAD, isShowingMenu, isSpeechBook, listener, nextPage and prePage come
 * from BaseReadView and are read on every event, so those flags must be current before the finger
 * lifts.
 */
package com.nordelor.changreader.ui.view.readview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.nordelor.changreader.bean.BookReadContent;
import com.nordelor.changreader.listener.ReaderListener;

import java.util.List;

/**
 * Turns pages by a horizontal swipe (left: next, right: previous) or a tap on the left or right
 * third. A tap in the centre opens the menu. While the menu is up a tap closes it, while speech
 * runs a tap toggles the speech panel, and while an ad shows touches do nothing.
 */
public class SwipeReadView extends BaseReadView {

    /**
     * Scaled touch slop in pixels from the device configuration. Movement within it on both axes
     * counts as a tap.
     */
    private final int touchSlop;
    private float downX;
    private float downY;

    public SwipeReadView(Context context, String bookId, List<BookReadContent.BookRead.Chapter> chapters,
                         ReaderListener listener) {
        super(context, bookId, chapters, listener);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isShowingAD) {
            // Every event is consumed here, so no tap or page turn can start while an ad is shown.
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - downX;
            // A tap needs both axes within the slop. With slop 24, a dx of 10 and a dy of 40 is
            // not a tap, and it is not a swipe either because dx is not above the slop, so nothing
            // happens.
            if (Math.abs(dx) <= touchSlop && Math.abs(event.getY() - downY) <= touchSlop) {
                onTap(event.getX());
            } else if (Math.abs(dx) > touchSlop && !isShowingMenu && !isSpeechBook) {
                if (dx < 0) {
                    nextPage();
                } else {
                    prePage();
                }
            }
        }
        // Returning true for every action, ACTION_DOWN included, keeps the later up event coming
        // to this view.
        return true;
    }

    private void onTap(float x) {
        // With width 1080, third is 360: x below 360 goes back, x above 720 goes forward, and x
        // from 360 to 720 is the centre.
        int third = getWidth() / 3;
        // Speech is checked before the menu, so while speech runs every tap goes to onSpeechTap
        // even if the menu is also up.
        if (isSpeechBook) {
            listener.onSpeechTap();
        } else if (isShowingMenu) {
            listener.onCenterClick();
        } else if (x < third) {
            prePage();
        } else if (x > getWidth() - third) {
            nextPage();
        } else {
            listener.onCenterClick();
        }
    }
}
