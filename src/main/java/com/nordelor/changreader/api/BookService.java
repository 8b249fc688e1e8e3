package com.nordelor.changreader.api;

import a.ac;

import c.e_2;

import com.nordelor.changreader.bean.BaseBean;
import com.nordelor.changreader.bean.BookDetail;
import com.nordelor.changreader.bean.Feedback;
import com.nordelor.changreader.bean.HotRecommendBookList;
import com.nordelor.changreader.bean.HotWord;
import com.nordelor.changreader.bean.LoginInfo;
import com.nordelor.changreader.bean.LoginUser;
import com.nordelor.changreader.bean.NewBookList;
import com.nordelor.changreader.bean.Ranking;
import com.nordelor.changreader.bean.RankingList;
import com.nordelor.changreader.bean.RecommendBookList;
import com.nordelor.changreader.bean.RegisterInfo;
import com.nordelor.changreader.bean.RegisterUser;
import com.nordelor.changreader.bean.SearchResult;
import com.nordelor.changreader.bean.VersionContent;
import com.nordelor.changreader.bean.VersionRequest;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface BookService {

    @POST("/account/register")
    e_2<RegisterInfo> register(@Body RegisterUser user);

    @POST("/feedback")
    e_2<BaseBean> submitFeedback(@Body Feedback f);

    @POST("/account/login")
    e_2<LoginInfo> login(@Body LoginUser loginUser);

    @GET("/ranking/gender")
    e_2<RankingList> fetchRankings();

    @GET("/ranking/{rankingId}")
    e_2<Ranking> fetchRanking(@Path("rankingId") String rankingId);

    @GET("/book/{bookId}")
    e_2<BookDetail> fetchBookDetail(@Path("bookId") String bookId);

    @GET("/recommend/relative")
    e_2<RecommendBookList> fetchRecommendBooks(@Query("bookId") String bookId, @Query("limit") String limit);

    @GET("/recommend/hot")
    e_2<HotRecommendBookList> fetchHotBooks(@Query("gender") String gender, @Query("limit") String limit);

    @GET("/recommend/new")
    e_2<NewBookList> fetchNewBooks(@Query("gender") String gender, @Query("limit") String limit);

    @GET
    @Streaming
    e_2<ac> fetchStreamUrl(@Url String url);

    @GET("/search/hot-word")
    e_2<HotWord> fetchHotWords(@Query("limit") String limit);

    @GET("/search/book")
    e_2<SearchResult> searchBooks(@Query("query") String query);

    @GET("/static/{speech}")
    e_2<ac> fetchStaticResource(@Path("speech") String speech);

    @POST("/upgrade")
    e_2<VersionContent> checkVersion(@Body VersionRequest request);
}
