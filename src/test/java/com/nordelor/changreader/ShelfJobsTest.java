/*
 * Drives the bookshelf tab of the home screen through Robolectric against the test server. It
 * checks that book-info lookups mark shelved books that have new chapters, that opening a book
 * clears its mark, that deleting a book needs confirmation, and that an empty shelf offers a jump
 * to the store tab. State is read three ways: from the rendered RecyclerView rows, found by title;
 * from the BookShelf rows stored through LitePal; and from the server's request log, filtered to
 * info lookups. A separate test pins the relative-time bands and the date-string parsing used for
 * display.
 */
package com.nordelor.changreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.nordelor.changreader.bean.BookShelf;
import com.nordelor.changreader.ui.activity.BookReadActivity;
import com.nordelor.changreader.ui.activity.HomePageActivity;
import com.nordelor.changreader.utils.DateUtils;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/** The bookshelf tab, and the rules it rests on. */
public class ShelfJobsTest extends ServerTest {

    /**
     * The tall-screen qualifier lets all three rows be laid out at once, because row() searches
     * only attached children.
     */
    @Test
    @Config(qualifiers = "h1000dp")
    public void shelfMarksNewChaptersOpensClearsAndDeletesAfterConfirming() throws Exception {
        // Three books are stored before the home screen starts, so its first load sees them. The
        // third has a null second id, which the later asserts show being filled in.
        shelve("b1001", "31001", "星海拾光录", "第一章 拾荒者");
        shelve("b1002", "31002", "青岚剑歌", "第三章 下山");
        shelve("b1003", null, "江城小医馆", "第一章 老街");
        // Taking the count before launch means the wait below counts only this launch's lookups,
        // one per shelved book.
        int asked = infoRequests();
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.recycler_view);

        // The wait also requires the spinner to stop, so the row asserts never read a refresh that
        // has only partly applied.
        assertTrue(settleUntil(() -> infoRequests() - asked == 3 && row(list, "星海拾光录") != null
                && !refreshing(home)));
        settle();
        // The first book got a newer chapter, so its mark shows and its last-chapter text is
        // replaced. The second did not, so its mark stays hidden.
        assertEquals(View.VISIBLE, mark(row(list, "星海拾光录")).getVisibility());
        assertEquals("第二章 记忆晶片", text(row(list, "星海拾光录"), R.id.book_shelf_last_chapter));
        assertEquals(View.GONE, mark(row(list, "青岚剑歌")).getVisibility());
        // The update flag is persisted too, so the stored row agrees with the visible mark.
        assertTrue(stored("b1001").isUpdated());
        assertFalse(stored("b1002").isUpdated());
        assertEquals("第三章 一碗药汤", text(row(list, "江城小医馆"), R.id.book_shelf_last_chapter));
        assertTrue(stored("b1003").isUpdated());
        // The book stored with a null id now carries the id the server returned.
        assertEquals("31003", stored("b1003").getbId());

