/*
 * Builds a drop-down popup listing pending-message categories with their counts, read from
 * GlobalState.pendingMessages. A tap on a row routes to the matching screen of the host activity.
 * The constructor inflates the layout, shows three rows that depend on settings, wires every row
 * to onClick and fills the counts once, so the numbers reflect the moment the object was created.
 * showAsDropDown places the window under an anchor view. onClick either opens a screen and
 * dismisses the popup, or shows a short toast when that category has nothing pending. The activity
 * passed in must be a MainActivity, because each click casts it.
 */
package cn.valririo.www.valririo_pos_android_new.activity.message;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.valririo_pos_android_new.view.ActivityPopupWindow;

public class PopupMessageCenter implements View.OnClickListener {
    /**
     * Host activity, used for inflation and sizing. Each click action casts it to MainActivity.
     */
    private Activity mActivity;

    private View popupView;
    private ActivityPopupWindow popupWindow;

    //对应TextView
    private TextView birthdayCountTv;
    private TextView shelfLifeCountTv;
    private TextView periodicConsumptionCountTv;
    private TextView stockCountTv;
    private TextView systemCountTv;
    private TextView webOrderTv;
    private TextView flowSyncTv;
    private TextView selfServiceOrderTv;

    public PopupMessageCenter(Activity activity) {
        mActivity = activity;

        initViews();
    }

