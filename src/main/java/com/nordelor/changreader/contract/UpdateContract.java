package com.nordelor.changreader.contract;

import com.nordelor.changreader.bean.VersionContent;
import com.nordelor.changreader.contract.BaseContract.BasePresenter;
import com.nordelor.changreader.contract.BaseContract.BaseView;

public class UpdateContract {

    public static interface Presenter<T> extends BasePresenter<T>{

    }

    /**
     * Three results, each with its own callback: the version check's answer, the finished APK
     * download, and the cache size.
     */
    public static interface View extends BaseView{
        void showUpdateInfo(VersionContent updateInfo);

        void showApkDownloaded();

        void showCacheSize(String size);
    }
}
