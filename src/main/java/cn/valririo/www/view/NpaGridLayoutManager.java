package cn.valririo.www.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;

/**
 * 不支持预测性条目动画的 GridLayoutManager
 */
public class NpaGridLayoutManager extends GridLayoutManager {
    /**
     * Creates a GridLayoutManager, used when this RecyclerView is displayed in a grid.
     *
     * @param context Current context, will be used to access resources.
     * @param attrs   AttributeSet passed to generate the layout parameters.
     * @param defStyleAttr  {@link android.R.attr#recyclerViewStyle} or style for GridLayoutManager that will be used as the
     *                      default style for this LayoutManager. Can be 0 to avoid using a default
     *                      style.
     * @param defStyleRes Resource ID of the default style to be used for this LayoutManager.
     */
    public NpaGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Creates a vertical GridLayoutManager
     *
     * @param context    Current context, will be used to access resources.
     * @param spanCount  The number of columns in the grid
     */
    public NpaGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    /**
     * @param context       Current context, will be used to access resources.
     * @param spanCount     The number of columns or rows in the grid
     * @param orientation   Layout orientation. Should be {@link #HORIZONTAL} or {@link
     *                      #VERTICAL}.
     * @param reverseLayout When set to true, layouts from end to start.
     */
    public NpaGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    /**
     * 关闭预测性条目动画
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        // Returning false makes RecyclerView skip the predictive pre-layout pass. Items that
        // appear or disappear are then animated only from the final layout, not slid from their
        // off-screen positions. The constructors add nothing else, so this is the only change from
        // GridLayoutManager.
        return false;
    }
}
