package com.nordelor.changreader.contract;

import com.nordelor.changreader.bean.Ranking;
import com.nordelor.changreader.contract.BaseContract.BasePresenter;
import com.nordelor.changreader.contract.BaseContract.BaseView;

import java.util.List;

public class RankingBooksContract {

    public interface Presenter<T> extends BasePresenter<T> {

    }

    public interface View extends BaseView {

        void showRankingBooks(List<Ranking.RankingBean.BooksBean> booksBeanList);

        /**
         * No network has its own callback, separate from showRankingBooks and the inherited
         * error callback.
         */
        void showNoNetwork();
    }
}
