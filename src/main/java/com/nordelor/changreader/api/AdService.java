package com.nordelor.changreader.api;

import a.ac;

import c.e_2;

import com.nordelor.changreader.bean.ADRequestBean;
import com.nordelor.changreader.bean.ADResponseBean;
import com.nordelor.changreader.bean.ADRetBean;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface AdService {

    @POST
    e_2<ADResponseBean> sendAdRequest(@Url String url,@Body ADRequestBean bean);

    @GET
    e_2<ADRetBean> fetchAdConfig(@Url String url);

    @GET
    e_2<ac> fetchAdContent(@Url String url);
}
