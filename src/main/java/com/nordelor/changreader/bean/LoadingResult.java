/*
 * Describes what a loading or empty-state view shows: a drawable resource id, a message, an action
 * label and a click listener for that action.
 */
package com.nordelor.changreader.bean;

import android.view.View;

import com.nordelor.changreader.R;

public class LoadingResult {

    public int resId;
    public String text;
    public String action;
    public View.OnClickListener listener;

    public LoadingResult(int resId, String text, String action, View.OnClickListener listener) {
        this.resId = resId;
        this.text = text;
        this.action = action;
        this.listener = listener;
    }

    /**
     * The error factories pass the given listener through unchanged as the action's handler.
     */
    public static LoadingResult newNoNetwork(View.OnClickListener listener) {
        return new LoadingResult(R.drawable.loading_no_net, "网络异常", "重试", listener);
    }

    public static LoadingResult newNoBookshelf(View.OnClickListener listener) {
        return new LoadingResult(R.drawable.loading_no_bookshelf, "暂无关注书籍", "去添加", listener);
    }

    /**
     * The loading state carries no action: an empty label and a null listener.
     */
    public static LoadingResult newLoading() {
        return new LoadingResult(R.drawable.loading, "加载中", "", null);
    }
}
