/*
 * Holds ranking entries in male and female lists, both of ManBean. Each ManBean has an id, title,
 * cover, monthRank and totalRank strings, and a collapse flag.
 */
package com.nordelor.changreader.bean;

import java.util.List;

public class RankingList extends BaseBean {

    public List<ManBean> male;
    public List<ManBean> female;

    public static class ManBean {

        public String _id;
        public String title;
        public String cover;

        public String monthRank;
        public String totalRank;

        public boolean collapse;
        public ManBean() {
        }
        /**
         * Sets only title; every other field stays null or false.
         */
        public ManBean(String title) {
            this.title = title;
        }
    }
}
