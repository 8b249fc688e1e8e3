/*
 * Sends fire-and-forget requests to ad tracking URLs through AdApi, using a short-timeout client.
 * Each request is subscribed on the I/O scheduler, and its response body is ignored. Failures are
 * only logged. The subscription returned by subscribe is not kept, so these requests cannot be
 * cancelled from here.
 */
package com.nordelor.changreader.presenter;

import okhttp3.ResponseBody;

import rx.Observer;
import rx.schedulers.Schedulers;

import com.nordelor.changreader.api.AdApi;
import com.nordelor.changreader.api.ClientFactory;
import com.nordelor.changreader.utils.LogUtils;

import java.util.Iterator;
import java.util.List;

public class AdTracker {

    public static void report(String url) {
        AdApi.create(ClientFactory.createShortTimeoutClient()).fetchAdContent(url).subscribeOn(Schedulers.io())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.error("ADCallback", e.toString());
                    }

                    @Override
                    public void onNext(ResponseBody response) {
                        handleResponse(response);
                    }

                    public void handleResponse(ResponseBody response) {

                    }
                });
    }

    /**
     * Starts one independent request per URL, so one failure does not stop the others. An empty
     * list sends nothing.
     */
    public static void reportAll(List<String> urls) {
        for (String url : urls) {
            AdTracker.report(url);
        }
    }

    /**
     * Appends the click id with '&', so each URL is expected to already have a query string. For
     * "a?b=1" and click id "9", it reports "a?b=1&clickid=9".
     */
    public static void reportWithClickId(List<String> urls, String clickId) {
        Iterator<String> it = urls.iterator();
        while (it.hasNext()) {
            report(it.next() + "&clickid=" + clickId);
        }

    }
}
