/*
 * Tags one row of a book-store list with a view type from TYPE and an optional tab title.
 */
package com.nordelor.changreader.bean;

public class BookStoreBook {
    public int type;
    public String tabtitle;

    public BookStoreBook() {
    }

    public BookStoreBook(int type) {
        this.type = type;
    }

    public BookStoreBook(int type, String tabtitle) {
        this.type = type;
        this.tabtitle = tabtitle;
    }


    /**
     * Type codes run from 1 to 6; the no-argument constructor leaves type at 0, which matches none
     * of them.
     */
    public interface TYPE {
        int TYPE_HEAD = 1;
        int TYPE_FOUR = 2;
        int TYPE_LIST = 3;
        int TYPE_RECOMMEND_TITLE = 4;
        int TYPE_NEW_TITLE = 5;
        int TYPE_NONE = 6;
    }
}
