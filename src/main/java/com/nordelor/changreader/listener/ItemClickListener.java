/*
 * Click callback for list items, giving the view, position and item.
 */
package com.nordelor.changreader.listener;

import android.view.View;

public interface ItemClickListener<T> {
    void onItemClick(View v, int pos, T item);
}
