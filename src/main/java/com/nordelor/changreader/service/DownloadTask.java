/*
 * Downloads a book's chapters in the background and keeps a DownloadBook record of progress. The
 * AsyncTask's background step calls fetchChapterList, which parses the book page into a chapter
 * list. If the saved progress is short of the list's length, it hands over to downloadChapters.
 * That loop fetches each uncached chapter through downloadChapter and stores its content in
 * BookContentCache, keyed by bookId and a 1-based chapter number. Every Rx chain is subscribed
 * with Schedulers.immediate() on the task's worker thread and added to one shared
 * CompositeSubscription. Cancellation is checked between chapters, and progress changes are
 * announced with EmptyEvent posts.
 */
package com.nordelor.changreader.service;

import okhttp3.ResponseBody;

import android.os.AsyncTask;

import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;
import rx.schedulers.Schedulers;

import com.nordelor.changreader.api.BookApi;
import com.nordelor.changreader.api.BookInfoApi;
import com.nordelor.changreader.api.ClientFactory;
import com.nordelor.changreader.bean.BookReadContent;
import com.nordelor.changreader.bean.DownloadBook;
import com.nordelor.changreader.bean.OtherChapterRead;
import com.nordelor.changreader.event.EmptyEvent;
import com.nordelor.changreader.event.EventPoster;
import com.nordelor.changreader.event.FlaggedStringPair;
import com.nordelor.changreader.utils.BookContentCache;
import com.nordelor.changreader.utils.FileUtils;
import com.nordelor.changreader.utils.LogUtils;
import com.nordelor.changreader.utils.RxUtil;
import com.nordelor.changreader.utils.TextUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Raw AsyncTask: doInBackground always returns null, which onPostExecute casts to Void.
 */
public class DownloadTask extends AsyncTask {

    private BookApi bookApi;
    private BookInfoApi bookInfoApi;
    /**
     * Created lazily by addSubscription and shared by every chain this task starts, so one
     * unsubscribe stops all of them.
     */
    protected CompositeSubscription subscriptions;
    /**
     * Empty until fetchChapterList's onNext swaps in the parsed list; index i-1 holds chapter
     * number i.
     */
    private List<BookReadContent.BookRead.Chapter> chapters = new ArrayList<>();
    /**
     * Identifier sent to the remote API and used in the chapter-list cache key.
     */
    private String remoteBookId;
    /**
     * Local identifier that keys BookContentCache entries and names the book's directory.
     */
    private String bookId;
    private DownloadBook downloadBook;
    /**
     * When true, a cancelled task deletes the book's directory once the chapter-list chain
     * completes; it stays false unless setDeleteOnCancel is called.
     */
    private boolean deleteOnCancel;
    /**
     * Set by downloadChapter's observer and read right after subscribe returns; it is true only if
     * onNext ran for the current chapter.
     */
    private boolean chapterFetched;

    public DownloadTask(DownloadBook downloadBook) {
        this.downloadBook = downloadBook;
        this.bookId = downloadBook.getBookId();
        this.remoteBookId = downloadBook.getbId();
        this.deleteOnCancel = false;
        this.bookApi = BookApi.getInstance(ClientFactory.createDefaultClient());
        // Chapter pages come through a separate client and base address, not through bookApi.
        this.bookInfoApi = BookInfoApi.getInstance(ClientFactory.createAlternateClient(), "https://quapp.1122dh.com");
    }

    public void setDeleteOnCancel(boolean deleteOnCancel) {
        this.deleteOnCancel = deleteOnCancel;
    }

