/*
 * Loads the bookshelf from the local LitePal database and checks each shelf entry against the
 * book-info service for a newer chapter. refreshShelf builds one observable per entry. Entries
 * that have a bId query book info directly, and entries without one first fetch the book detail to
 * learn their bId. All these observables are merged. Each one updates and saves its own BookShelf
 * when the latest chapter differs. Once every request has completed, the view gets the same list
 * objects, changed in place.
 */
package com.nordelor.changreader.presenter;

import android.text.TextUtils;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import com.nordelor.changreader.api.BookApi;
import com.nordelor.changreader.api.BookInfoApi;
import com.nordelor.changreader.bean.BIBookInfo;
import com.nordelor.changreader.bean.BookDetail;
import com.nordelor.changreader.bean.BookShelf;
import com.nordelor.changreader.contract.BookshelfContract;
import com.nordelor.changreader.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;
import org.litepal.crud.callback.FindMultiCallback;

public class BookShelfPresenter extends BasePresenter<BookshelfContract.View> implements BookshelfContract.Presenter<BookshelfContract.View> {

    private BookInfoApi bookInfoApi;

    public BookShelfPresenter(BookApi api, BookInfoApi bookInfoApi) {
        super(api);
        this.bookInfoApi = bookInfoApi;
    }

    /**
     * Reads every stored BookShelf asynchronously. The view check runs only when the result
     * arrives, so a view cleared in the meantime gets nothing.
     */
    public void loadShelf() {
        DataSupport.findAllAsync(BookShelf.class).listen(new FindMultiCallback() {
            @Override
            public <T> void onFinish(List<T> t) {
                if (view != null) {
                    view.showBookshelf((List) t);
                }
            }
        });
    }

    /**
     * Entries whose last chapter changed are updated and saved in place, and the view later
     * receives this same list. Null or empty input, or no entry with any id, only calls
     * showRefreshFinished(true).
     */
    public void refreshShelf(final List<BookShelf> shelves) {
        if (shelves == null || shelves.isEmpty()) {
            view.showRefreshFinished(true);
            return;
        }
        List<Observable<BIBookInfo.BIBookData>> tasks = new ArrayList<Observable<BIBookInfo.BIBookData>>();
        // shelf is final within each iteration, so each closure updates its own entry.
        for (int i = 0; i < shelves.size(); i++) {
            final BookShelf shelf = shelves.get(i);
            // An entry with neither a bId nor a bookId gets no request and stays as it is.
            if (TextUtils.isEmpty(shelf.getbId())) {
                if (!TextUtils.isEmpty(shelf.getBookId())) {
                    // A two-step chain: the detail lookup yields the bId, and flatMap then fetches
                    // book info for that id.
                    tasks.add(api.fetchBookDetail(shelf.getBookId())
                            .subscribeOn(Schedulers.io())
                            .map(new Func1() {
                                @Override
                                public Object call(Object o) {
                                    return toBookId((BookDetail) o);
                                }

                                // Only the detail's bId is kept; the rest of the detail is
                                // dropped.
                                public String toBookId(BookDetail bookDetail) {
                                    return bookDetail.bId;
                                }
                            })
                            .flatMap(new Func1<String, Observable<BIBookInfo.BIBookData>>() {
                                @Override
                                public Observable<BIBookInfo.BIBookData> call(String bookId) {
                                    return loadBookInfo(bookId);
                                }

                                public Observable<BIBookInfo.BIBookData> loadBookInfo(String bookId) {
                                    return bookInfoApi.fetchBookInfo(bookId)
                                            .map(new Func1() {
                                                @Override
                                                public Object call(Object o) {
                                                    return toBookData((BIBookInfo) o);
                                                }

                                                public BIBookInfo.BIBookData toBookData(BIBookInfo info) {
                                                    return info.data;
                                                }

                                            })
                                            .doOnNext(new Action1<BIBookInfo.BIBookData>() {
                                                @Override
                                                public void call(BIBookInfo.BIBookData bData) {
                                                    applyBookData(bData);
                                                }

                                                public void applyBookData(BIBookInfo.BIBookData data) {
                                                    // Missing data, or a last chapter equal to the
                                                    // stored one, means no change and no save. If the
                                                    // stored chapter is "Ch 10" and the fetched one is
                                                    // "Ch 11", the entry takes the new chapter and time,
                                                    // is flagged as updated, and is saved.
                                                    if (data == null) return;
                                                    if (shelf == null
                                                            || shelf.getLastChapter().equals(data.LastChapter)) {
                                                        return;
                                                    }
                                                    // Only this path sets bId, so the next refresh of
                                                    // this entry can query book info directly.
                                                    shelf.setbId(data.Id);
                                                    shelf.setUpdatedTime(data.LastTime);
                                                    shelf.setLastChapter(data.LastChapter);
                                                    shelf.setUpdated(true);
                                                    shelf.save();
                                                }
                                            });
                                }
                            }));
                }
            } else {
                // Entries that already have a bId skip the detail lookup. The update below matches
                // the other path but leaves the stored bId as it is.
                tasks.add(bookInfoApi.fetchBookInfo(shelf.getbId())
                        .map(new Func1() {
                            @Override
                            public Object call(Object o) {
                                return toBookData((BIBookInfo) o);
                            }

                            public BIBookInfo.BIBookData toBookData(BIBookInfo info) {
                                return info.data;
                            }
                        })
                        .doOnNext(new Action1<BIBookInfo.BIBookData>() {
                            @Override
                            public void call(BIBookInfo.BIBookData bData) {
                                applyBookData(bData);
                            }

                            public void applyBookData(BIBookInfo.BIBookData data) {
                                if (data == null) return;
                                if (shelf == null || shelf.getLastChapter().equals(data.LastChapter)) {
                                    return;
                                }

                                shelf.setUpdatedTime(data.LastTime);
                                shelf.setLastChapter(data.LastChapter);
                                shelf.setUpdated(true);
                                shelf.save();
                            }
                        }));
            }

        }
        // Every entry lacked both ids, so nothing was requested.
        if (tasks.isEmpty()) {
            view.showRefreshFinished(true);
            return;
        }
        // merge subscribes to all requests. The first error ends the whole refresh and
        // unsubscribes from the rest, but entries that were already saved stay saved.
        addSubscription(Observable.merge(tasks)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BIBookInfo.BIBookData>() {
                    @Override
                    public void onCompleted() {
                        if (view != null) {
                            LogUtils.debug("BookShelfPresenter", "onCompleted");
                            // shelves is the caller's own list. The doOnNext steps changed its
                            // entries in place, and each changed entry has updated set to true.
                            view.showUpdatedBooks(shelves);
                            view.showRefreshFinished(true);
                        }
                    }

                    // After an error, this subscriber gives the view neither the updated list nor
                    // showRefreshFinished(true).
                    @Override
                    public void onError(Throwable e) {
                        LogUtils.error("BookShelfPresenter", e.toString());
                        handleError(e);
                    }

                    @Override
                    public void onNext(BIBookInfo.BIBookData bData) {
                        handleUpdate(bData);
                    }

                    // Results for single entries are only logged. The view is updated once, in
                    // onCompleted.
                    public void handleUpdate(BIBookInfo.BIBookData bData) {
                        LogUtils.debug("BookShelfPresenter", "onNext");
                    }
                }));
    }
}
