/*
 * Stand-in for the PhotoPicker library (me.iwf.photopicker), which is not served by any registry.
 * This is its PopupDirectoryListAdapter under the obfuscated name the app uses: the folder list of
 * the picker's drop-down (cover thumbnail, folder name and photo count).
 */
package me.iwf.photopicker.a;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;


/**
 * Builds each drop-down row in code: a 96-pixel cover ImageView followed by a TextView such as
 * "Camera (12)". A recycled LinearLayout is reused by finding its children by position. A folder
 * with no cover path clears the image instead of loading it through Glide.
 */
public class b_2 extends BaseAdapter {

    private final List<me.iwf.photopicker.b.b_2> directories;

    public b_2(List<me.iwf.photopicker.b.b_2> directories) {
        this.directories = directories;
    }

    @Override
    public int getCount() {
        return directories == null ? 0 : directories.size();
    }

    @Override
    public me.iwf.photopicker.b.b_2 getItem(int position) {
        return directories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        LinearLayout row;
        ImageView coverIv;
        TextView nameTv;
        if (convertView instanceof LinearLayout) {
            row = (LinearLayout) convertView;
            coverIv = (ImageView) row.getChildAt(0);
            nameTv = (TextView) row.getChildAt(1);
        } else {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(16, 8, 16, 8);
            coverIv = new ImageView(context);
            coverIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            row.addView(coverIv, new LinearLayout.LayoutParams(96, 96));
            nameTv = new TextView(context);
            nameTv.setPadding(24, 0, 0, 0);
            row.addView(nameTv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        me.iwf.photopicker.b.b_2 directory = getItem(position);
        int count = directory.aim() == null ? 0 : directory.aim().size();
        nameTv.setText(directory.getName() + " (" + count + ")");
        if (directory.getCoverPath() != null) {
            Glide.with(context).load(new File(directory.getCoverPath())).centerCrop().dontAnimate().into(coverIv);
        } else {
            coverIv.setImageDrawable(null);
        }
        return row;
    }
}
