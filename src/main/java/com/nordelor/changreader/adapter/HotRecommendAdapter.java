/*
 * Binds hot recommendation books to the same cover-and-title layout that BookStoreAdapter uses for
 * its recommend rows. The constructor passes null to BaseRecyclerAdapter instead of a context.
 */
package com.nordelor.changreader.adapter;

import android.view.ViewGroup;

import com.nordelor.changreader.R;
import com.nordelor.changreader.bean.HotRecommendBookList;

public class HotRecommendAdapter extends BaseRecyclerAdapter<HotRecommendBookList.RecommendBook> {
    protected HotRecommendAdapter() {
        super(null);
    }

    @Override
    public BaseViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder<HotRecommendBookList.RecommendBook>(parent, R.layout.book_hot_recommend_item_layout) {
            @Override
            public void setData(HotRecommendBookList.RecommendBook item) {
                // The concatenation always passes a String to setImageUrl, "null" when cover is
                // null.
                helper.setImageUrl(R.id.hot_recommend_book_cover, "" + item.cover, true);
                helper.setText(R.id.hot_recommend_book_title, item.title);
            }
        };
    }
}
