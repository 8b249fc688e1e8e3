/*
 * Covers the store tab: a recycler holding a header row, a hot-recommendation section and a
 * new-books section, filled by three server requests. It checks the screens its rows and buttons
 * open, pull-to-refresh, the stored copies shown when the server cannot be reached, and the
 * presenter's order of stored-then-network results. A separate test pins the adapter's view type
 * for each position, with no network. Requests are compared by path and sorted, because the test
 * does not fix the order in which they arrive.
 */
package com.nordelor.changreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nordelor.changreader.adapter.BookStoreAdapter;
import com.nordelor.changreader.api.BookApi;
import com.nordelor.changreader.api.ClientFactory;
import com.nordelor.changreader.bean.BookStoreBook;
import com.nordelor.changreader.bean.HotRecommendBookList;
import com.nordelor.changreader.bean.NewBookList;
import com.nordelor.changreader.bean.RankingList;
import com.nordelor.changreader.config.AppPaths;
import com.nordelor.changreader.contract.RankingContract;
import com.nordelor.changreader.presenter.BookStorePresenter;
import com.nordelor.changreader.ui.activity.BookDetailActivity;
import com.nordelor.changreader.ui.activity.HomePageActivity;
import com.nordelor.changreader.ui.activity.SubRankListActivity;
import com.nordelor.changreader.utils.RxUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import rx.Observable;

/** The book store tab, and the rules it rests on. */
public class StoreJobsTest extends ServerTest {
    /**
     * Listed in sorted order, to match storeRequests, which sorts its result.
     */
    private static final List<String> STORE_REQUESTS = Arrays.asList("/ranking/gender", "/recommend/hot", "/recommend/new");
    /**
     * The three titles in the order the hot section must show them. The same order is expected
     * from the network in the presenter test.
     */
    private static final List<String> MALE_BY_FOLLOWERS = Arrays.asList("江城小医馆", "星海拾光录", "青岚剑歌");

