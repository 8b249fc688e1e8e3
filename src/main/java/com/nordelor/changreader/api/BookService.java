/*
 * Declares the main book service. POST calls send a bean body, GET calls build their URL from
 * @Path segments or @Query parameters, and one call streams an arbitrary URL. Every leading-slash
 * path is resolved from the host root of the base URL.
 */
package com.nordelor.changreader.api;

import okhttp3.ResponseBody;

import rx.Observable;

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
    Observable<RegisterInfo> register(@Body RegisterUser user);

    @POST("/feedback")
    Observable<BaseBean> submitFeedback(@Body Feedback f);

    @POST("/account/login")
    Observable<LoginInfo> login(@Body LoginUser loginUser);

    @GET("/ranking/gender")
    Observable<RankingList> fetchRankings();

    @GET("/ranking/{rankingId}")
    Observable<Ranking> fetchRanking(@Path("rankingId") String rankingId);

    @GET("/book/{bookId}")
    Observable<BookDetail> fetchBookDetail(@Path("bookId") String bookId);

    /**
     * A null argument drops that query parameter from the URL rather than sending an empty one.
     */
    @GET("/recommend/relative")
    Observable<RecommendBookList> fetchRecommendBooks(@Query("bookId") String bookId, @Query("limit") String limit);

    @GET("/recommend/hot")
    Observable<HotRecommendBookList> fetchHotBooks(@Query("gender") String gender, @Query("limit") String limit);

    @GET("/recommend/new")
    Observable<NewBookList> fetchNewBooks(@Query("gender") String gender, @Query("limit") String limit);

    @GET
    @Streaming
    Observable<ResponseBody> fetchStreamUrl(@Url String url);

    @GET("/search/hot-word")
    Observable<HotWord> fetchHotWords(@Query("limit") String limit);

    @GET("/search/book")
    Observable<SearchResult> searchBooks(@Query("query") String query);

    /**
     * speech fills a single path segment under /static.
     */
    @GET("/static/{speech}")
    Observable<ResponseBody> fetchStaticResource(@Path("speech") String speech);

    /**
     * The version request is posted as a body, not as query parameters.
     */
    @POST("/upgrade")
    Observable<VersionContent> checkVersion(@Body VersionRequest request);
}
