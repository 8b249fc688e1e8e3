/*
 * Backs a ListView of chapter titles and highlights the chapter marked as current. setChapters and
 * setCurrentChapter only change state; getView reads both each time it draws a row, so the list
 * shows the new values after the caller triggers a refresh.
 */
package com.nordelor.changreader.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordelor.changreader.R;
import com.nordelor.changreader.bean.BookReadContent;

import java.util.ArrayList;
import java.util.List;

public class ChapterListAdapter extends BaseAdapter {
    private int currentChapter;
    private Context context;
    private List<BookReadContent.BookRead.Chapter> chapters = new ArrayList<>();

    public ChapterListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the elements into the adapter's own list; nothing here calls notifyDataSetChanged.
     */
    public void setChapters(List<BookReadContent.BookRead.Chapter> chapters) {
        this.chapters.clear();
        this.chapters.addAll(chapters);
    }

    public void setCurrentChapter(int currentChapter) {
        this.currentChapter = currentChapter;
    }

    @Override
    public int getCount() {
        return chapters.size();
    }

    @Override
    public Object getItem(int position) {
        return getChapter(position);
    }

    public BookReadContent.BookRead.Chapter getChapter(int position) {
        return chapters.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids follow list order and do not stay with a chapter
        // when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChapterViewHolder holder;
        // Reuses recycled rows, and the holder kept in the view's tag saves a findViewById on
        // every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.chapter_list_item_layout, null);
            holder = new ChapterViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.chapter_title);
            convertView.setTag(holder);
        } else {
            holder = (ChapterViewHolder) convertView.getTag();
        }

        holder.titleView.setText(chapters.get(position).title);

        // currentChapter is 1-based
        if (position == currentChapter - 1) {
            // Example: with currentChapter 5, the row at position 4 is highlighted.
            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.selected_text_color));
        } else {
            // The color is reset here so that a recycled row that was highlighted earlier does not
            // stay highlighted.
            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.common_h1));
        }

        return convertView;
    }

    class ChapterViewHolder {
        TextView titleView;
    }
}
