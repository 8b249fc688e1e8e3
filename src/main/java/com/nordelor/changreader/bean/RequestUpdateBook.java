/*
 * Pairs a book id with a chapter index, both set by the constructor.
 */
package com.nordelor.changreader.bean;

public class RequestUpdateBook {

    public String bookId;
    public int chapterIndex;

    public RequestUpdateBook(String bookId, int chapterIndex) {
        this.bookId = bookId;
        this.chapterIndex = chapterIndex;
    }
}
