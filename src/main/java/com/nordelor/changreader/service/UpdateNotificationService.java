/*
 * Checks every shelf book for a new last chapter, shows one notification listing the changed
 * books, and re-arms its alarm through ServiceAlarms. onStartCommand loads the shelf
 * asynchronously from the database. checkBookUpdates then builds one lookup per book and merges
 * the lookups. The collected updates are shown once the merged stream ends, whether it ends
 * normally or with an error. Subscriptions are collected so onDestroy can cancel lookups still
 * pending, along with the notification.
 */
package com.nordelor.changreader.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import com.nordelor.changreader.api.BookApi;
import com.nordelor.changreader.api.BookInfoApi;
import com.nordelor.changreader.api.ClientFactory;
import com.nordelor.changreader.bean.BIBookInfo;
import com.nordelor.changreader.bean.BookDetail;
import com.nordelor.changreader.bean.BookShelf;
import com.nordelor.changreader.bean.UpdateBookInfo;
import com.nordelor.changreader.utils.LogUtils;
import com.nordelor.changreader.utils.NotificationUtils;
import com.nordelor.changreader.utils.ReaderSettings;
import com.nordelor.changreader.utils.ServiceAlarms;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.litepal.crud.DataSupport;
import org.litepal.crud.callback.FindMultiCallback;

public class UpdateNotificationService extends Service {
    private BookApi bookApi;
    private BookInfoApi bookInfoApi;
    /**
     * Created lazily by addSubscription, so it stays null until a check with at least one shelf
     * book has subscribed.
     */
    protected CompositeSubscription subscriptions;

