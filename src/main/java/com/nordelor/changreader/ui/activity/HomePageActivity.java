/*
 * Builds the main screen: a bottom tab host switching between the book shelf, book store and rank
 * list fragments, and a toolbar whose left button opens the side drawer and whose right button
 * opens search. The back key closes the drawer before it leaves the screen. Creation also starts
 * DownloadBookService and registers the activity with EventPoster. initViews starts a version
 * check through VersionPresenter. A successful answer stores the version body, posts a FlagEvent
 * that this same activity receives in setSettingHint to show the hint avatar, and offers an update
 * dialog that leads to settings. onDestroy detaches the presenter and unregisters from events.
 */
package com.nordelor.changreader.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.nordelor.changreader.R;
import com.nordelor.changreader.api.BookApi;
import com.nordelor.changreader.api.ClientFactory;
import com.nordelor.changreader.bean.Tab;
import com.nordelor.changreader.bean.VersionContent;
import com.nordelor.changreader.bean.VersionRequest;
import com.nordelor.changreader.contract.VersionContract;
import com.nordelor.changreader.event.EventPoster;
import com.nordelor.changreader.event.FlagEvent;
import com.nordelor.changreader.presenter.VersionPresenter;
import com.nordelor.changreader.service.DownloadBookService;
import com.nordelor.changreader.ui.fragment.BookShelfFragment;
import com.nordelor.changreader.ui.fragment.BookStoreFragment;
import com.nordelor.changreader.ui.fragment.RankListFragment;
import android.support.v4.app.FragmentTabHost;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomePageActivity extends BaseActivity implements VersionContract.View {

    /**
     * Filled once by setupTabs in display order, and a tab's list position is the index that
     * selectTab and setCurrentTab use: shelf is 0, store 1, rank list 2.
     */
    private List<Tab> tabs = new ArrayList<>();
    private FragmentTabHost tabHost;
    /**
     * Reassigned for each indicator that createTabIndicator inflates, so after setup these point
     * at the last tab's icon and title views.
     */
    private ImageView tabIcon;
    private TextView tabTitle;
    private DrawerLayout drawerLayout;
    private View drawerPullout;
    private VersionPresenter versionPresenter;
    /**
     * Set by showVersion from a successful response and read later, when the update dialog's OK
     * button is pressed.
     */
    private VersionContent.VersionBody versionBody;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setupTabs finds android.R.id.tabhost with findViewById, which only works once the
        // content view exists, so it must follow super.onCreate.
        super.onCreate(savedInstanceState);
        setupTabs();
        // Registering lets setSettingHint receive FlagEvents, including the one that showVersion
        // posts; onDestroy unregisters.
        EventPoster.register(this);

        Intent intent = new Intent(this, DownloadBookService.class);
        startService(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_home_page;
    }

    @Override
    public void initToolbar() {
        toolbar.setTitle(R.string.book_shelf);

        toolbar.setRightIcon(ContextCompat.getDrawable(this, R.drawable.search_menu_nornal));
        toolbar.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 打开搜索页面
                SearchActivity.start(context);
            }
        });

        toolbar.setLeftIcon(ContextCompat.getDrawable(this, R.drawable.default_avatar_menu_icon));
        toolbar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 打开左侧滑动窗口
                drawerLayout.openDrawer(Gravity.START);
            }
        });

        getSupportActionBar().setTitle(R.string.book_shelf);
    }

    @Override
    public void initViews() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Looked up by tag rather than id; onBackPressed asks whether this view's drawer is open.
        drawerPullout = drawerLayout.findViewWithTag(getString(R.string.drawer_pullout_tag));

        checkVersion();
    }

    @Override
    public void initData() {

    }

    /**
     * Builds a presenter on a BookApi with the default client, attaches this activity as its view,
     * then requests the version. The answer arrives in showVersion; showError, showMessage and
     * complete do nothing here. The presenter is kept in a field so onDestroy can detach it.
     */
    private void checkVersion() {
        BookApi api = BookApi.getInstance(ClientFactory.createDefaultClient());
        versionPresenter = new VersionPresenter(api);

        versionPresenter.attachView(this);
        versionPresenter.checkVersion(VersionRequest.newVersionRequest());
    }

    public void selectTab(int index) {
        // Guards against calls that arrive before setupTabs has created the tab host.
        if (tabHost != null) {
            tabHost.setCurrentTab(index);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Relaunching the running activity with a new intent returns the user to the book shelf
        // tab.
        super.onNewIntent(intent);
        // 选中第一个 tab
        selectTab(0);
    }

    /**
     * 再单机返回的时候，关闭滑动窗口
     */
    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; only with the drawer shut does it fall through to the
        // default behaviour.
        if (drawerLayout.isDrawerOpen(drawerPullout)) {
            drawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 设置底部 Tab
     */
    private void setupTabs() {
        Tab tab1 = new Tab(R.string.book_shelf, R.drawable.book_shelf_selector_icon, BookShelfFragment.class);
        Tab tab2 = new Tab(R.string.book_store, R.drawable.book_store_selector_icon, BookStoreFragment.class);
        Tab tab3 = new Tab(R.string.rank_list, R.drawable.rank_list_selector_icon, RankListFragment.class);

        // 添加到 tab 列表中
        tabs.add(tab1);
        tabs.add(tab2);
        tabs.add(tab3);

        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // actionBarHelper is inherited and may be null. tabId is the tag given in the loop
                // below, which is the tab's title string.
                if (actionBarHelper != null) {
                    actionBarHelper.onTabChanged(tabId);
                }
            }
        });
        for (Tab item : tabs) {
            // The tag is the tab's localized title, so titles must differ or two tabs would share
            // a tag.
            TabHost.TabSpec spec = tabHost.newTabSpec(getString(item.getTitle()));
            spec.setIndicator(createTabIndicator(item));
            // Passing null gives no arguments to the fragment that the tab host creates for this
            // tab.
            tabHost.addTab(spec, item.getFragment(), null);
        }

        // setShowDividers exists only from API 11, so older devices keep the default dividers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            tabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
        }

        // Starts on the shelf, matching the shelf title that initToolbar sets.
        tabHost.setCurrentTab(0);
    }

    /**
     * 底部状态 item
     */
    private View createTabIndicator(Tab tab) {
        // Inflated with no parent, so the root's XML layout params are not applied here.
        View view = LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);
        tabIcon = (ImageView) view.findViewById(R.id.icon_tab);
        tabTitle = (TextView) view.findViewById(R.id.text_indicator);
        tabIcon.setBackgroundResource(tab.getImage());
        tabTitle.setText(tab.getTitle());
        return view;
    }

    @Override
    public void showVersion(VersionContent versionContent) {
        // A response that is not ok is ignored silently. An ok response is treated as a new
        // version: it lights the avatar hint through FlagEvent and then offers the dialog.
        if (versionContent.ok) {
            versionBody = versionContent.data;
            EventPoster.post(new FlagEvent(true, versionBody.versionName));
            showUpdateDialog();
        }
    }

    @Override
    public void showError(String error) {

    }

    @Override
    public void showMessage(String message) {
    }

    @Override
    public void complete() {

    }

    private void showUpdateDialog() {
        // OK opens the settings page with true and the new version name. Cancel only dismisses,
        // leaving the hint icon lit.
        new AlertDialog.Builder(HomePageActivity.this.context)
                .setTitle("提示")
                .setMessage("发现新版本，去设置中检查更新？")
                .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SettingActivity.start(HomePageActivity.this,
                                true, versionBody.versionName);
                    }
                }).setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * 设置左上角的通知点
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setSettingHint(FlagEvent flagEvent) {
        // Runs on the main thread whatever thread posted the event, since it changes the toolbar.
        // True shows the hint avatar and false restores the default one.
        if (flagEvent.flag) {
            toolbar.setLeftIcon(ContextCompat.getDrawable(this, R.drawable.hint_avatar_menu_icon));
        } else {
            toolbar.setLeftIcon(ContextCompat.getDrawable(this, R.drawable.default_avatar_menu_icon));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null if checkVersion never ran.
        if (versionPresenter != null) {
            versionPresenter.detach();
        }
        EventPoster.unregister(this);
    }
}
