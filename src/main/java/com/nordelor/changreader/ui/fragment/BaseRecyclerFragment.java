/*
 * Supplies a shared list screen: a pull-to-refresh RecyclerView, a progress bar and a result panel
 * with an image, text and an action, all looked up by id from rootView. Subclasses build their
 * adapter in initAdapter, which initData calls, so the adapter exists when initView wires the
 * RecyclerView to it; both hooks are CallSuper. The show and hide helpers skip their work when the
 * layout lacks the matching view. The presenter a subclass creates is detached when the view is
 * destroyed.
 */
package com.nordelor.changreader.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nordelor.changreader.R;
import com.nordelor.changreader.adapter.BaseRecyclerAdapter;
import com.nordelor.changreader.bean.LoadingResult;
import com.nordelor.changreader.contract.BaseContract;
import com.nordelor.changreader.ui.view.recyclerview.DividerDecoration;

/**
 * T1 is the presenter type and T2 is the item type held by the adapter.
 */
public abstract class BaseRecyclerFragment<T1 extends BaseContract.BasePresenter, T2> extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, BaseRecyclerAdapter.OnItemClickListener {
    protected BaseRecyclerAdapter<T2> adapter;
    protected SwipeRefreshLayout refreshLayout;
    protected RecyclerView recyclerView;
    protected T1 presenter;
    protected ProgressBar loadingProgressBar;
    protected View loadingResultView;
    protected ImageView loadingResultImg;
    protected TextView loadingResultTv;
    protected TextView loadingResultAction;

    public abstract void initAdapter();

    /**
     * @return return layout id
     */
    @Override
    public int getLayoutId() {
        return R.layout.common_recyclerview;
    }

    @Override
    @CallSuper
    public void initData() {
        initAdapter();
    }

    @Override
    @CallSuper
    public void initView() {
        // Any of these lookups returns null if a subclass layout from getLayoutId lacks the id;
        // the helpers below check for that.
        loadingProgressBar = (ProgressBar) rootView.findViewById(R.id.loading_progress_bar);
        loadingResultView = rootView.findViewById(R.id.loading_result_view);
        loadingResultImg = (ImageView) rootView.findViewById(R.id.loading_result_img);
        loadingResultTv = (TextView) rootView.findViewById(R.id.loading_result_tv);
        loadingResultAction = (TextView) rootView.findViewById(R.id.loading_result_action);

        initRecyclerView();
    }

    private void initRecyclerView() {
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        // The fragment itself is the refresh listener, so a swipe calls the subclass onRefresh.
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(this);
            refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
            refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);
        }

        if (recyclerView != null) {
            // Items are stacked vertically, with a white divider between them but none after the
            // last item.
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

            DividerDecoration divider = new DividerDecoration(ContextCompat.getColor(context, R.color.white), 36, 0, 0);
            divider.setShowLastDivider(false);
            recyclerView.addItemDecoration(divider);
            // adapter must already be built here, which the initData-before-initView order
            // guarantees.
            recyclerView.setAdapter(adapter);
        }

    }

    public void setRefreshing(boolean refreshing) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(refreshing);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Subclasses create presenter in loadData, so it can still be null if the view is torn
        // down first.
        if (presenter != null) {
            presenter.detach();
        }
    }

    public void hideLoading() {
        if (loadingProgressBar != null) {
            loadingProgressBar.setVisibility(View.GONE);
        }
    }

    public void showLoading() {
        if (loadingProgressBar != null) {
            loadingProgressBar.setVisibility(View.VISIBLE);
        }
    }

    public void showLoadingResult(LoadingResult result) {
        // Only loadingResultView is checked; the image, text and action views are assumed to be
        // present with it. The action is made visible and clickable only when the result carries a
        // listener.
        if (loadingResultView != null) {
            loadingResultImg.setImageResource(result.resId);
            loadingResultTv.setText(result.text);

            loadingResultAction.setText(result.action);
            if (result.listener != null) {
                loadingResultAction.setOnClickListener(result.listener);
                loadingResultAction.setVisibility(View.VISIBLE);
            }
            loadingResultView.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoadingResult() {
        if (loadingResultView != null) {
            loadingResultView.setVisibility(View.GONE);
        }
    }
}
