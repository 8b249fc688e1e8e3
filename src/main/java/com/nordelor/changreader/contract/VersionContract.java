package com.nordelor.changreader.contract;

import com.nordelor.changreader.bean.VersionContent;
import com.nordelor.changreader.contract.BaseContract.BasePresenter;
import com.nordelor.changreader.contract.BaseContract.BaseView;

public class VersionContract {

    public interface Presenter<T> extends BasePresenter<T> {

    }

    public interface View extends BaseView {

        /**
         * Only one callback. Unlike UpdateContract, there is no download or cache-size variant.
         */
        void showVersion(VersionContent versionContent);
    }
}
