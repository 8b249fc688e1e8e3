package com.nordelor.changreader.contract;

import com.nordelor.changreader.bean.RankingList;
import com.nordelor.changreader.contract.BaseContract.BasePresenter;
import com.nordelor.changreader.contract.BaseContract.BaseView;

public class RankingListContract {

    public interface Presenter<T> extends BasePresenter<T> {
    }

    public interface View extends BaseView {
        /**
         * Same signature as RankingContract.View.showRankingList, so one view class could
         * implement both.
         */
        void showRankingList(RankingList rankingListResult);
    }
}
