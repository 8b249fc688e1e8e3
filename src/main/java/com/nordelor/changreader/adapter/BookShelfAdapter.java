/*
 * Binds one BookShelf per row in setData, which runs every time a row is bound or rebound. Because
 * of that, the tap and long-press listeners are set again on each bind and capture the book
 * currently shown in that row. Nothing happens on a tap or long press until
 * setOnBookShelfItemListener is called, and the listener can be set before or after rows exist.
 */
package com.nordelor.changreader.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.nordelor.changreader.R;
import com.nordelor.changreader.bean.BookShelf;
import com.nordelor.changreader.utils.DateUtils;

/**
 * Shelf rows: title, last chapter with its time, and a mark on books with a new chapter. Taps and
 * long presses go to the OnBookShelfItemListener with the row's book.
 */
public class BookShelfAdapter extends BaseRecyclerAdapter<BookShelf> {
    private OnBookShelfItemListener onBookShelfItemListener;

    public BookShelfAdapter(Context context) {
        super(context);
    }

    public void setOnBookShelfItemListener(OnBookShelfItemListener listener) {
        this.onBookShelfItemListener = listener;
    }

    @Override
    public BaseViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder<BookShelf>(parent, R.layout.book_shelf_item_layout) {
            @Override
            public void setData(final BookShelf item) {
                helper.setText(R.id.book_shelf_title, item.getTitle())
                        .setText(R.id.book_shelf_last_chapter, item.getLastChapter())
                        .setText(R.id.book_shelf_update_time, DateUtils.formatDateString(item.getUpdatedTime()));
                // GONE rather than INVISIBLE, so the mark takes no space on books without a new
                // chapter.
                helper.getView(R.id.book_shelf_updated_mark).setVisibility(item.isUpdated() ? View.VISIBLE : View.GONE);
                // Replaces the position listener that the base adapter put on this row in
                // onCreateViewHolder. Shelf taps therefore reach onBookShelfItemListener with the
                // bound book, not the adapter's OnItemClickListener.
                setOnItemClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onBookShelfItemListener != null) {
                            onBookShelfItemListener.onItemClick(item);
                        }
                    }
                });
                helper.contentView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (onBookShelfItemListener != null) {
                            onBookShelfItemListener.onItemLongClick(item);
                        }
                        // Returning true consumes the long press, so the row's tap listener does
                        // not also fire when the finger lifts.
                        return true;
                    }
                });
            }
        };
    }

    public interface OnBookShelfItemListener {
        void onItemClick(BookShelf bookShelf);

        void onItemLongClick(BookShelf bookShelf);
    }
}
