/*
 * PopupWindow that remembers the Activity it was created from, when there is one. Its guarded show
 * methods do nothing once that activity is finishing. When the context is not an Activity, or no
 * context is given, nothing is recorded, and showing always goes ahead.
 */
package cn.valririo.www.valririo_pos_android_new.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 界面里用的弹窗。由 Activity 创建时，Activity 已结束则不再显示，
 * 避免往已销毁的窗口上添加弹窗。
 */
public class ActivityPopupWindow extends PopupWindow {

    /**
     * Stays null unless a constructor received an Activity, either directly or as the content
     * view's context.
     */
    private Activity activity;

    public ActivityPopupWindow() {
        super();
    }

    public ActivityPopupWindow(Context context) {
        super(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    public ActivityPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
        if (contentView != null && contentView.getContext() instanceof Activity) {
            activity = (Activity) contentView.getContext();
        }
    }

    private boolean canShow() {
        // A null activity means nothing is tracked, so showing is allowed. Otherwise showing is
        // blocked once finish has been requested.
        return activity == null || !activity.isFinishing();
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        if (canShow()) {
            super.showAsDropDown(anchor, xoff, yoff, gravity);
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        if (canShow()) {
            super.showAtLocation(parent, gravity, x, y);
        }
    }
}
