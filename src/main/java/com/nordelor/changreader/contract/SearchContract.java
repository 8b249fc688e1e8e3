package com.nordelor.changreader.contract;

import com.nordelor.changreader.bean.SearchResult;
import com.nordelor.changreader.contract.BaseContract.BasePresenter;
import com.nordelor.changreader.contract.BaseContract.BaseView;

import java.util.List;

public class SearchContract {

    public static interface Presenter<T> extends BasePresenter<T> {
    }

    public static interface View extends BaseView {

        void showSearchResult(SearchResult searchResultResult);

        void showSearchHints(List<String> searchHintList);

        void showEmptyResult();

        void showSearchHistory(List<String> searchHistoryList);

        /**
         * Search-specific error path, separate from the inherited showError, so a view can handle
         * search failures on their own.
         */
        void showSearchError(String msg);
    }
}
