package com.nordelor.changreader.api;

import a.ac;
import a.w;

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

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

public class BookApi {

    private BookService service;
    private static BookApi instance;

    private BookApi(w client) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://203.0.113.10")
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(JsonConverterFactory.create())
                .client(client)
                .build();
        service = retrofit.create(BookService.class);
    }

    public static BookApi getInstance(w client) {
        if (instance == null) {
            instance = new BookApi(client);
        }
        return instance;
    }

    public e_2<RankingList> fetchRankings() {
        return service.fetchRankings();
    }

    public e_2<Ranking> fetchRanking(String rankingId) {
        return service.fetchRanking(rankingId);
    }

    public e_2<BookDetail> fetchBookDetail(String bookId) {
        return service.fetchBookDetail(bookId);
    }

    public e_2<RecommendBookList> fetchRecommendBooks(String bookId, String limit) {
        return service.fetchRecommendBooks(bookId, limit);
    }

    public e_2<HotRecommendBookList> fetchHotBooks(String gender, String limit) {
        return service.fetchHotBooks(gender, limit);
    }

    public e_2<NewBookList> fetchNewBooks(String gender, String limit) {
        return service.fetchNewBooks(gender, limit);
    }

    public e_2<HotWord> fetchHotWords(String limit) {
        return service.fetchHotWords(limit);
    }

    public e_2<SearchResult> searchBooks(String query) {
        return service.searchBooks(query);
    }

    public e_2<RegisterInfo> register(RegisterUser user) {
        return service.register(user);
    }

    public e_2<BaseBean> submitFeedback(Feedback f) {
        return service.submitFeedback(f);
    }

    public e_2<LoginInfo> login(LoginUser loginUser) {
        return service.login(loginUser);
    }

    public e_2<ac> fetchStaticResource(String speech) {
        return service.fetchStaticResource(speech);
    }

    public e_2<VersionContent> checkVersion(VersionRequest versionRequest) {
        return service.checkVersion(versionRequest);
    }

    public e_2<ac> fetchStreamUrl(String url) {
        return service.fetchStreamUrl(url);
    }
}
