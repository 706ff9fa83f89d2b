/*
 * A label view that the user drags inside a parent AiDragView and resizes from its corners. On
 * touch down it snapshots its box and classifies the touch with getTouchArea; each move adds the
 * raw finger delta, resizing for corner codes and moving for the rest, clamps the box to
 * 0..maxRight and 0..maxBottom, and applies it as size and margins. While moving it shows a delete
 * view, and when the box enters the delete zone it calls DeleteMoveListener with its identity.
 * setBounds should come before setDeleteLimit, and deleteView must be set before a move or
 * release, since it is used without a null check.
 */
package cn.valririo.www.valririo_pos_android_new.activity.aiCloud;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.util.KeyboardUtil;

public class ResizableDragView extends RelativeLayout {

    private Context mContext;
    private AiDragView dragAiView;
    /**
     * Working box in parent coordinates, taken from the current layout on touch down and written
     * back as layout params on each move.
     */
    private int left, right, top, bottom;
    /**
     * Side length in pixels of each square corner zone, read from a dimension resource.
     */
    private int touchAreaLength;

    /**
     * 上一次触摸的X轴位置
     */
    private int lastX;

    /**
     * 上一次触摸的Y轴位置
     */
    private int lastY;

    /**
     * 控件最大右边边界
     */
    private int maxRight;

    /**
     * 控件最大底部边界
     */
    private int maxBottom;

    /**
     * Code chosen on touch down: 17 to 20 are corners, 21 to 24 edge bands, 25 the interior.
     */
    private int touchArea = 0;
    // 标志位
    private int identity = 0;
    /**
     * 外边界缩放触摸区域宽度
     */
    private int edgeOuterW = 40;
    /**
     * 内边界缩放触摸区域宽度
     */
    private int edgeInnerW = 30;
    /**
     * 控件的最小高度
     */
    private int minHeight = 50;
    /**
     * 控件的最小宽度
     */
    private int minWidth = 50;

    private AiDragView.DragCallback touchCallback;

    /**
     * True from touch down to release; refreshView uses it to pick the dragging layout or the
     * normal one.
     */
    private boolean laute = false;

    private boolean isFixedSize = false;

    /**
     * Landscape delete zone: the box counts as inside when its right edge passes deleteRight and
     * its top is above deleteBottom.
     */
    private int deleteRight = 0;
    private int deleteBottom = 0;
    /**
     * Only ever set to true in this class, so the delete listener fires at most once for this
     * view.
     */
    private boolean haveMove = false;

    /**
     * These flags are set by getTouchArea and cleared on release; the move logic reads touchArea
     * instead.
     */
    private boolean corner1 = false;
    private boolean corner2 = false;
    private boolean corner3 = false;
    private boolean corner4 = false;
    private boolean edge1 = false;
    private boolean edge2 = false;
    private boolean edge3 = false;
    private boolean edge4 = false;
    /**
     * This class only ever sets it to true, on the first release.
     */
    public boolean isUp = false;
    private View deleteView = null;
    private RelativeLayout rl_scan_bottom = null;
    private DeleteMoveListener deleteMoveListener = null;
    private String barcode;
    private String name;


    public ResizableDragView(Context context, AiDragView rFrameLayout) {
        super(context);
        mContext = context;
        dragAiView = rFrameLayout;
        init();
    }

    private void init() {
        // Placeholder limits that hold until setBounds supplies the parent's real size.
        maxBottom = 500;
        maxRight = 500;
        // The context is cast to Activity here, so the view must be built with an Activity
        // context.
        touchAreaLength = ViewUtils.dimensionToPixelSize((Activity) mContext, R.dimen.ai_label_touch_area_length);

    }

    /**
     * 设置子控件在父框中摆放的坐标边界（子控件右边的坐标和底部的坐标）
     */
    public void setBounds(int right, int bottom) {
        this.maxRight = right;
        this.maxBottom = bottom;
    }

    /**
     * 设置拉伸过程中控件的最小高度
     */
    public void setMinHeight(int minHeight) {
        this.minHeight = minHeight;
        // The minimum is raised to at least two corner zones, e.g. touchAreaLength 30 turns a
        // requested 40 into 60.
        if (this.minHeight < (touchAreaLength * 2)) {
            this.minHeight = touchAreaLength * 2;
        }
    }

    public void setMinWidth(int minWidth) {
        this.minWidth = minWidth;
        if (this.minWidth < (touchAreaLength * 2)) {
            this.minWidth = touchAreaLength * 2;
        }
    }

    /**
     * 指示子View是否固定大小，默认是false，可以拉伸
     */
    public void setFixedSize(boolean isFixed) {
        this.isFixedSize = isFixed;
    }


