/*
 * RelativeLayout that wraps its background in a PathMaskDrawable and, after each layout pass,
 * passes that drawable one rectangle per tracked child view. Children are tracked through the
 * one-argument addView or through trackView, removeAllViews forgets them, and onLayout turns their
 * current bounds into paths.
 */
package cn.valririo.www.valririo_pos_android_new.activity.aiCloud;

import android.content.Context;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.util.ListUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义控件在指定区域显示蒙版
 */
public class CustomLayout extends RelativeLayout {

    /**
     * Rebuilt from childViews on every layout pass.
     */
    List<Path> clipPaths = new ArrayList<>();
    List<View> childViews = new ArrayList<>();
    private PathMaskDrawable clipDrawable;
    private Context mContext;

    public CustomLayout(Context context) {
        super(context);
        mContext = context;
        setupBackground(context, null, 0);
    }

    public CustomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setupBackground(context, attrs, 0);
    }

    public CustomLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupBackground(context, attrs, defStyle);
    }

    /**
     * 自定义显示蒙版
     */
    private void setupBackground(Context context, AttributeSet attrs, int defStyle) {
        // By now the super constructor has applied any XML background, and that background becomes
        // the drawable wrapped here.
        clipDrawable = new PathMaskDrawable(getBackground());
        setBackground(clipDrawable);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        LogUtil2.printLong("CustomLayout.....onLayout");
        // Runs after super.onLayout so the children's bounds are final when read.
        updateClipPaths();
    }

    @Override
    public void addView(View child) {
        // Only this overload is overridden; views added through the other addView overloads are
        // not tracked.
        super.addView(child);
        trackView(child);
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        clearViews();
    }

    public void clearViews() {
        if (ListUtil.isNotEmpty(childViews)) {
            childViews.clear();
        }
        if (ListUtil.isNotEmpty(clipPaths)) {
            clipPaths.clear();
        }
    }

    /**
     * 增加子view的路径
     *
     * @param child
     */
    public void trackView(View child) {
        // Bounds come from getLeft/getTop etc., which are relative to the child's own parent, so
        // tracked views should be direct children.
        childViews.add(child);
    }

    /**
     * 更新图层
     */
    private void updateClipPaths() {
        clipPaths.clear();
        if (childViews != null && childViews.size() > 0) {
            for (View child : childViews) {
                Path path = new Path();

                LogUtil2.printLong("dev--->left=" + child.getLeft()+",top="+child.getTop()+",Right="+child.getRight()+",Bottom"+child.getBottom());
                // A child at left 10, top 20, right 110, bottom 70 gives a clockwise 100x50
                // rectangle at (10,20).
                path.addRect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom(), Path.Direction.CW);

                clipPaths.add(path);
            }

            // Called only when at least one child is tracked.
            clipDrawable.setClearPaths(clipPaths);
        }

    }
}
