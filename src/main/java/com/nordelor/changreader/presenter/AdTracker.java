package com.nordelor.changreader.presenter;

import a.ac;

import c.f_2;

import com.nordelor.changreader.api.AdApi;
import com.nordelor.changreader.api.ClientFactory;
import com.nordelor.changreader.utils.LogUtils;

import java.util.Iterator;
import java.util.List;

public class AdTracker {

    /**
     * Each call builds its own short-timeout client. The response body is not used, and failures
     * are only logged.
     */
    public static void report(String url) {
        final AdApi adApi = AdApi.create(ClientFactory.createShortTimeoutClient());
        adApi.fetchAdContent(url).b(c.h.a_2.b())
                .a(new f_2<ac>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.error("ADCallback", e.toString());
                    }

                    @Override
                    public void onNext(ac response) {
                        handleResponse(response);
                    }

                    public void handleResponse(ac response) {

                    }
                });
    }

    public static void reportAll(List<String> urls) {
        for (String url : urls) {
            AdTracker.report(url);
        }
    }

    /**
     * The click id is appended with "&", so every URL must already carry a query string.
     */
    public static void reportWithClickId(List<String> urls, String clickId) {
        Iterator<String> it = urls.iterator();
        while (it.hasNext()) {
            report(it.next() + "&clickid=" + clickId);
        }

    }
}
