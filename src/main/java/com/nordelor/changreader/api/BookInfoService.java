package com.nordelor.changreader.api;

import a.ac;

import c.e_2;

import com.nordelor.changreader.bean.BIBookInfo;
import com.nordelor.changreader.bean.OtherChapterRead;

import retrofit2.http.GET;
import retrofit2.http.Path;

public interface BookInfoService {

  @GET(value = "/info/{bid}.html")
  e_2<BIBookInfo> fetchBookInfo(@Path("bid") String bid);

  @GET(value = "book/{bid}/")
  e_2<ac> fetchBookPage(@Path("bid") String bid);
  @GET(value = "https://novels.example/book/{bid}/{chapterId}.html")
  e_2<OtherChapterRead> fetchChapter(@Path("bid")String bid, @Path("chapterId")String cid);
}
