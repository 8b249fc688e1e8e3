/*
 * Loads the books of one ranking by id from the API on an IO thread and hands
 * ranking.ranking.books to the view on the main thread, calling complete once the request
 * finishes. Errors go through BasePresenter.handleError.
 */
package com.nordelor.changreader.presenter;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import com.nordelor.changreader.api.BookApi;
import com.nordelor.changreader.application.ChangReaderApplication;
import com.nordelor.changreader.bean.Ranking;
import com.nordelor.changreader.contract.RankingBooksContract;
import com.nordelor.changreader.utils.LogUtils;
import com.nordelor.changreader.utils.NetworkUtils;

public class SubRankPresenter extends BasePresenter<RankingBooksContract.View> implements RankingBooksContract.Presenter<RankingBooksContract.View> {

    public SubRankPresenter(BookApi api) { super(api);}


    public void loadRanking(String rankingId) {

        // When the device is offline, the view is told immediately, yet the request below is still
        // made, and its failure also goes through handleError.
        if (!NetworkUtils.isNetworkAvailable(ChangReaderApplication.getAppContext()) && view!=null) {
            view.showNoNetwork(); // 显示错误
        }

        addSubscription(api.fetchRanking(rankingId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Ranking>() {
                    @Override
                    public void onCompleted() {
                        if(view!=null)
                            view.complete();
                        }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.debug("SubRankPresenter", e.toString());
                        SubRankPresenter.this.handleError(e);

                    }

                    @Override
                    public void onNext(Ranking ranking) {
                        handleRanking(ranking);
                    }

                    void handleRanking(Ranking ranking) {
                        // Only the outer Ranking is null-checked; ranking.ranking is read without
                        // its own check, so the response must contain it.
                        if(view!=null && ranking!=null)
                            view.showRankingBooks(ranking.ranking.books);
                    }
                }));

    }
}
