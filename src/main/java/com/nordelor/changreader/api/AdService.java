/*
 * Retrofit interface for the ad calls: one POST with a JSON body and two GETs. Each call goes to
 * the URL passed in through @Url rather than to a fixed path.
 */
package com.nordelor.changreader.api;

import okhttp3.ResponseBody;

import rx.Observable;

import com.nordelor.changreader.bean.ADRequestBean;
import com.nordelor.changreader.bean.ADResponseBean;
import com.nordelor.changreader.bean.ADRetBean;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface AdService {

    @POST
    Observable<ADResponseBean> sendAdRequest(@Url String url,@Body ADRequestBean bean);

    @GET
    Observable<ADRetBean> fetchAdConfig(@Url String url);

    @GET
    Observable<ResponseBody> fetchAdContent(@Url String url);
}
