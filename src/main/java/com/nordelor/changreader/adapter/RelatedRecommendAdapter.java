/*
 * Binds related recommendation books to the cover-and-title layout shared with the hot recommend
 * rows, using the context the caller supplies.
 */
package com.nordelor.changreader.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.nordelor.changreader.R;
import com.nordelor.changreader.bean.RecommendBookList;

public class RelatedRecommendAdapter extends BaseRecyclerAdapter<RecommendBookList.RecommendBook> {

    public RelatedRecommendAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder<RecommendBookList.RecommendBook>(parent, R.layout.book_hot_recommend_item_layout) {
            @Override
            public void setData(RecommendBookList.RecommendBook item) {
                // Uses loadImage instead of the setImageUrl call the other recommend holders use;
                // concatenating turns a null cover into "null".
                helper.loadImage(R.id.hot_recommend_book_cover, "" + item.cover);
                helper.setText(R.id.hot_recommend_book_title, item.title);
            }
        };
    }
}
