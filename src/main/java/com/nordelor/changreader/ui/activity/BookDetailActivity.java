/*
 * Book detail screen: it reads a book id and a second id from the intent and checks the local
 * shelf. It then asks a presenter for the book's info and for related recommendations, showing a
 * loading view meanwhile. When a non-null detail arrives, it fills the header, intro and
 * latest-chapter views and reveals the content and action menu; a null detail makes it ask the
 * presenter for the other source. The buttons open the reader, toggle shelf membership or request
 * a download. Shelf changes come back through the event bus, where the state is re-read from the
 * database.
 */
package com.nordelor.changreader.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nordelor.changreader.R;
import com.nordelor.changreader.api.BookApi;
import com.nordelor.changreader.api.BookInfoApi;
import com.nordelor.changreader.api.ClientFactory;
import com.nordelor.changreader.adapter.BaseRecyclerAdapter;
import com.nordelor.changreader.adapter.RelatedRecommendAdapter;
import com.nordelor.changreader.application.ChangReaderApplication;
import com.nordelor.changreader.bean.BookDetail;
import com.nordelor.changreader.bean.LoadingResult;
import com.nordelor.changreader.bean.RecommendBookList;
import com.nordelor.changreader.contract.BookDetailContract;
import com.nordelor.changreader.event.StringPair;
import com.nordelor.changreader.event.FlaggedStringPair;
import com.nordelor.changreader.event.EventPoster;
import com.nordelor.changreader.presenter.BookDetailPresenter;
import com.nordelor.changreader.service.DownloadRequest;
import com.nordelor.changreader.ui.view.ExpandableTextView;
import com.nordelor.changreader.utils.BookDbUtils;
import com.nordelor.changreader.utils.DateUtils;
import com.nordelor.changreader.utils.LogUtils;
import com.nordelor.changreader.utils.NetworkUtils;
import com.nordelor.changreader.utils.SDKUtils;
import com.nordelor.changreader.utils.ToastUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookDetailActivity extends BaseActivity implements View.OnClickListener, BookDetailContract.View {
    private BookDetailPresenter bookDetailPresenter;
    /**
     * bookId keys the shelf database, the events and the presenter calls; bId is only passed on to
     * the presenter, download requests and recommended detail screens.
     */
    private String bookId;
    private String bId;
    private ImageView coverImage;
    private TextView nameText;
    private TextView authorText;
    private TextView categoryText;
    private ExpandableTextView introText;
    private ViewGroup newChapterLayout;
    private TextView newChapterTimeText;
    private TextView newChapterContentText;
    private TextView readButton;
    private TextView addShelfButton;
    private TextView cacheButton;
    /**
     * Clicks never flip this themselves; it is read in initData and re-read by
     * onUpdateBookShelfEvent, and it picks both the shelf button label and the cache path.
     */
    private boolean inShelf;
    private TextView relatedHeaderTitle;
    private RecyclerView relatedList;
    private RelatedRecommendAdapter relatedAdapter;
    private View contentView;
    private View menuLayout;
    /**
     * The last non-null detail shown; onClick and cacheBook read it, and it stays null until
     * showBookInfoDetail or showBookDetail has filled the screen.
     */
    private BookDetail bookDetail;
    /**
     * common loading component
     */
    private View loadingResultView;
    protected ImageView loadingImage;
    protected TextView loadingText;
    protected TextView loadingAction;

    /**
     * bId is stored under "bid" and read back into the field bId.
     */
    public static void start(Context context, String bookId, String bId) {
        context.startActivity(new Intent(context, BookDetailActivity.class)
                .putExtra("book_id", bookId)
                .putExtra("bid", bId));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_book_detail;
    }

    @Override
    public void initToolbar() {
        toolbar.setLeftIcon(ContextCompat.getDrawable(this, R.drawable.activity_detail_back_menu_icon));
        toolbar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BookDetailActivity.this.finish();
            }
        });
        getSupportActionBar().setTitle(R.string.activity_book_detail_title_txt);
    }

    @Override
    public void initViews() {
        contentView = findViewById(R.id.activity_book_detail_content);
        menuLayout = findViewById(R.id.activity_book_detail_menu_layout);
        loadingResultView = findViewById(R.id.loading_result_view);
        loadingImage = (ImageView) findViewById(R.id.loading_result_img);
        loadingText = (TextView) findViewById(R.id.loading_result_tv);
        loadingAction = (TextView) findViewById(R.id.loading_result_action);

        coverImage = (ImageView) findViewById(R.id.activity_book_detail_icon);
        nameText = (TextView) findViewById(R.id.activity_book_detail_name_tv);
        authorText = (TextView) findViewById(R.id.activity_book_detail_author_tv);
        newChapterTimeText = (TextView) findViewById(R.id.activity_book_detail_new_chapter_time_tv);
        newChapterContentText = (TextView) findViewById(R.id.activity_book_detail_new_chapter_content_tv);
        newChapterLayout = (ViewGroup) findViewById(R.id.activity_book_detail_new_chapter_layout);
        newChapterLayout.setOnClickListener(this);
        categoryText = (TextView) findViewById(R.id.activity_book_detail_category_tv);

        // action button
        readButton = (TextView) findViewById(R.id.activity_book_detail_read_bt);
        addShelfButton = (TextView) findViewById(R.id.activity_book_detail_add_shelf_bt);
        // inShelf is already set here because BaseActivity runs initData before initViews.
        addShelfButton.setText(inShelf ? R.string.book_detail_remove_shelf_text : R.string.book_detail_add_shelf_text);
        cacheButton = (TextView) findViewById(R.id.activity_book_detail_cache_bt);
        readButton.setOnClickListener(this);
        addShelfButton.setOnClickListener(this);
        cacheButton.setOnClickListener(this);

        // book introduction
        introText = (ExpandableTextView) findViewById(R.id.expand_text_view);

        relatedHeaderTitle = (TextView) findViewById(R.id.book_detail_related_recommend_header_title);
        relatedList = (RecyclerView) findViewById(R.id.book_detail_related_recommend_list);
        if (relatedList != null) {
            // Four columns per row; nested scrolling is turned off so the grid does not handle
            // scroll gestures as a nested child.
            GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
            relatedList.setLayoutManager(layoutManager);
            relatedList.setNestedScrollingEnabled(false);
            // relatedAdapter was built in initData, which runs first, so it is non-null here.
            relatedList.setAdapter(relatedAdapter);
        }
        // Loading starts only after every view is bound, because the show callbacks write straight
        // into them.
        loadBookDetail();
    }

    /**
     * Each call builds a fresh presenter with two API clients, attaches this view and starts two
     * requests: the book info by both ids and the recommendations. Without a network it shows the
     * no-network result and starts nothing. The loadingAction branch of onClick calls it again.
     */
    private void loadBookDetail() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            BookApi bookApi = BookApi.getInstance(ClientFactory.createDefaultClient());
            BookInfoApi bookInfoApi = BookInfoApi.getInstance(ClientFactory.createAlternateClient(), "https://quapp.1122dh.com");
            bookDetailPresenter = new BookDetailPresenter(bookApi, bookInfoApi);
            bookDetailPresenter.attachView(this);
            bookDetailPresenter.loadBookInfoDetail(bookId, bId);
            bookDetailPresenter.loadRecommendations(bookId, "4");
            // The loading state stays visible until showBookDetail or showBookInfoDetail
            // receives a non-null detail.
            showLoadingResult(LoadingResult.newLoading());
        } else {
            LogUtils.error(tag, "network unavailable");
            showLoadingResult(LoadingResult.newNoNetwork(this));
        }
    }

    @Override
    public void initData() {
        // Injection runs first, then both ids are read from the extras written by start.
        ChangReaderApplication.getAppComponent(this).inject(this);
        bookId = getIntent().getStringExtra("book_id");
        bId = getIntent().getStringExtra("bid");
        // Read before initViews so the shelf button shows the right label on first draw.
        inShelf = BookDbUtils.isInShelf(bookId);

        relatedAdapter = new RelatedRecommendAdapter(context);
        relatedAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                RecommendBookList.RecommendBook book = relatedAdapter.getItem(position);
                if (book != null) {
                    // A recommendation opens another detail screen on top of this one, so several
                    // instances can be registered for shelf events at the same time.
                    BookDetailActivity.start(context, book._id, book.bId);
                }
            }
        });
        // Registered here and undone in onDestroy; both @Subscribe methods below depend on it.
        EventPoster.register(this);
    }

    @Override
    public void showBookInfoDetail(BookDetail bookDetail) {
        if (bookDetail != null) {
            hideLoadingResult();
            Glide.with(context)
                    .load(bookDetail.cover)
                    .placeholder(R.drawable.cover_default)
                    .into(coverImage);
            nameText.setText(bookDetail.title);
            authorText.setText(bookDetail.author);
            newChapterTimeText.setText(bookDetail.updated);
            categoryText.setText(bookDetail.majorCate);
            newChapterContentText.setText(bookDetail.lastChapter);
            introText.setText(bookDetail.longIntro);

            // Stored only after the views are filled; the action buttons read it.
            this.bookDetail = bookDetail;
            showContent();
        } else {
            if (bookDetailPresenter != null) {
                bookDetailPresenter.loadDetail(bookId);
            }
        }
    }

    @Override
    public void showBookDetail(BookDetail bookDetail) {
        if (bookDetail != null) {
            hideLoadingResult();
            Glide.with(context)
                    .load("" + bookDetail.cover)
                    .placeholder(R.drawable.cover_default)
                    .into(coverImage);
            nameText.setText(bookDetail.title);
            authorText.setText(bookDetail.author);
            newChapterTimeText.setText(DateUtils.formatDateString(bookDetail.updated));
            categoryText.setText(bookDetail.majorCate);
            newChapterContentText.setText(bookDetail.lastChapter);
            introText.setText(bookDetail.longIntro);

            this.bookDetail = bookDetail;
            showContent();
        } else {
            if (bookDetailPresenter != null) {
                bookDetailPresenter.loadBookInfoDetail(bookId, bId);
            }
        }
    }

    @Override
    public void showRecommendBooks(List<RecommendBookList.RecommendBook> books) {
        // A null or empty list leaves the header and grid as they were. Otherwise, old items are
        // cleared before the new ones are set, so a repeated result replaces the list instead of
        // appending to it.
        if (books != null && !books.isEmpty() && relatedList != null) {
            relatedHeaderTitle.setVisibility(View.VISIBLE);
            relatedList.setVisibility(View.VISIBLE);
            relatedAdapter.clear();
            relatedAdapter.setData(books);
        }
    }

    @Override
    public void showError(String msg) {

    }

    @Override
    public void showMessage(String msg) {
        // Any message is shown both as the no-network result and as a toast with its text.
        showLoadingResult(LoadingResult.newNoNetwork(this));
        ToastUtils.show(this, msg);
    }

    @Override
    public void complete() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bookDetailPresenter != null) {
            bookDetailPresenter.detach();
        }
        EventPoster.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateBookShelfEvent(StringPair pair) {
        // Another book's event (from a detail screen above this one) is not this screen's. The
        // shelf state is re-read from the database instead of taken from the event, and both
        // the toast and the button label follow it.
        if (!TextUtils.equals(pair.key, bookId)) return;
        inShelf = BookDbUtils.isInShelf(bookId);
        ToastUtils.show(this, inShelf ? "已添加到书架" : "已移出书架");
        addShelfButton.setText(inShelf ? R.string.book_detail_remove_shelf_text : R.string.book_detail_add_shelf_text);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageOperation(FlaggedStringPair pair) {
        // Shows the pair's value as a toast; the flag is not read here.
        ToastUtils.show(pair.value);
    }

    @Override
    public void onClick(View v) {
        // Every action is ignored while bookId is empty.
        if (!TextUtils.isEmpty(bookId)) {
            if (v == readButton) {
                if (inShelf) {
                    BookReadActivity.start(context, bookDetail);
                } else {
                    BookReadActivity.start(context, bookDetail);
                }
            } else if (v == addShelfButton) {
                if (inShelf) {
                    BookDbUtils.removeFromShelf(bookId);
                    // Removal posts the book's id without a title, so the shelf does not count it
                    // as a favourite; onUpdateBookShelfEvent here receives both.
                    EventPoster.post(new StringPair(bookId, null));
                } else {
                    // Adding stores the whole detail, and its event carries the title.
                    BookDbUtils.addToShelf(bookDetail);
                    EventPoster.post(new StringPair(bookId, bookDetail.title));
                }
            } else if (v == cacheButton) {
                // On Wi-Fi, caching starts at once; otherwise showCacheConfirm asks first.
                if (NetworkUtils.isWifi(this)) {
                    cacheBook();
                } else {
                    showCacheConfirm();
                }
            } else if (v == newChapterLayout) {
                // The latest-chapter row opens the reader with the update flag set to true.
                BookReadActivity.startWithUpdate(context, bookDetail, true);
            } else if (v == loadingAction) {
                loadBookDetail();
            }
        }
    }

    private void showCacheConfirm() {
        // Only the positive button leads to cacheBook; the negative button just dismisses the
        // dialog.
        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage("您没有连上wifi，缓存会消耗流量，是否确定缓存？")
                .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cacheBook();
                    }
                })
                .setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Posts a DownloadRequest with its last flag false, whereas the cache screen posts true when
     * deleting. A book not yet on the shelf is first added, and its shelf event is posted before
     * the download request. That event makes onUpdateBookShelfEvent here re-read inShelf and
     * relabel the button.
     */
    private void cacheBook() {
        if (!TextUtils.isEmpty(bookId)) {
            SDKUtils.addBookCacheEvent(this);
            if (inShelf) {
                EventPoster.post(new DownloadRequest(bookId, bId, bookDetail.title, false));
            } else {
                // add the book to the shelf before caching it
                BookDbUtils.addToShelf(bookDetail);
                EventPoster.post(new StringPair(bookId, bookDetail.title));
                EventPoster.post(new DownloadRequest(bookId, bId, bookDetail.title, false));
            }
        }
    }

    /**
     * Called only once a non-null detail has been stored.
     */
    public void showContent() {
        contentView.setVisibility(View.VISIBLE);
        menuLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing when the layout lacks the loading view. The image and texts are always
     * replaced. The action's click listener and visibility are set only when the result has a
     * listener, so a result without one leaves the action as an earlier result set it.
     */
    public void showLoadingResult(LoadingResult result) {
        if (loadingResultView != null) {
            loadingImage.setImageResource(result.resId);
            loadingText.setText(result.text);
            loadingAction.setText(result.action);
            if (result.listener != null) {
                loadingAction.setOnClickListener(result.listener);
                loadingAction.setVisibility(View.VISIBLE);
            }
            loadingResultView.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoadingResult() {
        if (loadingResultView != null) {
            loadingResultView.setVisibility(View.GONE);
        }
    }
}
