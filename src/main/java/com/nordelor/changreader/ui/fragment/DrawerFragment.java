/*
 * Drives the navigation drawer: the account name, a login/logout toggle, and entries for cache,
 * feedback, settings, about and sharing. It registers with the event bus in initData and
 * unregisters in onDestroyView. In between, a TextEvent marks a login, and a FlagEvent shows or
 * hides the settings hint and stores the URL later passed to SettingActivity. loggedIn decides
 * whether the login entry opens LoginActivity or a logout confirmation. It is set from the stored
 * user in loadData and from the login event, and it is cleared by logout.
 */
package com.nordelor.changreader.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordelor.changreader.R;
import com.nordelor.changreader.bean.User;
import com.nordelor.changreader.event.EventPoster;
import com.nordelor.changreader.event.FlagEvent;
import com.nordelor.changreader.event.TextEvent;
import com.nordelor.changreader.ui.activity.CacheManagerActivity;
import com.nordelor.changreader.ui.activity.FeedbackActivity;
import com.nordelor.changreader.ui.activity.LoginActivity;
import com.nordelor.changreader.ui.activity.SettingActivity;
import com.nordelor.changreader.utils.BookDbUtils;
import com.nordelor.changreader.utils.AppUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DrawerFragment extends BaseFragment implements View.OnClickListener {

    private TextView cacheTv;
    private TextView shareTv;
    private TextView aboutTv;
    private TextView feedbackTv;
    private TextView settingTv;
    /**
     * Holds the URL from the latest FlagEvent whose flag was set; it is kept when a later event
     * clears the flag.
     */
    private String settingUrl;
    private ImageView settingHintView;
    /**
     * Records whether the settings hint is showing; it is passed with settingUrl to
     * SettingActivity.
     */
    private boolean hasSettingHint;
    private TextView loginTv;
    private TextView displayNameTv;
    private boolean loggedIn = false;

    @Override
    public int getLayoutId() {
        return R.layout.navigation_layout;
    }

    @Override
    public void initData() {
        EventPoster.register(this);
    }

    @Override
    public void initView() {
        displayNameTv = (TextView) rootView.findViewById(R.id.account_display_name);
        cacheTv = (TextView) rootView.findViewById(R.id.nav_cache_tv);
        cacheTv.setOnClickListener(this);
        feedbackTv = (TextView) rootView.findViewById(R.id.nav_feedback_tv);
        feedbackTv.setOnClickListener(this);
        settingTv = (TextView) rootView.findViewById(R.id.nav_setting_tv);
        settingTv.setOnClickListener(this);
        settingHintView = (ImageView) rootView.findViewById(R.id.nav_setting_hint);
        aboutTv = (TextView) rootView.findViewById(R.id.nav_about_tv);
        aboutTv.setOnClickListener(this);
        shareTv = (TextView) rootView.findViewById(R.id.nav_share_tv);
        shareTv.setOnClickListener(this);
        loginTv = (TextView) rootView.findViewById(R.id.account_login_tv);
        loginTv.setOnClickListener(this);
        // The base class also calls loadData right after initView, so it runs twice per view
        // creation and must give the same result each time.
        loadData();
    }

    @Override
    public void loadData() {
        User user = BookDbUtils.getUser();
        // With no stored user nothing changes here, so the drawer keeps its layout defaults and
        // loggedIn keeps its current value.
        if (user != null) {
            loggedIn = true;
            displayNameTv.setVisibility(View.VISIBLE);
            displayNameTv.setText(user.getName());
            loginTv.setText(R.string.logout_action_text);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account_login_tv:
                // The same entry logs in or out, depending on loggedIn.
                if (loggedIn) {
                    showLogoutDialog();
                } else {
                    LoginActivity.start(getContext());
                }
                break;
            case R.id.nav_setting_tv:
                // Settings open with the current hint flag and the URL stored by setSettingHint.
                SettingActivity.start(activity, hasSettingHint, settingUrl);
                break;
            case R.id.nav_cache_tv:
                CacheManagerActivity.start(activity);
                break;
            case R.id.nav_feedback_tv:
                FeedbackActivity.start(activity);
                break;
            case R.id.nav_about_tv:
                showAboutDialog();
                break;
            case R.id.nav_share_tv:
                // Shares the app's name and version as the About dialog shows them.
                Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT,
                        getString(R.string.app_name) + " " + getString(R.string.current_version_format, AppUtils.getVersionName(context)));
                activity.startActivity(Intent.createChooser(send, shareTv.getText()));
                break;
        }
    }

    private void showAboutDialog() {
        // The version name is read at display time and formatted with the same string the share
        // entry uses.
        String versionName = AppUtils.getVersionName(context);
        new AlertDialog.Builder(context)
                .setTitle("关于畅阅")
                .setMessage(getString(R.string.current_version_format, versionName))
                .setPositiveButton(getString(android.R.string.ok), null)
                .create()
                .show();
    }

    private void showLogoutDialog() {
        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage("确定注销？")
                .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Logout resets the toggle and hides the name before clearing the stored
                        // user, so the drawer matches what loadData would read next time.
                        dialog.dismiss();
                        loggedIn = false;
                        displayNameTv.setVisibility(View.INVISIBLE);
                        loginTv.setText(R.string.login_action_text);
                        BookDbUtils.clearUser();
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginSuccess(TextEvent event) {
        // This mirrors the logged-in branch of loadData, but takes the name from the event text
        // instead of the stored user.
        loggedIn = true;
        displayNameTv.setVisibility(View.VISIBLE);
        displayNameTv.setText(event.text);
        loginTv.setText(R.string.logout_action_text);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setSettingHint(FlagEvent event) {
        // A set flag shows the hint and stores the event message as the settings URL; a cleared
        // flag only hides the hint.
        if (event.flag) {
            settingHintView.setVisibility(View.VISIBLE);
            this.settingUrl = event.message;
            hasSettingHint = true;
        } else {
            hasSettingHint = false;
            settingHintView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventPoster.unregister(this);
    }
}
