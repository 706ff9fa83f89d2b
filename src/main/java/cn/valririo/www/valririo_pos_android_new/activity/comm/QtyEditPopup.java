/*
 * Shows a small popup above an anchor view with minus and plus controls that step an integer
 * quantity. It reports the value to a QtyChangeListener when the popup is dismissed. The quantity
 * lives only in this object: clicks update the qty field and its label, and the dismiss handler
 * passes the current value on. Decrements stop at 0 and increments stop at maxQty.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.valririo_pos_android_new.view.ActivityPopupWindow;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class QtyEditPopup implements View.OnClickListener {
    private int qty;
    private View anchorView;
    private QtyChangeListener qtyListener;
    private View contentView;
    private TextView subtractTv;
    private TextView addTv;
    private TextView qtyTv;
    private int maxQty;

    /**
     * 构造函数为锚点控件绑定数量编辑弹窗
     *
     * @param editText    弹窗的锚点控件
     * @param qty         初始数量
     * @param maxQty      最大数量
     * @param qtyListener 弹窗关闭时回调当前数量
     */
    public QtyEditPopup(View editText, int qty, int maxQty, QtyChangeListener qtyListener) {
        anchorView = editText;
        this.qty = qty;
        this.maxQty = maxQty;
        this.qtyListener = qtyListener;

        // The anchor's context is cast to Activity, so an anchor outside an Activity fails here.
        this.contentView = LayoutInflater.from((Activity) editText.getContext()).inflate(R.layout.pop_qty_edittor, null);
        LogUtil2.printLong("PopupNumberKeyboard contentView = " + contentView);
        subtractTv = (TextView) contentView.findViewById(R.id.subtract_tv);
        addTv = (TextView) contentView.findViewById(R.id.add_tv);
        qtyTv = (TextView) contentView.findViewById(R.id.qty_tv);

        subtractTv.setOnClickListener(this);
        addTv.setOnClickListener(this);
        qtyTv.setText("" + qty);
    }

    public void show() {
        LogUtil2.printLong("PopupNumberKeyboard show contentView = " + contentView);
        contentView.setLayoutParams(new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        final int height = contentView.getMeasuredHeight();
        final int width = contentView.getMeasuredWidth();
        LogUtil2.printLong("height = " + height);
        // The y offset is measured from the anchor's bottom: minus the popup height and the anchor
        // height places the popup's bottom at the anchor's top, so it always opens above. The x
        // offset centres it: an anchor 100 px wide and a popup 240 px wide give 50 - 120 = -70.
        int offsetY = -height - anchorView.getHeight();
        int offsetX = anchorView.getWidth() / 2 - width / 2;

        // The window is not kept in a field, so this class cannot close it itself; closing relies
        // on PopupWindow's handling, such as a touch outside.
        PopupWindow popupWindow = new ActivityPopupWindow(contentView, WRAP_CONTENT, WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(ViewUtils.getColor(android.R.color.transparent)));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The value is reported on every dismissal, even if unchanged, and the listener
                // passed to the constructor must be non-null.
                qtyListener.onQtyChanged(qty);
            }

        });

        popupWindow.showAsDropDown(anchorView, offsetX, offsetY);
    }

    @Override
    public void onClick(View viewClicked) {
        switch (viewClicked.getId()) {
            case R.id.subtract_tv:
                // From 1 a decrement goes to 0; at 0 the value stays 0.
                if (qty >= 1) {
                    qty--;
                }
                qtyTv.setText(qty + "");
                break;
            case R.id.add_tv:
                // With maxQty 5 and qty 5, plus leaves the value at 5.
                if (qty < maxQty) {
                    qty++;
                }
                qtyTv.setText("" + qty);
                break;
        }
    }

    public interface QtyChangeListener {
        public void onQtyChanged(int qty);
    }
}
