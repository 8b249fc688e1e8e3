/*
 * Helpers for Robolectric tests that reach the book detail and reader screens through the same
 * intents and taps the app uses. Each opener builds an activity from the intent the previous
 * screen recorded, then settles the main looper until the screen shows loaded content. readFrom
 * needs a detail screen from detail or startDetail. The tap, touch and menu helpers need a reader
 * from readFrom. The chapter cache is one shared instance, so it is emptied before every test.
 */
package com.nordelor.changreader;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nordelor.changreader.ui.activity.BookDetailActivity;
import com.nordelor.changreader.ui.activity.BookReadActivity;
import com.nordelor.changreader.ui.view.readview.BaseReadView;
import com.nordelor.changreader.utils.BookContentCache;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The detail and reader screens as a user reaches them: the detail from the intent the app builds,
 * the reader from the detail's buttons. The short screen keeps a chapter to two pages.
 */
@Config(qualifiers = "w320dp-h200dp")
public abstract class ReaderScreens extends ServerTest {

    /**
     * Runs before each test so that a chapter fetched in an earlier test cannot let this one skip
     * its network load or pass its prefetch check early.
     */
    @Before
    public void emptyChapterCache() {
        BookContentCache.getInstance().clearCache();
    }

    /** The detail screen of a stand-in book, loaded. */
    protected static ActivityController<BookDetailActivity> detail(String bookId, String bId) throws Exception {
        final ActivityController<BookDetailActivity> controller = startDetail(bookId, bId);
        // The content view is shown only once the detail data has been handled. The boolean from
        // settleUntil is ignored here, so a timeout only shows up in the caller's later
        // assertions.
        settleUntil(() -> controller.get().findViewById(R.id.activity_book_detail_content).isShown());
        return controller;
    }

    protected static ActivityController<BookDetailActivity> startDetail(String bookId, String bId) {
        // A plain set-up activity serves as the caller that BookDetailActivity.start needs; its
        // shadow records the intent instead of launching anything.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        BookDetailActivity.start(from, bookId, bId);
        // The detail is built from the recorded intent, so its extras are exactly the ones start
        // put in.
        return Robolectric.buildActivity(BookDetailActivity.class, shadowOf(from).getNextStartedActivity()).setup();
    }

    /** Taps the detail's view and opens the reader it starts, with its first chapter shown. */
    protected static ActivityController<BookReadActivity> readFrom(Activity detail, int viewId) throws Exception {
        // The click only records the next started activity; nothing runs until the controller
        // below is built from that intent.
        detail.findViewById(viewId).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        // Fails at once if the tapped view started no activity.
        assertNotNull(intent);
        final ActivityController<BookReadActivity> controller =
                Robolectric.buildActivity(BookReadActivity.class, intent).setup();
        // The current page has text only after the chapter has loaded and been laid out, so an
        // empty line string means it is still loading.
        settleUntil(() -> !page(controller.get()).getCurPageLineStr().isEmpty());
        return controller;
    }

    /** Waits until the reader has fetched chapters 2 and 3 of the book, as it does from chapter 1. */
    protected static void prefetched(String bookId) throws Exception {
        // Both later chapters must be present in the shared cache. If they never arrive,
        // settleUntil returns false after its limit and the assertion fails.
        assertTrue(settleUntil(() -> BookContentCache.getInstance().get(bookId, 2) != null
                && BookContentCache.getInstance().get(bookId, 3) != null));
    }

    protected static BaseReadView page(Activity reader) {
        // The page view is the first child of the content container; the cast fails if some other
        // view is there.
        return (BaseReadView) ((ViewGroup) reader.findViewById(R.id.activity_book_read_content)).getChildAt(0);
    }

    /** A tap at a fraction of the view's width, at half its height. */
    protected static void tap(View view, float across) {
        // Down and up use the same x, width times the fraction, so the gesture is a tap rather
        // than a swipe. For example, 0.5 on a view 320 wide gives 160 for both.
        touch(view, view.getWidth() * across, view.getWidth() * across);
    }

    protected static void touch(View view, float fromX, float toX) {
        // Both events share one down time and the up is stamped 50 ms later, so the view sees a
        // single short gesture from fromX to toX.
        long now = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        // No ACTION_MOVE is sent between the two events, so the view sees only the end points; a
        // different toX makes it a horizontal swipe.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, toX, y, 0));
    }

    /** Opens the reader's floating menu with a centre tap and taps the item showing the icon. */
    protected static void menu(Activity reader, int iconRes) {
        // Clicks the container that item returns, then settles once so the click's effect runs.
        menuItem(reader, iconRes).performClick();
        settle();
    }

    /** Opens the reader's floating menu with a centre tap; the item showing the icon. */
    protected static View menuItem(Activity reader, int iconRes) {
        tap(page(reader), 0.5f);
        // Three rounds of settling give the menu's opening work several chances to post and run
        // before the icon is searched for.
        for (int i = 0; i < 3; i++) {
            settle();
        }
        return item(reader, iconRes);
    }

    /** The item of the open menu that shows the icon. */
    protected static View item(Activity reader, int iconRes) {
        // The search starts at the decor view, so it covers everything attached to the window, not
        // just the content view.
        View icon = find(reader.getWindow().getDecorView(), iconRes);
        assertNotNull("menu item", icon);
        // The clickable item is taken to be the icon's direct parent.
        return (View) icon.getParent();
    }

    private static View find(View view, int iconRes) {
        // Matches on the resource id that Robolectric's drawable shadow records for the drawable;
        // an ImageView with no drawable is skipped.
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null
                && shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() == iconRes) {
            return view;
        }
        // Searches depth first, children in order, and returns the first match. If two items show
        // the same icon, the one earlier in the tree is returned.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), iconRes);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
