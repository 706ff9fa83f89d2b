/*
 * Volley NetworkImageView that can also show a local Bitmap. setLocalImageBitmap drops any URL and
 * stores the bitmap. While the bitmap is held, onLayout skips the parent's layout step, the step
 * where NetworkImageView starts its network load. setImageUrl clears the local bitmap so network
 * loading resumes.
 */
package cn.valririo.www.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/**
 * 网络图片控件，也可直接显示本地图片(setLocalImageBitmap)。
 * 显示本地图片后，网络加载的结果不再覆盖它，直到再次调用 setImageUrl。
 */
public class CustomNetworkImageView extends NetworkImageView {

    private Bitmap localBitmap;

    public CustomNetworkImageView(Context context) {
        super(context);
    }

    public CustomNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 显示本地图片; 传 null 则清除本地图片
     */
    public void setLocalImageBitmap(Bitmap bitmap) {
        localBitmap = bitmap;
        if (bitmap != null) {
            // Calls the parent directly so this class's override does not clear localBitmap.
            super.setImageUrl(null, null);
        }
        // With null, no URL is dropped, so the next layout can load an earlier URL again.
        setImageBitmap(bitmap);
    }

    @Override
    public void setImageUrl(String url, ImageLoader imageLoader) {
        localBitmap = null;
        super.setImageUrl(url, imageLoader);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (localBitmap != null) {
            // 显示本地图片时不触发网络加载
            return;
        }
        super.onLayout(changed, left, top, right, bottom);
    }
}
