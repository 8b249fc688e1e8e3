/*
 * Runs book search, with the toolbar switched into a search box. Before any query, the tips view
 * lists up to ten hot words and up to five recent searches, both loaded through SearchPresenter
 * when the views are set up. A query arriving through onTitle or onContent hides the tips, shows
 * progress and asks the presenter to search. Results replace the list contents, and a tapped
 * result opens BookDetailActivity. The searching flag ties the two back paths together: while it
 * is set, the toolbar back icon and the hardware back key return to the tips, and only otherwise
 * is the page closed.
 */
package com.nordelor.changreader.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nordelor.changreader.R;
import com.nordelor.changreader.api.BookApi;
import com.nordelor.changreader.api.ClientFactory;
import com.nordelor.changreader.adapter.BaseRecyclerAdapter;
import com.nordelor.changreader.adapter.SearchResultAdapter;
import com.nordelor.changreader.bean.SearchResult;
import com.nordelor.changreader.contract.SearchContract;
import com.nordelor.changreader.listener.ContentCallback;
import com.nordelor.changreader.listener.TitleCallback;
import com.nordelor.changreader.presenter.SearchPresenter;
import com.nordelor.changreader.ui.view.SearchTipsGroupView;
import com.nordelor.changreader.ui.view.recyclerview.DividerDecoration;
import com.nordelor.changreader.utils.SDKUtils;
import com.nordelor.changreader.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements BaseRecyclerAdapter.OnItemClickListener,
        SearchContract.View, TitleCallback, ContentCallback {
    private View tipsView;
    private TextView clearHistoryView;
    private RecyclerView resultRecycler;
    private SearchTipsGroupView hotTipsView, historyTipsView;
    private SearchResultAdapter resultAdapter;
    /**
     * Created by loadSearchData at the end of initViews. Every search, history and hot-word
     * request goes through it.
     */
    private SearchPresenter searchPresenter;

    /**
     * The full hot-word list as last delivered; only the first 10 are shown.
     */
    private List<String> hotWords = new ArrayList<>();
    /**
     * Newest first; showHistory shows at most the first 5.
     */
    private List<String> historyWords = new ArrayList<>();

    /**
     * True from the moment a query is submitted until back resets it. While it is true, back
     * returns to the tips instead of closing the page.
     */
    private boolean searching = false;

    public static void start(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    public void initToolbar() {
        toolbar.setLeftIcon(ContextCompat.getDrawable(this, R.drawable.rank_list_back_menu_icon));
        toolbar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same reset as the back handling in onKeyDown; the two must stay in step.
                if (searching) {
                    searching = false;
                    hideProgress();
                    toolbar.resetSearch();
                    tipsView.setVisibility(View.VISIBLE);
                    resultRecycler.setVisibility(View.GONE);
                } else {
                    finish();
                }
            }
        });

        toolbar.setRightIcon(ContextCompat.getDrawable(this, R.drawable.search_menu_nornal));

        toolbar.setSearchCallback(this);
        toolbar.enableSearch();
        toolbar.showSearchHint();
    }

    @Override
    public void initViews() {
        tipsView = findViewById(R.id.search_tips_view);
        clearHistoryView = (TextView) findViewById(R.id.clear_history_search);
        clearHistoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the request when nothing is stored. The list itself is emptied only when
                // showHistoryCleared is called.
                if (!historyWords.isEmpty()) {
                    searchPresenter.clearHistory();
                }
            }
        });
        hotTipsView = (SearchTipsGroupView) findViewById(R.id.hot_search_tips);
        historyTipsView = (SearchTipsGroupView) findViewById(R.id.last_search_tips);
        resultRecycler = (RecyclerView) findViewById(R.id.search_result_recycler_view);
        progressBar = (ProgressBar) findViewById(R.id.loading_progress_bar);

        resultRecycler.setLayoutManager(new LinearLayoutManager(context));
        DividerDecoration itemDecoration = new DividerDecoration(ContextCompat.getColor(context,
                R.color.white), 36, 0, 0);
        // No divider is drawn after the final result.
        itemDecoration.setShowLastDivider(false);

        resultRecycler.addItemDecoration(itemDecoration);
        resultRecycler.setAdapter(resultAdapter); // 给 recyclerView 设置适配器

        // 加载搜索内容
        loadSearchData();
    }

    @Override
    public void initData() {
        resultAdapter = new SearchResultAdapter(context);
        resultAdapter.setOnItemClickListener(this);
    }

    /**
     * 加载热搜词和搜索历史
     */
    private void loadSearchData() {
        BookApi bookApi = BookApi.getInstance(ClientFactory.createDefaultClient());
        searchPresenter = new SearchPresenter(bookApi);
        searchPresenter.attachView(this);
        // Asks with "20", though showHotWords displays at most 10.
        searchPresenter.loadHotWords("20"); // 获取热搜词语
        searchPresenter.loadHistory(); // 获取搜索历史
    }

    @Override
    public void onTitle(String title) {
        // Blank titles are ignored. Unlike onContent, this path neither saves history nor reports
        // the SDKUtils search event.
        if (!TextUtils.isEmpty(title)) {
            tipsView.setVisibility(View.GONE);
            searching = true;
            showProgress();
            searchPresenter.search(title);
        }
    }

    @Override
    public void showSearchHints(List<String> hints) {
        hotWords.clear();
        hotWords.addAll(hints);
        showHotWords();
    }

    private void showHotWords() {
        // Takes min(10, size): with 25 words the first 10 are shown, with 3 all 3. index runs
        // alongside i and stays below size, so the modulo never wraps and words appear in list
        // order.
        int size = 10 < hotWords.size() ? 10 : hotWords.size();
        String[] str = new String[size];
        int index = 0;
        for (int i = 0; i < size && i < hotWords.size(); i++, index++) {
            str[i] = hotWords.get(index % hotWords.size());
        }

        // With no hot words, the view keeps whatever tips it had.
        if (str.length > 0) {
            hotTipsView.setTips(str);
            hotTipsView.setOnTipsItemClickListener(this);
        }
    }

    @Override
    public void showSearchResult(SearchResult searchResult) {
        hideProgress();
        // A null, failed or empty result only toasts and leaves the current view as it is. A hit
        // clears the adapter before adding, so results replace rather than append.
        if (searchResult != null && searchResult.ok && !searchResult.books.isEmpty()) {
            tipsView.setVisibility(View.GONE);
            resultRecycler.setVisibility(View.VISIBLE);
            resultAdapter.clear();
            resultAdapter.addAll(searchResult.books);
        } else {
            ToastUtils.show(this, R.string.no_search_result_text);
        }
    }

    /**
     * 展示搜索历史
     */
    @Override
    public void showSearchHistory(List<String> histories) {
        historyWords.clear();
        historyWords.addAll(histories);
        showHistory();
    }

    @Override
    public void showHistoryCleared() {
        historyWords.clear();
        historyTipsView.removeAllViews();
    }

    @Override
    public void showHistoryAdded(String keyword) {
        // Inserted at index 0 so the latest search heads the list. For example, with seven stored
        // entries, adding one still shows only the newest five.
        historyWords.add(0, keyword);
        showHistory();
    }

    private void showHistory() {
        // Same min-and-copy scheme as showHotWords, capped at 5.
        int size = 5 < historyWords.size() ? 5 : historyWords.size();
        String[] str = new String[size];
        int index = 0;
        for (int i = 0; i < size && i < historyWords.size(); i++, index++) {
            str[i] = historyWords.get(index % historyWords.size());
        }
        // An empty history leaves the old tips in place; only showHistoryCleared removes them.
        if (str.length > 0) {
            historyTipsView.setTips(str);
            historyTipsView.setOnTipsItemClickListener(this);
        }
    }

    @Override
    public void showError(String error) {
        hideProgress();
    }

    @Override
    public void showMessage(String message) {
        hideProgress();
        ToastUtils.show(this, message);
    }

    @Override
    public void complete() {

    }

    @Override
    public void onContent(String content) {
        // Unlike onTitle, this path records the keyword: it reports it through SDKUtils and asks
        // the presenter to save it after starting the search.
        searching = true;
        tipsView.setVisibility(View.GONE);
        showProgress();

        SDKUtils.addSearchBookEvent(this, content);
        searchPresenter.search(content);
        searchPresenter.saveHistory(content);
    }

    @Override
    public void onItemClick(int position) {
        if (resultAdapter != null) {
            // A null item opens nothing; otherwise both _id and bId of the hit go to the detail
            // page.
            SearchResult.SearchBook searchBook = resultAdapter.getItem(position);
            if (searchBook != null) {
                BookDetailActivity.start(this, searchBook._id, searchBook.bId);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handle = false;
        // Hardware back during a search restores the tips and reports the key as handled, so the
        // activity stays open. Otherwise the default handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && searching) {
            searching = false;
            hideProgress();
            toolbar.resetSearch();
            tipsView.setVisibility(View.VISIBLE);
            resultRecycler.setVisibility(View.GONE);
            handle = true;
        } else {
            handle = super.onKeyDown(keyCode, event);
        }
        return handle;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null if loadSearchData never ran.
        if (searchPresenter != null) {
            searchPresenter.detach();
        }
    }
}
