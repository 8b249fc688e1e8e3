/*
 * Lists book updates. Each UpdateBook holds a book id, name, chapter name, update string, chapter
 * index and status, and gets bId from BIDBase.
 */
package com.nordelor.changreader.bean;

import java.util.List;

public class UpdateBookInfo extends BaseBean {

    public List<UpdateBook> data;

    public static class UpdateBook extends BIDBase {
        public String bookId;
        public String name;
        public String chapterName;
        public String update;
        public int chapterIndex;
        public int status;

        public UpdateBook() {
        }

        /**
         * Leaves chapterIndex and status at 0.
         */
        public UpdateBook(String bookId, String name, String chapterName, String update, String bId) {
            this.bookId = bookId;
            this.name = name;
            this.chapterName = chapterName;
            this.update = update;
            this.bId = bId;

        }
    }
}
