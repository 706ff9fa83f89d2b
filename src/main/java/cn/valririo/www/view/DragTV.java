/*
 * A text label the user can drag by finger inside its parent, reporting where it was dropped. On
 * ACTION_DOWN, onTouchEvent records the touch point. On each ACTION_MOVE it shifts the view by the
 * finger's offset through layout(). On ACTION_UP it gives the DragListener the final left and top,
 * and treats a gesture whose summed movement stayed under 4 pixels as a click. clearDistance
 * resets the per-gesture state on up or cancel.
 */
package cn.valririo.www.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.vo.PackageLabelText;

/**
 * 标签
 */
public class DragTV extends TextView {
    public DragTV(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DragTV(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragTV(Context context) {
        this(context, null);
    }

    /**
     * The touch point is in view-local coordinates. Because the view follows the finger, each
     * later move point minus this origin gives only the movement since the last layout.
     */
    private float startx;
    private float starty;
    private float endx;
    private float endy;

    private boolean draggable = true;

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    /**
     * When true, a move that would push any edge past the parent's width or height is dropped
     * whole rather than clamped.
     */
    private boolean adjustViewBounds = true;

    public void setAdjustViewBounds(boolean adjustViewBounds) {
        this.adjustViewBounds = adjustViewBounds;
    }

    /**
     * Sum of absolute offsets over one gesture. For example, moves of (1,1) then (1,0) give 3,
     * which still counts as a click.
     */
    private int distance = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!draggable) {
            return super.onTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startx = event.getX();
                starty = event.getY();
                LogUtil2.printLong("startx = " + getLeft()
                        + ", starty = " + getTop());
                break;
            case MotionEvent.ACTION_MOVE:
                endx = event.getX();
                endy = event.getY();


                left = getLeft();
                top = getTop();
                right = getRight();
                bottom = getBottom();

                hor = (int) (endx - startx);
                ver = (int) (endy - starty);

                if (hor == 0 && ver == 0) {
                    break;
                }

                distance += Math.abs(hor);
                distance += Math.abs(ver);

                // The parent must be a ViewGroup, because its size bounds the check below.
                ViewGroup vg = (ViewGroup) this.getParent();

                LogUtil2.printLong("left = " + left + ", right = " + right + ", top = " + top + ", bottom = " + bottom);
                LogUtil2.printLong("hor = " + hor + ", ver = " + ver);
                LogUtil2.printLong("parent width = " + vg.getWidth() + ", height = " + vg.getHeight());

                if (adjustViewBounds) {
                    if (left + hor < 0 || top + ver < 0 || right + hor > vg.getWidth() || bottom + ver > vg.getHeight()) {
                        break;
                    }
                }

                this.layout(left + hor, top + ver, right + hor, bottom + ver);
                break;
            case MotionEvent.ACTION_UP:
                LogUtil2.printLong("endx = " + getLeft()
                        + ", endy = " + getTop());

                if (dragListener != null) {
                    // When a tag is set it must be a PackageLabelText, and its parameter is
                    // reported in place of the shown text.
                    PackageLabelText labelText = (PackageLabelText) getTag();
                    if (labelText != null) {
                        dragListener.onDragEnd(labelText.getParameter(), getLeft(), getTop());
                    } else {
                        dragListener.onDragEnd(getText().toString(), getLeft(), getTop());
                    }
                }

                // The listener was already told of the drop. A gesture under 4 pixels in total is
                // also reported as a click and returns false.
                if (distance < 4) {
                    performClick();

                    clearDistance();

                    return false;
                }

                clearDistance();
                break;
            case MotionEvent.ACTION_CANCEL:
                clearDistance();
                break;
        }

        return true;
    }

    private int hor, ver = 0;

    /**
     * Runs on every ACTION_UP and ACTION_CANCEL, so the next gesture counts from zero.
     */
    private void clearDistance() {
        hor = 0;
        ver = 0;

        distance = 0;
    }


    /**
     * Receives the label's identifying text and its final left and top in parent coordinates.
     */
    public interface DragListener {
        void onDragEnd(String text, int x, int y);
    }

    private DragListener dragListener;

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    private int left;
    private int right;
    private int top;
    private int bottom;

}
