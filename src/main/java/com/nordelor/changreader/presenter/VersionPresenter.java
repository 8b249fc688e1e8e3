/*
 * Asks the API whether a newer app version exists, sending the given request on an IO thread, and
 * passes the resulting VersionContent to the view's showVersion on the main thread. Errors go
 * through BasePresenter.handleError, and the subscription is tracked so detach cancels it.
 */
package com.nordelor.changreader.presenter;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import com.nordelor.changreader.api.BookApi;
import com.nordelor.changreader.bean.VersionContent;
import com.nordelor.changreader.bean.VersionRequest;
import com.nordelor.changreader.contract.VersionContract;
import com.nordelor.changreader.utils.LogUtils;

public class VersionPresenter extends BasePresenter<VersionContract.View> implements VersionContract.Presenter<VersionContract.View> {

    public VersionPresenter(BookApi api){super(api);}

    public void checkVersion(final VersionRequest request) {
        // The request is added to the shared composite, so detaching the view before the server
        // answers drops the result.
        addSubscription(api.checkVersion(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<VersionContent>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.debug("SettingPresenter", e.toString());
                        VersionPresenter.this.handleError(e);
                    }

                    @Override
                    public void onNext(VersionContent content) {
                        handleContent(content);
                    }

                    void handleContent(VersionContent content) {
                        // The content is passed through unchanged, leaving the decision about
                        // whether an update is needed to the view.
                        if(view!=null)
                            view.showVersion(content);
                    }
                }));
    }


}
