/*
 * Submits the registration details on an IO thread and delivers the RegisterInfo returned by the
 * server to the view on the main thread without inspecting it. Errors are logged and routed
 * through BasePresenter.handleError.
 */
package com.nordelor.changreader.presenter;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import com.nordelor.changreader.api.BookApi;
import com.nordelor.changreader.bean.RegisterInfo;
import com.nordelor.changreader.bean.RegisterUser;
import com.nordelor.changreader.contract.RegisterContract;
import com.nordelor.changreader.utils.LogUtils;

public class RegisterPresenter extends BasePresenter<RegisterContract.View> implements RegisterContract.Presenter<RegisterContract.View> {

    public RegisterPresenter(BookApi api) { super(api);}

    public void register(RegisterUser user) {
        // Tracked through addSubscription, so detach cancels a registration request that has not
        // yet answered.
        addSubscription(api.register(user)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RegisterInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.error("RegisterPresenter",e.toString());
                        RegisterPresenter.this.handleError(e);
                    }

                    @Override
                    public void onNext(RegisterInfo info) {
                        handleInfo(info);
                    }

                    void handleInfo(RegisterInfo info) {
                        // Guards against the view having been detached before the response
                        // arrived.
                        if(view!=null)
                            view.showRegisterResult(info);
                    }
                }));
    }
}
