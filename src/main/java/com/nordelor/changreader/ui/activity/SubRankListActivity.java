/*
 * Shows a ranking channel as three swipeable pages, one SubRankFragment for each id passed in,
 * with a RankIndicator as tabs and a search button in the toolbar. The code needs initToolbar to
 * run first, because it reads the intent extras. initData then builds the fragments and the pager
 * adapter from those ids, and initViews binds the adapter and the indicator.
 */
package com.nordelor.changreader.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.nordelor.changreader.R;
import com.nordelor.changreader.ui.fragment.SubRankFragment;
import com.nordelor.changreader.ui.view.RankIndicator;
import com.nordelor.changreader.utils.SDKUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SubRankListActivity extends BaseActivity {

    private RankIndicator rankIndicator;
    private ViewPager viewPager;
    private List<String> tabTitles;

    private List<Fragment> fragments;
    private String channelId;
    private String monthRank;
    private String totalRank;
    private String title;
    private FragmentPagerAdapter pagerAdapter;

    /**
     * Puts the ids and the title under the keys that initToolbar reads back.
     */
    public static void start(Context context, String channelId, String monthRank,
                             String totalRank, String title) {
        context.startActivity(new Intent(context, SubRankListActivity.class)
                .putExtra("_id", channelId)
                .putExtra("month", monthRank)
                .putExtra("total", totalRank)
                .putExtra("title", title)
        );
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_sub_rank_list;
    }

    @Override
    public void initToolbar() {
        // The extras are read here, and initData depends on channelId, monthRank and totalRank
        // already being set.
        channelId = getIntent().getStringExtra("_id");
        monthRank = getIntent().getStringExtra("month");
        totalRank = getIntent().getStringExtra("total");
        title = getIntent().getStringExtra("title");

        toolbar.setRightIcon(ContextCompat.getDrawable(this, R.drawable.search_menu_nornal));
        toolbar.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.start(context);
            }
        });
        toolbar.setLeftIcon(ContextCompat.getDrawable(this, R.drawable.rank_list_back_menu_icon));
        toolbar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubRankListActivity.this.finish();
            }
        });
        getSupportActionBar().setTitle(title);
    }

    @Override
    public void initViews() {
        rankIndicator = (RankIndicator) findViewById(R.id.sub_rank_indicator);
        viewPager = (ViewPager) findViewById(R.id.sub_rank_view_page);
        // Needs tabTitles and pagerAdapter from initData; the indicator starts on page 0.
        rankIndicator.setTitles(tabTitles);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 3 covers both other pages, so all three fragments stay alive while swiping.
        viewPager.setOffscreenPageLimit(3);
        rankIndicator.bindViewPager(viewPager, 0);
        // Records a channel event with the channel id.
        SDKUtils.addHotChannelEvent(this, channelId);
    }


    @Override
    public void initData() {
        // Fragments are added in channel, month, total order, and the tab-title array is read in
        // its own order; both lists are expected to match in count and order.
        tabTitles = Arrays.asList(getResources().getStringArray(R.array.sub_rank_list_tabs));
        fragments = new ArrayList<>();
        fragments.add(SubRankFragment.newInstance(channelId));
        fragments.add(SubRankFragment.newInstance(monthRank));
        fragments.add(SubRankFragment.newInstance(totalRank));
        // Serves the fixed list built above, so getCount returns 3 here.
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };
    }
}
