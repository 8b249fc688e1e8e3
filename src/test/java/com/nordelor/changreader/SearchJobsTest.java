/*
 * Robolectric tests that drive the search screen against the test server and check the search
 * history it keeps in the LitePal database. The screen is opened from the intent
 * SearchActivity.start records. Words are typed and submitted through the editor's search action.
 * Tip groups are read back as lists of their TextView texts. History rows are saved straight to
 * the database before the screen opens, so the screen's first load reflects them.
 */
package com.nordelor.changreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nordelor.changreader.bean.HistorySearch;
import com.nordelor.changreader.ui.activity.BookDetailActivity;
import com.nordelor.changreader.ui.activity.SearchActivity;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Search, and the history rules it rests on. */
public class SearchJobsTest extends ServerTest {

    @Test
    public void searchShowsTipsSearchesSavesOpensAndClears() throws Exception {
        // Saved before the screen opens so that its first history load includes the word.
        remember("青岚");
        SearchActivity screen = open();
        // Waits on the count of six hot words so the exact list is compared only after the group
        // has been filled.
        assertTrue(settleUntil(() -> tips(screen, R.id.hot_search_tips).size() == 6));
        assertEquals(Arrays.asList("江城小医馆", "雨巷书屋", "青岚剑歌", "长安灯下", "星海拾光录", "绣坊春深"),
                tips(screen, R.id.hot_search_tips));
        assertEquals(Arrays.asList("青岚"), tips(screen, R.id.last_search_tips));

        submit(screen, "星海");
        RecyclerView results = screen.findViewById(R.id.search_result_recycler_view);
        // Exactly one result row is expected for this word, and the result list must be visible.
        assertTrue(settleUntil(() -> results.getVisibility() == View.VISIBLE && results.getChildCount() == 1));
        assertEquals("星海拾光录", text(results.getChildAt(0), R.id.sub_rank_book_name));
        assertEquals("作者：周远航", text(results.getChildAt(0), R.id.sub_rank_book_author));
        assertEquals(View.GONE, screen.findViewById(R.id.search_tips_view).getVisibility());
        // The new word is listed before the older one, and the database holds exactly these two
        // rows.
        assertEquals(Arrays.asList("星海", "青岚"), tips(screen, R.id.last_search_tips));
        assertEquals(2, DataSupport.where().find(HistorySearch.class).size());

        // Back from the results returns to the tips and empties the input rather than finishing
        // the activity.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTips(screen);
        assertTrue(!screen.isFinishing());

        // Tapping a hot-word tip runs a search for that word, just as typing it would.
        tip(screen, R.id.hot_search_tips, "长安灯下").performClick();
        assertTrue(settleUntil(() -> results.getVisibility() == View.VISIBLE
                && "长安灯下".equals(text(results.getChildAt(0), R.id.sub_rank_book_name))));
        results.getChildAt(0).performClick();
        // The detail intent carries both ids of the tapped result, under the extras book_id and
        // bid.
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("b1004", detail.getStringExtra("book_id"));
        assertEquals("31004", detail.getStringExtra("bid"));

        // While results are shown, the toolbar's left button returns to the tips, as back does.
        leftButton(screen).performClick();
        assertTips(screen);
        submit(screen, "没有这本书");
        // A word with no match shows a toast and keeps the result list hidden, but the word is
        // still added to the history.
        assertTrue(settleUntil(() -> "没有找到相关书籍".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.GONE, results.getVisibility());
        assertTrue(settleUntil(() -> tips(screen, R.id.last_search_tips).contains("没有这本书")));

        screen.findViewById(R.id.clear_history_search).performClick();
        assertTrue(settleUntil(() -> tips(screen, R.id.last_search_tips).isEmpty()));
        assertEquals(0, DataSupport.where().find(HistorySearch.class).size());
        // The screen is asserted to be finishing only after the second press.
        leftButton(screen).performClick();
        leftButton(screen).performClick();
        assertTrue(screen.isFinishing());

        // With the server setting pointed at a closed port, a fresh screen still fills all six
        // hot-word tips.
        serverUnreachable();
        SearchActivity offline = open();
        assertTrue(settleUntil(() -> tips(offline, R.id.hot_search_tips).size() == 6));
    }

    @Test
    public void historyKeepsEachWordOnceShowsFiveAndReloadsSorted() throws Exception {
        // Six distinct words are saved in this order, one row each.
        for (String word : new String[] {"a1", "a2", "a3", "a4", "a5", "a6"}) {
            remember(word);
        }
        SearchActivity screen = open();
        assertTrue(settleUntil(() -> tips(screen, R.id.last_search_tips).size() == 5));
        // Only five are shown, newest first, so a1, the oldest, is left out.
        assertEquals(Arrays.asList("a6", "a5", "a4", "a3", "a2"), tips(screen, R.id.last_search_tips));

        // Searching for a word already in the history adds no row and does not move it; the toast
        // only signals that the search has finished.
        submit(screen, "a3");
        assertTrue(settleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals(Arrays.asList("a6", "a5", "a4", "a3", "a2"), tips(screen, R.id.last_search_tips));
        assertEquals(6, DataSupport.where().find(HistorySearch.class).size());
        // A new word becomes the seventh row and is shown first.
        submit(screen, "a0");
        assertTrue(settleUntil(() -> tips(screen, R.id.last_search_tips).get(0).equals("a0")));
        assertEquals(7, DataSupport.where().find(HistorySearch.class).size());
    }

    private static SearchActivity open() {
        // Only created, not set up, because it is needed solely as the caller for start's intent.
        Activity caller = Robolectric.buildActivity(Activity.class).get();
        SearchActivity.start(caller);
        return Robolectric.buildActivity(SearchActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
    }

    private static void remember(String word) {
        HistorySearch history = new HistorySearch();
        history.setWord(word);
        history.save();
    }

    private static void submit(SearchActivity screen, String word) {
        EditText input = screen.findViewById(R.id.toolbar_search_input);
        input.setText(word);
        // Fires the editor action listener as the keyboard's search key would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static void assertTips(SearchActivity screen) {
        assertEquals(View.VISIBLE, screen.findViewById(R.id.search_tips_view).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.search_result_recycler_view).getVisibility());
        // The input must be empty after leaving the results.
        assertEquals("", ((EditText) screen.findViewById(R.id.toolbar_search_input)).getText().toString());
    }

    private static View leftButton(SearchActivity screen) {
        ViewGroup toolbar = screen.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            // The left button is taken to be the first ImageButton in the toolbar that is not the
            // right button.
            if (child instanceof ImageButton && child.getId() != R.id.toolbar_right_button) {
                return child;
            }
        }
        throw new AssertionError("no left button");
    }

    private static View tip(SearchActivity screen, int group, String word) {
        ViewGroup tips = screen.findViewById(group);
        // Finds the tip by the position of its word in the text list. If the word is absent,
        // indexOf gives -1 and getChildAt returns null.
        return tips.getChildAt(tips(screen, group).indexOf(word));
    }

    private static List<String> tips(SearchActivity screen, int group) {
        ViewGroup tips = screen.findViewById(group);
        List<String> words = new ArrayList<>();
        for (int i = 0; i < tips.getChildCount(); i++) {
            // Every child of a tip group is assumed to be a TextView; any other child makes the
            // cast fail.
            words.add(((TextView) tips.getChildAt(i)).getText().toString());
        }
        return words;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
