/*
 * Shows a small popup with four reprint choices, reports the chosen one to OnRePrintSelectListener
 * as an int code, and then closes itself. The constructor inflates the layout, routes clicks on
 * all four options to this object's onClick, and wraps the view in an ActivityPopupWindow sized to
 * its content, with a transparent background and outside touches enabled. showAbove places the
 * popup centered over an anchor view, and close dismisses it; both do nothing when the popup is
 * already in that state.
 */
package cn.valririo.www.valririo_pos_android_new.activity.hang;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.valririo_pos_android_new.view.ActivityPopupWindow;

public final class RePrintPopup implements View.OnClickListener {
    private final PopupWindow popupWindow;
    private final View contentView;
    /**
     * Must be non-null by the time an option is clicked, since onClick calls it without a check.
     */
    private OnRePrintSelectListener listener;

    public static final Companion Companion = new Companion();

    public RePrintPopup(Activity activity, OnRePrintSelectListener rePrintSelectListener) {
        this.listener = rePrintSelectListener;
        View inflatedView = LayoutInflater.from((Context) activity).inflate(R.layout.pop_reprint_select, (ViewGroup) null);
        this.contentView = inflatedView;
        TextView tablePrintTv = (TextView) this.contentView.findViewById(R.id.table_print_tv);
        TextView kitchenPrintTv = (TextView) this.contentView.findViewById(R.id.kitchen_print_tv);
        TextView labelPrintTv = (TextView) this.contentView.findViewById(R.id.label_print_tv);
        TextView preTicketPrintTv = (TextView) this.contentView.findViewById(R.id.pre_ticket_print_tv);
        View.OnClickListener clickListener = (View.OnClickListener) this;
        tablePrintTv.setOnClickListener(clickListener);
        kitchenPrintTv.setOnClickListener(clickListener);
        labelPrintTv.setOnClickListener(clickListener);
        preTicketPrintTv.setOnClickListener(clickListener);
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the window takes the content's own width
        // and height.
        this.popupWindow = (PopupWindow) (new ActivityPopupWindow(this.contentView, -2, -2));
        ((ActivityPopupWindow) this.popupWindow).setAnimationStyle(R.style.popStyle);
        this.popupWindow.setBackgroundDrawable((Drawable) (new ColorDrawable(ViewUtils.getColor(android.R.color.transparent))));
        ((ActivityPopupWindow) this.popupWindow).setOutsideTouchable(true);
    }

    public final void showAbove(View parent) {
        if (!this.popupWindow.isShowing()) {
            int[] location = new int[2];
            parent.getLocationOnScreen(location);
            // The content has not been laid out yet. Measuring with 0, which is
            // MeasureSpec.UNSPECIFIED, gives its natural size for the placement math below.
            this.contentView.measure(0, 0);
            int measuredHeight = this.contentView.getMeasuredHeight();
            int measuredWidth = this.contentView.getMeasuredWidth();
            // This centers the popup horizontally on the anchor and puts its bottom edge on the
            // anchor's top edge. For example, an anchor at x 100 with width 200 and a popup width
            // of 120 gives x = 100 + 100 - 60 = 140.
            int x = location[0] + parent.getWidth() / 2 - measuredWidth / 2;
            int y = location[1] - measuredHeight;
            // 51 is Gravity.TOP | Gravity.LEFT, so x and y are offsets from the screen's top-left
            // corner, matching the values from getLocationOnScreen.
            this.popupWindow.showAtLocation(parent, 51, x, y);
        }

    }

    public final void close() {
        if (this.popupWindow.isShowing()) {
            this.popupWindow.dismiss();
        }

    }

    @Override
    public void onClick(View v) {
        // The codes are 0 for table, 1 for kitchen, 2 for label and 3 for pre-ticket. Each choice
        // reports its code and then closes the popup, and clicks from other view ids are ignored.
        switch (v.getId()) {
            case R.id.kitchen_print_tv:
                this.listener.onPrintTypeSelected(1);
                this.close();
                break;
            case R.id.label_print_tv:
                this.listener.onPrintTypeSelected(2);
                this.close();
                break;
            case R.id.pre_ticket_print_tv:
                this.listener.onPrintTypeSelected(3);
                this.close();
                break;
            case R.id.table_print_tv:
                this.listener.onPrintTypeSelected(0);
                this.close();
        }

    }

    public static final class Companion {
        private Companion() {
        }
    }

    /**
     * Receives the reprint type code chosen in the popup, from 0 to 3 as mapped in onClick.
     */
    public interface OnRePrintSelectListener {
        void onPrintTypeSelected(int type);
    }
}
