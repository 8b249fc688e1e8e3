/*
 * Loads the data for the book detail screen: the main book detail, a second detail built from the
 * book-info service, and recommended books. Each load subscribes on the I/O scheduler, delivers on
 * the main thread, and registers its subscription through addSubscription. Every callback checks
 * the view for null before using it. Errors from the two detail loads go to handleError, while
 * recommendation errors are only logged.
 */
package com.nordelor.changreader.presenter;

import rx.Observer;
import rx.functions.Func1;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import com.nordelor.changreader.api.BookApi;
import com.nordelor.changreader.api.BookInfoApi;
import com.nordelor.changreader.api.ClientFactory;
import com.nordelor.changreader.bean.BIBookInfo;
import com.nordelor.changreader.bean.BookDetail;
import com.nordelor.changreader.bean.RecommendBookList;
import com.nordelor.changreader.contract.BookDetailContract;
import com.nordelor.changreader.utils.LogUtils;

public class BookDetailPresenter extends BasePresenter<BookDetailContract.View>
        implements BookDetailContract.Presenter<BookDetailContract.View> {
    /**
     * A second service, used only by loadBookInfoDetail. The detail and recommendation loads use
     * the inherited api field.
     */
    private BookInfoApi bookInfoApi;

    /**
     * api is passed to the base class and read back as the inherited api field.
     */
    public BookDetailPresenter(BookApi api, BookInfoApi bookInfoApi) {
        super(api);
        this.bookInfoApi = bookInfoApi;
    }

    /**
     * complete runs only in onCompleted, so it is not called after an error. A null detail is
     * never passed to the view.
     */
    public void loadDetail(String id) {
        addSubscription(api.fetchBookDetail(id).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BookDetail>() {
                    @Override
                    public void onCompleted() {
                        if(view != null) {
                            view.complete();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.error("BookDetailPresenter", e.toString());
                        handleError(e);
                    }

                    @Override
                    public void onNext(BookDetail bookDetail) {
                        handleDetail(bookDetail);
                    }

                    public void handleDetail(BookDetail bookDetail) {
                        if (view != null) {
                            if (bookDetail != null) {
                                view.showBookDetail(bookDetail);
                            }
                        }
                    }
                }));
    }

    /**
     * Builds a BookDetail from the book-info response. The caller's bookId is its first argument,
     * and the response's own Id is its last.
     */
    public void loadBookInfoDetail(final String bookId, final String bId) {
        addSubscription(bookInfoApi.fetchBookInfo(bId)
                .map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return toBookDetail((BIBookInfo) o);
                    }

                    // Returns null when the response has no data. Unlike loadDetail,
                    // handleBookInfoDetail passes that null on to showBookInfoDetail, so the view
                    // receives it. The cover is the fixed book-icon address with bookData.Img
                    // appended, passed through ClientFactory.serverUrl.
                    public BookDetail toBookDetail(BIBookInfo bookInfo) {
                        BookDetail bookDetail = null;
                        if (bookInfo.data != null) {
                            BIBookInfo.BIBookData bookData = bookInfo.data;
                            bookDetail = new BookDetail(bookId, bookData.Name,
                                    bookData.Author, bookData.Desc, ClientFactory.serverUrl("http://203.0.113.1/book-icon/" + bookData.Img), bookData.CName,
                                    bookData.LastTime, bookData.LastChapter, bookData.Id);
                        }

                        return bookDetail;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BookDetail>() {
                    @Override
                    public void onCompleted() {
                        if(view != null) {
                            view.complete();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.error("BookDetailPresenter", e.toString());
                        handleError(e);
                    }

                    @Override
                    public void onNext(BookDetail bookDetail) {
                        handleBookInfoDetail(bookDetail);
                    }

                    public void handleBookInfoDetail(BookDetail bookDetail) {
                        if (view != null) {
                            view.showBookInfoDetail(bookDetail);
                        }
                    }
                }));
    }


    /**
     * limit is passed to the api as a string. onError only logs here, so a failed recommendation
     * load calls neither handleError nor complete, because onCompleted never follows an error.
     */
    public void loadRecommendations(String bookId, String limit) {
        addSubscription(api.fetchRecommendBooks(bookId, limit)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RecommendBookList>() {
                    @Override
                    public void onCompleted() {
                        if(view != null) {
                            view.complete();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.error("BookDetailPresenter", e.toString());
                    }

                    @Override
                    public void onNext(RecommendBookList recommendBookList) {
                        handleRecommendations(recommendBookList);
                    }

                    public void handleRecommendations(RecommendBookList recommendBookList) {
                        // A null response is skipped without telling the view.
                        if (view != null && recommendBookList != null) {
                            view.showRecommendBooks(recommendBookList.books);
                        }
                    }
                }));
    }
}
