package com.nordelor.changreader.api;

import a.ac;
import a.w;

import c.e_2;

import com.nordelor.changreader.bean.ADRequestBean;
import com.nordelor.changreader.bean.ADResponseBean;
import com.nordelor.changreader.bean.ADRetBean;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class AdApi {

    private AdService service;

    private AdApi(w client) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://promo.example")
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
        service = retrofit.create(AdService.class);
    }

    public static AdApi create(w okHttpClient) {
        return new AdApi(okHttpClient);
    }

    public e_2<ADResponseBean> sendAdRequest(String url, ADRequestBean bean) {
        return service.sendAdRequest(url, bean);
    }

    public e_2<ADRetBean> fetchAdConfig(String url) {
        return service.fetchAdConfig(url);
    }

    public e_2<ac> fetchAdContent(String url) {
        return service.fetchAdContent(url);
    }
}
