/*
 * Adapts progress listener callbacks into events: each onProgress call posts a ProgressEvent with
 * the same three values to the default bus.
 */
package com.nordelor.changreader.bridge;

import com.nordelor.changreader.event.EventPoster;
import com.nordelor.changreader.event.ProgressEvent;
import com.nordelor.changreader.listener.ProgressListener;

public class ProgressBridge implements ProgressListener {

    @Override
    public void onProgress(long progress, long total, boolean done) {
        EventPoster.post(new ProgressEvent(progress, total, done));
    }
}
