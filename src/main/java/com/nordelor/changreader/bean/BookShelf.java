/*
 * Holds what the shelf row shows. BookShelfAdapter reads title and lastChapter, passes updatedTime
 * to DateUtils.formatDateString, and shows the new-chapter mark while isUpdated is true. Apart
 * from id, every field has a getter and setter, so LitePal stores each one as a column.
 */
package com.nordelor.changreader.bean;

import org.litepal.crud.DataSupport;

/**
 * LitePal model of a book on the shelf: the private fields map to columns, and id is the row id
 * assigned on save. updated marks a new last chapter found by a refresh until the book is opened.
 */
public class BookShelf extends DataSupport {

    private int id;
    /**
     * bookId and bId are stored as separate values, and the shelf row displays neither of them.
     */
    private String bookId;
    private String bId;
    private String title;
    private String lastChapter;
    private String updatedTime;
    /**
     * Defaults to false for a new object, so a freshly added book shows no mark.
     */
    private boolean updated;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    /**
     * Named after the field, as in DownloadBook.
     */
    public String getbId() {
        return bId;
    }

    public void setbId(String bId) {
        this.bId = bId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLastChapter() {
        return lastChapter;
    }

    public void setLastChapter(String lastChapter) {
        this.lastChapter = lastChapter;
    }

    public String getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(String updatedTime) {
        this.updatedTime = updatedTime;
    }

    public boolean isUpdated() {
        return updated;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }
}
