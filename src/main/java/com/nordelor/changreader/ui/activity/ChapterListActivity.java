/*
 * Chapter picker opened for a result. It lists the chapters held in ChapterListCache, marks the
 * current chapter and scrolls to it. A tapped row's position comes back with RESULT_OK; the
 * toolbar back button returns RESULT_CANCELED. Chapters are read from the shared cache, not from
 * the intent, so the screen shows whatever the cache holds when it is created.
 */
package com.nordelor.changreader.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nordelor.changreader.R;
import com.nordelor.changreader.adapter.ChapterListAdapter;
import com.nordelor.changreader.utils.ChapterListCache;

public class ChapterListActivity extends BaseActivity {
    private ListView chapterListView;
    private ChapterListAdapter chapterAdapter;
    private String bookId;
    private int currentChapter;

    /**
     * requestCode comes back to the caller's onActivityResult together with the picked position.
     */
    public static void start(Activity activity, String bookId, int currentChapter, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ChapterListActivity.class)
                .putExtra("book_id", bookId)
                .putExtra("current_chapter", currentChapter), requestCode);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_chapter_list;
    }

    @Override
    public void initToolbar() {
        toolbar.setLeftIcon(ContextCompat.getDrawable(this, R.drawable.rank_list_back_menu_icon));
        toolbar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChapterListActivity.this.setResult(RESULT_CANCELED);
                ChapterListActivity.this.finish();
            }
        });
        getSupportActionBar().setTitle(R.string.activity_chapter_list_title);
    }

    @Override
    public void initViews() {
        chapterListView = (ListView) findViewById(R.id.chapter_list);
        chapterListView.setAdapter(chapterAdapter);
        // current_chapter counts from 1 while list rows count from 0: chapter 5 selects row 4, and
        // the default of 1 selects row 0.
        chapterListView.setSelection(currentChapter - 1);
        chapterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // The extra is the zero-based row, not the one-based chapter number that came in:
                // tapping the first row returns 0.
                data.putExtra("position", position);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    public void initData() {
        bookId = getIntent().getStringExtra("book_id");
        // Defaults to 1 when the caller put no extra.
        currentChapter = getIntent().getIntExtra("current_chapter", 1);
        chapterAdapter = new ChapterListAdapter(context);
        chapterAdapter.setCurrentChapter(currentChapter);
        // The adapter is filled here because initViews, which attaches it to the list, runs after
        // initData.
        chapterAdapter.setChapters(ChapterListCache.getChapters());
    }
}
