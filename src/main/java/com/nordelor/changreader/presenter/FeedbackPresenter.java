/*
 * Sends user feedback through the API on an IO thread and, on the main thread, tells the view the
 * refresh finished only when the server's response has ok set. Failures are logged and passed to
 * BasePresenter.handleError.
 */
package com.nordelor.changreader.presenter;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import com.nordelor.changreader.api.BookApi;
import com.nordelor.changreader.bean.BaseBean;
import com.nordelor.changreader.bean.Feedback;
import com.nordelor.changreader.contract.RefreshContract;
import com.nordelor.changreader.utils.LogUtils;

public class FeedbackPresenter extends BasePresenter<RefreshContract.View> implements RefreshContract.Presenter<RefreshContract.View> {

    public FeedbackPresenter(BookApi api){super(api);}

    public void submitFeedback(Feedback feedback) {

        // The subscription is tracked, so detach cancels a submission that is still pending.
        addSubscription(api.submitFeedback(feedback)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.debug("FeedbackPresenter", e.toString());
                        FeedbackPresenter.this.handleError(e);
                    }

                    @Override
                    public void onNext(BaseBean bean) {
                        handleResult(bean);
                    }

                    void handleResult(BaseBean result) {
                        // A response with ok false produces no view callback at all: neither
                        // onRefreshComplete nor an error message is shown.
                        if(view!=null && result.ok)
                            view.onRefreshComplete();
                    }
                }));
    }
}
