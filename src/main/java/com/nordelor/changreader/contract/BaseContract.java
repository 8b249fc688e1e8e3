/*
 * Base presenter and view interfaces that each other contract's Presenter and View extend.
 */
package com.nordelor.changreader.contract;

public class BaseContract {

    public interface BasePresenter<T> {
        void detach();
    }

    public interface BaseView {

        void showMessage(String msg);

        void showError(String msg);

        void complete();
    }
}
