package com.nordelor.changreader.contract;

import com.nordelor.changreader.bean.VersionContent;
import com.nordelor.changreader.contract.BaseContract.BasePresenter;
import com.nordelor.changreader.contract.BaseContract.BaseView;

public class UpdateContract {

    public static interface Presenter<T> extends BasePresenter<T>{

    }

    /**
     * Three outcomes, each with its own callback: update available, no update, or an error
     * message.
     */
    public static interface View extends BaseView{
        void showUpdateInfo(VersionContent updateInfo);

        void showNoUpdate();

        void showUpdateError(String s);
    }
}
