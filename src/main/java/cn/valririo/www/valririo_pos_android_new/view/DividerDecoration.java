/*
 * Draws a Drawable after every RecyclerView item except the last one. getItemOffsets reserves the
 * divider's intrinsic width after each item in a horizontal list, or its intrinsic height in a
 * vertical one. onDraw paints the divider inside that reserved space. Both methods skip the same
 * positions, so no divider is ever drawn where no gap was made.
 */
package cn.valririo.www.valririo_pos_android_new.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView 条目之间的分隔：用给定的 Drawable 画在每个条目之后(最后一个除外)。
 * 横向列表用 Drawable 的宽度，纵向列表用它的高度。
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final int orientation;

    /**
     * context is not read. Any orientation other than LinearLayoutManager.HORIZONTAL is treated as
     * vertical.
     */
    public DividerDecoration(Context context, int orientation, Drawable divider) {
        this.orientation = orientation;
        this.divider = divider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // No offset is given without a divider, for a view with no adapter position, or for the
        // last item. For example, with 5 items, position 4 gets a zero rect, so the list has no
        // trailing gap.
        if (divider == null || position == RecyclerView.NO_POSITION || position == state.getItemCount() - 1) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            // Only the right (or, below, the bottom) edge is offset, so each gap sits after its
            // item, never before it.
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        } else {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Must skip the same positions that getItemOffsets leaves without space. Otherwise a
            // divider would be painted over a neighbouring item.
            if (position == RecyclerView.NO_POSITION || position == state.getItemCount() - 1) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                // RecyclerView places the decoration inset outside the view's margin, so the
                // divider starts past the right margin. For example, with right 200, margin 8 and
                // width 2, it spans x from 208 to 210.
                int left = child.getRight() + params.rightMargin;
                divider.setBounds(left, child.getTop(), left + divider.getIntrinsicWidth(), child.getBottom());
            } else {
                // Vertical version of the same step: it starts below the bottom margin and spans
                // the child's full width.
                int top = child.getBottom() + params.bottomMargin;
                divider.setBounds(child.getLeft(), top, child.getRight(), top + divider.getIntrinsicHeight());
            }
            divider.draw(c);
        }
    }
}
