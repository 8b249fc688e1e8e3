/*
 * Shows the male and female ranking lists as two expandable lists, filled from one presenter
 * request. initData creates an adapter for each sex over the group and child lists held in fields,
 * initView binds them, and loadData asks the presenter for the ranking list. showRankingList
 * refills the four lists in place, and each fill method then notifies its adapter. Tapping an
 * entry opens its sub-ranking screen.
 */
package com.nordelor.changreader.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordelor.changreader.R;
import com.nordelor.changreader.api.BookApi;
import com.nordelor.changreader.api.ClientFactory;
import com.nordelor.changreader.adapter.RankingExpandableAdapter;
import com.nordelor.changreader.bean.RankingList;
import com.nordelor.changreader.contract.RankingListContract;
import com.nordelor.changreader.presenter.RankListPresenter;
import com.nordelor.changreader.listener.ItemClickListener;
import com.nordelor.changreader.ui.activity.SubRankListActivity;
import com.nordelor.changreader.ui.view.CustomExpandableListView;
import com.nordelor.changreader.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class RankListFragment extends BaseFragment implements RankingListContract.View {
    private CustomExpandableListView manListView;
    private CustomExpandableListView womanListView;
    private RankingExpandableAdapter manAdapter;
    private RankingExpandableAdapter womanAdapter;
    private RankListPresenter presenter;

    /**
     * Groups and children are paired by index: child list i belongs to group i, so both lists must
     * change together.
     */
    private List<RankingList.ManBean> manGroups = new ArrayList<>();
    private List<List<RankingList.ManBean>> manChildren = new ArrayList<>();
    private List<RankingList.ManBean> womanGroups = new ArrayList<>();
    private List<List<RankingList.ManBean>> womanChildren = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This only delegates to the base inflation; the layout still comes from getLayoutId.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.rank_list_fragment;
    }

    @Override
    public void loadData() {
        BookApi bookApi = BookApi.getInstance(ClientFactory.createDefaultClient());
        presenter = new RankListPresenter(bookApi);
        presenter.attachView(this);
        presenter.loadRankingList();
    }

    @Override
    public void initData() {
        manAdapter = new RankingExpandableAdapter(context, manGroups, manChildren);
        womanAdapter = new RankingExpandableAdapter(context, womanGroups, womanChildren);
        // Each adapter gets its own listener instance, and both open the same screen.
        manAdapter.setItemClickListener(new RankItemClickListener());
        womanAdapter.setItemClickListener(new RankItemClickListener());
    }

    @Override
    public void initView() {
        manListView = (CustomExpandableListView) rootView.findViewById(R.id.man_list_view);
        womanListView = (CustomExpandableListView) rootView.findViewById(R.id.woman_list_view);

        manListView.setAdapter(manAdapter);
        womanListView.setAdapter(womanAdapter);
    }

    @Override
    public void showRankingList(RankingList list) {
        // A response whose ok flag is false leaves the current lists and adapters untouched.
        if (!list.ok) return;

        // Clearing first means a repeat response replaces the entries instead of appending to
        // them.
        manGroups.clear();
        womanGroups.clear();
        manChildren.clear();
        womanChildren.clear();

        fillManList(list);
        fillWomanList(list);
    }

    private void fillManList(RankingList list) {
        List<RankingList.ManBean> manBeans = list.male;

        List<RankingList.ManBean> oneGroupBeans = new ArrayList<>();
        for (RankingList.ManBean manBean : manBeans) {
            // Only entries with collapse false become groups, each with a new empty child list.
            // For example, entries A (collapse false), B (true) and C (false) give groups [A, C]
            // and children [[], []].
            if (manBean.collapse) {
                oneGroupBeans.add(manBean);
            } else {
                manGroups.add(manBean);
                manChildren.add(new ArrayList<RankingList.ManBean>());
            }
        }

        // The adapter is notified once, after all groups are added.
        manAdapter.notifyDataSetChanged();
    }

    private void fillWomanList(RankingList list) {
        List<RankingList.ManBean> womanBeans = list.female;

        List<RankingList.ManBean> oneGroupBeans = new ArrayList<>();
        for (RankingList.ManBean womanBean : womanBeans) {
            if (womanBean.collapse) {
                oneGroupBeans.add(womanBean);
            } else {
                womanGroups.add(womanBean);
                womanChildren.add(new ArrayList<RankingList.ManBean>());
            }
        }

        womanAdapter.notifyDataSetChanged();
    }

    @Override
    public void showError(String errorMsg) {

    }

    @Override
    public void showMessage(String message) {
        ToastUtils.show(context, message);
    }

    @Override
    public void complete() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is detached in onDestroy, after the views are gone.
        if (presenter != null) {
            presenter.detach();
        }
    }

    class RankItemClickListener implements ItemClickListener<RankingList.ManBean> {

        @Override
        public void onItemClick(View itemView, int position, RankingList.ManBean data) {
            // Entries without a monthly ranking id do nothing on tap. Others pass their id, both
            // ranking ids and their title to SubRankListActivity.
            if (data.monthRank == null) return;
            SubRankListActivity.start(context, data._id, data.monthRank, data.totalRank, data.title);
        }
    }
}
