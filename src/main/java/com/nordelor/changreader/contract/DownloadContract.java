/*
 * Declares the download screen's presenter and view; the view gets the list of downloaded books
 * and, by position, notice of a deleted cache.
 */
package com.nordelor.changreader.contract;

import com.nordelor.changreader.bean.DownloadBook;
import com.nordelor.changreader.contract.BaseContract.BasePresenter;
import com.nordelor.changreader.contract.BaseContract.BaseView;

import java.util.List;

public class DownloadContract {
    public interface Presenter<T> extends BasePresenter<T> {

    }

    public interface View extends BaseView {
        /**
         * Receives the list position of the book whose cache was deleted.
         */
        void showBookDeleted(int position);

        void showDownloadList(List<DownloadBook> downloadedBooks);
    }
}
