/*
 * Checks the rank list tab on the home screen and the sub-rank screen it opens, against the test
 * server. The first test waits for both ranking groups to load. It compares each row's title and
 * icon, checks the extras sent to SubRankListActivity, and then reopens with the server
 * unreachable to show the rows still appear. The second test starts SubRankListActivity the way
 * the app does, through `start`. It finds the three SubRankFragment pages by their `_id` argument
 * and reads each list through `titles`. Finally it follows the tabs, a book row and the search
 * button.
 */
package com.nordelor.changreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordelor.changreader.ui.activity.BookDetailActivity;
import com.nordelor.changreader.ui.activity.HomePageActivity;
import com.nordelor.changreader.ui.activity.SearchActivity;
import com.nordelor.changreader.ui.activity.SubRankListActivity;
import com.nordelor.changreader.ui.fragment.SubRankFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rank list tab and a ranking's sub-rank screen. */
public class RankJobsTest extends ServerTest {

    @Test
    public void rankTabListsBothGroupsWithIconsAndOpensTheTappedRanking() throws Exception {
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(2).performClick();
        settle();
        ExpandableListView men = home.findViewById(R.id.man_list_view);
        ExpandableListView women = home.findViewById(R.id.woman_list_view);
        // Both groups load asynchronously. Rows are compared only once each has its five children.
        assertTrue(settleUntil(() -> men.getChildCount() == 5 && women.getChildCount() == 5));

        List<String> titles = Arrays.asList("追书最热榜", "热搜榜", "完结榜", "好评榜", "新书榜");
        int[] icons = {R.drawable.rank_group_hot, R.drawable.rank_group_collect, R.drawable.rank_group_over,
                R.drawable.rank_group_commend, R.drawable.rank_group_new};
        for (int i = 0; i < 5; i++) {
            // The men's and women's groups must show the same five titles and icons in the same
            // order.
            for (ExpandableListView group : Arrays.asList(men, women)) {
                View row = group.getChildAt(i);
                assertEquals(titles.get(i), ((TextView) row.findViewById(R.id.rank_group_name)).getText().toString());
                ImageView icon = row.findViewById(R.id.rank_group_icon);
                assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            }
        }

        // Row 3 is the commend ranking. The women's row passes the female ids for the ranking, its
        // month list and its total list, plus the title.
        women.getChildAt(3).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(SubRankListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(Arrays.asList("female-commend", "female-commend-month", "female-commend-total", "好评榜"),
                Arrays.asList(opened.getStringExtra("_id"), opened.getStringExtra("month"),
                        opened.getStringExtra("total"), opened.getStringExtra("title")));

        // With the server unreachable, the rows only appear if the first load kept them for later,
        // so five rows here show the stored copy is used.
        serverUnreachable();
        HomePageActivity offline = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        ((FragmentTabHost) offline.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(2).performClick();
        settle();
        ExpandableListView stored = offline.findViewById(R.id.man_list_view);
        assertTrue(settleUntil(() -> stored.getChildCount() == 5));
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void subRankTabsListTheirRankingsAndOpenDetailAndSearch() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).get();
        // `start` builds the intent on the caller. It is captured and replayed so the screen gets
        // exactly those extras.
        SubRankListActivity.start(caller, "male-hot", "male-hot-month", "male-hot-total", "追书最热榜");
        Intent intent = shadowOf(caller).getNextStartedActivity();
        SubRankListActivity screen = Robolectric.buildActivity(SubRankListActivity.class, intent).setup().get();
        assertEquals("追书最热榜", screen.getSupportActionBar().getTitle());
        List<Fragment> pages = new ArrayList<>();
        // Pages are collected in id order, not fragment-manager order, so index 0 to 2 are the
        // ranking, month and total pages.
        for (String id : new String[] {"male-hot", "male-hot-month", "male-hot-total"}) {
            for (Fragment page : screen.getSupportFragmentManager().getFragments()) {
                if (page instanceof SubRankFragment && id.equals(page.getArguments().getString("_id"))) {
                    pages.add(page);
                }
            }
        }
        assertEquals(3, pages.size());
        assertTrue(settleUntil(() -> titles(pages.get(0)).size() == 3 && titles(pages.get(1)).size() == 3
                && titles(pages.get(2)).size() == 3));
        assertEquals(Arrays.asList("江城小医馆", "星海拾光录", "青岚剑歌"), titles(pages.get(0)));
        assertEquals(Arrays.asList("江城小医馆", "星海拾光录", "青岚剑歌"), titles(pages.get(1)));
        // Only the total ranking has a different order, so the pages cannot be told apart by their
        // first rows alone.
        assertEquals(Arrays.asList("青岚剑歌", "星海拾光录", "江城小医馆"), titles(pages.get(2)));

        ViewGroup tabs = screen.findViewById(R.id.sub_rank_indicator);
        assertEquals("总榜", ((TextView) tabs.getChildAt(2)).getText().toString());
        // Clicking the third indicator tab moves the pager to page 2.
        tabs.getChildAt(2).performClick();
        assertEquals(2, ((ViewPager) screen.findViewById(R.id.sub_rank_view_page)).getCurrentItem());
        RecyclerView total = pages.get(2).getView().findViewById(R.id.recycler_view);
        // The first row of the total list is book `b1002`. Its detail screen gets both the book id
        // and the second id, `31002`.
        total.getChildAt(0).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("b1002", detail.getStringExtra("book_id"));
        assertEquals("31002", detail.getStringExtra("bid"));

        screen.findViewById(R.id.toolbar_right_button).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Reads only the views the RecyclerView has laid out, not its whole adapter.
     */
    private static List<String> titles(Fragment page) {
        RecyclerView list = page.getView().findViewById(R.id.recycler_view);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.sub_rank_book_name)).getText().toString());
        }
        return titles;
    }
}
