/*
 * Supplies the rows of a song list, each showing a song's title, singer and formatted duration.
 * Rows are inflated from the song item layout, and their views are kept in a holder stored in the
 * row's tag so that recycled rows skip the lookups. The adapter keeps the list it was given, not a
 * copy, so the owner's changes to that list appear after notifyDataSetChanged.
 */
package cn.valririo.www.valririo_pos_android_new.activity.mainAD;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valririo.www.mo.Song;
import cn.valririo.www.valririo_pos_android_new.activity.setting.AdSettingFragment2;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

import java.util.ArrayList;
import java.util.List;

public class SongAdapter extends BaseAdapter {

    /**
     * The constructor replaces this empty list with the caller's list.
     */
    private List<Song> songs = new ArrayList<>();

    public SongAdapter(List<Song> songs) {
        this.songs = songs;
    }

    @Override
    public int getCount() {
        return songs.size();
    }

    @Override
    public Object getItem(int position) {
        return getSong(position);
    }

    public Song getSong(int position) {
        return songs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the song's hashCode, so two songs with equal hash codes get the same
        // id.
        return songs.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SongViewHolder songViewHolder;
        // Only a new row is inflated and gets a new holder. A recycled row already has its holder
        // in its tag, so the cast holds only for rows this adapter created.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_song, parent, false);
            songViewHolder = new SongViewHolder(convertView);
            convertView.setTag(songViewHolder);
        } else {
            songViewHolder = (SongViewHolder) convertView.getTag();
        }

        Song song = songs.get(position);
        songViewHolder.tvName.setText(song.getTitle());
        songViewHolder.tvSinger.setText(song.getSinger());
        // Long.valueOf turns the stored duration into a Long, and
        // AdSettingFragment2.formatDuration builds the text that is shown.
        songViewHolder.tvDuration.setText(AdSettingFragment2.formatDuration(Long.valueOf(song.getDuration())));

        return convertView;
    }

    /**
     * Finds each row's views once, when the row is inflated. The check image is looked up here but
     * getView never sets it.
     */
    private class SongViewHolder {
        public ImageView ivCheck;
        public TextView tvName;
        public TextView tvDuration;
        public TextView tvSinger;

        public SongViewHolder(View convertView) {
            tvName = (TextView) convertView.findViewById(R.id.tv_song_name);
            tvSinger = (TextView) convertView.findViewById(R.id.tv_song_author);
            tvDuration = (TextView) convertView.findViewById(R.id.tv_song_duration);
            ivCheck = (ImageView) convertView.findViewById(R.id.check_iv);
        }
    }
}
