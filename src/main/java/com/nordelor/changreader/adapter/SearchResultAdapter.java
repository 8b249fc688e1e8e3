/*
 * Binds search results to the ranking item layout, showing cover, title, author, short intro and
 * category, with a fallback text for a missing author or category.
 */
package com.nordelor.changreader.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.nordelor.changreader.R;
import com.nordelor.changreader.bean.SearchResult;

public class SearchResultAdapter extends BaseRecyclerAdapter<SearchResult.SearchBook> {

    public SearchResultAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder<SearchResult.SearchBook>(parent, R.layout.sub_rank_item_layout) {
            @Override
            public void setData(SearchResult.SearchBook item) {
                helper.loadImage(R.id.sub_rank_book_cover, "" + item.cover);
                // TextUtils.isEmpty treats null and "" the same way, so both show unknown_text;
                // the author, real or fallback, is then wrapped in author_format.
                helper.setText(R.id.sub_rank_book_name, item.title)
                        .setText(R.id.sub_rank_book_author, SearchResultAdapter.this.context.getString(R.string.author_format, TextUtils.isEmpty(item.author) ? SearchResultAdapter.this.context.getResources().getString(R.string.unknown_text) : item.author))
                        .setText(R.id.sub_rank_book_short, item.shortIntro)
                        .setText(R.id.sub_rank_book_cat, TextUtils.isEmpty(item.cat) ? SearchResultAdapter.this.context.getResources().getString(R.string.unknown_text) : item.cat);
            }
        };
    }
}
