/*
 * Public fields with no logic. ranking.books holds each book's _id, bId, cover, title, author,
 * shortIntro and cat, in the order they were given.
 */
package com.nordelor.changreader.bean;

import java.util.List;

/**
 * One ranking's books, in rank order.
 */
public class Ranking extends BaseBean {

    public RankingBean ranking;

    public static class RankingBean {

        public List<BooksBean> books;

        public static class BooksBean {
            public String _id;
            public String bId;
            public String cover;
            public String title;
            public String author;
            public String shortIntro;
            public String cat;
        }
    }
}
