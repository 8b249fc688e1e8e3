/*
 * Holds recommended books. This RecommendBook is its own class, with the same fields as
 * HotRecommendBookList.RecommendBook and bId from BIDBase.
 */
package com.nordelor.changreader.bean;

import java.util.List;

public class RecommendBookList extends BaseBean {
    public List<RecommendBook> books;

    public static class RecommendBook extends BIDBase {
        public String _id;
        public String title;
        public String author;

        public String cover;
        public String shortIntro;
        public String cat;
        public String site;
        public int retentionRatio;

        public int banned;
        public int latelyFollower;
    }
}
