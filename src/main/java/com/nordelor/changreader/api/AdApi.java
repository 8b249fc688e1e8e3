/*
 * Exposes three ad calls as RxJava Observables over a Retrofit AdService, decoding JSON bodies
 * with plain Gson and no decryption step. Every method takes a full URL, which replaces the
 * Retrofit base URL for that request.
 */
package com.nordelor.changreader.api;

import okhttp3.ResponseBody;
import okhttp3.OkHttpClient;

import rx.Observable;

import com.nordelor.changreader.bean.ADRequestBean;
import com.nordelor.changreader.bean.ADResponseBean;
import com.nordelor.changreader.bean.ADRetBean;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class AdApi {

    private AdService service;

    private AdApi(OkHttpClient client) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://promo.example")
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
        service = retrofit.create(AdService.class);
    }

    /**
     * Nothing is cached, unlike BookApi: each call builds a new Retrofit and service.
     */
    public static AdApi create(OkHttpClient okHttpClient) {
        return new AdApi(okHttpClient);
    }

    public Observable<ADResponseBean> sendAdRequest(String url, ADRequestBean bean) {
        return service.sendAdRequest(url, bean);
    }

    public Observable<ADRetBean> fetchAdConfig(String url) {
        return service.fetchAdConfig(url);
    }

    /**
     * Returns the raw ResponseBody rather than a parsed bean.
     */
    public Observable<ResponseBody> fetchAdContent(String url) {
        return service.fetchAdContent(url);
    }
}
