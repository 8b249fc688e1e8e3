/*
 * Holds search hits as SearchBook entries. Each entry has ids, title, author, cover, category,
 * intro, counts, the last chapter name, site and hasCp.
 */
package com.nordelor.changreader.bean;

import java.util.List;

public class SearchResult extends BaseBean {
    public List<SearchBook> books;

    public static class SearchBook extends BIDBase {
        public String _id;
        public String title;
        public String author;

        public String cover;
        public String cat;
        public String shortIntro;
        public String retentionRatio;
        public int wordCount;
        public String lastChapter;
        public int latelyFollower;
        public String site;
        public boolean hasCp;

        /**
         * Sets six fields. cat, shortIntro, lastChapter and site stay null, wordCount stays 0 and
         * hasCp stays false. retentionRatio is a String here, unlike the int used in the list
         * beans.
         */
        public SearchBook(String _id, String title, String author, String cover, String retentionRatio, int latelyFollower) {
            this._id = _id;
            this.title = title;
            this.author = author;
            this.cover = cover;
            this.retentionRatio = retentionRatio;
            this.latelyFollower = latelyFollower;
        }
    }
}
