/*
 * Shows a banner at the top of MainActivity about incoming web orders, with a remind-later action
 * and a view action. The popup view and window are inflated on the first show and then reused.
 * isShowing, cleared by dismissPopup and by the window's dismiss listener, makes a repeat show
 * only update the text. mType is set on each show and chooses what the view action opens: the
 * take-out page, the self-order activity, or the listener given to showWithListener.
 */
package cn.valririo.www.valririo_pos_android_new.activity.web_order;

import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.view.ActivityPopupWindow;

public class WebOrderPopup implements View.OnClickListener {
    public interface Listener {
        void onRemindLater();

        void onViewOrder();
    }

    private MainActivity activity;
    private ActivityPopupWindow popupWindow;
    private View popupView;
    private TextView contentText;
    private Listener listener;
    /**
     * Keeps show from re-showing a window that is already open; it is cleared both in dismissPopup
     * and in the dismiss listener, which covers taps outside.
     */
    private boolean isShowing = false;
    /**
     * 1表示线上外卖页面
     * 2自助下单页面
     * -1 表示要自定义监听
     */
    private int mType = 1;

    public WebOrderPopup(MainActivity activity) {
        this.activity = activity;
    }

    public void dismissPopup() {
        if (popupWindow != null && isShowing) {
            popupWindow.dismiss();
        }
        isShowing = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.remind_later_tv:
                dismissPopup();
                if (this.listener != null) {
                    this.listener.onRemindLater();
                }
                break;
            // Closes this banner and MainActivity's menu popup before opening the target.
            case R.id.view_tv:
                dismissPopup();
                activity.closeMenuPopupIfShown();

                if (mType == 1) {
                    activity.showTakeOutOrder();
                } else if (mType == 2) {
                    activity.openSelfOrderActivity();
                } else {
                    // Any type other than 1 or 2, such as the -1 from showWithListener, hands the
                    // action to the listener; with no listener the tap only dismisses.
                    if (this.listener != null) {
                        this.listener.onViewOrder();
                    }
                }
                break;
            default:
                break;
        }
    }

    public void show(View parentView, String content,int type) {
        // Stored before the isShowing check, so a repeat call while the banner is open still
        // changes what the view action opens.
        this.mType = type;
        if (isShowing) {
            // Null or empty content keeps the previous text.
            if (!TextUtils.isEmpty(content)) {
                contentText.setText(content);
            }
            return;
        }

        if (this.popupView == null) {
            this.popupView = LayoutInflater.from(parentView.getContext()).inflate(R.layout.pop_web_order_coming, null);
            this.contentText = this.popupView.findViewById(R.id.content_tv);
            TextView remindLaterTv = this.popupView.findViewById(R.id.remind_later_tv);
            TextView viewTv = this.popupView.findViewById(R.id.view_tv);

            remindLaterTv.setOnClickListener(this);
            viewTv.setOnClickListener(this);

            this.popupWindow = new ActivityPopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            this.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    isShowing = false;
                }
            });
        }

        if (!TextUtils.isEmpty(content)) {
            contentText.setText(content);
        }
        // A background together with outside touch lets a tap outside close the popup, which fires
        // the dismiss listener and clears isShowing.
        this.popupWindow.setBackgroundDrawable(new ColorDrawable());
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.showAtLocation(parentView, Gravity.TOP, 0, 0);
        isShowing = true;
    }

    public void showDefault(View parentView, String content) {
        // Type 1 opens the take-out page on view. A listener set by an earlier showWithListener
        // stays in place, so remind later still reaches it.
        show(parentView, content,1);
    }

    public void showWithListener(View parentView, String content, Listener listener) {
        // The listener stays stored for later shows and serves both remind later and view.
        this.listener = listener;
        show(parentView, content,-1);
    }
}
