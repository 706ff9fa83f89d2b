/*
 * Hosts draggable, resizable product boxes over a camera view and turns their on-screen rectangles
 * into label coordinates. addProductLayout builds a ResizableDragView for a product and sizes and
 * positions it from a start and an end point. It gives the box a sequence identity and the one
 * shared delete target, then adds it both as a child and to moveLayouts. Every onDraw walks
 * moveLayouts, pushes the current view bounds and delete limits to each box, and rebuilds the
 * AiLabelData product list from the boxes' positions. Boxes leave through onDeleteMove, which
 * removes the matching identity from both the view and the list.
 */
package cn.valririo.www.valririo_pos_android_new.activity.aiCloud;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valririo.www.mo.AiLabelData;
import cn.valririo.www.mo.AiLabelProduct;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.vo.SdkProduct;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the DeleteMoveListener of every box it creates, so boxes report their own deletion back
 * here.
 */
public class AiDragView extends RelativeLayout implements ResizableDragView.DeleteMoveListener {
    private Context mContext;

    /**
     * Boxes in the order they were added, kept in step with the child views: addProductLayout
     * appends to both and onDeleteMove removes from both.
     */
    private List<ResizableDragView> moveLayouts;
    /**
     * Last measured size of this view, refreshed at the start of each onDraw and passed to every
     * box as its drag bounds.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;
    /**
     * Next identity to hand out; it only grows, so identities stay unique within this view even
     * after deletions.
     */
    private int identitySeq = 0;
    /**
     * Minimum box size used by the shorter addProductLayout overload.
     */
    private int minHeight = 50;
    private int minWidth = 50;

    public DragCallback callBack;

    private TextView deleteView;
    /**
     * Static, like padding and MARGIN, so the values are shared by every AiDragView; each
     * construction overwrites padding and MARGIN from the current Activity's dimensions.
     */
    public static double scale = 1.515;//摄像窗口和云后台计算窗口的比例
    public static int padding = 0;
    public static int MARGIN = 0;//和屏幕边界的最小距离
    private boolean deleteViewCreated = false;

    /**
     * Passed to each box through setDeleteLimit on every draw.
     */
    private int defaultWidth = 120;
    private int defaultHeight = 60;

    public AiDragView(Context context) {
        super(context);
        initView(context, this);
    }

