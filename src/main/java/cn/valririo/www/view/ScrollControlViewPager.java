/*
 * ViewPager whose swiping can be switched off. While enableScroll is false, onTouchEvent and
 * onInterceptTouchEvent both return false without calling ViewPager, so swipes pass through to the
 * children.
 */
package cn.valririo.www.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可控是否有滑动效果的ViewPager
 */
public class ScrollControlViewPager extends ViewPager {
    private boolean enableScroll = true;

    public ScrollControlViewPager(Context context) {
        super(context);
    }

    public ScrollControlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The short-circuit means ViewPager never sees the event while disabled, so no drag can
        // start.
        return enableScroll && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return enableScroll && super.onInterceptTouchEvent(ev);
    }

    /**
     * 设置是否能滑动
     */
    public void setScrollable(boolean enableScroll) {
        this.enableScroll = enableScroll;
    }
}
