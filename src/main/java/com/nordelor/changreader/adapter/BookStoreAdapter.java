/*
 * Feeds a RecyclerView with the book store page as one flat list that mixes three kinds of rows:
 * section entries from storeBooks, hot recommendations, and new books. getItemViewType and
 * getItemAt use the same position arithmetic branch for branch, so the type picked for a row
 * matches the object that bindHolder passes to that row's holder. createHolder builds one
 * anonymous holder per view type. The adapter is also the click listener for the header buttons
 * and the section "more" buttons, each of which opens a ranking chosen by index from the list
 * given to setRankings.
 */
package com.nordelor.changreader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.nordelor.changreader.R;
import com.nordelor.changreader.bean.BookStoreBook;
import com.nordelor.changreader.bean.BookStoreBook.TYPE;
import com.nordelor.changreader.bean.HotRecommendBookList;
import com.nordelor.changreader.bean.NewBookList;
import com.nordelor.changreader.bean.RankingList;
import com.nordelor.changreader.ui.activity.BookDetailActivity;
import com.nordelor.changreader.ui.activity.SubRankListActivity;

import java.util.ArrayList;
import java.util.List;

public class BookStoreAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * Section entries. getItemAt reads indexes 0, 1 and 2 from this list (header, recommend title,
     * new title), so the store layout needs at least three entries here.
     */
    private List<BookStoreBook> storeBooks;
    private List<HotRecommendBookList.RecommendBook> hotRecommends;
    private List<NewBookList.NewBook> newBooks;

    /**
     * When true, getItemCount reports a single row, and that row resolves to TYPE_NONE and the
     * error layout; each setter sets it back to false.
     */
    private boolean empty;

    /**
     * Read only in onClick, which uses indexes 0, 1, 3 and 4, so it must hold at least five
     * entries before any of those buttons is tapped.
     */
    private List<RankingList.ManBean> rankings;

    /**
     * Used to format strings and as the starting point for the detail and ranking activities.
     */
    private Context context;

    public BookStoreAdapter(Context context) {
        this.context = context;
        // These lists are created once and then only cleared and refilled, so the adapter never
        // holds the caller's list instances.
        storeBooks = new ArrayList<>();
        hotRecommends = new ArrayList<>();
        newBooks = new ArrayList<>();
    }

    /**
     * Keeps the reference without notifying, because rankings only affect what a tap opens and no
     * row depends on them.
     */
    public void setRankings(List<RankingList.ManBean> rankings) {
        this.rankings = rankings;
    }

    /**
     * Replaces the section entries rather than appending to them; passing an empty list still
     * clears the empty flag, so updateEmptyState has to run afterwards to bring back the error
     * row.
     */
    public void setStoreBooks(List<BookStoreBook> storeBooks) {
        empty = false;
        this.storeBooks.clear();
        this.storeBooks.addAll(storeBooks);
        notifyDataSetChanged();
    }

    public void setHotRecommends(List<HotRecommendBookList.RecommendBook> hotRecommends) {
        empty = false;
        this.hotRecommends.clear();
        this.hotRecommends.addAll(hotRecommends);
        notifyDataSetChanged();
    }

    public void setNewBooks(List<NewBookList.NewBook> newBooks) {
        empty = false;
        this.newBooks.clear();
        this.newBooks.addAll(newBooks);
        notifyDataSetChanged();
    }

    /**
     * Switches to the single error row only when all three lists are empty; it never sets empty
     * back to false, which is left to the setters.
     */
    public void updateEmptyState() {
        if (storeBooks.size() + hotRecommends.size() + newBooks.size() == 0) {
            empty = true;
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseViewHolder) holder, position);
    }

    /**
     * Both title types share one layout, and the view type is kept for their "more" button; for a
     * view type not handled below, holder stays null.
     */
    public BaseViewHolder createHolder(ViewGroup parent, final int viewType) {
        BaseViewHolder holder = null;
        switch (viewType) {
            case TYPE.TYPE_HEAD:
                holder = new BaseViewHolder<BookStoreBook>(parent, R.layout.book_store_header_layout) {

                    @Override
                    public void setData(BookStoreBook item) {
                        // The header binds no item data and only routes its three buttons to
                        // onClick.
                        helper.setOnClickListener(R.id.book_store_newest_bt, BookStoreAdapter.this)
                                .setOnClickListener(R.id.book_store_hottest_bt, BookStoreAdapter.this)
                                .setOnClickListener(R.id.book_store_hot_search_bt, BookStoreAdapter.this);
                    }
                };
                break;

            case TYPE.TYPE_FOUR:
                holder = new BaseViewHolder<HotRecommendBookList.RecommendBook>(parent, R.layout.book_hot_recommend_item_layout) {
                    @Override
                    public void setData(HotRecommendBookList.RecommendBook item) {
                        // The concatenation always passes a String, which is "null" when cover is
                        // null.
                        helper.setImageUrl(R.id.hot_recommend_book_cover, "" + item.cover, true);
                        helper.setText(R.id.hot_recommend_book_title, item.title);
                    }
                };

                break;

            case TYPE.TYPE_LIST:
                holder = new BaseViewHolder<NewBookList.NewBook>(parent, R.layout.book_store_new_book_item_layout) {

                    @Override
                    public void setData(NewBookList.NewBook item) {
                        helper.setImageUrl(R.id.new_book_book_cover, "" + item.cover, true);
                        helper.setText(R.id.new_book_book_name, item.title)
                                .setText(R.id.new_book_book_intro, item.shortIntro)
                                .setText(R.id.new_book_book_author, context.getString(R.string.author_format, item.author));
                    }
                };

                break;

            case TYPE.TYPE_RECOMMEND_TITLE:
            case TYPE.TYPE_NEW_TITLE:
                holder = new BaseViewHolder<BookStoreBook>(parent, R.layout.book_store_title_layout) {

                    @Override
                    public void setData(BookStoreBook item) {
                        // Both title rows use the same "more" button id, so the view type stored
                        // as its tag is how onClick's default branch tells the recommend title
                        // from the new title.
                        helper.getView(R.id.book_store_title_more).setTag(viewType);
                        helper.setText(R.id.book_store_title, item.tabtitle)
                                .setOnClickListener(R.id.book_store_title_more, BookStoreAdapter.this);
                    }
                };

                break;

            case TYPE.TYPE_NONE:
                holder = new BaseViewHolder<BookStoreBook>(parent, R.layout.book_store_error_layout) {
                    @Override
                    public void setData(BookStoreBook item) {
                        // The item here is the placeholder BookStoreBook that getItemAt returns
                        // for positions with no data.
                        helper.contentView.setVisibility(View.VISIBLE);
                    }
                };
                break;
        }
        return holder;
    }

    public void bindHolder(BaseViewHolder holder, final int position) {
        if (holder != null) {
            // setData gets whatever getItemAt returns; because the holder is a raw type, each
            // holder's cast to its item type is unchecked.
            holder.setData(getItemAt(position));
        }
        // The listener captures the bound position and looks up the item again when clicked, so it
        // opens whatever sits at that position at click time.
        if (getItemViewType(position) == TYPE.TYPE_FOUR) {
            holder.setOnItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HotRecommendBookList.RecommendBook book = (HotRecommendBookList.RecommendBook) getItemAt(position);
                    BookDetailActivity.start(context, book._id, book.bId);
                }
            });

        } else if (getItemViewType(position) == TYPE.TYPE_LIST) {
            holder.setOnItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NewBookList.NewBook book = (NewBookList.NewBook) getItemAt(position);
                    BookDetailActivity.start(context, book._id, book.bId);
                }
            });
        }

    }

    // With store books: header, title, hot recommends, title, new books
    private Object getItemAt(int position) {
        // Example with three store entries, four hot recommends and two new books (count 9): 0
        // header, 1 recommend title, 2 to 5 hot recommends 0 to 3, 6 new title, 7 and 8 new books
        // 0 and 1.
        if (storeBooks.size() > 0) {
            if (position == 0) {
                return storeBooks.get(position);
            } else if (position == 1) {
                return storeBooks.get(position);
            } else if (position > 1 && position < hotRecommends.size() + 2) {
                return hotRecommends.get(position - 2);
            } else if (position == hotRecommends.size() + 2) {
                // Here position minus hotRecommends.size() is always 2, so this returns the third
                // store entry; with four recommends, position 6 gives storeBooks.get(2).
                return storeBooks.get(position - hotRecommends.size());
            } else if (position > hotRecommends.size() + 2) {
                return newBooks.get(position - (hotRecommends.size() + 3));
            }
        } else {
            // Without store entries there are no header or title rows: hot recommends come first,
            // then new books offset by hotRecommends.size().
            if (position < hotRecommends.size()) {// 没有book store books
                return hotRecommends.get(position);
            } else if (position >= hotRecommends.size() && newBooks.size() > 0) {
                return newBooks.get(position - hotRecommends.size());
            }
        }

        // Any position past the data gets a fresh placeholder, including the single row shown when
        // empty is true.
        return new BookStoreBook(TYPE.TYPE_NONE);
    }

    @Override
    public int getItemViewType(int position) {
        // Must stay in step with getItemAt; if one branch changes without the other, holders
        // receive objects of the wrong type.
        if (storeBooks.size() > 0) {
            if (position == 0) {
                return TYPE.TYPE_HEAD;
            } else if (position == 1) {
                return TYPE.TYPE_RECOMMEND_TITLE;
            } else if (position > 1 && position < hotRecommends.size() + 2) {
                return TYPE.TYPE_FOUR;
            } else if (position == hotRecommends.size() + 2) {
                return TYPE.TYPE_NEW_TITLE;
            } else if (position > hotRecommends.size() + 2) {
                return TYPE.TYPE_LIST;
            }
        } else {
            if (position < hotRecommends.size()) {// 没有book store books
                return TYPE.TYPE_FOUR;
            } else if (position >= hotRecommends.size() && newBooks.size() > 0) {
                return TYPE.TYPE_LIST;
            }
        }

        // Example: with all lists empty and empty set, the count is 1, position 0 reaches this
        // line, and the row uses the error layout.
        return TYPE.TYPE_NONE;
    }

    @Override
    public int getItemCount() {
        // With store entries the count adds storeBooks.size() directly, so three entries give
        // exactly the header and the two title rows.
        return empty ? 1 : storeBooks.size() + hotRecommends.size() + newBooks.size();
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored until rankings have been provided.
        if (rankings == null || rankings.isEmpty()) {
            return;
        }

        switch (v.getId()) {

            case R.id.book_store_newest_bt:
                SubRankListActivity.start(context, rankings.get(4)._id, rankings.get(4).monthRank, rankings.get(4).totalRank, rankings.get(4).title);
                break;

            case R.id.book_store_hottest_bt:
                SubRankListActivity.start(context, rankings.get(0)._id, rankings.get(0).monthRank, rankings.get(0).totalRank, rankings.get(0).title);
                break;

            case R.id.book_store_hot_search_bt:
                SubRankListActivity.start(context, rankings.get(1)._id, rankings.get(1).monthRank, rankings.get(1).totalRank, rankings.get(1).title);
                break;

            default:
                // The "more" buttons of the title rows land here; their tag is the Integer view
                // type set in the title holder's setData.
                int titleType = (Integer) v.getTag();

                if (titleType == TYPE.TYPE_RECOMMEND_TITLE) {
                    SubRankListActivity.start(context, rankings.get(3)._id, rankings.get(3).monthRank, rankings.get(3).totalRank, rankings.get(3).title);
                } else if (titleType == TYPE.TYPE_NEW_TITLE) {
                    SubRankListActivity.start(context, rankings.get(4)._id, rankings.get(4).monthRank, rankings.get(4).totalRank, rankings.get(4).title);
                }

                break;
        }
    }
}
