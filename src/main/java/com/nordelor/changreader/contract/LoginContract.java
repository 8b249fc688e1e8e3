/*
 * Declares the login presenter and view; the view adds a single callback that receives the
 * LoginInfo result, on top of the base callbacks.
 */
package com.nordelor.changreader.contract;

import com.nordelor.changreader.bean.LoginInfo;
import com.nordelor.changreader.contract.BaseContract.BasePresenter;
import com.nordelor.changreader.contract.BaseContract.BaseView;

public class LoginContract {

    public static interface Presenter<T> extends BasePresenter<T> {

    }

    public static interface View extends BaseView {
        void showLoginResult(LoginInfo loginInfo);
    }
}
