/*
 * Loads the chapter list and chapter texts for the reader. The chapter list is parsed by hand from
 * the raw JSON of the book-info page into a BookRead. loadChapterListCached first emits a
 * disk-cached copy and then the network copy, while loadChapterList only fetches from the network.
 * The chapter loads fetch one chapter and store its text in the shared BookContentCache singleton,
 * keyed by book id and position. loadChapterContent also tells the view what to show, while
 * loadChapterText only fills the cache.
 */
package com.nordelor.changreader.presenter;

import okhttp3.ResponseBody;

import rx.Observable;
import rx.Observer;
import rx.functions.Func1;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import com.nordelor.changreader.api.AdApi;
import com.nordelor.changreader.api.BookApi;
import com.nordelor.changreader.api.BookInfoApi;
import com.nordelor.changreader.bean.BookReadContent.BookRead;
import com.nordelor.changreader.bean.OtherChapterRead;
import com.nordelor.changreader.contract.ReadContentContract;
import com.nordelor.changreader.utils.BookContentCache;
import com.nordelor.changreader.utils.LogUtils;
import com.nordelor.changreader.utils.RxUtil;
import com.nordelor.changreader.utils.TextUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookReadPresenter extends BasePresenter<ReadContentContract.View>
        implements ReadContentContract.Presenter<ReadContentContract.View> {

    private AdApi adApi;
    private BookInfoApi bookInfoApi;

    public BookReadPresenter(BookApi api, AdApi adApi, BookInfoApi bookInfoApi) {
        super(api);
        this.adApi = adApi;
        this.bookInfoApi = bookInfoApi;
    }

    public void loadChapterListCached(String bookId, String bId) {
        // Builds the key for this book's list from bId. A different bId gives a separate entry,
        // and loadChapterList builds the same key.
        String cacheKey = TextUtil.join("bi-read", bId);
        // The parsed network result is passed to rxCacheListHelper under the same key that the
        // disk observable below reads.
        Observable<BookRead>  network = bookInfoApi.fetchBookPage(bId).map(new Func1() {
            @Override
            public Object call(Object o) {
                return parseChapters((ResponseBody) o);
            }

            // Expects {"data":{"list":[groups]}}, where each group has a "name" and a "list" of
            // chapters, and each chapter has "name", "id" and "hasContent". A group or chapter
            // entry that is not an object is skipped. A missing field throws JSONException, which
            // ends the parse and keeps the chapters read so far. If the body cannot be read, the
            // list is empty. The returned BookRead always has a non-null chapters list.
            BookRead parseChapters(ResponseBody response) {
                BookRead list = new BookRead();
                list.chapters = new ArrayList<BookRead.Chapter>();
                try {
                    // Decodes with the platform default charset, which is UTF-8 on Android.
                    String data = new String(response.bytes());
                    JSONArray chapters = new JSONObject(data).getJSONObject("data")
                            .getJSONArray("list");
                    for (int j = 0; j < chapters.length(); ++j) {
                        JSONObject group = null;
                        try {
                            // getJSONObject throws for an entry that is not an object, and that
                            // one entry is then skipped instead of failing the whole list.
                            group = chapters.getJSONObject(j);
                            if (group == null) {
                                continue;
                            }
                        } catch (Exception e) {
                            continue;
                        }
                        // getString and getJSONArray throw when the key is missing. The exception
                        // reaches the outer JSONException catch, which stops the whole parse.
                        String groupName = group.getString("name");
                        JSONArray serials = group.getJSONArray("list");
                        for (int i = 0; serials != null && i < serials.length(); ++i) {

                            JSONObject chapter = null;
                            try {
                                chapter = serials.getJSONObject(i);
                                if (chapter == null) {
                                    continue;
                                }
                            } catch (Exception e) {
                                continue;
                            }

                            String name = chapter.getString("name");
                            // The numeric id is stored as the string bId. An id of 7 gives "7".
                            int id = chapter.getInt("id");
                            int hasContent = chapter.getInt("hasContent");
                            BookRead.Chapter readChapter = new BookRead.Chapter();
                            readChapter.title = name;
                            readChapter.bId = String.valueOf(id);
                            // Chapters in a group whose name contains this fixed text are marked
                            // as having content whatever the server flag says. In other groups,
                            // the server flag is copied, so 0 stays 0.
                            if (groupName.contains("作品相关")) {
                                readChapter.hasContent = 1;
                            } else {
                                readChapter.hasContent = hasContent;
                            }

                            list.chapters.add(readChapter);
                        }
                    }
                } catch (IOException e) {
                    // After a read or parse failure, the partial or empty list is still returned
                    // and emitted. No error reaches the subscriber.
                    LogUtils.error("BookReadPresenter", e.getMessage());
                } catch (JSONException e) {
                    LogUtils.error("BookReadPresenter", e.getMessage());
                }
                return list;
            }
        }).compose(RxUtil.rxCacheListHelper(cacheKey));

        // concat subscribes to the network source only after the disk source completes. The view
        // can therefore get showChapters twice, first with the cached list and then with the fresh
        // one. If the disk source emits nothing, only the network list arrives.
        Observable<BookRead> source = Observable.concat(
                RxUtil.rxCreateDiskObservable(cacheKey, BookRead.class),
                network);

        // Setting delayError to true means a network error is delivered only after a cached list
        // that was already emitted has reached the view on the main thread.
        addSubscription(source.observeOn(AndroidSchedulers.mainThread(), true)
                .subscribe(new Observer<BookRead>() {
                    @Override
                    public void onCompleted() {
                        if(view!= null){
                            view.complete();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.error("BookReadPresenter", e.toString());
                        handleError(e);
                    }

                    @Override
                    public void onNext(BookRead bookRead) {
                        handleChapters(bookRead);
                    }

                    // A null item from either source is skipped.
                    public void handleChapters(BookRead list) {
                        if (view != null && list != null) {
                            view.showChapters(list.chapters);
                        }
                    }
                }));
    }

    /**
     * Network-only version of loadChapterListCached. It uses the same parsing rules and the same
     * cache key, and the view gets showChapters at most once.
     */
    public void loadChapterList(final String bookId, String bId) {
        String cacheKey = TextUtil.join("bi-read", bId);
        addSubscription(bookInfoApi.fetchBookPage(bId)
                .map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return parseChapters((ResponseBody) o);
                    }

                    // Same rules as the parser in loadChapterListCached. Entries that are not
                    // objects are skipped, a missing field stops the parse and keeps the chapters
                    // read so far, and the result always has a non-null chapters list.
                    BookRead parseChapters(ResponseBody response) {
                        BookRead list = new BookRead();
                        list.chapters = new ArrayList<BookRead.Chapter>();
                        try {
                            String data = new String(response.bytes());
                            JSONArray chapters = new JSONObject(data)
                                    .getJSONObject("data")
                                    .getJSONArray("list");
                            for (int j = 0; j < chapters.length(); ++j) {
                                JSONObject group = null;
                                try {
                                    group = chapters.getJSONObject(j);
                                    if (group == null) {
                                        continue;
                                    }
                                } catch (Exception e) {
                                    continue;
                                }
                                String groupName = group.getString("name");
                                JSONArray serials = group.getJSONArray("list");
                                for (int i = 0; serials != null && i < serials.length(); ++i) {

                                    JSONObject chapter = null;
                                    try {
                                        chapter = serials.getJSONObject(i);
                                        if (chapter == null) {
                                            continue;
                                        }
                                    } catch (Exception e) {
                                        continue;
                                    }

                                    String name = chapter.getString("name");
                                    int id = chapter.getInt("id");
                                    int hasContent = chapter.getInt("hasContent");
                                    BookRead.Chapter readChapter = new BookRead.Chapter();
                                    readChapter.title = name;
                                    readChapter.bId = String.valueOf(id);
                                    // Same forced hasContent of 1 for chapters in the fixed group
                                    // name.
                                    if (groupName.contains("作品相关")) {
                                        readChapter.hasContent = 1;
                                    } else {
                                        readChapter.hasContent = hasContent;
                                    }

                                    list.chapters.add(readChapter);
                                }
                            }
                        } catch (IOException e) {
                            LogUtils.error("BookReadPresenter", e.getMessage());
                        } catch (JSONException e) {
                            LogUtils.error("BookReadPresenter", e.getMessage());
                        }
                        return list;
                    }
                }).compose(RxUtil.rxCacheListHelper(cacheKey))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BookRead>() {
                    @Override
                    public void onCompleted() {
                        if(view!= null){
                            view.complete();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.error("BookReadPresenter", e.toString());
                        handleError(e);
                    }

                    @Override
                    public void onNext(BookRead bookRead) {
                        handleChapters(bookRead);
                    }

                    public void handleChapters(BookRead list) {
                        if (view != null && list != null) {
                            view.showChapters(list.chapters);
                        }
                    }
                }));
    }

    /**
     * Fetches one chapter and stores its content in BookContentCache under (bookId, position). The
     * view is told based on the chapter's hasContent.
     */
    public void loadChapterContent(final String bookId, final String bId, String chapterId,
                                   final int position, final boolean cache) {
        // The cache check and write run inside map, before observeOn moves delivery to the main
        // thread, so the entry is stored before the view is told.
        addSubscription(bookInfoApi.fetchChapter(bId, chapterId)
                .map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return toChapter((OtherChapterRead) o);
                    }

                    // Returns chapter.data, which is null when the response has none.
                    // handleChapter then does nothing.
                    OtherChapterRead.OtherChapter toChapter(OtherChapterRead chapter) {
                        // With cache true the content is stored even when hasContent is not 1, as
                        // long as there is data. An entry already cached for bookId and position
                        // is never overwritten.
                        if (chapter.data != null && (cache || chapter.data.hasContent == 1)
                                && BookContentCache.getInstance().get(bookId, position) == null) {
                            BookContentCache.getInstance().put(bookId, position, chapter.data.content);
                        }
                        return chapter.data;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<OtherChapterRead.OtherChapter>() {
                    // Unlike the list loads, this load sends no complete().
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.error("BookReadPresenter", e.toString());
                        handleError(e);
                    }

                    @Override
                    public void onNext(OtherChapterRead.OtherChapter chapter) {
                        handleChapter(chapter);
                    }

                    public void handleChapter(OtherChapterRead.OtherChapter chapter) {
                        if (view == null) return;
                        if (chapter == null) return;
                        // hasContent 1 gives showReadingPosition(position). hasContent 0 passes
                        // position and the returned content to showReadStatus. Any other value
                        // tells the view nothing.
                        if (chapter.hasContent == 1) {
                            view.showReadingPosition(position);
                        } else if (chapter.hasContent == 0) {
                            view.showReadStatus(position, chapter.content);
                        }
                    }
                }));
    }

    /**
     * Fetches a chapter in the same way as loadChapterContent, and stores its text under (bookId,
     * position) unless an entry is already there. The text is not handed to the view. Errors are
     * only logged and are not passed to handleError, so the view is not told of a failure.
     */
    public void loadChapterText(final String bookId, final String bId, String chapterId, final int position, final boolean cache) {
        addSubscription(bookInfoApi.fetchChapter(bId, chapterId)
                .map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return toText((OtherChapterRead) o);
                    }

                    String toText(OtherChapterRead chapter) {
                        // With cache true, the text is stored whatever hasContent is. With cache
                        // false, it needs data and hasContent 1. For example, cache false with
                        // hasContent 0 stores nothing.
                        if ( (cache|| chapter.data != null && chapter.data.hasContent == 1)
                                && BookContentCache.getInstance().get(bookId, position) == null) {
                            BookContentCache.getInstance().put(bookId, position, chapter.data.content);
                        }
                        return chapter.data.content;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.error("BookReadPresenter", e.toString());
                    }

                    @Override
                    public void onNext(String text) {
                        handleText(text);
                    }

                    public void handleText(String text) {

                    }
                }));
    }

}