    private void initViews() {
        // Inflated with no parent because the view becomes the popup's content rather than part of
        // the activity's hierarchy.
        popupView = LayoutInflater.from(mActivity).inflate(R.layout.pop_message_list, null);

        birthdayCountTv = (TextView) popupView.findViewById(R.id.msg_birthday_count_tv);
        shelfLifeCountTv = (TextView) popupView.findViewById(R.id.msg_shelf_life_count_tv);
        periodicConsumptionCountTv = (TextView) popupView.findViewById(R.id.msg_periodic_consumption_count_tv);
        stockCountTv = (TextView) popupView.findViewById(R.id.msg_stock_count_tv);
        systemCountTv = (TextView) popupView.findViewById(R.id.msg_system_count_tv);
        webOrderTv = (TextView) popupView.findViewById(R.id.msg_web_order_tv);
        flowSyncTv = (TextView) popupView.findViewById(R.id.msg_flow_sync_tv);
        selfServiceOrderTv = (TextView) popupView.findViewById(R.id.msg_self_service_order_tv);

        // Row containers act as the click targets. Three of them are shown or left as laid out,
        // depending on settings.
        LinearLayout birthdayLl = (LinearLayout) popupView.findViewById(R.id.birthday_ll);
        LinearLayout shelfLifeLl = (LinearLayout) popupView.findViewById(R.id.shelf_life_ll);
        LinearLayout periodicConsumptionLl = (LinearLayout) popupView.findViewById(R.id.periodic_consumption_ll);
        LinearLayout stockLl = (LinearLayout) popupView.findViewById(R.id.stock_ll);
        LinearLayout systemLl = (LinearLayout) popupView.findViewById(R.id.system_ll);
        LinearLayout webOrderLl = (LinearLayout) popupView.findViewById(R.id.web_order_ll);
        LinearLayout flowSyncLl = (LinearLayout) popupView.findViewById(R.id.flow_sync_ll);
        LinearLayout selfServiceOrderLl = (LinearLayout) popupView.findViewById(R.id.self_service_order_ll);

        //是否显示生日预警
        if (AppSettings.enableMemberPrint) {
            // The code only ever turns this row and its divider on. When the flag is off they keep
            // whatever visibility the layout gives them; the same holds for the shelf-life and
            // stock rows.
            birthdayLl.setVisibility(View.VISIBLE);
            popupView.findViewById(R.id.birthday_divider).setVisibility(View.VISIBLE);
        }

        //是否显示保质期预警
        if (AppSettings.enableReceiptEmail) {
            shelfLifeLl.setVisibility(View.VISIBLE);
            popupView.findViewById(R.id.shelf_life_divider).setVisibility(View.VISIBLE);
        }

        //是否显示库存预警
        if (GlobalState.userOption.getStockBelowZero() == 1) {
            // The stock row appears only when the user option getStockBelowZero equals exactly 1.
            stockLl.setVisibility(View.VISIBLE);
            popupView.findViewById(R.id.stock_divider).setVisibility(View.VISIBLE);
        }

        // Every row shares this object as its listener; onClick tells the rows apart by view id.
        birthdayLl.setOnClickListener(this);
        shelfLifeLl.setOnClickListener(this);
        periodicConsumptionLl.setOnClickListener(this);
        stockLl.setOnClickListener(this);
        systemLl.setOnClickListener(this);
        webOrderLl.setOnClickListener(this);
        flowSyncLl.setOnClickListener(this);
        selfServiceOrderLl.setOnClickListener(this);

        // Counts are read once here, and nothing else in this class calls updateCounts. Showing
        // the same instance again therefore displays the numbers from construction time.
        updateCounts();

        // Width comes from a dimension resource converted to pixels; height wraps the content.
        popupWindow = new ActivityPopupWindow(popupView, ViewUtils.dimensionToPixelSize(mActivity, R.dimen.pop_meesage_width), ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set together with outside-touchable so that a tap outside the
        // popup can dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Dismissal is only logged; no state is reset.
                LogUtil2.logError("chl", "PopupMessageCenter dismiss");
            }
        });
    }

    public void showAsDropDown(View anchorView) {
        // Centres the popup under the anchor, since getWidth returns the fixed width given at
        // construction. For a 200 px anchor and a 400 px popup, xoff = (200 - 400) / 2 = -100,
        // which shifts the popup 100 px left. A popup narrower than the anchor gives a positive
        // offset.
        int xoff = (anchorView.getWidth() - popupWindow.getWidth()) / 2;
        popupWindow.showAsDropDown(anchorView, xoff, 0);

    }

    private void updateCounts() {
        // Each label shows the raw count as a decimal string, including 0.
        birthdayCountTv.setText(String.valueOf(GlobalState.pendingMessages.getMsgBirthdayCount()));
        shelfLifeCountTv.setText(String.valueOf(GlobalState.pendingMessages.getMsgShelfLifeCount()));
        periodicConsumptionCountTv.setText(String.valueOf(GlobalState.pendingMessages.getMsgPeriodicConsumptionCount()));
        stockCountTv.setText(String.valueOf(GlobalState.pendingMessages.getMsgStockCount()));
        systemCountTv.setText(String.valueOf(GlobalState.pendingMessages.getMsgSystemCount()));
        webOrderTv.setText(String.valueOf(GlobalState.pendingMessages.getMsgWebOrderCount()));
        flowSyncTv.setText(String.valueOf(GlobalState.pendingMessages.getMsgFlowSyncCount()));
        selfServiceOrderTv.setText(String.valueOf(GlobalState.pendingMessages.getmMsgSelfServiceOrderCount()));
    }

    @Override
    public void onClick(View v) {
        // Each case opens its screen only when that category's count is above zero. The popup is
        // dismissed only on that path, so it stays open when just a toast is shown.
        switch (v.getId()) {
            // System notices open the general message centre without a type argument.
            case R.id.system_ll:
                //系统通知
                if (GlobalState.pendingMessages.getMsgSystemCount() > 0) {
                    ((MainActivity) mActivity).openMessageCenter();

                    popupWindow.dismiss();
                } else {
                    ((MainActivity) mActivity).showShortToastById(R.string.no_system_notify);
                }
                break;
            // Category rows pass a type to openMessageCenterWithType: birthday uses 1, periodic
            // consumption 2, stock 3 and shelf life 4. These values must stay paired with their
            // rows.
            case R.id.birthday_ll:
                //当天生日
                if (GlobalState.pendingMessages.getMsgBirthdayCount() > 0) {
                    ((MainActivity) mActivity).openMessageCenterWithType(1);

                    popupWindow.dismiss();
                } else {
                    ((MainActivity) mActivity).showShortToastById(R.string.no_birthday_notify);
                }
                break;
            case R.id.shelf_life_ll:
                //保质期预警
                if (GlobalState.pendingMessages.getMsgShelfLifeCount() > 0) {
                    ((MainActivity) mActivity).openMessageCenterWithType(4);

                    popupWindow.dismiss();

                } else {
                    ((MainActivity) mActivity).showShortToastById(R.string.no_shelf_life_warn);
                }
                break;
            case R.id.stock_ll:
                //库存预警
                if (GlobalState.pendingMessages.getMsgStockCount() > 0) {
                    ((MainActivity) mActivity).openMessageCenterWithType(3);

                    popupWindow.dismiss();

                } else {
                    ((MainActivity) mActivity).showShortToastById(R.string.no_under_stock_product);
                }
                break;
            case R.id.periodic_consumption_ll:
                if (GlobalState.pendingMessages.getMsgPeriodicConsumptionCount() > 0) {
                    ((MainActivity) mActivity).openMessageCenterWithType(2);

                    popupWindow.dismiss();

                } else {
                    ((MainActivity) mActivity).showShortToastById(R.string.no_periodic_consumption_warn);
                }
                break;
            // The flow-sync and self-service rows open their own screens instead of the message
            // centre.
            case R.id.flow_sync_ll:
                if (GlobalState.pendingMessages.getMsgFlowSyncCount() > 0) {
                    ((MainActivity) mActivity).openFlowSyncList();

                    popupWindow.dismiss();

                } else {
                    ((MainActivity) mActivity).showShortToastById(R.string.no_flow_sync_notify);
                }
                break;
            case R.id.self_service_order_ll:
                if (GlobalState.pendingMessages.getmMsgSelfServiceOrderCount() > 0) {
                    ((MainActivity) mActivity).openSelfOrderActivity();

                    popupWindow.dismiss();
                } else {
                    ((MainActivity) mActivity).showShortToastById(R.string.no_self_service_order_notify);
                }
                break;
            case R.id.web_order_ll:
                // Web orders need both a positive count and managerCommFunction equal to 0. If
                // either check fails, the same "no web order" toast appears, even when orders are
                // pending.
                if (GlobalState.pendingMessages.getMsgWebOrderCount() > 0 && AppSettings.managerCommFunction == 0) {
                    ((MainActivity) mActivity).showTakeOutOrder();

                    popupWindow.dismiss();

                } else {
                    ((MainActivity) mActivity).showShortToastById(R.string.no_web_order_notify);
                }
                break;
            // Clicks from any other view id are ignored.
            default:
                break;
        }
    }
}
