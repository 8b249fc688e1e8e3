/*
 * Declares the ranking screen's presenter and view; the view receives three results, the ranking
 * list, hot recommendations and new books, each through its own callback.
 */
package com.nordelor.changreader.contract;

import com.nordelor.changreader.bean.HotRecommendBookList;
import com.nordelor.changreader.bean.NewBookList;
import com.nordelor.changreader.bean.RankingList;
import com.nordelor.changreader.contract.BaseContract.BasePresenter;
import com.nordelor.changreader.contract.BaseContract.BaseView;

import java.util.List;

public class RankingContract {

    public interface Presenter<T> extends BasePresenter<T> {
    }

    public interface View extends BaseView {

        /**
         * Takes the whole RankingList bean, while the other two callbacks take lists of book
         * entries.
         */
        void showRankingList(RankingList rankingListResult);

        void showHotRecommendations(List<HotRecommendBookList.RecommendBook> hotRecommendations);

        void showNewBooks(List<NewBookList.NewBook> newBookList);
    }
}
