/*
 * Supplies the rows of a video list, each showing an AdMediaItem's display name, cover bitmap and
 * duration text. Rows come from the video item layout and keep their views in a holder stored in
 * the row's tag, so recycled rows skip the findViewById calls. The adapter holds the caller's list
 * itself, so changes to that list appear after notifyDataSetChanged.
 */
package cn.valririo.www.valririo_pos_android_new.activity.mainAD;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends BaseAdapter {
    /**
     * The constructor replaces this initial empty list with the caller's list.
     */
    private List<AdMediaItem> videos = new ArrayList<>();

    public VideoAdapter(List<AdMediaItem> videos) {
        this.videos = videos;
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object getItem(int position) {
        return getVideo(position);
    }

    public AdMediaItem getVideo(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the item's hashCode, so items with equal hash codes share an id.
        return videos.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoViewHolder videoViewHolder;
        // A new row is inflated and tagged with its holder; a recycled row reuses the holder from
        // its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_video, parent, false);
            videoViewHolder = new VideoViewHolder(convertView);
            convertView.setTag(videoViewHolder);
        } else {
            videoViewHolder = (VideoViewHolder) convertView.getTag();
        }

        // The cover is set from the item's bitmap on every bind, so a recycled row never keeps the
        // previous item's image unless that bitmap is null.
        AdMediaItem song = videos.get(position);
        videoViewHolder.tvName.setText(song.getDisplayName());
        videoViewHolder.ivCover.setImageBitmap(song.getBitmap());
        videoViewHolder.tvDuration.setText(song.getDurationText());

        return convertView;
    }

    /**
     * Caches the cover image and the two text views that are found when a row is inflated.
     */
    private class VideoViewHolder {
        public ImageView ivCover;
        public TextView tvName;
        public TextView tvDuration;

        public VideoViewHolder(View convertView) {
            ivCover = (ImageView) convertView.findViewById(R.id.iv_vid_cover);
            tvName = (TextView) convertView.findViewById(R.id.tv_vid_name);
            tvDuration = (TextView) convertView.findViewById(R.id.tv_vid_duration);
        }
    }
}
