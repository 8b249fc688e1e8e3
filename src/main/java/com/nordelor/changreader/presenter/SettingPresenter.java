/*
 * Backs the settings screen: it reports and clears the reading cache, checks for an app update,
 * and downloads a new APK. Cache work runs as a hand-built Observable on an IO thread and pushes
 * the resulting size string to the view on the main thread. The APK download streams the response
 * body to a temp file while a ProgressBridge receives byte counts, then renames the file. The
 * download subscription is kept both in downloadSubscription for cancelDownload and in the shared
 * composite for detach.
 */
package com.nordelor.changreader.presenter;

import okhttp3.ResponseBody;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import com.nordelor.changreader.api.BookApi;
import com.nordelor.changreader.bridge.ProgressBridge;
import com.nordelor.changreader.bean.VersionContent;
import com.nordelor.changreader.bean.VersionRequest;
import com.nordelor.changreader.contract.UpdateContract;
import com.nordelor.changreader.utils.BookContentCache;
import com.nordelor.changreader.utils.BookDbUtils;
import com.nordelor.changreader.utils.FileUtils;
import com.nordelor.changreader.utils.LogUtils;

import java.io.FilterInputStream;
import java.io.IOException;

public class SettingPresenter extends BasePresenter<UpdateContract.View> implements UpdateContract.Presenter<UpdateContract.View> {

    /**
     * Holds only the most recent download; a new downloadApk call overwrites it, so cancelDownload
     * reaches only the latest one, while detach still cancels all of them.
     */
    private Subscription downloadSubscription;

    public SettingPresenter(BookApi api) { super(api);}

    public void loadCacheSize() {
        // Observable.create defers the size computation until subscription, which lets subscribeOn
        // move the directory scan off the main thread.
        addSubscription(Observable.create(new Observable.OnSubscribe<String>(){

            void emitCacheSize(Subscriber<? super String> subscriber){
                //获得阅读缓存目录的大小
                subscriber.onNext(BookContentCache.getInstance().getCacheSize());
                subscriber.onCompleted();
            }

            @Override
            public void call(Subscriber<? super String> subscriber) {
                emitCacheSize(subscriber);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {//显示缓存大小
                        showSize(s);
                    }

                    void showSize(String size){
                        if(view!=null)
                            view.showCacheSize(size);
                    }
                }));
    }

    public void clearCache() {
        addSubscription(Observable.create(new Observable.OnSubscribe<String>(){

            // Both stores are cleared before the size is read again, so the emitted string
            // reflects the emptied cache rather than the old size.
            void emitAfterClear(Subscriber<? super String> subscriber){
                //清除阅读缓存目录
                BookContentCache.getInstance().clearCache();
                //清除内容和缓存
                BookDbUtils.clearAll();
                subscriber.onNext(BookContentCache.getInstance().getCacheSize());
                subscriber.onCompleted();
            }

            @Override
            public void call(Subscriber<? super String> subscriber) {
                emitAfterClear(subscriber);
            }
        }).subscribeOn(Schedulers.io())//耗时计算实现在子线程中
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {//显示更新的大小
                    @Override
                    public void call(String s) {
                        showSize(s);
                    }

                    void showSize(String size) {
                        if (view != null)
                            view.showCacheSize(size);
                    }
                }));
    }

    /**
     * Issues the same version request as VersionPresenter, but reports the result through
     * showUpdateInfo.
     */
    public void checkVersion(VersionRequest info) {
        addSubscription(api.checkVersion(info)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<VersionContent>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.debug("SettingPresenter", e.toString());
                        SettingPresenter.this.handleError(e);
                    }

                    @Override
                    public void onNext(VersionContent content) {
                        handleContent(content);
                    }

                    void handleContent(VersionContent content) {
                        if (view != null)
                            view.showUpdateInfo(content);
                    }
                }));
    }

    /**
     * Saving happens in doOnNext while still on the IO thread, because observeOn comes after it,
     * so the whole file is written before anything reaches the main thread.
     */
    public void downloadApk(String url, final String version) {
        //下载新版本app
        downloadSubscription = api.fetchStreamUrl(url)
                .subscribeOn(Schedulers.io())
                .doOnNext(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody response) {
                        saveApk(response);
                    }

                    void saveApk(ResponseBody response){
                        //保存apk到本地
                        // Each read of the body reports bytes so far, the body's length and, at its end, done.
                        final ProgressBridge progress = new ProgressBridge();
                        // Wrapping the body stream lets every bulk read report progress without
                        // changing the bytes that writeStreamToDefaultDir receives.
                        FileUtils.writeStreamToDefaultDir(new FilterInputStream(response.byteStream()) {
                            private long bytesRead;

                            @Override
                            public int read(byte[] buffer, int offset, int count) throws IOException {
                                int n = super.read(buffer, offset, count);
                                // read returns -1 at end of stream, and max(n, 0) keeps the
                                // running total from dropping; reads of 4096, 4096, 1200 and then
                                // -1 report 4096, 8192, 9392, and finally 9392 with done set to
                                // true.
                                bytesRead += Math.max(n, 0);
                                // OkHttp's contentLength is -1 when the server sent no length, in
                                // which case the reported total is -1.
                                progress.onProgress(bytesRead, response.contentLength(), n == -1);
                                return n;
                            }
                        }, FileUtils.getTempApkFileName(version));
                        // The file is written under the temp name first, so if writing throws, the
                        // rename is skipped and nothing is moved to the final APK name.
                        FileUtils.renameFile(FileUtils.getTempApkFileName(version), FileUtils.getApkFileName(version));
                    }


                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onCompleted() {
                        // Runs only after the file has been written and renamed, because both
                        // steps finish in doOnNext before completion is emitted.
                        if (view != null)
                            view.showApkDownloaded();
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.error("SettingPresenter", e.toString());
                        SettingPresenter.this.handleError(e);
                    }

                    @Override
                    public void onNext(ResponseBody response) {
                        ignoreResponse(response);
                    }

                    // The body was already consumed while saving, so nothing more is done with it
                    // here.
                    void ignoreResponse(ResponseBody response){};
                });
        addSubscription(downloadSubscription);
    }


    /**
     * Does nothing before any download has started, and does nothing once the latest download has
     * finished or been cancelled.
     */
    public void cancelDownload() {
        //取消下载
        if (downloadSubscription != null && !downloadSubscription.isUnsubscribed())
            downloadSubscription.unsubscribe();
    }
}
