package com.nordelor.changreader.listener;

/**
 * Notifications for showing, hiding, a changed range and a reset.
 */
public interface ReaderListener {
    void onShowAt(int i);

    void onShow();

    void onHideAt(int i);

    void onHide();

    void onRangeChanged(int i, int i2);

    void onReset();
}
