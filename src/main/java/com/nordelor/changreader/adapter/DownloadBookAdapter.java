/*
 * Shows each downloaded or queued book with its title, a status text and its downloaded and total
 * chapter counts. Item handling and the context field come from BaseRecyclerAdapter, which
 * receives the context through the constructor.
 */
package com.nordelor.changreader.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.nordelor.changreader.R;
import com.nordelor.changreader.bean.DownloadBook;

public class DownloadBookAdapter extends BaseRecyclerAdapter<DownloadBook> {

    public DownloadBookAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder<DownloadBook>(parent, R.layout.download_book_item_layout) {
            @Override
            public void setData(DownloadBook item) {
                helper.setText(R.id.book_title, item.getTitle())
                        .setText(R.id.download_book_status_tv, getStatusText(item))
                        .setText(R.id.download_book_cache_size, DownloadBookAdapter.this.context.getResources().getString(R.string.cache_book_progress, item.getDownloadChapter(), item.getTotalChapter()));
            }
        };
    }

    /**
     * The order of checks decides the status: finished comes before the download flags,
     * downloading before paused, and a book that is neither downloading nor paused is shown as
     * waiting.
     */
    private String getStatusText(DownloadBook item) {
        if (item.isFinished()) {
            return context.getResources().getString(R.string.download_status_finish);
        } else if (item.isDownloading()) {
            return context.getResources().getString(R.string.download_status_downloading);
        } else if (!item.isDownloading() && item.isPaused()) {
            return context.getResources().getString(R.string.download_status_pause);
        } else if (!item.isDownloading() && !item.isPaused()) {
            return context.getResources().getString(R.string.download_status_wait);
        }

        return "";
    }
}
