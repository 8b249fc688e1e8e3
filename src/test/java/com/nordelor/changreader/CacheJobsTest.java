/*
 * Tests that cache books through DownloadBookService and manage them in CacheManagerActivity. They
 * check the DownloadBook records BookDbUtils finds, the chapter texts in BookContentCache and the
 * book's directory, plus the FileUtils size and encoding helpers. Every screen is built through
 * start, which records its controller in screens so close can destroy it; the service controller
 * is kept in service and destroyed the same way. detail catches the DownloadBookService start that
 * the home screen requests and runs it, so the detail screen's caching requests have a running
 * service. Each test begins with an empty BookContentCache.
 */
package com.nordelor.changreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.nordelor.changreader.bean.DownloadBook;
import com.nordelor.changreader.event.EventPoster;
import com.nordelor.changreader.service.DownloadBookService;
import com.nordelor.changreader.service.DownloadRequest;
import com.nordelor.changreader.ui.activity.BookDetailActivity;
import com.nordelor.changreader.ui.activity.CacheManagerActivity;
import com.nordelor.changreader.ui.activity.HomePageActivity;
import com.nordelor.changreader.utils.BookContentCache;
import com.nordelor.changreader.utils.BookDbUtils;
import com.nordelor.changreader.utils.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Caching a book, and the cache manager. */
public class CacheJobsTest extends ServerTest {

    private final List<ActivityController<?>> screens = new ArrayList<>();
    private ServiceController<DownloadBookService> service;

    @Before
    public void emptyCache() {
        // Clearing first keeps chapters cached by an earlier test from passing this test's get
        // checks.
        BookContentCache.getInstance().clearCache();
    }

