/*
 * Each searched word is stored as its own row with a LitePal id, and word is the only value with
 * accessors.
 */
package com.nordelor.changreader.bean;

import org.litepal.crud.DataSupport;

/**
 * LitePal model of one searched word.
 */
public class HistorySearch extends DataSupport {

    private int id;
    private String word;

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }
}
