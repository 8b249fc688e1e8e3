/*
 * Lists the books of one ranking in the shared recycler screen. newInstance stores the ranking id
 * under "_id", and initData reads it back after the base builds the adapter. loadData and
 * onRefresh ask the presenter for that ranking. Results replace the adapter contents, a missing
 * network shows a retry panel, and tapping a book opens its detail page.
 */
package com.nordelor.changreader.ui.fragment;

import android.os.Bundle;
import android.view.View;

import com.nordelor.changreader.api.BookApi;
import com.nordelor.changreader.api.ClientFactory;
import com.nordelor.changreader.adapter.SubRankAdapter;
import com.nordelor.changreader.bean.LoadingResult;
import com.nordelor.changreader.bean.Ranking;
import com.nordelor.changreader.contract.RankingBooksContract;
import com.nordelor.changreader.presenter.SubRankPresenter;
import com.nordelor.changreader.ui.activity.BookDetailActivity;
import com.nordelor.changreader.utils.ToastUtils;

import java.util.List;

public class SubRankFragment extends BaseRecyclerFragment<SubRankPresenter, Ranking.RankingBean.BooksBean>
        implements RankingBooksContract.View {

    private String bookId;

    /**
     * Use this factory so the "_id" argument exists, because initData reads it without a null
     * check.
     */
    public static SubRankFragment newInstance(String bookId) {
        SubRankFragment fragment = new SubRankFragment();
        Bundle bundle = new Bundle();
        bundle.putString("_id", bookId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initAdapter() {
        adapter = new SubRankAdapter(context);
        adapter.setOnItemClickListener(this);
    }

    @Override
    public void loadData() {
        BookApi bookApi = BookApi.getInstance(ClientFactory.createDefaultClient());
        presenter = new SubRankPresenter(bookApi);
        presenter.attachView(this);

        presenter.loadRanking(bookId);
        showLoading();
    }

    @Override
    public void initData() {
        // This runs after super.initData and before loadData, which needs bookId.
        super.initData();
        bookId = getArguments().getString("_id");
    }

    @Override
    public void showRankingBooks(List<Ranking.RankingBean.BooksBean> books) {
        setRefreshing(false);
        hideLoading();
        // Results hide the progress bar and any earlier no-network panel, then replace the list.
        hideLoadingResult();

        if (adapter != null) {
            adapter.clear();
            adapter.addAll(books);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showNoNetwork() {
        setRefreshing(false);
        hideLoading();

        // Without a network the no-network result shows. Its action retries the same ranking id.
        showLoadingResult(LoadingResult.newNoNetwork(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.loadRanking(bookId);
            }
        }));
    }

    @Override
    public void complete() {

    }

    @Override
    public void showError(String errorMsg) {
        setRefreshing(false);
        hideLoading();
    }

    @Override
    public void showMessage(String message) {
        setRefreshing(false);
        hideLoading();
        ToastUtils.show(context, message);
    }

    @Override
    public void onItemClick(int position) {
        // Both ids come from the item at the tapped position in the adapter.
        BookDetailActivity.start(context, adapter.getItem(position)._id, adapter.getItem(position).bId);
    }

    @Override
    public void onRefresh() {
        setRefreshing(true);
        // presenter stays null until loadData has run.
        if (presenter != null) {
            presenter.loadRanking(bookId);
        }
    }
}
