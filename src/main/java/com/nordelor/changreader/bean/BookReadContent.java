/*
 * Holds a book's chapter list under content. BookRead has the book ids, update times, last chapter
 * name and a List of Chapter entries. Each Chapter has title, link, bId, currency, hasContent and
 * id.
 */
package com.nordelor.changreader.bean;

import java.util.List;

public class BookReadContent extends BaseBean {

    public BookRead content;

    public static class BookRead {

        public String _id;
        public String book;
        public String updated;
        public List<Chapter> chapters;
        public int chaptersCount1;
        public String chaptersUpdated;
        public String lastChapter;

        public static class Chapter {
            public String title;
            public String link;
            public String bId;
            public int currency;
            public int hasContent;
            public String id;

            public Chapter() {
            }

            /**
             * Sets only title and link; bId and id stay null and currency and hasContent stay 0.
             */
            public Chapter(String title, String link) {
                this.title = title;
                this.link = link;
            }
        }
    }
}
