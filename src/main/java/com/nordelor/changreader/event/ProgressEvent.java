/*
 * Event carrying current and total counts plus a finished flag; ProgressBridge fills it from
 * listener callbacks in that same order.
 */
package com.nordelor.changreader.event;

public class ProgressEvent {

    public long current;
    public long total;
    public boolean finished;

    public ProgressEvent(long current, long total, boolean finished) {
        this.current = current;
        this.total = total;
        this.finished = finished;
    }
}
