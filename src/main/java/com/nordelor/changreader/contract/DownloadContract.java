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
         * Receives a raw count, not a fraction. The view decides how to present it.
         */
        void showDownloadProgress(int count);

        void showDownloadList(List<DownloadBook> downloadedBooks);
    }
}
