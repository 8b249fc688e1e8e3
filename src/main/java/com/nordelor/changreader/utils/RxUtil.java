/*
 * Gives network observables a first answer read from disk. rxCreateDiskObservable reads and parses
 * the file for a key. The transformers write each emitted value to that same file through
 * storeAction, so the reader and the writers must use identical keys and a type Gson can
 * round-trip. Files go through BookContentCache's readText and writeText. fileFor URL-encodes the
 * key so that any string becomes a single legal file name.
 */
package com.nordelor.changreader.utils;

import com.google.gson.Gson;
import com.nordelor.changreader.config.AppPaths;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Disk copies of network results, stored as JSON files under AppPaths.cacheDir/rx, one per key.
 * Presenters concat rxCreateDiskObservable(key, type) with a network call composed with one of the
 * helpers under the same key, so the stored copy shows first and the fresh result replaces it.
 */
public class RxUtil {

    /**
     * One Gson instance serves all keys. Gson is thread-safe, which matters because reads and
     * writes run on io threads.
     */
    private static final Gson gson = new Gson();

    /**
     * Emits the copy stored under key, if there is one that parses, then completes. Reads on the io
     * scheduler.
     */
    public static <T> Observable<T> rxCreateDiskObservable(final String key, final Class<T> type) {
        return Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(Subscriber<? super T> subscriber) {
                File file = fileFor(key);
                // A missing or unreadable file gives null json, which ends in completion with no
                // item.
                String json = file.isFile() ? BookContentCache.readText(file) : null;
                T value = null;
                try {
                    value = json != null ? gson.fromJson(json, type) : null;
                } catch (RuntimeException e) {
                    LogUtils.error("RxUtil", "bad disk copy " + key + ": " + e);
                }
                // Nothing is emitted for null, so a concat moves straight on to the network call.
                if (value != null) {
                    subscriber.onNext(value);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Runs the call on the io scheduler and stores each result under key.
     */
    public static <T> Observable.Transformer<T, T> rxCacheBeanHelper(final String key) {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> observable) {
                // subscribeOn moves the subscription to the network call onto io. doOnNext then
                // writes the file on whichever thread emits, before the value goes on downstream.
                return observable.subscribeOn(Schedulers.io()).doOnNext(storeAction(key));
            }
        };
    }

    /**
     * Same as rxCacheBeanHelper; the stored value is the list bean as a whole.
     */
    public static <T> Observable.Transformer<T, T> rxCacheListHelper(final String key) {
        return rxCacheBeanHelper(key);
    }

    /**
     * Stores each result under key without changing the thread the call runs on.
     */
    public static <T> Observable.Transformer<T, T> rxCurThreadCacheListHelper(final String key) {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> observable) {
                // The file write runs inline on whichever thread emits the value.
                return observable.doOnNext(storeAction(key));
            }
        };
    }

    private static <T> Action1<T> storeAction(final String key) {
        return new Action1<T>() {
            @Override
            public void call(T value) {
                if (value != null) {
                    File file = fileFor(key);
                    // mkdirs creates the rx folder on first use. Reading needs no such step,
                    // because a missing file simply yields nothing.
                    file.getParentFile().mkdirs();
                    BookContentCache.writeText(file, gson.toJson(value));
                }
            }
        };
    }

    private static File fileFor(String key) {
        try {
            // For example, the key book/abc?x=1 becomes book%2Fabc%3Fx%3D1.json, so slashes cannot
            // create subfolders.
            return new File(AppPaths.cacheDir + "/rx", URLEncoder.encode(key, "UTF-8") + ".json");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not reached.
            throw new IllegalStateException(e);
        }
    }
}
