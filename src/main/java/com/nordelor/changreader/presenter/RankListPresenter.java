/*
 * Loads the ranking list cache-first. A disk observable keyed by a fixed key emits any stored
 * copy, then a network observable fetches fresh data and, through the RxUtil cache helper, stores
 * it under the same key. Both emissions reach showRankingList, so the view may be updated twice,
 * and complete is called once both sources have finished.
 */
package com.nordelor.changreader.presenter;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import com.nordelor.changreader.api.BookApi;
import com.nordelor.changreader.bean.RankingList;
import com.nordelor.changreader.contract.RankingListContract;
import com.nordelor.changreader.utils.LogUtils;
import com.nordelor.changreader.utils.RxUtil;
import com.nordelor.changreader.utils.TextUtil;

public class RankListPresenter  extends BasePresenter<RankingListContract.View> implements RankingListContract.Presenter<RankingListContract.View> {

    public RankListPresenter(BookApi api) { super(api);}

    public void loadRankingList() {
        String diskCacheKey = TextUtil.join("book-ranking-list");
        Observable<RankingList> netObservable =  api.fetchRankings()
                .compose(RxUtil.<RankingList>rxCacheBeanHelper(diskCacheKey));
        Observable<RankingList> diskObservable = RxUtil.rxCreateDiskObservable(diskCacheKey, RankingList.class);
        // concat subscribes to the network source only after the disk source completes, so cached
        // data is shown before the network round trip.
        Subscription subscription = Observable.concat(diskObservable, netObservable)    //其中concat先请求本地内容，再请求网络内容
                .observeOn(AndroidSchedulers.mainThread(), true)
                .subscribe(new Observer<RankingList>() {
                    @Override
                    public void onCompleted() {
                        if(view!=null)
                            view.complete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.error("RankListPresenter", e.toString());
                        RankListPresenter.this.handleError(e);
                    }

                    @Override
                    public void onNext(RankingList rankingList) {
                        handleList(rankingList);
                    }

                    void handleList(RankingList list){
                        // A null emission is skipped rather than passed to the view.
                        if(list!=null && view!=null)
                            view.showRankingList(list);
                    }
                });
        addSubscription(subscription);

    }
}
