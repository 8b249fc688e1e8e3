/*
 * Stores one book's download progress as a LitePal row through DataSupport. A row holds which book
 * it is (bookId and bId), its title, three chapter counters and three state flags. The private
 * fields map to columns, and LitePal treats id as the row key.
 */
package com.nordelor.changreader.bean;

import org.litepal.crud.DataSupport;

public class DownloadBook extends DataSupport {

    private int id;
    private String bookId;
    private String bId;
    private String title;
    /**
     * The three chapter counters are plain ints with no range check, so this class does not
     * enforce start <= downloaded <= total.
     */
    private int startChapter;
    private int downloadChapter;
    private int totalChapter;
    /**
     * isDownloading, isPaused and isFinished are independent fields. Nothing here stops more than
     * one from being true, so callers must keep them consistent.
     */
    private boolean isDownloading;
    private boolean isPaused;
    private boolean isFinished;

    public DownloadBook() {
    }

    /**
     * Sets identity, title and flags only; the three chapter counters and id stay 0.
     */
    public DownloadBook(String bookId, String bId, String title, boolean isDownloading, boolean isPaused, boolean isFinished) {
        this.bookId = bookId;
        this.bId = bId;
        this.title = title;
        this.isDownloading = isDownloading;
        this.isPaused = isPaused;
        this.isFinished = isFinished;
    }

    /**
     * Sets the chapter counters but not bId, which stays null until setbId is called.
     */
    public DownloadBook(String bookId, String title, int startChapter, int downloadChapter, int totalChapter, boolean isDownloading, boolean isPaused, boolean isFinished) {
        this.bookId = bookId;
        this.title = title;
        this.startChapter = startChapter;
        this.downloadChapter = downloadChapter;
        this.totalChapter = totalChapter;
        this.isDownloading = isDownloading;
        this.isPaused = isPaused;
        this.isFinished = isFinished;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    /**
     * The accessor pair is spelled getbId/setbId with a lower-case b, matching the field bId.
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

    public int getStartChapter() {
        return startChapter;
    }

    public void setStartChapter(int startChapter) {
        this.startChapter = startChapter;
    }

    public int getDownloadChapter() {
        return downloadChapter;
    }

    public void setDownloadChapter(int downloadChapter) {
        this.downloadChapter = downloadChapter;
    }

    public int getTotalChapter() {
        return totalChapter;
    }

    public void setTotalChapter(int totalChapter) {
        this.totalChapter = totalChapter;
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    public void setDownloading(boolean downloading) {
        isDownloading = downloading;
    }

    public boolean isPaused() {
        return isPaused;
    }

    public void setPaused(boolean paused) {
        isPaused = paused;
    }

    public boolean isFinished() {
        return isFinished;
    }

    public void setFinished(boolean finished) {
        isFinished = finished;
    }
}