    /**
     * 计算删除区的边界
     */
    public void setDeleteLimit(int deleteViewW, int deleteViewH) {
        // Uses maxRight, so setBounds must run first: maxRight 1000 with a 200-wide delete view
        // gives deleteRight 800; deleteBottom is the delete view height, since the zone sits at
        // the top.
        this.deleteRight = this.maxRight - deleteViewW;
        this.deleteBottom = deleteViewH;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                //层级
                bringToFront();
                laute = true;
                // laute is set before refreshView so the dragging layout is inflated.
                refreshView();
                if (dragAiView != null) {
                    dragAiView.resetLayouts();
                }

                // The current layout position is the base that the adjust methods and the move
                // clamping start from.
                left = getLeft();
                right = getRight();
                top = getTop();
                bottom = getBottom();
                //获取到手指处的横坐标和纵坐标
                lastY = (int) event.getRawY();
                lastX = (int) event.getRawX();
                touchArea = getTouchArea((int) event.getX(), (int) event.getY());
                if (touchCallback != null) {
                    touchCallback.notifyChanged();
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                // 获取手指当前位置
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();
                // 得到dx，dy
                int dx = x - lastX;
                int dy = y - lastY;
                // 跟新坐标
                lastX = x;
                lastY = y;
                switch (touchArea) {
                    // Corner codes resize: each adjust method moves one side and keeps the minimum
                    // size and the bounds.
                    case 17: // 左上角
                        adjustLeft(dx);
                        adjustTop(dy);
                        break;
                    case 18: // 右上角
                        adjustRight(dx);
                        adjustTop(dy);
                        break;
                    case 19: // 左下角
                        adjustLeft(dx);
                        adjustBottom(dy);
                        break;
                    case 20: // 右下角
                        adjustRight(dx);
                        adjustBottom(dy);
                        break;
                    // The edge codes fall through to the move branch, so touching an edge band
                    // moves the label just like touching its interior.
                    case 21: // 上边
                    case 22: // 左边
                    case 23: // 下边
                    case 24: // 右边
                    case 25: // 内部
                        int tmpL = this.getLeft() + dx;
                        int tmpT = this.getTop() + dy;
                        int tmpR = this.getRight() + dx;
                        int tmpB = this.getBottom() + dy;
                        // Clamping keeps the width: a left of -5 with width 100 becomes 0..100
                        // rather than shrinking the label.
                        if (tmpL < 0) {
                            tmpR = 0 + this.getWidth();
                            tmpL = 0;
                        }

                        if (tmpR > maxRight) {
                            tmpR = maxRight;
                            tmpL = tmpR - this.getWidth();
                        }

                        if (tmpT < 0) {
                            tmpB = 0 + this.getHeight();
                            tmpT = 0;
                        }

                        // Same for the bottom: with maxBottom 500 and height 80, a bottom of 520
                        // becomes 420..500.
                        if (tmpB > maxBottom) {
                            tmpB = maxBottom;
                            tmpT = tmpB - this.getHeight();
                        }

                        left = tmpL;
                        top = tmpT;
                        right = tmpR;
                        bottom = tmpB;

                        if (rl_scan_bottom != null) {
                            rl_scan_bottom.setVisibility(View.INVISIBLE);
                        }
                        // The delete target is shown for the whole drag and hidden again on
                        // release.
                        deleteView.setVisibility(View.VISIBLE);

                        // In landscape the delete zone is the top-right corner bounded by
                        // deleteRight and deleteBottom.
                        if (KeyboardUtil.isLandscape(mContext)) {
                            if (!haveMove && right > deleteRight && top < deleteBottom) {
                                if (deleteMoveListener != null) {
                                    deleteMoveListener.onDeleteMove(identity);
                                    deleteView.setVisibility(View.INVISIBLE);
                                    haveMove = true;

                                }
                            }
                            // This break leaves only the inner switch, so the portrait check is
                            // skipped but the new layout is still applied.
                            break;
                        }
                        // In portrait the label is dropped for deletion once its bottom reaches
                        // the delete view's y position.
                        if (!haveMove && bottom >= deleteView.getY()) {
                            if (deleteMoveListener != null) {
                                deleteMoveListener.onDeleteMove(identity);
                                deleteView.setVisibility(View.INVISIBLE);
                                if (rl_scan_bottom != null) {
                                    rl_scan_bottom.setVisibility(View.VISIBLE);
                                }
                                haveMove = true;

                            }
                        }
                        break;
                    default:
                        break;
                }
                // The box becomes width and height plus left and top margins, so the parent
                // positions this view by margins.
                LayoutParams layoutParams = new LayoutParams(right - left, bottom - top);
                layoutParams.setMargins(left, top, 0, 0);
                this.setLayoutParams(layoutParams);
                break;
            }

            case MotionEvent.ACTION_UP:
                isUp = true;
                edge1 = false;
                edge2 = false;
                edge3 = false;
                edge4 = false;

                corner3 = false;
                corner1 = false;
                corner2 = false;
                corner4 = false;
                requestLayout();
                // Dragging ends: the delete view is hidden and the bottom panel, if given, is
                // shown again.
                deleteView.setVisibility(View.INVISIBLE);
                if (rl_scan_bottom != null) {
                    rl_scan_bottom.setVisibility(View.VISIBLE);
                }
                laute = false;
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * The minimum height is applied after the clamp at 0, e.g. bottom 200 with top dragged to 170
     * and minHeight 50 gives top 150.
     */
    private void adjustTop(int dy) {
        this.top += dy;
        if (this.top < 0) {
            this.top = 0;
        }
        if (this.bottom - this.top < minHeight) {
            this.top = this.bottom - minHeight;
        }
    }

    /**
     * Bottom is capped at maxBottom, then pushed down again if the height would drop below
     * minHeight.
     */
    private void adjustBottom(int dy) {
        this.bottom += dy;
        if (this.bottom > maxBottom) {
            this.bottom = maxBottom;
        }
        if (this.bottom - this.top < minHeight) {
            this.bottom = this.top + minHeight;
        }
    }

    /**
     * Right is capped at maxRight, then pushed out again if the width would drop below minWidth.
     */
    private void adjustRight(int dx) {
        this.right += dx;
        if (this.right > maxRight) {
            this.right = maxRight;
        }
        if (this.right - this.left < minWidth) {
            this.right = this.left + minWidth;
        }
    }

    /**
     * Left is clamped at 0, then pulled back if the width would drop below minWidth.
     */
    private void adjustLeft(int dx) {
        this.left += dx;
        if (this.left < 0) {
            this.left = 0;
        }
        if (this.right - this.left < minWidth) {
            this.left = this.right - minWidth;
        }
    }

    /**
     * 重新加载子视图，拖动中与普通状态使用不同布局
     */
    public void refreshView() {
        // All children are replaced, so the name text is refreshed from the name field; call after
        // setName to show a new name.
        removeAllViews();
        LayoutInflater lif = LayoutInflater.from(mContext);
        View view;
        if(laute){
            // Inflating with a null parent drops the layout root's XML params, so addView gives it
            // default ones.
            view = lif.inflate(R.layout.aicloud_drag_sub_view, null);
        }else {
            view = lif.inflate(R.layout.aicloud_drag_sub_view_normal, null);
        }

        TextView textView = (TextView) view.findViewById(R.id.name_tv);
        textView.setText(name);
        addView(view);
    }

    /**
     * 判断触摸区，用于触摸到角落或边缘时缩放控件，触摸到内部时移动控件
     */
    private int getTouchArea(int x, int y) {
        // Defaults to 25, the interior, which moves the label.
        int touchArea = 25;
        int right2 = this.getRight();
        int left2 = this.getLeft();
        int bottom = this.getBottom();
        int top = this.getTop();
        // Corners are tested in local coordinates against the view size, e.g. width 200,
        // touchAreaLength 30 and x 180 leaves 20, inside the right-hand zone.
        if (x < touchAreaLength && y < touchAreaLength) {
            touchArea = 17;
            corner1 = true;
            return touchArea;
        }

        if (y < touchAreaLength && right2 - left2 - x < touchAreaLength) {
            touchArea = 18;
            corner2 = true;
            return touchArea;
        }
        if (x < touchAreaLength && bottom - top - y < touchAreaLength) {
            touchArea = 19;
            corner3 = true;
            return touchArea;
        }
        if (right2 - left2 - x < touchAreaLength && bottom - top - y < touchAreaLength) {
            touchArea = 20;
            corner4 = true;
            return touchArea;
        }
        // A fixed-size label skips the edge bands, but its corners were already tested above and
        // still resize it.
        if (isFixedSize) {
            return touchArea;
        }

        // Each edge band lies between edgeInnerW and edgeOuterW pixels from a side, 30 to 40 by
        // default; the first matching side wins and anything nearer the edge counts as interior.
        if (x < edgeOuterW && x > edgeInnerW) {
            touchArea = 22;
            edge4 = true;
        } else if (y < edgeOuterW && y > edgeInnerW) {
            touchArea = 21;
            edge1 = true;
        } else if (right2 - left2 - x < edgeOuterW && right2 - left2 - x > edgeInnerW) {
            touchArea = 24;
            edge2 = true;
        } else if (bottom - top - y < edgeOuterW && bottom - top - y > edgeInnerW) {
            touchArea = 23;
            edge3 = true;
        }

        return touchArea;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * The identity is what DeleteMoveListener receives when this label enters the delete zone.
     */
    public int getIdentity() {
        return identity;
    }

    public void setIdentity(int identity) {
        this.identity = identity;
    }

    public void setDeleteView(View deleteView) {
        this.deleteView = deleteView;
    }

    public void setBottomRl(RelativeLayout bottomRl) {
        rl_scan_bottom = bottomRl;
    }

    /**
     * The callback is notified on every touch down.
     */
    public void setCallBack(AiDragView.DragCallback move_flag) {
        this.touchCallback = move_flag;
    }

    public void setOnDeleteMoveLayout(DeleteMoveListener deleteMoveListener) {
        this.deleteMoveListener = deleteMoveListener;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public interface DeleteMoveListener {
        void onDeleteMove(int identity);
    }
}
