/*
 * Callback that receives one piece of content as a string.
 */
package com.nordelor.changreader.listener;

public interface ContentCallback {
    void onContent(String content);
}
