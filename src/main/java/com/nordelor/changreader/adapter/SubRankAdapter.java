/*
 * Binds the books of one ranking to the shared ranking item layout, showing cover, title, author,
 * short intro and category, with a fallback text when the author or category is missing.
 */
package com.nordelor.changreader.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.nordelor.changreader.R;
import com.nordelor.changreader.bean.Ranking;

public class SubRankAdapter extends BaseRecyclerAdapter<Ranking.RankingBean.BooksBean> {

    public SubRankAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder<Ranking.RankingBean.BooksBean>(parent, R.layout.sub_rank_item_layout) {
            @Override
            public void setData(Ranking.RankingBean.BooksBean item) {
                // A null cover becomes the string "null" here; an empty or null author or category
                // shows unknown_text, and the author text is formatted with author_format.
                helper.loadImage(R.id.sub_rank_book_cover, "" + item.cover);
                helper.setText(R.id.sub_rank_book_name, item.title)
                        .setText(R.id.sub_rank_book_author, SubRankAdapter.this.context.getString(R.string.author_format, TextUtils.isEmpty(item.author) ? SubRankAdapter.this.context.getResources().getString(R.string.unknown_text) : item.author))
                        .setText(R.id.sub_rank_book_short, item.shortIntro)
                        .setText(R.id.sub_rank_book_cat, TextUtils.isEmpty(item.cat) ? SubRankAdapter.this.context.getResources().getString(R.string.unknown_text) : item.cat);
            }
        };
    }
}
