/*
 * Three book-source calls that resolve against the base URL in different ways. A path with a
 * leading slash replaces the base URL's path, a path without one is appended to it, and a full URL
 * ignores the base entirely.
 */
package com.nordelor.changreader.api;

import okhttp3.ResponseBody;

import rx.Observable;

import com.nordelor.changreader.bean.BIBookInfo;
import com.nordelor.changreader.bean.OtherChapterRead;

import retrofit2.http.GET;
import retrofit2.http.Path;

public interface BookInfoService {

  @GET(value = "/info/{bid}.html")
  Observable<BIBookInfo> fetchBookInfo(@Path("bid") String bid);

  @GET(value = "book/{bid}/")
  Observable<ResponseBody> fetchBookPage(@Path("bid") String bid);
  @GET(value = "https://novels.example/book/{bid}/{chapterId}.html")
  Observable<OtherChapterRead> fetchChapter(@Path("bid")String bid, @Path("chapterId")String cid);
}
