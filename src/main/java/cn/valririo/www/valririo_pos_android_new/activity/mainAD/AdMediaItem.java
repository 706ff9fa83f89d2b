/*
 * Plain holder for one local video in the ad settings list: its file path, display name, duration
 * text and thumbnail bitmap. Every field starts null and is set through its setter.
 */
package cn.valririo.www.valririo_pos_android_new.activity.mainAD;

import android.graphics.Bitmap;

/**
 * 广告设置里的一个本地视频：路径、显示名、时长文字与缩略图。
 */
public class AdMediaItem {

    private String path;

    private String displayName;

    /**
     * The duration is stored as text that is already formatted, so no numeric duration is
     * available here.
     */
    private String durationText;

    private Bitmap bitmap;

    public AdMediaItem() {
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDurationText() {
        return durationText;
    }

    public void setDurationText(String durationText) {
        this.durationText = durationText;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