    @After
    public void close() {
        for (ActivityController<?> screen : screens) {
            screen.destroy();
        }
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void cacheFromDetailStoresEveryChapter() throws Exception {
        BookDetailActivity detail = detail("b1001", "31001");
        cache(detail);
        assertEquals("成功加入缓存队列", ShadowToast.getTextOfLatestToast());
        assertTrue(BookDbUtils.isInShelf("b1001"));
        // Downloads run in the background, so the test waits for the stored record to be finished
        // before it reads the counts.
        assertTrue(settleUntil(() -> record("b1001").isFinished()));
        DownloadBook book = record("b1001");
        assertEquals(3, book.getDownloadChapter());
        assertEquals(3, book.getTotalChapter());
        assertEquals("31001", book.getbId());
        assertTrue(BookContentCache.getInstance().get("b1001", 1).startsWith("旧港漂在猎户旋臂的边缘"));
        for (int chapter = 2; chapter <= 3; chapter++) {
            assertFalse(BookContentCache.getInstance().get("b1001", chapter).isEmpty());
        }
    }

    @Test
    public void aFailedChapterIsNotCountedAndLeavesTheBookPaused() throws Exception {
        cache(detail("b1005", "31005"));
        // The test waits for exactly one chapter and then cuts the server off, so chapter 2 fails
        // mid-download. The record must stop downloading with a count of 1 and be paused, and
        // chapter 2 must be absent from the cache.
        assertTrue(settleUntil(() -> record("b1005").getDownloadChapter() == 1));
        serverUnreachable();
        assertTrue(settleUntil(() -> !record("b1005").isDownloading()));
        DownloadBook book = record("b1005");
        assertEquals(1, book.getDownloadChapter());
        assertTrue(book.isPaused());
        assertFalse(book.isFinished());
        assertNull(BookContentCache.getInstance().get("b1005", 2));
    }

    @Test
    public void queueAddsRefusesDuplicateDropsDeletedAndTellsComplete() throws Exception {
        BookDetailActivity detail = detail("b1002", "31002");
        cache(detail);
        assertEquals("成功加入缓存队列", ShadowToast.getTextOfLatestToast());
        // A second tap while the book is still queued is refused with a different toast.
        cache(detail);
        assertEquals("已在缓存队列", ShadowToast.getTextOfLatestToast());
        // Once this request is posted, the next tap is accepted again, so the book no longer
        // counts as queued.
        DownloadBookService.postDownloadRequest(new DownloadRequest("b1002", "31002", "青岚剑歌", true));
        cache(detail);
        assertEquals("成功加入缓存队列", ShadowToast.getTextOfLatestToast());
        assertTrue(settleUntil(() -> record("b1002").getDownloadChapter() == 3));
        assertTrue(settleUntil(() -> record("b1002").isFinished()));

        // Taking the log size first lets the loop look only at requests made after the book
        // finished. Tapping cache again must show the completed toast and fetch no chapter page
        // such as /book/31002/2.html.
        int asked = server.requestLog().size();
        cache(detail);
        assertTrue(settleUntil(() -> "已完成缓存".equals(ShadowToast.getTextOfLatestToast())));
        settle();
        for (String line : server.requestLog().subList(asked, server.requestLog().size())) {
            assertFalse(line, line.matches(".*/book/31002/\\d+\\.html.*"));
        }
    }

    @Test
    public void cacheManagerListsProgressAndDeletesAfterConfirming() throws Exception {
        // The rows checked below show b1003 finished at 3 of 3 chapters and b1004 paused at 1 of
        // 3. The cache entries are put to match those counts.
        new DownloadBook("b1003", "江城小医馆", 0, 3, 3, false, false, true).save();
        DownloadBook paused = new DownloadBook("b1004", "长安灯下", 0, 1, 3, false, true, false);
        paused.setbId("31004");
        paused.save();
        for (int chapter = 1; chapter <= 3; chapter++) {
            BookContentCache.getInstance().put("b1003", chapter, "第" + chapter + "章");
        }
        BookContentCache.getInstance().put("b1004", 1, "第1章");

        CacheManagerActivity manager = open(CacheManagerActivity.class, R.id.nav_cache_tv);
        RecyclerView list = manager.findViewById(R.id.download_book_list);
        // Waits for both the adapter count and the laid-out children, since row searches only the
        // RecyclerView's children.
        assertTrue(settleUntil(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2));
        View row = row(list, "江城小医馆");
        assertEquals("已完成", text(row, R.id.download_book_status_tv));
        assertEquals("已缓存 3/3 章", text(row, R.id.download_book_cache_size));
        assertEquals("已暂停", text(row(list, "长安灯下"), R.id.download_book_status_tv));
        assertEquals("已缓存 1/3 章", text(row(list, "长安灯下"), R.id.download_book_cache_size));

        // Tapping a row asks before deleting; pressing the negative button must leave both rows in
        // place.
        row.performClick();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定删除《江城小医馆》的缓存？",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals(2, list.getChildCount());
        row.performClick();
        AccountJobsTest.confirm();
        // Confirming removes b1003's record, its directory from FileUtils.getDirFile and its
        // cached chapters. The other book's record and chapter stay as they were.
        assertTrue(settleUntil(() -> record("b1003") == null));
        assertTrue(settleUntil(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1));
        assertEquals("长安灯下", text(list.getChildAt(0), R.id.book_title));
        assertFalse(FileUtils.getDirFile("b1003").exists());
        assertNull(BookContentCache.getInstance().get("b1003", 1));
        assertEquals(1, record("b1004").getDownloadChapter());
        assertEquals("第1章", BookContentCache.getInstance().get("b1004", 1));

        // A record saved outside the screen reaches the list once EventPoster.postEmpty is posted.
        new DownloadBook("b1006", "绣坊春深", 0, 0, 3, false, false, false).save();
        EventPoster.postEmpty();
        assertTrue(settleUntil(() -> list.getAdapter().getItemCount() == 2));
    }

    @Test
    public void fileSizesAndEncodings() throws Exception {
        // Each unit step divides by 1024 and keeps two decimals. 1023 stays in bytes; 1536 is 1.5
        // × 1024, giving 1.50K; 1572864 is 1.5 × 1024², giving 1.50M.
        assertEquals("500.00B", FileUtils.formatFileSize(500));
        assertEquals("1023.00B", FileUtils.formatFileSize(1023));
        assertEquals("1.00K", FileUtils.formatFileSize(1024));
        assertEquals("1.50K", FileUtils.formatFileSize(1536));
        assertEquals("1.50M", FileUtils.formatFileSize(1572864));
        assertEquals("2.00G", FileUtils.formatFileSize(2147483648L));

        // Empty files and plain ASCII give GBK, and the first bytes of a file decide the UTF-16
        // and UTF-8 results. UTF-8 Chinese text with no such leading bytes is still told apart
        // from the same text encoded in GBK.
        assertEquals("GBK", encoding(new byte[0]));
        assertEquals("GBK", encoding("plain text".getBytes("UTF-8")));
        assertEquals("UTF-16LE", encoding(new byte[] {(byte) 0xFF, (byte) 0xFE, 'a', 0}));
        assertEquals("UTF-16BE", encoding(new byte[] {(byte) 0xFE, (byte) 0xFF, 0, 'a'}));
        assertEquals("UTF-8", encoding(new byte[] {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF, 'a'}));
        assertEquals("UTF-8", encoding("第一章 旧港".getBytes("UTF-8")));
        assertEquals("UTF-8", encoding("abcé第一章".getBytes("UTF-8")));
        assertEquals("UTF-8", encoding("a第一章".getBytes("UTF-8")));
        assertEquals("GBK", encoding("第一章 旧港".getBytes("GBK")));
    }

    private static String encoding(byte[] bytes) throws Exception {
        // Every call overwrites the same cache file, so detectEncoding sees only the bytes just
        // written.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "encoding.txt");
        java.nio.file.Files.write(file.toPath(), bytes);
        return FileUtils.detectEncoding(file.getPath());
    }

    /** Opens the home screen, which starts the download service, and the book's detail from it. */
    private BookDetailActivity detail(String bookId, String bId) throws Exception {
        Activity home = start(HomePageActivity.class, null);
        Intent started;
        // The home screen may request several services, so the loop skips the others until
        // DownloadBookService's start appears.
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!DownloadBookService.class.getName().equals(started.getComponent().getClassName()));
        // Creating the service and running one startCommand leaves it running before the detail
        // screen posts caching requests.
        service = Robolectric.buildService(DownloadBookService.class, started).create().startCommand(0, 1);
        // BookDetailActivity.start launches from home, and the intent it started then builds the
        // detail screen.
        BookDetailActivity.start(home, bookId, bId);
        BookDetailActivity detail = start(BookDetailActivity.class, shadowOf(home).getNextStartedActivity());
        TextView title = detail.findViewById(R.id.activity_book_detail_name_tv);
        // The title fills in once the server's detail reply arrives, so detail returns only a
        // loaded screen.
        assertTrue(settleUntil(() -> title.getText().length() > 0));
        return detail;
    }

    /** Taps cache on the detail screen and confirms caching off Wi-Fi. */
    private static void cache(BookDetailActivity detail) {
        detail.findViewById(R.id.activity_book_detail_cache_bt).performClick();
        AccountJobsTest.confirm();
    }

    private <T extends Activity> T open(Class<T> screen, int drawerItem) {
        Activity home = start(HomePageActivity.class, null);
        home.findViewById(drawerItem).performClick();
        return start(screen, shadowOf(home).getNextStartedActivity());
    }

    /**
     * Every screen goes into screens, so close destroys it after the test.
     */
    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /**
     * Returns null after a book's record is deleted, which is what the delete test waits for.
     */
    private static DownloadBook record(String bookId) {
        return BookDbUtils.findBook(bookId);
    }

    /**
     * Searches only laid-out children and throws an AssertionError naming the title when no row
     * matches.
     */
    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.equals(text(list.getChildAt(i), R.id.book_title))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
