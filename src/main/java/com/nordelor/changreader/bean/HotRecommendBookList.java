/*
 * Describes one recommended book list: ids, title, cover, gender, creation time, total, priority
 * and isSub flag, plus its books. The books are RecommendBook entries that get bId from BIDBase.
 * This RecommendBook has the same fields as RecommendBookList.RecommendBook but is a separate
 * class.
 */
package com.nordelor.changreader.bean;

import java.util.List;

public class HotRecommendBookList extends BaseBean {

    public String _id;
    public String id;
    public String title;
    public String cover;
    public String gender;
    public List<RecommendBook> books;
    public int total;
    public String created;

    public int priority;
    public boolean isSub;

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
