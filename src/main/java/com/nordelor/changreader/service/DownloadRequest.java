/*
 * Event describing one book download action. The three-argument constructor builds finish notices;
 * the four-argument one builds add or delete requests, where delete false means add.
 */
package com.nordelor.changreader.service;

import java.io.Serializable;

public class DownloadRequest implements Serializable {
    public boolean delete;
    public boolean finish;
    public String bId;
    public String bookId;
    public String title;

    public DownloadRequest(String bookId, String bId, boolean finish) {
        this.bookId = bookId;
        this.bId = bId;
        this.finish = finish;
    }

    public DownloadRequest(String bookId, String bId, String title, boolean delete) {
        this.bookId = bookId;
        this.bId = bId;
        this.title = title;
        this.delete = delete;
    }
}
