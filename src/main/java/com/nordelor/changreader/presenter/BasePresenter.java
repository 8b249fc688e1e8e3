/*
 * Base class for the app's presenters: it holds the attached view, the API client and one
 * CompositeSubscription that collects every RxJava request a subclass starts. A subclass calls
 * attachView first, starts its work through addSubscription, and sends failures to handleError,
 * which maps the throwable to a message and picks showMessage or showError. detach clears the view
 * and cancels all tracked work, and callbacks that arrive later find view null, which is why every
 * subclass callback checks it.
 */
package com.nordelor.changreader.presenter;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

import com.nordelor.changreader.api.BookApi;
import com.nordelor.changreader.contract.BaseContract;
import com.nordelor.changreader.utils.LogUtils;

/**
 * rxjava使用的模板
 */
public class BasePresenter<T extends BaseContract.BaseView> implements BaseContract.BasePresenter<T> {
    protected T view;
    /**
     * Created lazily by addSubscription, so it is null until the first request is added.
     */
    protected CompositeSubscription subscriptions;
    protected BookApi api;

    public BasePresenter(BookApi api){
        this.api = api;
    }

    public void attachView(T view) {
        this.view = view;
    }

    @Override
    public void detach() {
        this.view = null;
        // In RxJava 1, once a CompositeSubscription has been unsubscribed, it immediately
        // unsubscribes any subscription added to it later.
        unsubscribeAll();
    }

    protected void handleError(Throwable t) {
        try {
            if (t instanceof Exception) {
                ExceptionHandler.ApiException ex = ExceptionHandler.handle(t);
                // HTTP and network failures go to showMessage, while parse, SSL, server-supplied
                // and unknown codes go to showError.
                if (ex.code == ExceptionHandler.ERROR.HTTP_ERROR || ex.code == ExceptionHandler.ERROR.NETWORK_ERROR) {
                    if (view != null)
                        view.showMessage(ex.message);
                } else {
                    if (view != null)
                        view.showError(ex.message);
                }
            } else {
                ExceptionHandler.ApiException apiException = new ExceptionHandler.ApiException(t, ExceptionHandler.ERROR.UNKNOWN);
                if (view != null)
                    view.showError(apiException.message);
            }
        } catch (Exception e) {
            // Anything thrown while mapping the error or by the view is logged and swallowed, so
            // the observer's onError never throws from here.
            LogUtils.error("showError exception");
            e.printStackTrace();
        }
    }

    protected void addSubscription(Subscription subscription) {
        if (subscriptions == null) {
            subscriptions = new CompositeSubscription();
        }
        subscriptions.add(subscription);
    }

    protected void unsubscribeAll() {
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
    }
}
