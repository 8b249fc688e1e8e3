/*
 * Gives the app one shared entry point to the main book service: a lazily made singleton wrapping
 * a Retrofit BookService. Bodies pass through JsonConverterFactory, so request beans are encrypted
 * and JSON responses are decrypted before parsing. Each public method forwards to the matching
 * BookService call and returns its Observable unchanged, so nothing is sent until something
 * subscribes.
 */
package com.nordelor.changreader.api;

import okhttp3.ResponseBody;
import okhttp3.OkHttpClient;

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

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

public class BookApi {

    private BookService service;
    private static BookApi instance;

    private BookApi(OkHttpClient client) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://203.0.113.10")
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(JsonConverterFactory.create())
                .client(client)
                .build();
        service = retrofit.create(BookService.class);
    }

    /**
     * The instance is made on the first call and then kept. The client given on any later call is
     * ignored.
     */
    public static BookApi getInstance(OkHttpClient client) {
        if (instance == null) {
            instance = new BookApi(client);
        }
        return instance;
    }

    public Observable<RankingList> fetchRankings() {
        return service.fetchRankings();
    }

    public Observable<Ranking> fetchRanking(String rankingId) {
        return service.fetchRanking(rankingId);
    }

    public Observable<BookDetail> fetchBookDetail(String bookId) {
        return service.fetchBookDetail(bookId);
    }

    /**
     * Both values go out as query strings. For example, ("42", "10") requests
     * /recommend/relative?bookId=42&limit=10 on the base host.
     */
    public Observable<RecommendBookList> fetchRecommendBooks(String bookId, String limit) {
        return service.fetchRecommendBooks(bookId, limit);
    }

    public Observable<HotRecommendBookList> fetchHotBooks(String gender, String limit) {
        return service.fetchHotBooks(gender, limit);
    }

    public Observable<NewBookList> fetchNewBooks(String gender, String limit) {
        return service.fetchNewBooks(gender, limit);
    }

    public Observable<HotWord> fetchHotWords(String limit) {
        return service.fetchHotWords(limit);
    }

    public Observable<SearchResult> searchBooks(String query) {
        return service.searchBooks(query);
    }

    /**
     * register, submitFeedback, login and checkVersion post their bean as an encrypted body.
     */
    public Observable<RegisterInfo> register(RegisterUser user) {
        return service.register(user);
    }

    public Observable<BaseBean> submitFeedback(Feedback f) {
        return service.submitFeedback(f);
    }

    public Observable<LoginInfo> login(LoginUser loginUser) {
        return service.login(loginUser);
    }

    /**
     * This call and fetchStreamUrl return ResponseBody, which Retrofit's built-in converter
     * handles ahead of JsonConverterFactory. These bodies therefore arrive as sent, not decrypted.
     */
    public Observable<ResponseBody> fetchStaticResource(String speech) {
        return service.fetchStaticResource(speech);
    }

    public Observable<VersionContent> checkVersion(VersionRequest versionRequest) {
        return service.checkVersion(versionRequest);
    }

    /**
     * The full URL overrides the base URL, and the subscriber must read and close the streamed
     * body.
     */
    public Observable<ResponseBody> fetchStreamUrl(String url) {
        return service.fetchStreamUrl(url);
    }
}
