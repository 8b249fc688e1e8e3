/*
 * Declares the book detail presenter and view; the view receives a detail bean, a recommendation
 * list and, through a second callback, the same bean type again.
 */
package com.nordelor.changreader.contract;

import com.nordelor.changreader.bean.BookDetail;
import com.nordelor.changreader.bean.RecommendBookList;
import com.nordelor.changreader.contract.BaseContract.BasePresenter;
import com.nordelor.changreader.contract.BaseContract.BaseView;

import java.util.List;

public class BookDetailContract {

    /**
     * Extends BasePresenter with the view type as its argument. Only detach() is required.
     */
    public static interface Presenter<T> extends BasePresenter<T>{

    }
    public static interface View extends BaseView{

        void showBookDetail(BookDetail bookDetail);

        void showRecommendBooks(List<RecommendBookList.RecommendBook> recommendBookList);

        /**
         * Takes the same BookDetail type as showBookDetail, so an implementer can tell the two
         * apart only by which one is called.
         */
        void showBookInfoDetail(BookDetail bookDetail);
    }
}
