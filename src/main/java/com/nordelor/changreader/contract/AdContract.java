/*
 * Declares the presenter and view pair for ads; the presenter adds nothing beyond detach, and the
 * view gains three ad callbacks.
 */
package com.nordelor.changreader.contract;

import com.nordelor.changreader.bean.ADResponseBean;
import com.nordelor.changreader.bean.ADRetBean;
import com.nordelor.changreader.contract.BaseContract.BasePresenter;
import com.nordelor.changreader.contract.BaseContract.BaseView;

public class AdContract {
    public interface Presenter<T> extends BasePresenter<T> {

    }

    public interface View extends BaseView {
        void showAd(ADResponseBean.ADBean ad);
        /**
         * Receives the result bean, which is a separate type from the ad bean passed to showAd.
         */
        void showAdResult(ADRetBean adRetBean);
        void hideAd();
    }
}
