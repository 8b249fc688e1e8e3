/*
 * Declares the registration presenter and view; the view adds one callback receiving the
 * RegisterInfo result, alongside the base message, error and completion callbacks.
 */
package com.nordelor.changreader.contract;

import com.nordelor.changreader.bean.RegisterInfo;
import com.nordelor.changreader.contract.BaseContract.BasePresenter;
import com.nordelor.changreader.contract.BaseContract.BaseView;

public class RegisterContract {

    public static interface Presenter<T> extends BasePresenter<T> {

    }

    public static interface View extends BaseView {
        void showRegisterResult(RegisterInfo registerInfo);
    }
}
