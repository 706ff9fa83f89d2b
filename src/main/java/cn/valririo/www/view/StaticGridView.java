/*
 * Grid that measures itself with a very large AT_MOST height so its full content height is
 * reported, with all other behaviour coming from its parent class.
 */
package cn.valririo.www.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 不滚动的 GridView：高度撑开显示全部格子，用于嵌在可滚动的布局里。
 */
public class StaticGridView extends MyGridView {

    public StaticGridView(Context context) {
        super(context);
    }

    public StaticGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StaticGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting by two keeps the size within the 30 bits MeasureSpec leaves for the size.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
