/*
 * Reports progress as a count out of a total, with a done flag.
 */
package com.nordelor.changreader.listener;

public interface ProgressListener {
    void onProgress(long progress, long total, boolean done);
}
