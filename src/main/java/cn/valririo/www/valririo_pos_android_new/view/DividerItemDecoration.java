/*
 * RecyclerView decoration that reserves dividerHeight below items and paints a rectangle in the
 * listDivider color under each visible child, inset on the left by leftPadding beyond the list's
 * own padding.
 */
package cn.valririo.www.valririo_pos_android_new.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private int dividerHeight;
    private int leftPadding;
    private Paint mPaint;

    public DividerItemDecoration(int dividerHeight, int leftPadding) {
        this.dividerHeight = dividerHeight;
        this.leftPadding = leftPadding;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(ViewUtils.getColor(R.color.listDivider));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int itemPos = parent.getChildAdapterPosition(view);
        // Adds bottom space whenever the adapter position differs from the item count.
        if (itemPos != state.getItemCount()) {
            outRect.set(0, 0, 0, dividerHeight);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + leftPadding;
        int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            final android.support.v7.widget.RecyclerView.LayoutParams params =
                    (android.support.v7.widget.RecyclerView.LayoutParams) child.getLayoutParams();
            // Uses the bottom margin and translationY so the divider tracks the child while it
            // animates.
            final int top = child.getBottom() + params.bottomMargin +
                    Math.round(ViewCompat.getTranslationY(child));
            final int bottom = top + dividerHeight;
            // Drawn in onDraw, so dividers sit beneath the child views.
            c.drawRect(left, top, right, bottom, mPaint);
        }
    }
}
