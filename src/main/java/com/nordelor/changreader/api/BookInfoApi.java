package com.nordelor.changreader.api;

import a.ac;
import a.w;

import c.e_2;

import com.nordelor.changreader.bean.BIBookInfo;
import com.nordelor.changreader.bean.OtherChapterRead;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class BookInfoApi {

  private BookInfoService service;
  private static BookInfoApi instance;

  private BookInfoApi(w client, String baseUrl) {
    Retrofit retrofit = new Retrofit.Builder()
        .baseUrl(baseUrl)
        .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .client(client)
        .build();
    service = retrofit.create(BookInfoService.class);
  }

  public static BookInfoApi getInstance(w client, String baseUrl) {
    if (instance == null) {
      instance = new BookInfoApi(client,baseUrl);
    }
    return instance;
  }

  public e_2<BIBookInfo> fetchBookInfo(String bid) {
    return service.fetchBookInfo(bid);
  }

  public e_2<ac> fetchBookPage(String bid) {
    return service.fetchBookPage(bid);
  }

  public e_2<OtherChapterRead> fetchChapter(String bid, String cid) {
    return service.fetchChapter(bid, cid);
  }

}
