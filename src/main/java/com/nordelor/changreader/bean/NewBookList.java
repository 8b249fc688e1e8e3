/*
 * Describes a book list with ids, title, cover, gender, creation time, total, priority and isSub
 * flag, holding NewBook entries. NewBook repeats the RecommendBook fields in its own class and
 * takes bId from BIDBase.
 */
package com.nordelor.changreader.bean;

import java.util.List;

public class NewBookList extends BaseBean {

    public String _id;
    public String id;
    public String title;
    public String cover;
    public boolean isSub;
    public String gender;
    public List<NewBook> books;
    public int total;
    public String created;
    public int priority;

    public static class NewBook extends BIDBase {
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
