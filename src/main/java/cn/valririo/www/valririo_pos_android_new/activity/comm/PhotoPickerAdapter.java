/*
 * Feeds a RecyclerView grid of photos with an optional camera tile at position 0. The view type,
 * 100 for the camera tile and 101 for a photo, decides how createHolder sets up a row and how
 * bindPhotoHolder fills it. Photo rows shift by one when the tile is shown. Images load through
 * Glide at a square size derived from screen width and column count. Tapping a photo forwards to
 * the item listener; tapping its marker consults the check listener and, if allowed, calls the
 * inherited b(photo) and rebinds that row.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TableRow;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.log.LogUtil2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoPickerAdapter extends me.iwf.photopicker.a.c_2 {

    private me.iwf.photopicker.c.a_2 checkListener = null;
    private me.iwf.photopicker.c.b_2 itemClickListener = null;
    private View.OnClickListener cameraClickListener = null;
    private boolean showCamera = true;
    private LayoutInflater layoutInflater;
    private RequestManager requestManager;
    private int itemSize;
    /**
     * Default column count; computeItemSize overwrites it.
     */
    private int spanCount = 3;

    public PhotoPickerAdapter(Context mContext, List<me.iwf.photopicker.b.b_2> cqB) {
        this.cqB = cqB;
        requestManager = Glide.with(mContext);
        layoutInflater = LayoutInflater.from(mContext);

        computeItemSize(mContext, spanCount);
    }

    /**
     * Delegates to the first constructor, which sizes for 3 columns, then sizes again for
     * spanCount; a spanCount of 0 throws ArithmeticException.
     */
    public PhotoPickerAdapter(Context mContext, List<me.iwf.photopicker.b.b_2> cqB, int spanCount) {
        this(mContext, cqB);

        computeItemSize(mContext, spanCount);
    }

    private void computeItemSize(Context mContext, int spanCount) {
        this.spanCount = spanCount;

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(outMetrics);
        // Screen width less a 30 dp allowance, split evenly across columns. For example, at 1080
        // px wide, with dpToPx(30) returning 90 and 3 columns, the size is (1080 - 90) / 3 = 330
        // px. Integer division drops any remainder.
        itemSize = (outMetrics.widthPixels - ViewUtils.dpToPx(30)) / spanCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the camera only while isCameraShown() holds; otherwise every position is a
        // photo.
        return isCameraShown() && position == 0 ? 100 : 101;
    }

    public PhotoViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = layoutInflater.inflate(R.layout.item_photo, parent, false);
        PhotoViewHolder holder = new PhotoViewHolder(itemView);
        // Camera rows hide the selection marker and center the icon. cameraClickListener is read
        // at click time, so setting it after binding still works.
        if (viewType == 100) {
            holder.selectedMarker.setVisibility(View.GONE);
            holder.photoView.setScaleType(ImageView.ScaleType.CENTER);
            holder.photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cameraClickListener != null) {
                        cameraClickListener.onClick(v);
                    }
                }
            });
        }
        return holder;
    }

    public void bindPhotoHolder(final PhotoViewHolder holder, final int position) {
        if (getItemViewType(position) == 101) {
            List<me.iwf.photopicker.b.a_2> photos = aii();
            final me.iwf.photopicker.b.a_2 photo;
            // With the camera shown, position 4 maps to photos.get(3).
            if (isCameraShown()) {
                photo = photos.get(position - 1);
            } else {
                photo = photos.get(position);
            }

            String path = photo.getPath();
            LogUtil2.printLong("position = " + position + ", photo id = " + photo.getId() + ", path = " + path);
            // Decoded at an itemSize square, with a half-size thumbnail loaded alongside the full
            // image; the placeholder shows while loading and the error drawable if loading fails.
            requestManager
                    .load(path == null ? null : new File(path))
                    .centerCrop()
                    .dontAnimate()
                    .thumbnail(0.5f)
                    .override(itemSize, itemSize)
                    .placeholder(R.drawable.ic_photo_black_48dp)
                    .error(R.drawable.ic_broken_image_black_48dp)
                    .into(holder.photoView);

            // Fixed at bind time and captured by the marker click below; notifyItemChanged rebinds
            // the row, so it is read again after a change.
            final boolean isChecked = a(photo);
            LogUtil2.printLong("isChecked = " + isChecked);
            ViewGroup.LayoutParams layoutParams = holder.photoView.getLayoutParams();

            // A view without params gets new square TableRow params; existing params are resized
            // in place, so their type is kept.
            if (layoutParams == null) {
                layoutParams = new TableRow.LayoutParams(itemSize, itemSize);
            } else {
                layoutParams.height = itemSize;
                layoutParams.width = itemSize;
            }

            holder.photoView.setLayoutParams(layoutParams);

            holder.selectedMarker.setSelected(isChecked);
            holder.photoView.setSelected(isChecked);
            LogUtil2.printLong("holder.vSelected = " + holder.selectedMarker.isSelected() + ", ivPhoto = " + holder.photoView.isSelected());

            holder.photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // Passes the raw adapter position plus the camera flag, leaving the
                        // listener to allow for the offset.
                        itemClickListener.b(v, position, isCameraShown());
                    }
                }
            });

            holder.selectedMarker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a check listener, every marker click is allowed.
                    boolean enable = true;
                    if (checkListener != null) {
                        enable = checkListener.a(position, photo, isChecked, aik().size());
                    }

                    if (enable) {
                        b(photo);
                        notifyItemChanged(position);
                    }
                }
            });
        } else {
            holder.photoView.setImageResource(R.drawable.__picker_camera);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPhotoHolder((PhotoViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        // Emptiness is tested on cqB while the count comes from aii(). The camera tile adds one,
        // so an empty list with the camera shown gives a count of 1.
        int count = ListUtil.isNullOrEmpty(cqB) ? 0 : aii().size();
        if (isCameraShown()) {
            count++;
        }
        return count;
    }

    public void setCheckListener(me.iwf.photopicker.c.a_2 checkListener) {
        this.checkListener = checkListener;
    }

    public void setItemClickListener(me.iwf.photopicker.c.b_2 itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setCameraClickListener(View.OnClickListener cameraClickListener) {
        this.cameraClickListener = cameraClickListener;
    }

    public ArrayList<String> getSelectedPaths() {
        // Starts from a copy of aih() and appends the path of each entry in cqC.
        ArrayList<String> paths = new ArrayList<>(aih());
        for (me.iwf.photopicker.b.a_2 photo : cqC) {
            paths.add(photo.getPath());
        }
        return paths;
    }

    /**
     * Does not notify the adapter; the count and view types change the next time they are queried.
     */
    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public boolean isCameraShown() {
        // Needs showCamera set and cqD equal to 0.
        return showCamera && cqD == 0;
    }

    /**
     * Holds the photo image and its selection marker, both from item_photo.
     */
    public static class PhotoViewHolder extends RecyclerView.ViewHolder {

        private ImageView photoView;
        private ImageView selectedMarker;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            photoView = (ImageView) itemView.findViewById(R.id.iv_photo);
            selectedMarker = (ImageView) itemView.findViewById(R.id.v_selected);
        }
    }
}
