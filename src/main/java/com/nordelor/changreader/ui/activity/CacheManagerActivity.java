/*
 * Offline-cache list screen: a presenter loads the downloaded books into a vertical list with
 * dividers, and the list is reloaded whenever an EmptyEvent arrives on the event bus. Tapping a
 * row asks for confirmation, then posts a deletion request to the download service, asks the
 * presenter to delete the record and shows a progress dialog. That dialog stays until the
 * presenter reports back. After a successful delete, the whole list is reloaded rather than one
 * row removed.
 */
package com.nordelor.changreader.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nordelor.changreader.R;
import com.nordelor.changreader.adapter.BaseRecyclerAdapter;
import com.nordelor.changreader.adapter.DownloadBookAdapter;
import com.nordelor.changreader.bean.DownloadBook;
import com.nordelor.changreader.contract.DownloadContract;
import com.nordelor.changreader.event.EmptyEvent;
import com.nordelor.changreader.event.EventPoster;
import com.nordelor.changreader.presenter.DownloadPresenter;
import com.nordelor.changreader.service.DownloadBookService;
import com.nordelor.changreader.service.DownloadRequest;
import com.nordelor.changreader.ui.widget.LoadingDialogs;
import com.nordelor.changreader.ui.view.recyclerview.DividerDecoration;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CacheManagerActivity extends BaseActivity implements BaseRecyclerAdapter.OnItemClickListener,
        DownloadContract.View {
    /**
     * Created lazily by showProgressDialog and set to null by hideProgressDialog, so at most one
     * dialog is held at a time.
     */
    ProgressDialog progressDialog;
    private RecyclerView downloadList;
    private DownloadBookAdapter downloadAdapter;
    private List<DownloadBook> downloadBooks;
    private DownloadPresenter cachePresenter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, CacheManagerActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_download_book_list;
    }

    @Override
    public void initToolbar() {
        toolbar.setLeftIcon(ContextCompat.getDrawable(this, R.drawable.rank_list_back_menu_icon));
        toolbar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CacheManagerActivity.this.finish();
            }
        });
        getSupportActionBar().setTitle(R.string.nav_cache_text);
    }

    @Override
    public void initViews() {
        downloadList = (RecyclerView) findViewById(R.id.download_book_list);
        downloadList.setLayoutManager(new LinearLayoutManager(context));
        DividerDecoration divider = new DividerDecoration(ContextCompat
                .getColor(context, R.color.common_divider_narrow), 1, 0, 0);
        // No divider is drawn after the last row.
        divider.setShowLastDivider(false);
        downloadList.addItemDecoration(divider);
        // downloadAdapter comes from initData, which BaseActivity calls before initViews.
        downloadList.setAdapter(downloadAdapter);
        // Registered before the first load and unregistered in onDestroy.
        EventPoster.register(this);
        loadDownloads();
    }

    private void loadDownloads() {
        // The presenter is created once, here; showBookDeleted and onDownloadEvent reuse it to
        // reload the list.
        cachePresenter = new DownloadPresenter();
        cachePresenter.attachView(this);
        cachePresenter.loadDownloadedBooks();
    }

    @Override
    public void initData() {
        downloadAdapter = new DownloadBookAdapter(context);
        downloadAdapter.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(final int position) {
        // The tapped position is captured and handed to deleteBook. showBookDeleted later
        // reloads the list from the records.
        final DownloadBook book = downloadAdapter.getItem(position);
        new AlertDialog.Builder(this.context).setTitle("提示").setMessage(this.context.getResources
                ().getString(R.string.cache_delete_msg_text, book.getTitle())).setPositiveButton(getString(R.string
                .delete_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deletion posts a DownloadRequest with the final flag true, then removes the
                // record through the presenter. The dialog stays until showBookDeleted,
                // showError or showMessage hides it.
                DownloadBookService.postDownloadRequest(new DownloadRequest(book.getBookId(), book.getbId(), book.getTitle(), true));
                cachePresenter.deleteBook(book.getBookId(), position);
                showProgressDialog();
            }
        }).setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    private void showProgressDialog() {
        // Reuses the held dialog if there is one, otherwise builds it through LoadingDialogs.
        if (progressDialog == null) {
            progressDialog = LoadingDialogs.createLoadingDialog(context);
        }
        progressDialog.show();
    }

    private void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Cleared after dismissing, so the next show builds a fresh dialog.
            progressDialog = null;
        }
    }

    @Override
    public void showDownloadList(List<DownloadBook> books) {
        // Clearing before setData replaces the rows instead of appending to them.
        downloadAdapter.clear();
        downloadAdapter.setData(books);
        this.downloadBooks = books;
    }

    @Override
    public void showBookDeleted(int position) {
        // The position is not used: the dialog is closed and the full list is reloaded.
        hideProgressDialog();
        cachePresenter.loadDownloadedBooks();
    }

    @Override
    public void showError(String msg) {
        // Errors, like messages below, only close the progress dialog and show nothing to the
        // user.
        hideProgressDialog();
    }

    @Override
    public void showMessage(String msg) {
        hideProgressDialog();
    }

    @Override
    public void complete() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadEvent(EmptyEvent event) {
        // Any EmptyEvent triggers a full reload; the null check covers an event that arrives
        // before the presenter exists.
        if (cachePresenter != null) {
            cachePresenter.loadDownloadedBooks();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cachePresenter != null) {
            cachePresenter.detach();
        }
        EventPoster.unregister(this);
    }
}
