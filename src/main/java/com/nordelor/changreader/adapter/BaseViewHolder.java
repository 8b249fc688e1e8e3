/*
 * Inflates the row layout once per holder and wraps the row view in a ViewHelper. Subclass setData
 * calls reach the row's child views through that helper. getView looks each id up on first use and
 * caches it, so rebinding a recycled row does not search the view tree again. The text, click and
 * image setters all go through getView and return the helper for chaining.
 */
package com.nordelor.changreader.adapter;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nordelor.changreader.R;

/**
 * Holder for one row inflated from layoutId. Subclasses bind an item in setData through helper,
 * whose setters return the helper so calls can be chained.
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {
    protected final ViewHelper helper;

    public BaseViewHolder(ViewGroup parent, @LayoutRes int layoutId) {
        // attachToRoot is false because RecyclerView adds the row itself, and passing parent still
        // gives the row layout params that suit it.
        super(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
        helper = new ViewHelper(itemView);
    }

    public abstract void setData(T item);

    /**
     * A tap anywhere on the row calls listener.
     */
    public void setOnItemClickListener(View.OnClickListener listener) {
        itemView.setOnClickListener(listener);
    }

    /**
     * Finds the row's views once and keeps them.
     */
    public static class ViewHelper {
        public final View contentView;
        private final SparseArray<View> views = new SparseArray<>();

        ViewHelper(View contentView) {
            this.contentView = contentView;
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int id) {
            // A cached null, for an id missing from the layout, is looked up again on every call.
            View view = views.get(id);
            if (view == null) {
                view = contentView.findViewById(id);
                views.put(id, view);
            }
            // The unchecked cast trusts the caller. Asking for a TextView at an id that holds
            // another view type throws ClassCastException where the result is used.
            return (V) view;
        }

        public ViewHelper setText(int id, CharSequence text) {
            TextView textView = getView(id);
            textView.setText(text);
            return this;
        }

        public ViewHelper setOnClickListener(int id, View.OnClickListener listener) {
            getView(id).setOnClickListener(listener);
            return this;
        }

        /**
         * Loads the image at url into the ImageView id. With placeholder, cover_default shows
         * until it arrives and stays if it fails.
         */
        public ViewHelper setImageUrl(int id, String url, boolean placeholder) {
            ImageView imageView = getView(id);
            if (placeholder) {
                // Glide binds the request to the image view's context, and loading into the same
                // ImageView again replaces the earlier request for that row.
                Glide.with(imageView.getContext()).load(url).placeholder(R.drawable.cover_default).into(imageView);
            } else {
                Glide.with(imageView.getContext()).load(url).into(imageView);
            }
            return this;
        }

        /**
         * Loads a book cover, with the default cover as placeholder.
         */
        public ViewHelper loadImage(int id, String url) {
            return setImageUrl(id, url, true);
        }
    }
}