    public AiDragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, this);
    }

    public AiDragView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, this);
    }

    public void setCallBack(DragCallback callBack) {
        this.callBack = callBack;
    }

    /**
     * The Context is cast to Activity, so the view must be created with an Activity context or
     * construction throws ClassCastException.
     */
    private void initView(Context context, AiDragView view) {
        mContext = context;
        moveLayouts = new ArrayList<ResizableDragView>();
        padding = ViewUtils.dimensionToPixelSize((Activity) mContext, R.dimen.ai_label_padding);
        MARGIN = ViewUtils.dimensionToPixelSize((Activity) mContext, R.dimen.ai_label_margin);
        // Starts from a 960 by 540 space, the same bounds onDraw clamps to; the product list
        // inside it is replaced on each draw.
        aiLabelData = new AiLabelData(960, 540, 3);
    }

    public interface DragCallback {
        void notifyChanged();
    }

    AiLabelData aiLabelData;

    /**
     * Returns the object rebuilt on each draw, so its products reflect box positions as of the
     * last onDraw, not drags made since then.
     */
    public AiLabelData getAiLabelData() {
        return aiLabelData;
    }

    public List<ResizableDragView> getMoveLayoutList() {
        return moveLayouts;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        viewWidth = this.getWidth();
        viewHeight = this.getHeight();
        if (moveLayouts != null) {
            // The old product list is emptied before it is replaced, so a caller still holding the
            // earlier list sees it become empty.
            if (aiLabelData.getAiLabelProducts() != null) {
                aiLabelData.getAiLabelProducts().clear();
            }
            List<AiLabelProduct> products = new ArrayList<>(moveLayouts.size());
            for (int index = 0, max = moveLayouts.size(); index < max; index++) {
                ResizableDragView rdv = moveLayouts.get(index);
                // Bounds and delete limits are re-sent on every draw so the boxes follow size
                // changes of this view.
                moveLayouts.get(index).setBounds(viewWidth, viewHeight);
                moveLayouts.get(index).setDeleteLimit(defaultWidth, defaultHeight);
                AiLabelProduct aiLabelProduct = new AiLabelProduct();
                aiLabelProduct.setBarcode(rdv.getBarcode());
                aiLabelProduct.setName(rdv.getName());
                int xmin = 0, ymin = 0, xmax = 0, ymax = 0;
                // Left and right edges move inward by padding plus MARGIN, the top moves down by
                // MARGIN and the bottom up by twice the padding; each edge is then divided by
                // scale and truncated. With padding 10, MARGIN 5 and a box at (303,150) of size
                // 303x150: xmin 318/1.515 = 209, ymin 155/1.515 = 102, xmax 591/1.515 = 390, ymax
                // 280/1.515 = 184.
                xmin = (int) ((rdv.getX() + padding + MARGIN) / scale);
                ymin = (int) ((rdv.getY() + MARGIN) / scale);
                xmax = (int) ((rdv.getX() + rdv.getWidth() - padding - MARGIN) / scale);
                ymax = (int) ((rdv.getY() + rdv.getHeight() - 2 * padding) / scale);
                // clamp to the 960x540 label coordinate space
                if (xmin < 0) xmin = 0;
                if (ymin < 0) ymin = 0;
                if (xmax > 960) {
                    xmax = 960;
                }
                if (ymax > 540) {
                    ymax = 540;
                }
                aiLabelProduct.setXmin(xmin);
                aiLabelProduct.setYmin(ymin);
                aiLabelProduct.setXmax(xmax);
                aiLabelProduct.setYmax(ymax);
                products.add(aiLabelProduct);
                Log.i("currentView....padding=", "" + padding);
                Log.i("currentView", rdv.getName() + "坐标(" + rdv.getX() + "," + rdv.getY() + ")....宽高(" + rdv.getWidth() + "," + rdv.getHeight() + ")");
                Log.i("currentView111", rdv.getName() + "...xmin=" + aiLabelProduct.getXmin() + ",ymin=" + aiLabelProduct.getYmin() + ",xmax=" + aiLabelProduct.getXmax() + ",ymax=" + aiLabelProduct.getYmax());
            }
            // Installs the fresh list; with no boxes the list is empty rather than null.
            aiLabelData.setAiLabelProducts(products);
        }
    }

    private void setMinHeight(int minHeight) {
        this.minHeight = minHeight;
    }

    private void setMinWidth(int minWidth) {
        this.minWidth = minWidth;
    }

    /**
     * Shorter overload that uses this view's minimum size, 50 by 50 unless the private setters
     * changed it.
     */
    public void addProductLayout(RelativeLayout bottomRl, final SdkProduct view,
                                 int startX, int startY, int endX, int endY, boolean resized, boolean alignRight) {
        addProductLayout(bottomRl, view, startX, startY, endX, endY, resized, minWidth, minHeight, alignRight);
    }

    public void addProductLayout(RelativeLayout bottomRl, final SdkProduct product, int startX, int startY, int endX, int endY, boolean resized,
                                 final int minWidth, final int minHeight, boolean alignRight) {
        final ResizableDragView moveLayout = new ResizableDragView(mContext, this);
        moveLayout.setName(product.getName());
        moveLayout.setBarcode(product.getBarcode());
        moveLayout.setClickable(true);
        moveLayout.setMinHeight(minHeight);
        moveLayout.setMinWidth(minWidth);
        // Size comes from the two corners and is raised to the minimum on each axis. For start
        // (10,20), end (40,100) and a minimum of 50, the box is 50 wide and 80 tall. The start
        // corner becomes the left and top margins.
        int width = endX - startX;
        int height = endY - startY;
        LayoutParams vLp = new LayoutParams(width < minWidth ? minWidth : width, height < minHeight ? minHeight : height);
        vLp.setMargins(startX, startY, 0, 0);
        if (alignRight) {
            // -1 is RelativeLayout's TRUE value for a verb rule.
            vLp.addRule(ALIGN_PARENT_RIGHT, -1);
        }
        moveLayout.setLayoutParams(vLp);
        View view = LayoutInflater.from(mContext).inflate(R.layout.aicloud_drag_sub_view_normal, null);
        TextView nameTv = ((TextView) view.findViewById(R.id.name_tv));
        nameTv.setText(product.getName());
        moveLayout.addView(view);
        moveLayout.setFixedSize(resized);
        moveLayout.setOnDeleteMoveLayout(this);
        // Post-increment, so the first box gets 0 and the next gets 1.
        moveLayout.setIdentity(identitySeq++);

        // One delete target is created on the first add, and again after removeAllViews took it
        // out, and shared by all boxes. It is added before them, so boxes draw above it.
        if (!deleteViewCreated || deleteView.getParent() == null) {
            deleteView = new TextView(mContext);
            deleteView.setText("拖到此处删除");
            deleteView.setTextColor(getResources().getColor(R.color.aicloud_label_color));
            deleteView.setTextSize(18);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams
                    (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            // Compact layouts get shorter, smaller text at the right edge; other layouts get the
            // full prompt centred along the bottom. Both sit 10 px above the bottom edge.
            if (KeyboardUtil.isCompactLayout(mContext)) {
                deleteView.setText("删除");
                deleteView.setTextSize(12);
                layoutParams.addRule(ALIGN_PARENT_RIGHT);
            } else {
                layoutParams.addRule(CENTER_HORIZONTAL);
                layoutParams.addRule(ALIGN_PARENT_BOTTOM);
            }
            layoutParams.setMargins(0, 0, 0, 10);
            deleteView.setLayoutParams(layoutParams);
            deleteView.setGravity(Gravity.CENTER);
            Drawable topDrawable = getResources().getDrawable(R.drawable.ai_delete_icon);
            topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
            deleteView.setCompoundDrawables(topDrawable, null, null, null);
            // Starts hidden; each box receives it through setDeleteView.
            deleteView.setVisibility(View.INVISIBLE);
            addView(deleteView);
            deleteViewCreated = true;
        }
        moveLayout.setDeleteView(deleteView);
        moveLayout.setBottomRl(bottomRl);
        // The callback is copied at add time, so setCallBack must be called before boxes are added
        // for them to see it.
        moveLayout.setCallBack(callBack);
        addView(moveLayout);
        moveLayouts.add(moveLayout);
    }

    /**
     * Asks every box to refresh itself and leaves moveLayouts unchanged.
     */
    public void resetLayouts() {
        for (int i = 0, max = moveLayouts.size(); i < max; i++) {
            moveLayouts.get(i).refreshView();
        }
    }

    @Override
    public void onDeleteMove(int identity) {
        // Searches by identity. The break is required because removal shrinks the list while max
        // keeps the old size. An unknown identity changes nothing.
        for (int i = 0, max = moveLayouts.size(); i < max; i++) {
            if (moveLayouts.get(i).getIdentity() == identity) {
                this.removeView(moveLayouts.get(i));
                moveLayouts.remove(moveLayouts.get(i));
                break;
            }
        }
    }
}