        // Tapping a row starts the reader with that row's book id and clears the update flag, both
        // on screen and in storage.
        row(list, "星海拾光录").performClick();
        Intent read = shadowOf(home).getNextStartedActivity();
        assertEquals(BookReadActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("b1001", read.getStringExtra("book_id"));
        settle();
        assertEquals(View.GONE, mark(row(list, "星海拾光录")).getVisibility());
        assertFalse(stored("b1001").isUpdated());

        // A manual refresh, reached through the fragment tag, repeats one lookup per book. The
        // cleared mark must stay cleared, so a chapter already seen is not flagged again.
        int before = infoRequests();
        ((SwipeRefreshLayout.OnRefreshListener) home.getSupportFragmentManager().findFragmentByTag("书架")).onRefresh();
        assertTrue(settleUntil(() -> infoRequests() - before == 3 && !refreshing(home)));
        assertEquals(View.GONE, mark(row(list, "星海拾光录")).getVisibility());
        assertFalse(stored("b1001").isUpdated());

        // Cancelling the confirmation must leave both the row and the stored book in place.
        row(list, "青岚剑歌").performLongClick();
        assertEquals("确定从书架中删除？", ((TextView) confirm().findViewById(android.R.id.message)).getText().toString());
        confirm().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(row(list, "青岚剑歌") != null && stored("b1002") != null);
        // Each confirmed delete removes its row. After the last one, the stored table must be
        // empty.
        for (String title : new String[] {"青岚剑歌", "星海拾光录", "江城小医馆"}) {
            row(list, title).performLongClick();
            confirm().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
            assertNull(row(list, title));
        }
        assertEquals(0, DataSupport.where().find(BookShelf.class).size());

        // With the shelf emptied, the empty-state view shows an action that switches the tab host
        // to index 1.
        View goAdd = home.findViewById(R.id.loading_result_action);
        assertEquals(View.VISIBLE, home.findViewById(R.id.loading_result_view).getVisibility());
        assertEquals("去添加", ((TextView) goAdd).getText().toString());
        goAdd.performClick();
        assertEquals(1, ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).getCurrentTab());
    }

    @Test
    public void emptyShelfOffersGoAdd() throws Exception {
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        assertTrue(settleUntil(() -> home.findViewById(R.id.loading_result_view).getVisibility() == View.VISIBLE));
        home.findViewById(R.id.loading_result_action).performClick();
        assertEquals(1, ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).getCurrentTab());
    }

    @Test
    public void timeAgoBands() {
        // Each pair straddles a band edge. 44 minutes 59 seconds still reads in minutes, while 45
        // minutes reads one hour. One minute short of a day reads in hours, while a full day reads
        // yesterday. One minute short of 30 days reads in days, while 30 days reads one month.
        long now = new Date().getTime();
        long minute = 60 * 1000L;
        long day = 24 * 60 * minute;
        assertEquals("5秒前", DateUtils.getTimeAgo(new Date(now - 5000)));
        assertEquals("1分钟前", DateUtils.getTimeAgo(new Date(now - minute)));
        assertEquals("44分钟前", DateUtils.getTimeAgo(new Date(now - 44 * minute - 1000)));
        assertEquals("1小时前", DateUtils.getTimeAgo(new Date(now - 45 * minute)));
        assertEquals("23小时前", DateUtils.getTimeAgo(new Date(now - day + minute)));
        assertEquals("昨天", DateUtils.getTimeAgo(new Date(now - day)));
        assertEquals("2天前", DateUtils.getTimeAgo(new Date(now - 2 * day)));
        assertEquals("29天前", DateUtils.getTimeAgo(new Date(now - 30 * day + minute)));
        assertEquals("1月前", DateUtils.getTimeAgo(new Date(now - 30 * day)));
        // 336 days less a minute still reads in months, while 400 days reads one year.
        assertEquals("11月前", DateUtils.getTimeAgo(new Date(now - 12 * 28 * day + minute)));
        assertEquals("1年前", DateUtils.getTimeAgo(new Date(now - 400 * day)));
        // Null gives an empty string, unparseable text comes back unchanged, and an ISO time with
        // milliseconds and Z parses into the years band.
        assertEquals("", DateUtils.formatDateString(null));
        assertEquals("not a date", DateUtils.formatDateString("not a date"));
        assertTrue(DateUtils.formatDateString("2020-01-02T03:04:05.000Z").endsWith("年前"));

        // On a device east of UTC, a time ending in Z is UTC and one without it is local.
        TimeZone zone = TimeZone.getDefault();
        // The default zone is switched to one east of UTC and restored in finally, so later tests
        // see the original zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            // The same instant is written twice: once as UTC with a literal Z, and once as local
            // wall-clock time with no suffix. Both must read five minutes ago; reading either in
            // the wrong zone would be off by the zone offset.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date fiveMinutesAgo = new Date(now - 5 * minute);
            assertEquals("5分钟前", DateUtils.formatDateString(format.format(fiveMinutesAgo)));
            format.applyPattern("yyyy-MM-dd HH:mm:ss");
            format.setTimeZone(TimeZone.getDefault());
            assertEquals("5分钟前", DateUtils.formatDateString(format.format(fiveMinutesAgo)));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * Returns the latest dialog shown, cast to the support AlertDialog. It is read right after
     * each long press.
     */
    private static AlertDialog confirm() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static boolean refreshing(HomePageActivity home) {
        return ((SwipeRefreshLayout) home.findViewById(R.id.refresh_layout)).isRefreshing();
    }

    /**
     * Counts every logged request whose line contains "/info/", whatever its status.
     */
    private static int infoRequests() {
        return (int) server.requestLog().stream().filter(line -> line.contains("/info/")).count();
    }

    /**
     * Used both to read a stored book's flags and id, and, after deletes, to check whether the
     * book is still stored.
     */
    private static BookShelf stored(String bookId) {
        return DataSupport.where("bookId = ?", bookId).findFirst(BookShelf.class);
    }

    /**
     * Scans only the children currently attached to the list, so a row that is not laid out, or
     * was deleted, gives null.
     */
    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.equals(text(list.getChildAt(i), R.id.book_shelf_title))) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static View mark(View row) {
        return row.findViewById(R.id.book_shelf_updated_mark);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
