package com.nordelor.changreader.listener;

/**
 * Notifications for a shown chapter, a tap in the centre, a chapter that is not cached, a tap
 * while speaking, a changed page and a reset.
 */
public interface ReaderListener {
    void onChapterChanged(int chapter);

    void onCenterClick();

    void onLoadChapterFailure(int chapter);

    void onSpeechTap();

    void onPageChanged(int page, int pageCount);

    void onReset();
}
