/*
 * Declares the search presenter and view; the view gets search results, hint strings and history
 * updates, with history shown whole, cleared, or grown by one keyword.
 */
package com.nordelor.changreader.contract;

import com.nordelor.changreader.bean.SearchResult;
import com.nordelor.changreader.contract.BaseContract.BasePresenter;
import com.nordelor.changreader.contract.BaseContract.BaseView;

import java.util.List;

public class SearchContract {

    public static interface Presenter<T> extends BasePresenter<T> {
    }

    public static interface View extends BaseView {

        void showSearchResult(SearchResult searchResult);

        /**
         * Hints arrive as plain strings, the same type as the history entries passed to
         * showSearchHistory.
         */
        void showSearchHints(List<String> searchHintList);

        void showHistoryCleared();

        void showSearchHistory(List<String> searchHistoryList);

        /**
         * Receives a keyword that was newly saved to the history.
         */
        void showHistoryAdded(String keyword);
    }
}
