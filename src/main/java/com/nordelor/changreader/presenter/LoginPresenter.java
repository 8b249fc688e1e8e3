/*
 * Posts the login credentials on an IO thread and delivers the resulting LoginInfo to the view on
 * the main thread, whatever it contains, so deciding whether the login succeeded is left to the
 * view. Errors are logged and mapped by BasePresenter.handleError.
 */
package com.nordelor.changreader.presenter;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import com.nordelor.changreader.api.BookApi;
import com.nordelor.changreader.bean.LoginInfo;
import com.nordelor.changreader.bean.LoginUser;
import com.nordelor.changreader.contract.LoginContract;
import com.nordelor.changreader.utils.LogUtils;

public class LoginPresenter extends BasePresenter<LoginContract.View> implements LoginContract.Presenter<LoginContract.View> {

    public LoginPresenter(BookApi api) { super(api);}

    public void login(LoginUser user) {
        // Tracked through addSubscription, so detaching the view cancels a login still in flight
        // along with its callbacks.
        addSubscription(api.login(user)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<LoginInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.error("LoginPresenter", e.toString());
                        LoginPresenter.this.handleError(e);
                    }

                    @Override
                    public void onNext(LoginInfo info) {
                        handleInfo(info);
                    }

                    void handleInfo(LoginInfo info) {
                        // The view may have detached between request and response, so it is
                        // checked before use.
                        if(view!=null)
                            view.showLoginResult(info);
                    }
                }));
    }
}
