/*
 * Shows the user's bookshelf and keeps it current. loadData builds a presenter on two API clients
 * and asks it for the shelf. showBookshelf fills the adapter and then starts an update check
 * through onRefresh, whose result arrives in showUpdatedBooks; showRefreshFinished, showError and
 * showMessage stop the spinners. An event bus subscription reloads the shelf when another screen
 * posts a StringPair. Taps open the reader, and long presses offer removal from the shelf, which
 * updates the database, the adapter and the kept list together.
 */
package com.nordelor.changreader.ui.fragment;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import com.nordelor.changreader.api.BookApi;
import com.nordelor.changreader.api.BookInfoApi;
import com.nordelor.changreader.api.ClientFactory;
import com.nordelor.changreader.adapter.BookShelfAdapter;
import com.nordelor.changreader.bean.BookShelf;
import com.nordelor.changreader.bean.LoadingResult;
import com.nordelor.changreader.contract.BookshelfContract;
import com.nordelor.changreader.event.EventPoster;
import com.nordelor.changreader.event.StringPair;
import com.nordelor.changreader.presenter.BookShelfPresenter;
import com.nordelor.changreader.ui.activity.BookReadActivity;
import com.nordelor.changreader.ui.activity.HomePageActivity;
import com.nordelor.changreader.utils.SDKUtils;
import com.nordelor.changreader.utils.BookDbUtils;
import com.nordelor.changreader.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookShelfFragment extends BaseRecyclerFragment<BookShelfPresenter, BookShelf>
        implements BookShelfAdapter.OnBookShelfItemListener, BookshelfContract.View {
    /**
     * Holds the last shelf list passed to showBookshelf. It is handed to the presenter for update
     * checks and trimmed by the delete dialog.
     */
    private List<BookShelf> bookShelves = new ArrayList<>();

    @Override
    public void initData() {
        super.initData();
        // This is registered once per view creation and unregistered in onDestroyView, so the two
        // calls stay paired.
        EventPoster.register(this);
    }

    @Override
    public void initView() {
        super.initView();
    }

    @Override
    public void initAdapter() {
        adapter = new BookShelfAdapter(getContext());
        ((BookShelfAdapter) adapter).setOnBookShelfItemListener(this);
    }

    @Override
    public void loadData() {
        BookApi bookApi = BookApi.getInstance(ClientFactory.createDefaultClient());
        BookInfoApi bookInfoApi = BookInfoApi.getInstance(ClientFactory.createAlternateClient(), "https://quapp.1122dh.com");
        presenter = new BookShelfPresenter(bookApi, bookInfoApi);
        // The view must be attached before loadShelf so the presenter has a target for its
        // callbacks.
        presenter.attachView(this);
        presenter.loadShelf();
        showLoading();
    }

    @Override
    public void onItemClick(int position) {

    }

    @Override
    public void complete() {

    }

    @Override
    public void onRefresh() {
        setRefreshing(true);
        // The presenter gets the current shelf list to check for updates. showRefreshFinished,
        // showError or showMessage stops the spinner.
        presenter.refreshShelf(bookShelves);
    }

    @Override
    public void showBookshelf(List<BookShelf> shelves) {
        // A null or empty list clears both the kept list and the adapter and shows the empty-shelf
        // result. Its action switches the host HomePageActivity to tab index 1, so the host must
        // be that activity for the cast to hold.
        if (shelves == null || shelves.size() <= 0) {
            bookShelves.clear();
            adapter.clear();
            hideLoading();

            showLoadingResult(LoadingResult.newNoBookshelf(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((HomePageActivity) activity).selectTab(1);
                }
            }));
            return;
        }

        hideLoadingResult();
        // This keeps the presenter's list object itself, not a copy.
        bookShelves = shelves;
        adapter.clear();
        adapter.addAll(shelves);
        //check Updated
        onRefresh();
        hideLoading();
    }

    @Override
    public void showRefreshFinished(boolean finished) {
        setRefreshing(false);
        hideLoading();
    }

    @Override
    public void showUpdatedBooks(List<BookShelf> updatedBookShelves) {
        // Updated shelves replace the adapter contents but leave bookShelves as it was.
        if (updatedBookShelves == null || updatedBookShelves.size() <= 0) return;
        adapter.clear();
        adapter.addAll(updatedBookShelves);
    }

    @Override
    public void showError(String errorMsg) {
        setRefreshing(false);
        hideLoading();
    }

    @Override
    public void showMessage(String message) {
        setRefreshing(false);
        hideLoading();
        ToastUtils.show(context, message);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateBookShelfEvent(StringPair pair) {
        presenter.loadShelf();
        // The shelf is reloaded for every event. When the event's value is non-empty, it is also
        // reported through SDKUtils.
        if (!TextUtils.isEmpty(pair.value)) {
            SDKUtils.addFavoriteBookEvent(context, pair.value);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventPoster.unregister(this);
    }

    @Override
    public void onItemClick(BookShelf bookShelf) {
        BookReadActivity.startById(context, bookShelf.getBookId(), bookShelf.getTitle(), bookShelf.getbId());
        // The updated mark is cleared and saved as soon as the book opens, and the whole list
        // redraws to drop it.
        bookShelf.setUpdated(false);
        bookShelf.save();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemLongClick(final BookShelf bookShelf) {
        showDeleteDialog(bookShelf);
    }

    private void showDeleteDialog(final BookShelf shelf) {
        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage("确定从书架中删除？")
                .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BookDbUtils.removeFromShelf(shelf.getBookId());
                        adapter.remove(shelf);
                        // After the book is removed from the database and the adapter, an empty
                        // list brings back the empty-shelf result.
                        if (!bookShelves.isEmpty())
                            bookShelves.remove(shelf);
                        if (bookShelves.isEmpty())
                            showLoadingResult(LoadingResult.newNoBookshelf(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ((HomePageActivity) activity).selectTab(1);
                                }
                            }));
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
}