    @Test
    public void storeListsSectionsOpensBooksAndRankingsAndRefreshes() throws Exception {
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        // The log size is taken before the tab switch, so only the store's own requests are
        // counted.
        int opened = server.requestLog().size();
        tab(home, 1);
        RecyclerView store = home.findViewById(R.id.book_store_rv);
        // Nine rows: the header, a title at 1, three hot books at 2 to 4, a title at 5, and three
        // new books at 6 to 8.
        assertTrue(settleUntil(() -> store.getAdapter().getItemCount() == 9));
        settle();
        assertEquals(STORE_REQUESTS, storeRequests(opened));

        assertEquals("热门推荐", text(at(store, 1), R.id.book_store_title));
        assertEquals("新书上架", text(at(store, 5), R.id.book_store_title));
        for (int i = 0; i < 3; i++) {
            assertEquals(MALE_BY_FOLLOWERS.get(i), text(at(store, 2 + i), R.id.hot_recommend_book_title));
        }
        assertEquals(Arrays.asList("江城小医馆", "星海拾光录", "青岚剑歌"), Arrays.asList(text(at(store, 6),
                R.id.new_book_book_name), text(at(store, 7), R.id.new_book_book_name), text(at(store, 8), R.id.new_book_book_name)));
        assertEquals("作者：陈砚", text(at(store, 6), R.id.new_book_book_author));
        // Once rows are bound, at least one file whose name ends in .0 must appear in the image
        // directory.
        assertTrue(settleUntil(() -> new File(AppPaths.imageDir).list((dir, name) -> name.endsWith(".0")).length > 0));

        // Position 2, the first hot book, opens its detail screen. Position 8, the last new book,
        // also passes a bid extra.
        at(store, 2).performClick();
        assertOpened(home, BookDetailActivity.class, "book_id", "b1003");
        at(store, 8).performClick();
        assertEquals("31002", assertOpened(home, BookDetailActivity.class, "book_id", "b1002").getStringExtra("bid"));

        // Each header button and each section's more link opens SubRankListActivity with its own
        // ranking id. The newest button also passes a title and month and total ids.
        at(store, 0).findViewById(R.id.book_store_newest_bt).performClick();
        Intent newest = assertOpened(home, SubRankListActivity.class, "_id", "male-new");
        assertEquals("新书榜", newest.getStringExtra("title"));
        assertEquals("male-new-month", newest.getStringExtra("month"));
        assertEquals("male-new-total", newest.getStringExtra("total"));
        at(store, 0).findViewById(R.id.book_store_hottest_bt).performClick();
        assertOpened(home, SubRankListActivity.class, "_id", "male-hot");
        at(store, 0).findViewById(R.id.book_store_hot_search_bt).performClick();
        assertOpened(home, SubRankListActivity.class, "_id", "male-search");
        at(store, 1).findViewById(R.id.book_store_title_more).performClick();
        assertOpened(home, SubRankListActivity.class, "_id", "male-commend");
        at(store, 5).findViewById(R.id.book_store_title_more).performClick();
        assertOpened(home, SubRankListActivity.class, "_id", "male-new");

        // The spinner turns on at once and turns off only after the three store requests have been
        // made again. The row count stays nine.
        int before = server.requestLog().size();
        ((SwipeRefreshLayout.OnRefreshListener) home.getSupportFragmentManager().findFragmentByTag("书城")).onRefresh();
        SwipeRefreshLayout spinner = home.findViewById(R.id.refresh_layout);
        assertTrue(spinner.isRefreshing());
        assertTrue(settleUntil(() -> storeRequests(before).size() == 3 && !spinner.isRefreshing()));
        assertEquals(STORE_REQUESTS, storeRequests(before));
        assertEquals(9, store.getAdapter().getItemCount());

        // Each visit builds the store view anew; with the server unreachable the stored copies show.
        for (int visit = 0; visit < 3; visit++) {
            if (visit == 2) {
                serverUnreachable();
            }
            tab(home, 0);
            tab(home, 1);
            RecyclerView again = home.findViewById(R.id.book_store_rv);
            assertTrue(settleUntil(() -> again.getAdapter().getItemCount() == 9));
            assertEquals("青岚剑歌", text(at(again, 8), R.id.new_book_book_name));
        }
        assertTrue(settleUntil(() -> "网络错误，请检查网络设置".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void storedCopyShowsFirstThenTheNetworkResultWhichIsStoredInItsPlaceAndFailuresToast() throws Exception {
        // A stored copy with one book is seeded under the key the hot-recommend load for gender
        // male and count 8 reads, using the same cache helper.
        HotRecommendBookList stored = new HotRecommendBookList();
        stored.books = Collections.singletonList(new HotRecommendBookList.RecommendBook());
        stored.books.get(0).title = "旧书";
        Observable.just(stored).compose(RxUtil.<HotRecommendBookList>rxCurThreadCacheListHelper("hot-recommend-list-male-8"))
                .subscribe();
        List<List<String>> shown = new ArrayList<>();
        List<String> messages = new ArrayList<>();
        BookStorePresenter presenter = new BookStorePresenter(BookApi.getInstance(ClientFactory.createDefaultClient()));
        // StoreView leaves the other contract methods empty, so only these two record calls.
        presenter.attachView(new StoreView() {
            @Override
            public void showHotRecommendations(List<HotRecommendBookList.RecommendBook> books) {
                List<String> titles = new ArrayList<>();
                for (HotRecommendBookList.RecommendBook book : books) {
                    titles.add(book.title);
                }
                shown.add(titles);
            }

            @Override
            public void showMessage(String msg) {
                messages.add(msg);
            }
        });
        // One load delivers twice: first the stored single book, then the server's list.
        presenter.loadHotRecommend("male", "8");
        assertTrue(settleUntil(() -> shown.size() == 2));
        assertEquals(Arrays.asList(Collections.singletonList("旧书"), MALE_BY_FOLLOWERS), shown);

        // The second load's stored result is already the server list, not the seeded copy, so the
        // network result replaced the stored one.
        presenter.loadHotRecommend("male", "8");
        assertTrue(settleUntil(() -> shown.size() == 4));
        assertEquals(MALE_BY_FOLLOWERS, shown.get(2));

        // With the server unreachable, the load reports one network-error message.
        serverUnreachable();
        presenter.loadHotRecommend("male", "8");
        assertTrue(settleUntil(() -> messages.size() == 1));
        assertEquals("网络错误，请检查网络设置", messages.get(0));
    }

    @Test
    public void storeRowTypesFollowHeaderTitlesHotAndNewBooks() {
        // With no store rows, hot books have type 2 and new books type 3. Adding store rows of
        // types 1, 4 and 5 puts 1 first, 4 before the hot books and 5 before the new books, giving
        // 1 4 2222 5 33333.
        BookStoreAdapter adapter = new BookStoreAdapter(RuntimeEnvironment.getApplication());
        adapter.setHotRecommends(books(HotRecommendBookList.RecommendBook.class, "h", 4));
        adapter.setNewBooks(books(NewBookList.NewBook.class, "n", 5));
        assertEquals("222233333", types(adapter));
        adapter.setStoreBooks(Arrays.asList(new BookStoreBook(1), new BookStoreBook(4, "热门推荐"), new BookStoreBook(5, "新书上架")));
        assertEquals("142222533333", types(adapter));

        // Every position is created and bound under a bare FrameLayout. Text is collected from
        // whichever of the three ids the row has; the header row has none of them.
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        List<String> bound = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            for (int id : new int[] {R.id.book_store_title, R.id.hot_recommend_book_title, R.id.new_book_book_name}) {
                if (holder.itemView.findViewById(id) != null) {
                    bound.add(text(holder.itemView, id));
                }
            }
        }
        assertEquals(Arrays.asList("热门推荐", "h0", "h1", "h2", "h3", "新书上架", "n0", "n1", "n2", "n3", "n4"), bound);

        // An empty adapter shows one row of type 6 after updateEmptyState. Once new books arrive,
        // only their type-3 row remains.
        BookStoreAdapter empty = new BookStoreAdapter(RuntimeEnvironment.getApplication());
        empty.updateEmptyState();
        assertEquals(1, empty.getItemCount());
        assertEquals(6, empty.getItemViewType(0));
        empty.setNewBooks(books(NewBookList.NewBook.class, "n", 1));
        assertEquals("3", types(empty));
    }

    /**
     * Joins the types digit by digit. This reads correctly only while every type is a single
     * digit.
     */
    private static String types(BookStoreAdapter adapter) {
        StringBuilder types = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            types.append(adapter.getItemViewType(i));
        }
        return types.toString();
    }

    /**
     * Fills the public title field of each new instance by reflection, so each bean needs a
     * no-argument constructor and a public title field. Any reflection failure becomes an
     * AssertionError.
     */
    private static <T> List<T> books(Class<T> type, String prefix, int count) {
        List<T> books = new ArrayList<>();
        try {
            for (int i = 0; i < count; i++) {
                T book = type.newInstance();
                type.getField("title").set(book, prefix + i);
                books.add(book);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return books;
    }

    /**
     * Clicking the tab view and then settling lets the tab's view be built before the caller reads
     * it.
     */
    private static void tab(HomePageActivity home, int index) {
        ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(index).performClick();
        settle();
    }

    /** The store's three requests the server got since the given log size, sorted. */
    private static List<String> storeRequests(int from) {
        List<String> asked = new ArrayList<>();
        for (String line : server.requestLog().subList(from, server.requestLog().size())) {
            // Takes the second space-separated field of a log line as the target, drops the query
            // string, and strips a leading host segment. Only the three store paths are kept.
            String path = line.split(" ")[1].split("\\?")[0].replaceFirst("^/203.0.113.10", "");
            if (STORE_REQUESTS.contains(path)) {
                asked.add(path);
            }
        }
        Collections.sort(asked);
        return asked;
    }

    private static Intent assertOpened(HomePageActivity home, Class<?> screen, String extra, String value) {
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(value, intent.getStringExtra(extra));
        return intent;
    }

    /**
     * Scrolls first because findViewHolderForAdapterPosition only finds holders that are laid out.
     */
    private static View at(RecyclerView list, int position) {
        list.scrollToPosition(position);
        settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Abstract, so each test supplies the view methods it records. The others here do nothing.
     */
    private abstract static class StoreView implements RankingContract.View {
        @Override
        public void showRankingList(RankingList list) {
        }

        @Override
        public void showNewBooks(List<NewBookList.NewBook> books) {
        }

        @Override
        public void showError(String msg) {
        }

        @Override
        public void complete() {
        }
    }
}
