/*
 * GridView that reports a likely item tap through OnItemMaybeClickListener, on top of its normal
 * touch handling. onTouchEvent first lets GridView handle each event. On ACTION_DOWN it stores the
 * press point and resets a counter of ACTION_MOVE events. On ACTION_UP, if fewer than maxClickMove
 * moves happened and the press and release points map to the same position, the listener gets that
 * position. onSizeChanged passes the visible on-screen rectangle to SizeChangeListener, and
 * onInterceptTouchEvent only logs GridView's decision.
 */
package cn.valririo.www.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.GridView;

import cn.valririo.www.log.LogUtil2;

public class MyGridView extends GridView {

    /**
     * 判定为点击时允许的最大滑动次数
     */
    private int maxClickMove = 10;

    /**
     * The limit counts ACTION_MOVE events, not pixels. With the default of 10, a gesture of nine
     * move events can still end as a maybe-click, but ten cannot.
     */
    public void setMaxClickMove(int maxClickMove) {
        this.maxClickMove = maxClickMove;
    }

    /**
     * 禁止移动, 如果为true, 则不处理移动
     */
    private boolean forbidMove = false;

    /**
     * When true, ACTION_MOVE returns true after GridView has already handled it and the move is
     * not counted, so the release can still count as a maybe-click.
     */
    public void setForbidMove(boolean forbidMove) {
        this.forbidMove = forbidMove;
    }

    /**
     * 滑动次数
     */
    private int actionMoveCnt = 0;
    /**
     * 按下的位置
     */
    private float x = 0;
    private float y = 0;
    //抬起的位置
    private float upx = 0;
    private float upy = 0;


    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = super.onInterceptTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.d("ZZZZ", "MyGridView onInterceptTouchEvent ACITON_DOWN:");
                break;

            case MotionEvent.ACTION_UP:
                Log.d("ZZZZ", "MyGridView onInterceptTouchEvent ACITON_UP:");
                break;

            case MotionEvent.ACTION_MOVE:
                Log.d("ZZZZ", "MyGridView onInterceptTouchEvent ACITON_MOVE:");
                break;

            case MotionEvent.ACTION_CANCEL:
                Log.d("ZZZZ", "MyGridView onInterceptTouchEvent ACITON_CANCEL:");
                break;
        }

        Log.d("ZZZZ", "MyGridView onInterceptTouchEvent return " + result);

        return result;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // GridView's own handling runs first, and its result is returned unchanged except for
        // ACTION_MOVE under forbidMove.
        boolean result = super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                actionMoveCnt = 0;
                x = event.getX();
                y = event.getY();
                Log.d("ZZZZ", "MyGridView onTouchEvent ACTION_DOWN");
                break;

            case MotionEvent.ACTION_UP:
                Log.d("ZZZZ", "MyGridView onTouchEvent ACTION_UP");

                if (actionMoveCnt < maxClickMove) {
                    upx = event.getX();
                    upy = event.getY();

                    // pointToPosition gives INVALID_POSITION off any item, so a press and a
                    // release both between items also match, and the listener receives
                    // INVALID_POSITION.
                    int pressPosition = pointToPosition((int) x, (int) y);
                    int upPosition = pointToPosition((int) upx, (int) upy);

                    if (pressPosition == upPosition) {
                        LogUtil2.printLong("XXXXXX Maybe ItemClick position = " + pressPosition);

                        if (onItemMaybeClickListener != null) {
                            onItemMaybeClickListener.onItemMaybeClick(pressPosition);
                        }
                    }
                }

                // The press state is cleared after every release, whether or not a maybe-click
                // fired.
                x = 0;
                y = 0;
                upx = 0;
                upy = 0;
                actionMoveCnt = 0;

                Log.d("ZZZZ", "MyGridView onTouchEvent ACTION_UP");
                break;

            case MotionEvent.ACTION_MOVE:
                if (forbidMove) {
                    return true;
                }
                actionMoveCnt++;
                Log.d("ZZZZ", "MyGridView onTouchEvent ACTION_MOVE");
                break;

            case MotionEvent.ACTION_CANCEL:
                Log.d("ZZZZ", "MyGridView onTouchEvent ACTION_CANCEL");
                break;
        }

        Log.d("ZZZZ", "MyGridView onTouchEvent return " + result);


        return result;
    }

    private OnItemMaybeClickListener onItemMaybeClickListener;

    public void setOnItemMaybeClickListener(OnItemMaybeClickListener onItemMaybeClickListener) {
        this.onItemMaybeClickListener = onItemMaybeClickListener;
    }

    /**
     * Lets callers fire the maybe-click callback for a position without any touch gesture.
     */
    public void performItemMaybeClick(int pos) {
        if (onItemMaybeClickListener != null) {
            onItemMaybeClickListener.onItemMaybeClick(pos);
        }
    }

    private SizeChangeListener sizeChangeListener;

    public SizeChangeListener getSizeChangeListener() {
        return sizeChangeListener;
    }

    public void setSizeChangeListener(SizeChangeListener sizeChangeListener) {
        this.sizeChangeListener = sizeChangeListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero width or height is not reported.
        if (w > 0 && h > 0) {
            if (sizeChangeListener != null) {
                Rect rect = new Rect();
                // Fills rect with the grid's visible part in root-view coordinates.
                getGlobalVisibleRect(rect);
                sizeChangeListener.onMeasureChange(rect);
            }
        }
    }
}
