/*
 * Gives every screen fragment one lifecycle template. onAttach keeps the host activity and runs
 * dependency injection, and onCreateView inflates the layout from getLayoutId and keeps it in
 * rootView. onViewCreated then calls initData, initView and loadData in that order. Subclasses
 * fill in those four hooks and read rootView, context and activity from them.
 */
package com.nordelor.changreader.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordelor.changreader.application.ChangReaderApplication;

public abstract class BaseFragment extends Fragment {
    protected View rootView;
    protected Context context;
    protected Activity activity;

    /**
     * set layout file id
     *
     * @return resLayout id
     */
    public abstract int getLayoutId();

    /**
     * init views
     */
    public abstract void initView();

    /**
     * init view data for set Adapter or others etc.
     */
    public abstract void initData();

    /**
     * load data
     */
    public abstract void loadData();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        // context is set here rather than in onAttach, and it is cleared only in onDestroy, while
        // activity is cleared earlier, in onDetach.
        context = getActivity();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initData runs first so adapters and lists exist before initView binds them to views.
        initData();
        initView();
        loadData();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = activity;
        // Injected before initData, initView and loadData can use what it sets.
        ChangReaderApplication.getAppComponent(activity).inject(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        context = null;
    }
}
