/*
 * Hosts ReadSettingFragment in the content container under a toolbar whose back icon closes the
 * page; the page has no views or data of its own to set up.
 */
package com.nordelor.changreader.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.nordelor.changreader.R;
import com.nordelor.changreader.ui.fragment.ReadSettingFragment;

public class ReadSettingActivity extends BaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, ReadSettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses the framework fragment manager, not the support one. replace, rather than add,
        // means that on recreation the restored fragment is swapped for a new instance instead of
        // being stacked under it.
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.content, new ReadSettingFragment())
                .commit();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_read_setting;
    }

    @Override
    public void initToolbar() {
        toolbar.setLeftIcon(ContextCompat.getDrawable(this, R.drawable.rank_list_back_menu_icon));
        toolbar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getSupportActionBar().setTitle(R.string.read_setting_text);
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {

    }
}
