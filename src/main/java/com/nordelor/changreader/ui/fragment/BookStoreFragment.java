/*
 * Builds the book store screen from three separate requests: ranking, hot recommendations and new
 * books, each answered by its own show callback. initData makes the adapter and the three fixed
 * header entries. initView puts the adapter in a four-column grid whose span per item comes from
 * the item view type, and loadData and onRefresh start all three requests. Each callback stops the
 * refresh spinner, so it stops on the first answer to arrive. The header entries reach the adapter
 * only together with a non-empty male ranking.
 */
package com.nordelor.changreader.ui.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.nordelor.changreader.R;
import com.nordelor.changreader.api.BookApi;
import com.nordelor.changreader.api.ClientFactory;
import com.nordelor.changreader.adapter.BookStoreAdapter;
import com.nordelor.changreader.bean.BookStoreBook;
import com.nordelor.changreader.bean.BookStoreBook.TYPE;
import com.nordelor.changreader.bean.HotRecommendBookList;
import com.nordelor.changreader.bean.NewBookList;
import com.nordelor.changreader.bean.RankingList;
import com.nordelor.changreader.contract.RankingContract;
import com.nordelor.changreader.presenter.BookStorePresenter;
import com.nordelor.changreader.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Book store page laid out as a four-column grid. The fixed header entries are built anew in
 * initData each time the view is created.
 */
public class BookStoreFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, RankingContract.View {
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected RecyclerView recyclerView;
    protected BookStoreAdapter adapter;
    private BookStorePresenter presenter;

    /**
     * Holds the fixed entries for the store header and the two section titles, in display order;
     * showRankingList hands them to setStoreBooks.
     */
    private List<BookStoreBook> bookList = new ArrayList<>();
    /**
     * Holds the male ranking entries from the last non-empty ranking response.
     */
    private List<RankingList.ManBean> rankings = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.book_store_new_fragment;
    }

    @Override
    public void initData() {
        // The adapter is built here, before initView, because both the span lookup and setAdapter
        // use it.
        adapter = new BookStoreAdapter(context);
        bookList = new ArrayList<>();
        BookStoreBook storeHeader = new BookStoreBook(TYPE.TYPE_HEAD);
        BookStoreBook hotRecommendHeader = new BookStoreBook(TYPE.TYPE_RECOMMEND_TITLE,
                getString(R.string.book_store_hot_recommend_header_title));

        BookStoreBook newBookHeader = new BookStoreBook(TYPE.TYPE_NEW_TITLE,
                getString(R.string.book_store_new_book_header_title));

        bookList.add(storeHeader);
        bookList.add(hotRecommendHeader);
        bookList.add(newBookHeader);
    }

    @Override
    public void initView() {
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(this);
            swipeRefreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
            swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);
        }

        recyclerView = (RecyclerView) rootView.findViewById(R.id.book_store_rv);
        if (recyclerView != null) {
            // Each row has four columns. A full-width item asks for all 4 spans, while four
            // one-span items share a row, since 4 × 1 = 4.
            final GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int span = 0;

                    // view type 2 takes one of the four columns, types 1 and 3 to 6 fill the whole row
                    switch (adapter.getItemViewType(position)) {
                        case TYPE.TYPE_HEAD:
                        case TYPE.TYPE_RECOMMEND_TITLE:
                        case TYPE.TYPE_NEW_TITLE:
                            span = 4;
                            break;
                        case TYPE.TYPE_FOUR:
                            span = 1;
                            break;
                        case TYPE.TYPE_LIST:
                        case TYPE.TYPE_NONE:
                            span = 4;
                            break;
                        default:
                            break;
                    }

                    return span;
                }
            });

            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void loadData() {
        BookApi bookApi = BookApi.getInstance(ClientFactory.createDefaultClient());
        presenter = new BookStorePresenter(bookApi);
        presenter.attachView(this);

        presenter.loadRanking();
        // The gender and count arguments are passed as strings, and refresh repeats the same three
        // calls with the same values.
        presenter.loadHotRecommend("male", "8");
        presenter.loadNewBooks("male", "4");
    }

    @Override
    public void onRefresh() {
        // swipeRefreshLayout is used directly, so this layout must contain refresh_layout for
        // refresh and for every callback below.
        swipeRefreshLayout.setRefreshing(true);
        if (presenter != null) {
            presenter.loadRanking();
            presenter.loadHotRecommend("male", "8");
            presenter.loadNewBooks("male", "4");
        }
    }

    @Override
    public void complete() {

    }

    @Override
    public void showError(String errorMsg) {
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void showMessage(String message) {
        swipeRefreshLayout.setRefreshing(false);
        adapter.updateEmptyState();
        ToastUtils.show(context, message);
    }

    @Override
    public void showHotRecommendations(List<HotRecommendBookList.RecommendBook> books) {
        swipeRefreshLayout.setRefreshing(false);
        // Null or empty lists are ignored, so the adapter keeps what it showed before.
        if (books != null && books.size() > 0) {
            adapter.setHotRecommends(books);
        }
    }

    @Override
    public void showNewBooks(List<NewBookList.NewBook> books) {
        swipeRefreshLayout.setRefreshing(false);
        if (books != null && books.size() > 0) {
            adapter.setNewBooks(books);
        }
    }

    @Override
    public void showRankingList(RankingList list) {
        swipeRefreshLayout.setRefreshing(false);

        // Without any male ranking the method returns early, which also leaves the header entries
        // off the adapter.
        if (list == null || list.male == null || list.male.isEmpty()) {
            return;
        }

        rankings = list.male;
        adapter.setRankings(rankings);
        adapter.setStoreBooks(bookList);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The presenter is detached in onDestroy rather than when the view goes, unlike in the
        // recycler fragments.
        if (presenter != null) {
            presenter.detach();
        }
    }
}
