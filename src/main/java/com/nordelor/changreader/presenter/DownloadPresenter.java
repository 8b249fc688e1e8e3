package com.nordelor.changreader.presenter;

import c.e_2;
import c.k;
import c.c.b_2;

import com.nordelor.changreader.bean.DownloadBook;
import com.nordelor.changreader.contract.DownloadContract;
import com.nordelor.changreader.utils.BookDbUtils;
import com.nordelor.changreader.utils.FileUtils;
import com.nordelor.changreader.utils.LogUtils;

import java.io.IOException;
import java.util.List;

import org.litepal.crud.DataSupport;
import org.litepal.crud.callback.FindMultiCallback;

/**
 * Keeps its own view reference instead of extending BasePresenter. attachView sets it and detach
 * clears it.
 */
public class DownloadPresenter implements DownloadContract.Presenter<DownloadContract.View2> {
    DownloadContract.View2 view;

    public void loadDownloadedBooks() {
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
     * whatever the outcome, since the result flag is not read.
     */
    public void deleteBook(final String bookId, final int position) {
        e_2.a(new e_2.a_2<Boolean>() {
            @Override
            public void call(k<? super Boolean> subscriber) {
                try {
                    // Files are deleted first. An IOException here skips the record delete, leaves
                    // the record in place and emits false.
                    FileUtils.deleteFile(FileUtils.getDirFile(bookId));
                    BookDbUtils.deleteDownloadRecord(bookId);
                    subscriber.onNext(true);
                } catch (IOException e) {
                    LogUtils.debug("BookDownloadPresenter", e.toString());
                    subscriber.onNext(false);
                }
                subscriber.onCompleted();
            }
        }).b(c.h.a_2.b())
                .a(c.a.b.a_2.a())
                .b(new b_2<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        handleResult(aBoolean);
                    }

                    public void handleResult(Boolean result) {
                        if (view != null) {
                            view.showDownloadProgress(position);
                        }
                    }
                });
    }

    public void attachView(DownloadContract.View2 view2) {
        this.view = view2;
    }

    @Override
    public void detach() {
        this.view = null;
    }
}
