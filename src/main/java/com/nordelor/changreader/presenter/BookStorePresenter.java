/*
 * Loads the store screen's ranking list, hot recommendations and new books. Each load concatenates
 * a disk-cached copy with a network request that goes through an RxUtil cache helper under the
 * same key, so the view can get a cached result first and then a fresh one. Results are delivered
 * on the main thread, with errors delayed until earlier items are delivered. Only the ranking load
 * calls complete.
 */
package com.nordelor.changreader.presenter;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

import com.nordelor.changreader.api.BookApi;
import com.nordelor.changreader.bean.HotRecommendBookList;
import com.nordelor.changreader.bean.NewBookList;
import com.nordelor.changreader.bean.RankingList;
import com.nordelor.changreader.contract.RankingContract;
import com.nordelor.changreader.utils.LogUtils;
import com.nordelor.changreader.utils.RxUtil;
import com.nordelor.changreader.utils.TextUtil;

public class BookStorePresenter extends BasePresenter<RankingContract.View>
        implements RankingContract.Presenter<RankingContract.View> {

    public BookStorePresenter(BookApi api) {
        super(api);
    }

    public void loadRanking() {
        // A fixed key with no arguments, so there is a single cached ranking list.
        String cacheKey = TextUtil.join("book-ranking-list");
        // Rankings use the bean helper, while the hot and new lists use the list helper.
        Observable<RankingList> network = api.fetchRankings()
                .compose(RxUtil.rxCacheBeanHelper(cacheKey));

        // The disk copy is emitted before the network request starts, because concat subscribes to
        // its sources in order.
        Observable<RankingList> source = Observable.concat(
                RxUtil.rxCreateDiskObservable(cacheKey, RankingList.class),
                network);

        // Setting delayError to true means a network error is delivered only after any cached list
        // that was already emitted has reached the view.
        addSubscription(source.observeOn(AndroidSchedulers.mainThread(), true).subscribe(new Observer<RankingList>() {
            @Override
            public void onCompleted() {
                if (view != null) {
                    view.complete();
                }
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.error("BookStorePresenter", e.toString());
                handleError(e);
            }

            @Override
            public void onNext(RankingList rankings) {
                handleRanking(rankings);
            }

            public void handleRanking(RankingList list) {
                // A null ranking list is skipped.
                if (list != null && view != null) {
                    view.showRankingList(list);
                }
            }
        }));
    }

    public void loadHotRecommend(String gender, String limit) {
        // The key holds gender and limit, so calls with different arguments keep their own lists.
        String cacheKey = TextUtil.join("hot-recommend-list", gender, limit);
        Observable<HotRecommendBookList> network = api.fetchHotBooks(gender, limit)
                .compose(RxUtil.rxCacheListHelper(cacheKey));

        Observable<HotRecommendBookList> source = Observable.concat(
                RxUtil.rxCreateDiskObservable(cacheKey, HotRecommendBookList.class),
                network);
        addSubscription(source.observeOn(AndroidSchedulers.mainThread(), true)
                .subscribe(new Observer<HotRecommendBookList>() {
                    // This load sends no complete(), unlike loadRanking.
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Logged at debug level and then passed to handleError.
                        LogUtils.debug("BookStorePresenter", e.toString());
                        handleError(e);
                    }

                    @Override
                    public void onNext(HotRecommendBookList hots) {
                        handleHotBooks(hots);
                    }

                    // Runs once per emission, so the view can get showHotRecommendations twice:
                    // first with the cached list, then with the fresh one.
                    public void handleHotBooks(HotRecommendBookList hots) {
                        if(view != null) {
                            view.showHotRecommendations(hots.books);
                        }
                    }
                }));
    }

    public void loadNewBooks(String gender, String limit) {
        // Keyed by gender and limit, like loadHotRecommend.
        String cacheKey = TextUtil.join("new-book-list", gender, limit);
        Observable<NewBookList> network = api.fetchNewBooks(gender, limit)
                .compose(RxUtil.rxCacheListHelper(cacheKey));

        Observable<NewBookList> source = Observable.concat(
                RxUtil.rxCreateDiskObservable(cacheKey, NewBookList.class),
                network);
        addSubscription(source.observeOn(AndroidSchedulers.mainThread(), true).subscribe(new Observer<NewBookList>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                LogUtils.debug("BookStorePresenter", e.toString());
                handleError(e);
            }

            @Override
            public void onNext(NewBookList books) {
                handleNewBooks(books);
            }

            // Runs once per emission, cached and then fresh, so showNewBooks can be called twice.
            public void handleNewBooks(NewBookList newBookList) {
                if(view != null) {
                    view.showNewBooks(newBookList.books);
                }
            }
        }));
    }
}
