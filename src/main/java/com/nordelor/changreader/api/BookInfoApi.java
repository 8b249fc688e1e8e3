/*
 * Wraps BookInfoService in a lazily made singleton whose base URL comes from the caller, and
 * parses JSON with plain Gson with no encryption step.
 */
package com.nordelor.changreader.api;

import okhttp3.ResponseBody;
import okhttp3.OkHttpClient;

import rx.Observable;

import com.nordelor.changreader.bean.BIBookInfo;
import com.nordelor.changreader.bean.OtherChapterRead;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class BookInfoApi {

  private BookInfoService service;
  private static BookInfoApi instance;

  private BookInfoApi(OkHttpClient client, String baseUrl) {
    Retrofit retrofit = new Retrofit.Builder()
        .baseUrl(baseUrl)
        .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .client(client)
        .build();
    service = retrofit.create(BookInfoService.class);
  }

  /**
   * Only the first call's client and baseUrl take effect. Later calls get the same instance
   * whatever they pass, so this method cannot point the service at another host after the first
   * call.
   */
  public static BookInfoApi getInstance(OkHttpClient client, String baseUrl) {
    if (instance == null) {
      instance = new BookInfoApi(client,baseUrl);
    }
    return instance;
  }

  public Observable<BIBookInfo> fetchBookInfo(String bid) {
    return service.fetchBookInfo(bid);
  }

  /**
   * The page comes back as a raw ResponseBody for the caller to read.
   */
  public Observable<ResponseBody> fetchBookPage(String bid) {
    return service.fetchBookPage(bid);
  }

  public Observable<OtherChapterRead> fetchChapter(String bid, String cid) {
    return service.fetchChapter(bid, cid);
  }

}
