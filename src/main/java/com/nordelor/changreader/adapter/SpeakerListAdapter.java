/*
 * Lists the speech speakers defined in a string array resource and marks as activated the one
 * whose index matches the speaker stored in ReaderSettings. The array is loaded once and positions
 * double as speaker indexes.
 */
package com.nordelor.changreader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordelor.changreader.R;
import com.nordelor.changreader.utils.ReaderSettings;

public class SpeakerListAdapter extends BaseAdapter {

    private Context context;
    private String[] speakers;

    public SpeakerListAdapter(Context context) {
        this.context = context;
        // Loaded once, so the list length and order are fixed for the adapter's lifetime.
        speakers = context.getResources().getStringArray(R.array.speech_speakers);
    }

    @Override
    public int getCount() {
        return speakers.length;
    }

    @Override
    public Object getItem(int position) {
        return getSpeaker(position);
    }

    public String getSpeaker(int position) {
        return speakers[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SpeakerViewHolder holder;
        if (convertView == null) {
            holder = new SpeakerViewHolder();
            // Inflating against the parent without attaching gives the row the parent's layout
            // params while leaving the adding to the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.speech_speaker_item_layout, parent, false);
            holder.nameView = (TextView) convertView.findViewById(R.id.speaker_item);
            convertView.setTag(holder);
        } else {
            holder = (SpeakerViewHolder) convertView.getTag();
        }

        holder.nameView.setText(speakers[position]);
        // The stored setting is compared as a position, so the speaker order in the array must
        // match the indexes saved in ReaderSettings. Activation is set on every bind so that
        // recycled rows do not keep an old state.
        if (ReaderSettings.getInstance().getSpeechSpeaker() == position) {
            holder.nameView.setActivated(true);
        } else {
            holder.nameView.setActivated(false);
        }

        return convertView;
    }

    class SpeakerViewHolder {
        TextView nameView;
    }
}
