/*
 * Adds spacing between grid items laid out in spanCount columns, assuming positions fill each row
 * from left to right. Each item gets a left gap unless it is in the first column, and a top gap
 * unless it is in the first row. Right and bottom are never set.
 */
package cn.valririo.www.valririo_pos_android_new.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView 条目间距：spanCount 列，条目之间留 spacing(px)，第一行上方与每列左侧不留。
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private final int spacing;

    public SpacingItemDecoration(int spanCount, int spacing) {
        // A span count below 1 is raised to 1, which keeps the modulo from dividing by zero and
        // makes the grid a single column.
        this.spanCount = spanCount < 1 ? 1 : spanCount;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // For example, with 3 columns and spacing 10, position 4 is in column 1 of the second row,
        // so it gets left 10 and top 10. Position 0 gets no gaps.
        int column = position % spanCount;
        outRect.left = column == 0 ? 0 : spacing;
        outRect.top = position < spanCount ? 0 : spacing;
    }
}
