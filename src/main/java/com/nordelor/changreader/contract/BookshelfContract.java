/*
 * Declares the bookshelf presenter and view; the view gets the full shelf list, a refresh-finished
 * flag and a separate list of updated books.
 */
package com.nordelor.changreader.contract;

import com.nordelor.changreader.bean.BookShelf;
import com.nordelor.changreader.contract.BaseContract.BasePresenter;
import com.nordelor.changreader.contract.BaseContract.BaseView;

import java.util.List;

public class BookshelfContract {

    public interface Presenter<T> extends BasePresenter<T> {

    }

    public interface View extends BaseView {

        void showBookshelf(List<BookShelf> bookShelfList);

        void showRefreshFinished(boolean finished);

        void showUpdatedBooks(List<BookShelf> bookShelfList);
    }
}