    /**
     * Always walks chapters 1..size from the start. Cached chapters are skipped without a request
     * but still advance the saved progress, so a resumed run catches up quickly. Progress is saved
     * after each chapter.
     */
    public void downloadChapters() {
        for (int i = 1; i <= chapters.size(); i++) {
            // Cancellation is only seen between chapters: if the task is cancelled while chapter 4
            // is being fetched, the pass with i=5 records 4 as done and marks the book paused.
            if (isCancelled()) {
                if (downloadBook != null) {
                    downloadBook.setPaused(true);
                    downloadBook.setDownloading(false);
                    downloadBook.setDownloadChapter(i - 1);
                    downloadBook.save();
                }
                EventPoster.post(new EmptyEvent());
                return;
            }
            if (BookContentCache.getInstance().get(bookId, i) == null) {
                try {
                    // Spaces requests at least half a second apart; an interrupt is only printed
                    // and the loop carries on.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Each id and flag comes from the parsed list, so chapter i uses entry i-1.
                BookReadContent.BookRead.Chapter chapter = chapters.get(i - 1);
                if (!downloadChapter(chapter.bId, i, chapter.hasContent == 1)) {
                    // A failed chapter is not counted: the run stops paused at the one before it.
                    downloadBook.setPaused(true);
                    break;
                }
            }
            // Reached both for freshly fetched chapters and for ones already in the cache.
            if (downloadBook != null) {
                downloadBook.setDownloadChapter(i);
                downloadBook.save();
            }
        }
        if (downloadBook != null) {
            downloadBook.setDownloading(false);
            // Example: with 10 chapters and a failure at chapter 7, downloadChapter stays at 6, so
            // finished is false and the book remains paused.
            downloadBook.setFinished(downloadBook.getDownloadChapter() == chapters.size());
            downloadBook.save();
        }
    }

    /**
     * Content is cached only if the list entry or the response marks the chapter as having
     * content. Errors are only logged, and false is returned for them; the request runs on this
     * thread, so its result is known on return.
     */
    private boolean downloadChapter(String chapterId, final int chapter, final boolean hasContent) {
        // Reset on every call so that a failure here cannot inherit true from the previous
        // chapter.
        chapterFetched = false;
        addSubscription(
                bookInfoApi.fetchChapter(remoteBookId, chapterId)
                        .map(new Func1<OtherChapterRead, Integer>() {
                            @Override
                            public Integer call(OtherChapterRead otherChapterRead) {
                                // The list entry's flag is checked first, so a chapter forced to
                                // count as having content is cached even when the response's own
                                // flag is 0.
                                if (hasContent || (otherChapterRead.data != null && otherChapterRead.data.hasContent == 1)) {
                                    // Existing cache entries are never overwritten.
                                    if (BookContentCache.getInstance().get(bookId, chapter) == null) {
                                        BookContentCache.getInstance().put(bookId, chapter, otherChapterRead.data.content);
                                    }
                                }
                                // Any value emitted here counts as success in onNext, whatever
                                // hasContent it carries.
                                return otherChapterRead.data.hasContent;
                            }
                        })
                        .subscribeOn(Schedulers.immediate())
                        .subscribe(new Observer<Integer>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Leaves chapterFetched false, so downloadChapters stops and
                                // pauses the book.
                                LogUtils.error("DownloadTask", e.getMessage());
                            }

                            @Override
                            public void onNext(Integer integer) {
                                handleResult(integer);
                            }

                            public void handleResult(Integer integer) {
                                chapterFetched = true;
                            }
                        })
        );
        return chapterFetched;
    }

    /**
     * Builds the chapter list from the book page and drives the whole download from its onNext.
     * onCompleted runs only after that handler, and so after downloadChapters, has returned.
     */
    public void fetchChapterList() {
        final String cacheKey = TextUtil.join("bi-read", remoteBookId);
        addSubscription(
                bookInfoApi.fetchBookPage(remoteBookId)
                        .map(new Func1<ResponseBody, BookReadContent.BookRead>() {
                            @Override
                            public BookReadContent.BookRead call(ResponseBody response) {
                                BookReadContent.BookRead bookRead = new BookReadContent.BookRead();
                                bookRead.chapters = new ArrayList<>();
                                try {
                                    String respStr = new String(response.bytes());
                                    JSONObject respJson = new JSONObject(respStr);
                                    // Expected shape: data.list is an array of groups, each with a
                                    // name and its own list of items carrying name, id and
                                    // hasContent.
                                    JSONArray groups = respJson.getJSONObject("data").getJSONArray("list");
                                    for (int i=0; i<groups.length(); i++) {
                                        JSONObject json = null;
                                        try {
                                            json = groups.getJSONObject(i);
                                        } catch (Exception e) {
                                            continue;
                                        }
                                        if (json == null) continue;
                                        String groupName = json.getString("name");
                                        JSONArray list = json.getJSONArray("list");
                                        for (int j=0; list != null && j<list.length(); j++) {
                                            JSONObject item = null;
                                            try {
                                                item = list.getJSONObject(j);
                                            } catch (Exception e) {
                                                continue;
                                            }
                                            if (item == null) continue;
                                            String name = item.getString("name");
                                            int id = item.getInt("id");

                                            int has = item.getInt("hasContent");
                                            BookReadContent.BookRead.Chapter ch = new BookReadContent.BookRead.Chapter();
                                            ch.title = name;
                                            // The numeric id becomes the string bId that
                                            // downloadChapter later passes to fetchChapter.
                                            ch.bId = String.valueOf(id);
                                            // chapters in this group always count as having content
                                            if (groupName.contains("作品相关")) {
                                                ch.hasContent = 1;
                                            } else {
                                                ch.hasContent = has;
                                            }
                                            bookRead.chapters.add(ch);
                                        }
                                    }
                                } catch (IOException e) {
                                    LogUtils.error("DownloadTask", e.getMessage());
                                } catch (JSONException e) {
                                    LogUtils.error("DownloadTask", e.getMessage());
                                }
                                return bookRead;
                            }
                        })
                        .compose(RxUtil.<BookReadContent.BookRead>rxCurThreadCacheListHelper(cacheKey))
                        .subscribeOn(Schedulers.immediate())
                        .subscribe(new Subscriber<BookReadContent.BookRead>() {
                            @Override
                            public void onCompleted() {
                                LogUtils.debug("DownloadTask", "onCompleted");
                                // On cancel, this may remove downloaded files instead of posting
                                // the refresh event.
                                if (isCancelled()) {
                                    if (deleteOnCancel) {
                                        try {
                                            FileUtils.deleteFile(FileUtils.getDirFile(bookId));
                                        } catch (IOException e) {
                                            LogUtils.error("DownloadTask", "onCompleted " + e.getMessage());
                                        }
                                    }
                                } else {
                                    EventPoster.post(new EmptyEvent());
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                LogUtils.debug("DownloadTask", e.toString());
                            }

                            @Override
                            public void onNext(BookReadContent.BookRead bookRead) {
                                handleBookRead(bookRead);
                            }

                            public void handleBookRead(BookReadContent.BookRead bookRead) {
                                LogUtils.debug("DownloadTask", "onNext isCancelled " + isCancelled());
                                // Cancelled before the list arrived: every chain is unsubscribed
                                // instead of downloading.
                                if (isCancelled()) {
                                    cancelSubscriptions();
                                } else if (bookRead.chapters != null && bookRead.chapters.size() > 0) {
                                    chapters = bookRead.chapters;
                                    // Saved progress below the list length means work remains; for
                                    // example, 0 of 50 starts fresh. Equal means the book is
                                    // already complete, and greater matches neither branch, so
                                    // nothing happens.
                                    if (downloadBook.getDownloadChapter() < chapters.size()) {
                                        downloadBook.setPaused(false);
                                        downloadBook.setDownloading(true);
                                        downloadBook.setTotalChapter(chapters.size());
                                        downloadBook.save();
                                        // Posted after the save so that listeners see the book as
                                        // downloading with its new total.
                                        EventPoster.post(new EmptyEvent());
                                        downloadChapters();
                                    } else if (downloadBook.getDownloadChapter() == chapters.size()) {
                                        EventPoster.post(new FlaggedStringPair(bookId, "已完成缓存", false));
                                    }
                                }
                            }
                        })
        );
    }

    protected void addSubscription(Subscription subscription) {
        // Lazy creation lets both fetch methods add chains without any setup call.
        if (subscriptions == null) {
            subscriptions = new CompositeSubscription();
        }
        subscriptions.add(subscription);
    }

    protected void cancelSubscriptions() {
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return runInBackground();
    }

    @Override
    protected void onPostExecute(Object o) {
        // AsyncTask calls onCancelled instead of this when the task was cancelled, so the
        // follow-up DownloadRequest is posted only for runs that were not cancelled.
        finishDownload((Void) o);
    }

    protected Void runInBackground(Void... params) {
        fetchChapterList();
        return null;
    }

    protected void finishDownload(Void result) {
        EventPoster.post(new DownloadRequest(bookId, remoteBookId, true));
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Stops any chain still running; downloadChapters also polls isCancelled between chapters.
        cancelSubscriptions();
    }
}
