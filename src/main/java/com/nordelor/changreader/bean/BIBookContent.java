/*
 * Describes a book's chapter tree in three levels. data carries the book id, the book name and a
 * list of named chapter groups. Each group lists its chapters with an id, a name and an int
 * hasContent.
 */
package com.nordelor.changreader.bean;

import java.util.List;

public class BIBookContent extends BaseBean {

    public BIBookConData data;

    public static class BIBookConData {

        public String id;
        public String name;
        public List<BIBookChapterType> list;

        public static class BIBookChapterType {

            public String name;
            public List<BIBookChapter> list;

            public static class BIBookChapter {

                public String id;
                public String name;
                public int hasContent;
            }
        }
    }
}
