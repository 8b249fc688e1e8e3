/*
 * Tests the book detail screen: its fields and related list, shelf toggling, opening the reader,
 * caching with and without Wi-Fi, and the retry view shown when loading fails. detail,
 * startDetail, readFrom, page and server come from ReaderScreens. network changes the active
 * network that ConnectivityManager reports, through its Robolectric shadow.
 */
package com.nordelor.changreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.nordelor.changreader.bean.BookDetail;
import com.nordelor.changreader.service.DownloadBookService;
import com.nordelor.changreader.ui.activity.BookDetailActivity;
import com.nordelor.changreader.ui.activity.BookReadActivity;
import com.nordelor.changreader.utils.BookDbUtils;
import com.nordelor.changreader.utils.ReaderSettings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class DetailJobsTest extends ReaderScreens {

    @Test
    public void detailShowsTheBookAndItsActions() throws Exception {
        BookDetailActivity detail = detail("b1003", "31003").get();
        assertEquals("江城小医馆", text(detail, R.id.activity_book_detail_name_tv));
        assertEquals("陈砚", text(detail, R.id.activity_book_detail_author_tv));
        assertEquals("都市", text(detail, R.id.activity_book_detail_category_tv));
        assertEquals("第三章 一碗药汤", text(detail, R.id.activity_book_detail_new_chapter_content_tv));
        assertTrue(text(detail, R.id.expand_text_view).startsWith("住院医生陈安"));
        // The cover loads in the background, so the check waits until the server log shows its
        // image request answered with 200.
        assertTrue(settleUntil(() -> server.requestLog().stream().anyMatch(l -> l.contains("/book-icon/b1003.png 200"))));
        RecyclerView related = (RecyclerView) detail.findViewById(R.id.book_detail_related_recommend_list);
        assertTrue(related.isShown());
        assertEquals(2, related.getAdapter().getItemCount());

        // Each tap toggles shelf membership, and with it the toast and the button's label.
        detail.findViewById(R.id.activity_book_detail_add_shelf_bt).performClick();
        settle();
        assertTrue(BookDbUtils.isInShelf("b1003"));
        assertEquals("已添加到书架", ShadowToast.getTextOfLatestToast());
        assertEquals("移出书架", text(detail, R.id.activity_book_detail_add_shelf_bt));
        detail.findViewById(R.id.activity_book_detail_add_shelf_bt).performClick();
        settle();
        assertFalse(BookDbUtils.isInShelf("b1003"));
        assertEquals("已移出书架", ShadowToast.getTextOfLatestToast());
        assertEquals("加入书架", text(detail, R.id.activity_book_detail_add_shelf_bt));

        detail.findViewById(R.id.activity_book_detail_read_bt).performClick();
        Intent read = shadowOf(detail).getNextStartedActivity();
        assertEquals(BookReadActivity.class.getName(), read.getComponent().getClassName());
        // The reader gets the BookDetail as a serializable "book_detail" extra, whose bId is the
        // server id 31003, not the book id b1003.
        assertEquals("31003", ((BookDetail) read.getSerializableExtra("book_detail")).bId);

        // A created DownloadBookService is there to take the caching request, and it is destroyed
        // at the end.
        ServiceController<DownloadBookService> downloads = Robolectric.buildService(DownloadBookService.class).create();
        detail.findViewById(R.id.activity_book_detail_cache_bt).performClick();
        // Off Wi-Fi, the cache tap asks first. Confirming queues the book and also puts it on the
        // shelf, which switches the button's label.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("成功加入缓存队列", ShadowToast.getTextOfLatestToast());
        assertTrue(BookDbUtils.isInShelf("b1003"));
        assertEquals("移出书架", text(detail, R.id.activity_book_detail_add_shelf_bt));
        downloads.destroy();
    }

    @Test
    public void latestChapterOpensTheReaderAtTheLastChapter() throws Exception {
        BookReadActivity reader = readFrom(detail("b1004", "31004").get(),
                R.id.activity_book_detail_new_chapter_layout).get();
        // The first element of the stored read position is the chapter; 3 is the last chapter
        // here.
        assertEquals(3, ReaderSettings.getInstance().getReadPosition("b1004")[0]);
        // The chapter text begins with two U+3000 ideographic spaces as a paragraph indent.
        assertTrue(page(reader).getCurPageLineStr().startsWith("\u3000\u3000温絮是在出嫁前"));
    }

    @Test
    public void cacheOnWifiStartsAtOnceAndCancelOffWifiDoesNothing() throws Exception {
        BookDetailActivity detail = detail("b1005", "31005").get();
        // Cancelling the dialog neither queues the book nor shelves it.
        detail.findViewById(R.id.activity_book_detail_cache_bt).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(BookDbUtils.isInShelf("b1005"));

        // On Wi-Fi the tap skips the dialog. Resetting ShadowDialog first makes getLatestDialog
        // return null unless a new dialog opens.
        network(ConnectivityManager.TYPE_WIFI, true);
        ShadowDialog.reset();
        ServiceController<DownloadBookService> downloads = Robolectric.buildService(DownloadBookService.class).create();
        detail.findViewById(R.id.activity_book_detail_cache_bt).performClick();
        settle();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(BookDbUtils.isInShelf("b1005"));
        assertEquals("成功加入缓存队列", ShadowToast.getTextOfLatestToast());
        downloads.destroy();
    }

    @Test
    public void noNetworkShowsRetryAndRetryLoads() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE, false);
        BookDetailActivity detail = startDetail("b1006", "31006").get();
        settle();
        assertEquals("网络异常", text(detail, R.id.loading_result_tv));
        assertEquals("重试", text(detail, R.id.loading_result_action));
        assertTrue(detail.findViewById(R.id.loading_result_action).isShown());
        assertFalse(detail.findViewById(R.id.activity_book_detail_content).isShown());

        // Once the connection is back, tapping retry loads the book and hides the loading-result
        // view.
        network(ConnectivityManager.TYPE_MOBILE, true);
        detail.findViewById(R.id.loading_result_action).performClick();
        assertTrue(settleUntil(() -> detail.findViewById(R.id.activity_book_detail_content).isShown()));
        assertEquals("绣坊春深", text(detail, R.id.activity_book_detail_name_tv));
        assertFalse(detail.findViewById(R.id.loading_result_view).isShown());
    }

    @Test
    public void unknownBookShowsRetryWithTheError() throws Exception {
        // An id the server doesn't know shows the same retry view as having no network, plus an
        // error toast.
        BookDetailActivity detail = startDetail("b9999", "39999").get();
        assertTrue(settleUntil(() -> "网络异常".equals(text(detail, R.id.loading_result_tv))));
        assertTrue(detail.findViewById(R.id.loading_result_action).isShown());
        assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertFalse(detail.findViewById(R.id.activity_book_detail_content).isShown());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * With connected false, no active network is set at all (null) rather than a disconnected one.
     * TYPE_WIFI with true is what the Wi-Fi case needs.
     */
    private static void network(int type, boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED) : null);
    }
}
