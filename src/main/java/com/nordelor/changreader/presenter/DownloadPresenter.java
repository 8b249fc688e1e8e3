/*
 * Presenter for the downloads screen. It lists the stored download records and deletes a
 * downloaded book. It holds the view itself instead of through a base class: attachView sets it,
 * detach clears it, and each callback checks it for null. Deletion runs on the I/O scheduler, and
 * the result is reported on the main thread.
 */
package com.nordelor.changreader.presenter;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import com.nordelor.changreader.bean.DownloadBook;
import com.nordelor.changreader.contract.DownloadContract;
import com.nordelor.changreader.utils.BookDbUtils;
import com.nordelor.changreader.utils.FileUtils;
import com.nordelor.changreader.utils.LogUtils;

import java.io.IOException;
import java.util.List;

import org.litepal.crud.DataSupport;
import org.litepal.crud.callback.FindMultiCallback;

public class DownloadPresenter implements DownloadContract.Presenter<DownloadContract.View> {
    /**
     * Null until attachView is called, and null again after detach.
     */
    DownloadContract.View view;

    public void loadDownloadedBooks() {
        // The cast to DownloadBook relies on the class passed to findAllAsync.
        DataSupport.findAllAsync(DownloadBook.class).listen(new FindMultiCallback() {
            @Override
            public <T> void onFinish(List<T> t) {
                if (view != null) {
                    view.showDownloadList((List<DownloadBook>) t);
                }
            }
        });
    }

    /**
     * Deletes the book's files and then its download record. The view is told about the position
     * on success, and gets an error when the files could not be deleted.
     */
    public void deleteBook(final String bookId, final int position) {
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    // Files are deleted first. An IOException there skips deleting the record and
                    // emits false, so the download record remains.
                    FileUtils.deleteFile(FileUtils.getDirFile(bookId));
                    BookDbUtils.deleteDownloadRecord(bookId);
                    subscriber.onNext(true);
                } catch (IOException e) {
                    LogUtils.debug("BookDownloadPresenter", e.toString());
                    subscriber.onNext(false);
                }
                // Completes after either outcome, so each call emits one value.
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean deleted) {
                        handleResult(deleted);
                    }

                    public void handleResult(Boolean result) {
                        if (view != null) {
                            // true calls showBookDeleted(position), and false calls showError with
                            // a fixed message.
                            if (result) {
                                view.showBookDeleted(position);
                            } else {
                                view.showError("删除缓存失败");
                            }
                        }
                    }
                });
    }

    public void attachView(DownloadContract.View view) {
        this.view = view;
    }

    @Override
    public void detach() {
        this.view = null;
    }
}
