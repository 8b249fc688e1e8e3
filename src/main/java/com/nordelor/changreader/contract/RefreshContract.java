/*
 * Declares a refresh presenter and view; the view has one extra callback, onRefreshComplete, which
 * takes no data.
 */
package com.nordelor.changreader.contract;

import com.nordelor.changreader.contract.BaseContract.BasePresenter;
import com.nordelor.changreader.contract.BaseContract.BaseView;

public class RefreshContract {

    public static interface Presenter<T> extends BasePresenter<T> {
    }

    public static interface View extends BaseView {
        void onRefreshComplete();
    }
}