    @Override
    public void onCreate() {
        super.onCreate();
        bookApi = BookApi.getInstance(ClientFactory.createDefaultClient());
        bookInfoApi = BookInfoApi.getInstance(ClientFactory.createAlternateClient(), "https://books.example");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // While enabled, each start triggers a check, cancels any pending alarm and schedules it
        // again. When disabled, the alarm is cancelled and the service stops itself.
        if (ReaderSettings.getInstance().isUpdateNotificationEnabled()) {
            loadShelfBooks();
            ServiceAlarms.cancel(this, UpdateNotificationService.class);
            ServiceAlarms.schedule(this, UpdateNotificationService.class);
        } else {
            ServiceAlarms.cancel(this, UpdateNotificationService.class);
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void loadShelfBooks() {
        // The result arrives in a callback; the unchecked cast relies on the query having been
        // made for BookShelf.
        DataSupport.findAllAsync(BookShelf.class).listen(new FindMultiCallback() {
            @Override
            public <T> void onFinish(List<T> t) {
                checkBookUpdates((List<BookShelf>) t);
            }
        });
    }

    private void checkBookUpdates(List<BookShelf> books) {
        // A null or empty shelf returns before anything is subscribed, so no notification is
        // shown.
        if (books == null || books.isEmpty())
            return;
        // The lookups run on several io threads, so the list is synchronized.
        final List<UpdateBookInfo.UpdateBook> updates = Collections.synchronizedList(new ArrayList<UpdateBookInfo.UpdateBook>());
        List<Observable<BIBookInfo.BIBookData>> bookCalls = new ArrayList<>();
        for (int i = 0; i < books.size(); i++) {
            final BookShelf shelf = books.get(i);
            // An entry without a bId goes through the book detail to get one. That bId is saved to
            // the shelf only when the chapter has changed.
            if (TextUtils.isEmpty(shelf.getbId())) { //间接获取B
                Observable<BIBookInfo.BIBookData> getCall = bookApi.fetchBookDetail(shelf.getBookId()).
                        subscribeOn(Schedulers.io()).
                        map(new Func1<BookDetail, String>() {
                            @Override
                            public String call(BookDetail bookDetail) {
                                return bookDetail.bId;
                            }
                        }).flatMap(new Func1<String, Observable<BIBookInfo.BIBookData>>() {
                            @Override
                            public Observable<BIBookInfo.BIBookData> call(String bId) {
                                return bookInfoApi.fetchBookInfo(bId).map(new Func1<BIBookInfo, BIBookInfo.BIBookData>() {
                                    @Override
                                    public BIBookInfo.BIBookData call(BIBookInfo biBookInfo) {
                                        return biBookInfo.data;
                                    }
                                }).doOnNext(new Action1<BIBookInfo.BIBookData>() {
                                    @Override
                                    public void call(BIBookInfo.BIBookData bookInfoData) {
                                        if (bookInfoData != null && shelf != null) {
                                            // Chapters are compared by string equality. For
                                            // example, stored "Ch 12" and fetched "Ch 13" save the
                                            // new id, time and chapter, flag the entry as updated,
                                            // and add one UpdateBook.
                                            if (!shelf.getLastChapter().equals(bookInfoData.LastChapter)) {
                                                shelf.setbId(bookInfoData.Id);
                                                shelf.setUpdatedTime(bookInfoData.LastTime);
                                                shelf.setLastChapter(bookInfoData.LastChapter);
                                                shelf.setUpdated(true);
                                                shelf.save();
                                                UpdateBookInfo.UpdateBook updateBook = new UpdateBookInfo.UpdateBook(shelf.getBookId(), shelf.getTitle(), bookInfoData.LastChapter, bookInfoData.LastTime, bookInfoData.Id);
                                                updates.add(updateBook);
                                            }
                                        }
                                    }
                                });
                            }
                        });
                bookCalls.add(getCall);
            } else {
                // Here the stored bId is used directly and is not rewritten. This chain has no
                // subscribeOn of its own, so it is subscribed on the io scheduler given to the
                // merged stream.
                Observable<BIBookInfo.BIBookData> nextCall = bookInfoApi.fetchBookInfo(shelf.getbId()).map(new Func1<BIBookInfo, BIBookInfo.BIBookData>() {
                    @Override
                    public BIBookInfo.BIBookData call(BIBookInfo biBookInfo) {
                        return biBookInfo.data;
                    }
                }).doOnNext(new Action1<BIBookInfo.BIBookData>() {
                    @Override
                    public void call(BIBookInfo.BIBookData bookInfoData) {
                        if (bookInfoData != null && shelf != null) {
                            if (!shelf.getLastChapter().equals(bookInfoData.LastChapter)) {
                                shelf.setUpdatedTime(bookInfoData.LastTime);
                                shelf.setLastChapter(bookInfoData.LastChapter);
                                shelf.setUpdated(true);
                                shelf.save();
                                UpdateBookInfo.UpdateBook updateBook = new UpdateBookInfo.UpdateBook(shelf.getBookId(), shelf.getTitle(), bookInfoData.LastChapter, bookInfoData.LastTime, bookInfoData.Id);
                                updates.add(updateBook);
                            }
                        }
                    }
                });
                bookCalls.add(nextCall);
            }
        }
        if (!bookCalls.isEmpty()) {
            // A failed lookup is held to the end, so the updates found for other books are still shown.
            Subscription subscription = Observable.mergeDelayError(bookCalls).subscribeOn(Schedulers.io()).
                    observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<BIBookInfo.BIBookData>() {
                @Override
                public void onCompleted() {
                    NotificationUtils.showUpdateNotification(UpdateNotificationService.this, updates);
                }

                @Override
                public void onError(Throwable e) {
                    LogUtils.error("UpdateNotificationService", e.toString());
                    NotificationUtils.showUpdateNotification(UpdateNotificationService.this, updates);
                }

                @Override
                public void onNext(BIBookInfo.BIBookData data) {
                    // Emitted values are not used; the updates list filled in doOnNext carries the
                    // result.
                    LogUtils.debug("UpdateNotificationService", "onNext");
                }
            });
            addSubscription(subscription);
        }
    }

    protected void addSubscription(Subscription s) {
        if (subscriptions == null) {
            subscriptions = new CompositeSubscription();
        }
        subscriptions.add(s);
    }

    /**
     * Unsubscribing cancels every lookup still in flight. Anything added to the composite
     * afterwards is unsubscribed at once.
     */
    protected void clearSubscriptions() {
        if (subscriptions != null)
            subscriptions.unsubscribe();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the service also removes any update notification it showed.
        NotificationUtils.cancelUpdateNotification(this.getApplicationContext());
        clearSubscriptions();
    }
}
