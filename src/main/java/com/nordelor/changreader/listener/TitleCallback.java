/*
 * Callback that receives a single title string.
 */
package com.nordelor.changreader.listener;

public interface TitleCallback {
    void onTitle(String title);
}
