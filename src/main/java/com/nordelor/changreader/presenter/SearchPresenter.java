/*
 * Serves the search screen. Hot-word hints come cache-first from disk and then the network,
 * searches go straight to the API, and the search history lives in a local LitePal table of
 * HistorySearch rows. Network work uses RxJava subscriptions tracked for cancellation on detach.
 * History reads and deletes use LitePal's async callbacks, which are not tracked and rely only on
 * the view null check. Every result is handed to a matching show method on the view.
 */
package com.nordelor.changreader.presenter;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import com.nordelor.changreader.api.BookApi;
import com.nordelor.changreader.bean.HistorySearch;
import com.nordelor.changreader.bean.HotWord;
import com.nordelor.changreader.bean.SearchResult;
import com.nordelor.changreader.contract.SearchContract;
import com.nordelor.changreader.utils.LogUtils;
import com.nordelor.changreader.utils.RxUtil;
import com.nordelor.changreader.utils.TextUtil;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;
import org.litepal.crud.callback.FindMultiCallback;
import org.litepal.crud.callback.UpdateOrDeleteCallback;

public class SearchPresenter extends BasePresenter<SearchContract.View> implements SearchContract.Presenter<SearchContract.View> {

    public SearchPresenter(BookApi api){ super(api);}

    public void loadHotWords(String limit) {
        // The limit is joined into the cache key alongside the fixed prefix, as well as being sent
        // with the request.
        String diskCacheKey = TextUtil.join("hot-word-list", limit);
        Observable<HotWord> netObservable =  api.fetchHotWords(limit)
                .compose(RxUtil.<HotWord>rxCacheListHelper(diskCacheKey));
        Observable<HotWord> diskObservable = RxUtil.rxCreateDiskObservable(diskCacheKey, HotWord.class);
        // Disk first, then network, and each emission refreshes the hints, so the view can receive
        // two lists; delayError keeps cached hints deliverable if the network fetch fails
        // afterwards.
        Subscription subscription =  Observable.concat(diskObservable, netObservable)
                .observeOn(AndroidSchedulers.mainThread(), true)
                .subscribe(new Observer<HotWord>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.error("SearchPresenter", e.toString());
                        SearchPresenter.this.handleError(e);
                    }

                    @Override
                    public void onNext(HotWord hotWords) {
                        handleHotWords(hotWords);
                    }

                    void handleHotWords(HotWord words) {
                        // The emitted HotWord itself is dereferenced; only its hotWords list is
                        // checked for null before display.
                        List<String> list = words.hotWords;
                        if(view!=null && list!=null) {
                            view.showSearchHints(list);
                        }
                    }
                });
        addSubscription(subscription);
    }

    public void search(String query) {
        // Each call adds an independent subscription, so an earlier search that is still running
        // keeps delivering its own result.
        addSubscription(api.searchBooks(query)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SearchResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.error("SearchPresenter",e.toString());
                        SearchPresenter.this.handleError(e);
                    }

                    @Override
                    public void onNext(SearchResult result) {
                        handleResult(result);
                    }

                    void handleResult(SearchResult result) {
                        if(view!=null)
                            view.showSearchResult(result);
                    }
                }));
    }

    /**
     * The ordering is by the word text, not by when the word was saved, so "b" is listed before
     * "a" whatever order they were entered in.
     */
    public void loadHistory() {
        //查询搜索历史，按词倒序
        DataSupport.order("word desc").findAsync(HistorySearch.class).listen(new FindMultiCallback(){
            @Override
            public <T> void onFinish(List<T> t) {
                List<String> list = new ArrayList<>();
                // The callback's generic type is erased, so the list is cast here; the query above
                // fixes the row type to HistorySearch.
                for(HistorySearch item: (List<HistorySearch>) t){
                    list.add(item.getWord());
                }
                if(view!=null)
                    view.showSearchHistory(list);
            }
        });
    }


    /**
     * Runs the existence check and insert on an IO thread and notifies the view only when a new
     * row was written; saving "java" twice adds one row and triggers one showHistoryAdded call.
     */
    public void saveHistory(final String word) {
        Observable.just(word)
                .map(new Func1<String, Boolean>(){
                    @Override
                    public Boolean call(String item) {
                        return insertIfNotExists(item);
                    }
                    //记录不存在时才存入数据库
                    Boolean insertIfNotExists(String word) {
                        // The lookup is an equality test on the word column, so only an identical
                        // string counts as already saved.
                        if (!DataSupport.isExist(HistorySearch.class, "word = ?", word)) {
                            HistorySearch record = new HistorySearch();
                            record.setWord(word);
                            record.save();
                            return true;
                        } else {
                            return false;
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>(){
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Boolean saved) {
                        handleSaved(saved);
                    }
                    void handleSaved(boolean saved){
                        if(saved && view!=null)
                            view.showHistoryAdded(word);
                    }
                });
    }

    public void clearHistory() {
        //异步删除所有搜索记录
        DataSupport.deleteAllAsync(HistorySearch.class).listen(new UpdateOrDeleteCallback(){

            @Override
            public void onFinish(int rowsAffected) {
                // rowsAffected is not consulted, so the view is told the history is cleared even
                // when no rows were deleted.
                if(view!=null)
                    view.showHistoryCleared();//更新页面
            }
        });
    }
}
