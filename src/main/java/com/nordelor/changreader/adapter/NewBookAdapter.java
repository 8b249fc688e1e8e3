/*
 * Binds new books to the cover, name, intro and author layout that BookStoreAdapter uses for its
 * list rows. The constructor passes null to BaseRecyclerAdapter instead of a context.
 */
package com.nordelor.changreader.adapter;

import android.view.ViewGroup;

import com.nordelor.changreader.R;
import com.nordelor.changreader.bean.NewBookList;

public class NewBookAdapter extends BaseRecyclerAdapter<NewBookList.NewBook> {
    protected NewBookAdapter() {
        super(null);
    }

    @Override
    public BaseViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder<NewBookList.NewBook>(parent, R.layout.book_store_new_book_item_layout) {

            @Override
            public void setData(NewBookList.NewBook item) {
                helper.setImageUrl(R.id.new_book_book_cover, "" + item.cover, true);
                helper.setText(R.id.new_book_book_name, item.title)
                        .setText(R.id.new_book_book_intro, item.shortIntro)
                        .setText(R.id.new_book_book_author, NewBookAdapter.this.context.getString(R.string.author_format, item.author));
            }
        };
    }
}
