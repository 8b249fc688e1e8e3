/*
 * Drives the splash screen's ad. loadSplashAd shows a cached ad from disk first and then the first
 * ad from a fresh network response, which is also written back under the same cache key. loadAdRet
 * fetches a separate ad result and hides the ad when that request completes. Requests go through
 * AdApi rather than BookApi, so the inherited api field is left null.
 */
package com.nordelor.changreader.presenter;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import com.nordelor.changreader.api.AdApi;
import com.nordelor.changreader.bean.ADRequestBean;
import com.nordelor.changreader.bean.ADResponseBean;
import com.nordelor.changreader.bean.ADRetBean;
import com.nordelor.changreader.contract.AdContract;
import com.nordelor.changreader.utils.LogUtils;
import com.nordelor.changreader.utils.RxUtil;
import com.nordelor.changreader.utils.TextUtil;

public class SplashPresenter extends BasePresenter<AdContract.View> implements AdContract.Presenter<AdContract.View> {

    private AdApi splashApi;

    public SplashPresenter(AdApi splashApi) {
        // This presenter makes no BookApi calls; only splashApi is used for requests.
        super(null);
        this.splashApi = splashApi;
    }


    public  void  loadSplashAd(String url, ADRequestBean requestBean) {
        String diskCacheKey = TextUtil.join("splash_ad");
        Observable<ADResponseBean.ADBean> netObservable = splashApi.sendAdRequest(url, requestBean)
                .map(new Func1<ADResponseBean, ADResponseBean.ADBean>() {
                    @Override
                    public ADResponseBean.ADBean call(ADResponseBean ads) {
                        //取第一个广告
                        return extractAd(ads);
                    }

                    ADResponseBean.ADBean extractAd(ADResponseBean ads) {
                        // Only the first element of s is used, and a null or empty s maps to a
                        // null ad.
                        if (ads.s != null && !ads.s.isEmpty())
                            return ads.s.get(0);
                        return null;
                    }
                })
                .compose(RxUtil.<ADResponseBean.ADBean>rxCacheBeanHelper(diskCacheKey));

        Observable<ADResponseBean.ADBean> diskObservable = RxUtil.rxCreateDiskObservable(diskCacheKey, ADResponseBean.ADBean.class);

        // Disk source, then network source, as in the other cache-first loaders, so showAd can run
        // twice, first with the cached ad.
        Subscription subscription = Observable.concat(diskObservable, netObservable)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ADResponseBean.ADBean>() {
                    @Override
                    public void onCompleted() {
                        if (view != null)
                            view.complete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.error("SplashPresenter", e.toString());
                        SplashPresenter.this.handleError(e);
                    }

                    @Override
                    public void onNext(ADResponseBean.ADBean ad) {
                        handleAd(ad);
                    }

                    void handleAd(ADResponseBean.ADBean ad) {
                        // ad may be null when the response had no entries, and the view receives
                        // it as it is.
                        if (view != null)
                            view.showAd(ad);
                    }
                });
        addSubscription(subscription);
    }

    public void loadAdRet(String url) {
        addSubscription(splashApi.fetchAdConfig(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ADRetBean>(){
                    @Override
                    public void onCompleted() {
                        // hideAd runs only on successful completion, after showAdResult; on error
                        // the view gets handleError's message instead and hideAd is not called.
                        if(view!=null)
                            view.hideAd();
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.error("SplashPresenter", e.toString());
                        SplashPresenter.this.handleError(e);
                    }

                    @Override
                    public void onNext(ADRetBean adRetBean) {
                        handleRet(adRetBean);
                    }

                    void handleRet(ADRetBean ret){
                        if(view!=null)
                            view.showAdResult(ret);
                    }
                }));
    }


}
