/*
 * Downloads every offline voice file listed in OfflineResources on the IntentService worker thread
 * and writes each one into the TTS cache directory. The requests are merged and subscribed on the
 * current thread. On completion it clears the downloading flag, enables speech and posts CodeEvent
 * 10. On the first error it logs, clears the downloading flag and posts CodeEvent 11 without
 * enabling speech. onDestroy clears the downloading flag again on every path.
 */
package com.nordelor.changreader.service;

import okhttp3.ResponseBody;

import android.app.IntentService;
import android.content.Intent;

import rx.Observable;
import rx.Observer;
import rx.schedulers.Schedulers;

import com.nordelor.changreader.api.BookApi;
import com.nordelor.changreader.api.ClientFactory;
import com.nordelor.changreader.config.AppPaths;
import com.nordelor.changreader.event.CodeEvent;
import com.nordelor.changreader.event.EventPoster;
import com.nordelor.changreader.tts.OfflineResources;
import com.nordelor.changreader.utils.FileUtils;
import com.nordelor.changreader.utils.LogUtils;
import com.nordelor.changreader.utils.ReaderSettings;

import java.util.ArrayList;
import java.util.List;

public class DownloadSpeechLibService extends IntentService {

    private final String tag = "DownloadSpeechLibService";
    /**
     * Counts the responses saved so far and selects the file name for the next one; it is reset to
     * 0 each time an intent is handled.
     */
    private int downloadIndex;

    public DownloadSpeechLibService() {
        super("DownloadSpeechLibService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        BookApi bookApi = BookApi.getInstance(ClientFactory.createDefaultClient());
        final String[] voiceFiles = OfflineResources.VOICE_FILES;
        List<Observable<ResponseBody>> downloads = new ArrayList<>();
        for (int i = 0; i < voiceFiles.length; i++) {
            // One request per file name is built here, and none is subscribed until the merge
            // below.
            downloads.add(bookApi.fetchStaticResource(voiceFiles[i]));
        }
        downloadIndex = 0;
        // merge stops at the first failing request. Files written before the failure stay on disk
        // while onError runs.
        Observable.merge(downloads).
                subscribeOn(Schedulers.immediate()).
                subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onCompleted() {
                        ReaderSettings.getInstance().setSpeechDownloading(false);
                        ReaderSettings.getInstance().setSpeechEnabled(true);
                        EventPoster.post(new CodeEvent(10));
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.error(tag, e.toString());
                        ReaderSettings.getInstance().setSpeechDownloading(false);
                        EventPoster.post(new CodeEvent(11));
                    }

                    @Override
                    public void onNext(ResponseBody response) {
                        saveSpeechFile(response);
                    }

                    // files are named after the resource list in the order the responses arrive
                    public void saveSpeechFile(ResponseBody response) {
                        FileUtils.writeStreamToDir(response.byteStream(), AppPaths.baiduTtsCacheDir, voiceFiles[downloadIndex]);
                        downloadIndex++;
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ReaderSettings.getInstance().setSpeechDownloading(false);
    }
}
