package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import android.content.Intent;
import android.os.Handler;

import butterknife.Bind;
import cn.valririo.www.cart.SalesSession;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.customer.ExternalPayment;
import cn.valririo.www.customer.OnlinePaymentService;
import cn.valririo.www.hang.SelfHangOrderSync;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil;
import cn.valririo.www.service.clientdisplay.ClientDisplayClient;
import cn.valririo.www.service.clientdisplay.FileLogger;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ClientDisplayEvent;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.otto.OnlinePayEvent;
import cn.valririo.www.otto.data.CDQrCodeData;
import cn.valririo.www.valririo_pos_android_new.activity.comm.CheckoutKeyboardFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.InputDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.LoadingDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NetWarningDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.valririo_pos_android_new.view.AlignTextView;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.PayQrCodeData;
import cn.valririo.www.vo.PayQrCodeDataNew;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkOnlinePayCancelResult;
import cn.valririo.www.vo.SdkOnlinePayResult;
import cn.valririo.www.vo.SdkQrCodeData;

import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PayFragment extends BaseFragment {

    @Bind(R.id.coupon_tv)
    AlignTextView couponEt;

    private CheckoutKeyboardFragment keyboardFragment;

    private SalesSession checkoutData2;

    private List<CustomerPromotionCoupon> promotionCoupons;
    private List<Long> selectedIds;

    /**
     * 使用优惠券标志
     */
    private boolean couponApplied = false;


    //检测优惠券状态
    private boolean couponPending;

    private boolean exPointApplied = false;

    private boolean couponApplied2 = false;

    private boolean isManualDiscount = false;

    /**
     * The code of selectedPayMethod drives the popup and resubmission; the name of
     * selectedPayMethod2 labels general-mode QR codes and payments.
     */
    private SdkCustomerPayMethod selectedPayMethod = null;
    private SdkCustomerPayMethod selectedPayMethod2;

    private InputDialog payDialog;

    private String localOrderNo;

    private String onlinePayCode;

    private ExternalPayment onlinePayResult;

    private LoadingDialog loadingDialog;

    private WarningDialogFragment errorDialog;

    private Handler mHandler = new Handler();

    private boolean generalOpenPayChecked;

    private boolean autoClickPending;

    private boolean customerCheckEnabled;

    @Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        String respondTag = apiRespondData.getTag();
        LogUtil.printLong("PayFragment respondTag = " + respondTag);

        // Every response reaches this method, and only tags registered in handlerTags are handled.
        // The branches below are plain ifs, and each tag matches just one of them.
        if (!handlerTags.contains(respondTag)) {
            return;
        }

        LogUtil.printLong("data.isSuccess() = " + apiRespondData.isSuccess());
        hideLoading();

        if (apiRespondData.isSuccess()) {
            // Coupons are applied one at a time, and the head of promotionCoupons is the one just
            // confirmed. For example, with 3 coupons it takes 3 use_coupon responses. The third
            // empties the list, marks couponApplied and goes on to the points step.
            if (respondTag.equals(tag + "use_coupon")) {
                if (promotionCoupons.size() > 0) {
                    promotionCoupons.remove(0);
                }
                if (promotionCoupons.size() > 0) {
                    pickCouponRespond(promotionCoupons.get(0));
                } else {
                    couponApplied2 = false;
                    couponApplied = true;
                    pickElecPointRespond("OK");
                    couponPending = false;
                }
            }

            //若果是在线支付的结果
            if (respondTag.equals(tag + "onlinePay") || respondTag.equals(tag + "generalCodeCheckRequest")) {
                FileLogger.getInstance().log("在线支付返回成功：" + apiRespondData.getRaw());
                // An onlinePay response with the pay dialog still open belongs to the dialog flow.
                // It marks exPointApplied and replays the keyboard OK (type 4) to refresh the
                // settlement. It returns before the general-mode handling.
                if (respondTag.equals(tag + "onlinePay") && payDialog != null && payDialog.isAdded()) {
                    payDialog.dismissAllowingStateLoss();
                    exPointApplied = true;
                    InputEvent event = new InputEvent();
                    event.setType(4);
                    event.setData("OK");
                    onKeyboardEvent(event);
                    return;
                }

                // In general open-pay mode the result is read from its pay status as phase 0.
                if (generalOpenPayChecked) {
                    handleOnlinePayResult(apiRespondData, respondTag, 0);
                    return;
                }

                showLoadingSuccess(respondTag, R.string.pay_success);

                // A successful code check settles the payment, so the pending user-paying wait is
                // dropped.
                if (respondTag.equals(tag + "generalCodeCheckRequest")) {
                    LogUtil.logError("chl", "cancel wait for >>> ");
                    clearHttpWaitingTag("waitForUserPayingStatus");
                }


            }

            //获取在线支付code
            if (respondTag.equals(tag + "getPayCode")
                    || respondTag.equals(tag + "generalGetPayCode")) {
                PayQrCodeData qrCodeData;
                // General mode returns one QR string. It is wrapped as a single-entry
                // PayQrCodeData named after selectedPayMethod2, so the code below works the same
                // for both modes. If the string is invalid no list is set, and the check below
                // shows customer_pay_none and stops.
                if (generalOpenPayChecked) {
                    PayQrCodeDataNew qrCodeDataNew = (PayQrCodeDataNew) apiRespondData.getResult();
                    qrCodeData = new PayQrCodeData();
                    qrCodeData.setLocalOrderNo(qrCodeDataNew.getLocalOrderNo());
                    if (StringUtils.isValidString(qrCodeDataNew.getQrCode())) {
                        SdkQrCodeData sdkQrCodeData = new SdkQrCodeData();
                        sdkQrCodeData.setQrCodeData(qrCodeDataNew.getQrCode());
                        sdkQrCodeData.setPaymethod(selectedPayMethod2.getName());
                        List<SdkQrCodeData> sdkQrCodeDatas = new ArrayList<>(1);
                        sdkQrCodeDatas.add(sdkQrCodeData);
                        qrCodeData.setSdkQrCodeDatas(sdkQrCodeDatas);
                    }
                } else {
                    qrCodeData = (PayQrCodeData) apiRespondData.getResult();
                }
                localOrderNo = qrCodeData.getLocalOrderNo();
                List<SdkQrCodeData> sdkQrCodeDatas = qrCodeData.getSdkQrCodeDatas();
                if (!ListUtil.isNotEmpty(sdkQrCodeDatas)) {
                    showToastRes(R.string.customer_pay_none);
                    return;
                }

                // Only the first QR entry is sent to the client display and the LCD.
                ClientDisplayEvent clientDisplayEvent = new ClientDisplayEvent(8);
                CDQrCodeData cdQrCodeData = new CDQrCodeData();
                cdQrCodeData.setPaymethod(sdkQrCodeDatas.get(0).getPaymethod());
                cdQrCodeData.setQrCodeData(sdkQrCodeDatas.get(0).getQrCodeData());
                clientDisplayEvent.setCDQrCodeData(cdQrCodeData);
                BusProvider.getInstance().post(clientDisplayEvent);
                ClientDisplayClient.offerClientDisplayEvent(clientDisplayEvent);

                sendHardwareCommand("lcd_bitmap", cdQrCodeData.getQrCodeData(), null);

                // Codes 14 and 15, or a name containing "clientscanpos", also open the popup QR
                // screen (request code 12357).
                if (selectedPayMethod != null && (selectedPayMethod.getCode() == 14 || selectedPayMethod.getCode() == 15
                        || selectedPayMethod.getName().contains("clientscanpos"))) {
                    Intent intent = new Intent(getActivity(), PopupPayQrCodeActivity.class);
                    intent.putExtra("qrcode", sdkQrCodeDatas.get(0).getQrCodeData());
                    intent.putExtra("paymethodCode", selectedPayMethod.getCode());
                    startActivityForResult(intent, 12357);
                }

                // Set once a QR code has been shown.
                isManualDiscount = true;

                // Which wait follows depends on which request produced the code. The tag is
                // registered right after sending, because an unregistered tag is dropped at the
                // top of this method.
                if (respondTag.equals(tag + "getPayCode")) {
                    // This local shadows the field; this.tag is the prefix.
                    String tag = this.tag + "waitOnlinePayStatus";
                    pollPayStatus(localOrderNo, tag);
                    addHandlerTag(tag);
                } else if (respondTag.equals(tag + "generalGetPayCode")) {
                    String tag = this.tag + "waitForUserPayingStatus";
                    OnlinePaymentService.waitForUserPaying(localOrderNo, tag, ApiRequest.createNoRetryPolicy10s());
                    addHandlerTag(tag);
                }

                LogUtil.printLong("waitOnlinePayStatus localOrderNo = " + localOrderNo);
            }

            //获取支付结果
            if (respondTag.equals(tag + "waitOnlinePayStatus") || respondTag.equals(tag + "waitForUserPayingStatus")) {
                if (generalOpenPayChecked) {
                    handleOnlinePayResult(apiRespondData, respondTag, 2);
                    return;
                }

                onlinePayResult = (ExternalPayment) apiRespondData.getResult();
                notifyPayProcessing();
            }

            if (respondTag.equals(tag + "searchCustomers")) {
                hideLoading();

                SdkCustomer customer = (SdkCustomer) apiRespondData.getResult();
                if (customer == null) {
                    hideLoading();
                    showToastRes(R.string.search_no_customers);
                    return;
                }

                // The found member is stored in the session. Then the customer check is turned off
                // and OK is replayed so the totals are worked out again.
                checkoutData2.loginMember = customer;
                onCustomerLoggedIn(checkoutData2.loginMember);

                customerCheckEnabled = false;

                //回车确定刷新结
                InputEvent event = new InputEvent();
                event.setType(4);
                event.setData("OK");
                onKeyboardEvent(event);
            }

            //在线支付取消回调
            if (respondTag.equals(tag + "onlinePayCancel")) {
                // Later responses with this tag are ignored by the handlerTags check at the top.
                handlerTags.remove(respondTag);   //取消成功即可把标志移除

                sendHardwareCommand("lcd_string", null, null);

                if (generalOpenPayChecked) {
                    handleOnlinePayResult(apiRespondData, respondTag, 1);
                    // The order number and pay code are cleared so the next payment starts without
                    // them.
                    localOrderNo = null;
                    onlinePayCode = null;
                    return;
                }

                SdkOnlinePayCancelResult result = (SdkOnlinePayCancelResult) apiRespondData.getResult();
                LogUtil.printLong("cancelResult = " + result);

                LoadingEvent event = new LoadingEvent();
                // A paid result gives status 3 with an "already paid" warning. Unpaid or null
                // gives status 1, cancelled.
                if (result != null) {
                    if (result.isPayed()) {
                        if (loadingDialog != null) {
                            event.setTag(respondTag);
                            event.setStatus(3);
                            event.setMsg(ViewUtils.getString(R.string.pay_success_already));
                        }
                    } else {
                        if (loadingDialog != null) {
                            event.setTag(respondTag);
                            event.setStatus(1);
                            event.setMsg(ViewUtils.getString(R.string.pay_cancel_already));
                        }
                    }
                } else {
                    if (loadingDialog != null) {
                        event.setTag(respondTag);
                        event.setStatus(1);
                        event.setMsg(getString(R.string.pay_cancel_already));
                    }
                }

                postLoadingEvent(event);
                return;
            }

            if (respondTag.equals(tag + "customerRecharge")) {
                showLoadingSuccess(respondTag, R.string.change_save_success);
                return;
            }

            if (respondTag.equals(tag + "delHangOrderTemp")) {
                // Hang orders are deleted one per response, in the same way as coupons. When the
                // list is empty, the keyboard OK is replayed.
                if (selectedIds.size() > 0) {
                    selectedIds.remove(0);
                }
                if (selectedIds.size() > 0) {
                    showLoading("删除挂单中...");
                    SelfHangOrderSync.deleteHangOrderTemp(selectedIds.get(0), tag + "delHangOrderTemp");
                    addHandlerTag(tag + "delHangOrderTemp");
                } else {
                    InputEvent event = new InputEvent();
                    event.setType(4);
                    event.setData("OK");
                    onKeyboardEvent(event);
                }
            }

        } else {
            VolleyError volleyError = apiRespondData.getVolleyError();
            LogUtil.printLong("respondTag = " + respondTag + ", volleyError = " + volleyError);

            if (volleyError != null) {
                // A timeout on a wait request only means the customer has not paid within that
                // window, so the same wait is sent again under the same tag. Only an exact
                // TimeoutError counts; any other error ends the wait and switches the client
                // display to state 6. The return skips hideLoading and the network dialog, so
                // failed polling never shows the dialog.
                if (respondTag.equals(tag + "waitOnlinePayStatus") || respondTag.equals(tag + "waitForUserPayingStatus")) {
                    if (volleyError.getClass() == TimeoutError.class) {
                        if (respondTag.equals(tag + "waitOnlinePayStatus")) {
                            pollPayStatus(localOrderNo, respondTag);
                            addHandlerTag(respondTag);
                        } else if (respondTag.equals(tag + "waitForUserPayingStatus")) {
                            String tag = this.tag + "waitForUserPayingStatus";
                            OnlinePaymentService.waitForUserPaying(localOrderNo, tag, ApiRequest.createNoRetryPolicy10s());
                            addHandlerTag(tag);
                        }
                    } else {
                        showClientDisplayState(6);
                    }
                    return;
                }

                hideLoading();

                if ((respondTag.equals(tag + "onlinePay") || respondTag.equals(tag + "onlinePayCancel")
                        || respondTag.equals(tag + "generalCodeCheckRequest")
                        || respondTag.equals(tag + "customerRecharge"))) {
                    if (respondTag.equals(tag + "onlinePay") || respondTag.equals(tag + "generalCodeCheckRequest")) {
                        FileLogger.getInstance().log("在线支付返回失败：ticketUid: " + GlobalState.checkoutContext.externalOrderNo
                                + ", VolleyError");
                    }

                    if (loadingDialog != null) {
                        loadingDialog.dismissAllowingStateLoss();
                        keyboardFragment.enableKeyboard();
                    }
                } else {
                    if (respondTag.equals(tag + "use_coupon")) {
                        // A failed coupon after points were applied drops every coupon and sets
                        // payPoint to zero, then replays OK with autoClickPending set. Otherwise
                        // only the coupon is reset.
                        if (exPointApplied) {
                            couponApplied2 = false;
                            couponApplied = false;
                            autoClickPending = true;
                            couponEt.setText("");
                            promotionCoupons = new ArrayList<>();
                            checkoutData2.promotionCoupons = null;
                            checkoutData2.payPoint = BigDecimal.ZERO;
                            InputEvent event = new InputEvent();
                            event.setType(4);
                            event.setData("OK");
                            onKeyboardEvent(event);
                            return;
                        }
                        resetCoupon();
                    }
                }

                // When the fragment is inactive, a toast is shown instead of a dialog.
                if (isActive) {
                    if (respondTag.equals(tag + "onlinePay") || respondTag.equals(tag + "generalCodeCheckRequest")) {
                        showNetworkError();
                    } else {
                        NetWarningDialog.newInstance().show(this);
                    }
                } else {
                    showToastRes(R.string.net_error_warning);
                }
            } else {
                // There is no VolleyError, so the server answered with an error. The message goes
                // to the loading dialog as status 2 if it is showing; otherwise the error dialog
                // is closed and the message is toasted.
                if ((respondTag.equals(tag + "onlinePay") || respondTag.equals(tag + "onlinePayCancel")
                        || respondTag.equals(tag + "generalCodeCheckRequest")
                        || respondTag.equals(tag + "customerRecharge"))) {
                    if (respondTag.equals(tag + "onlinePay") || respondTag.equals(tag + "generalCodeCheckRequest")) {
                        FileLogger.getInstance().log("在线支付返回失败：ticketUid: " + GlobalState.checkoutContext.externalOrderNo
                                + ", " + apiRespondData.getAllErrorMessage());
                        initPreTicketUid();
                    }

                    if (respondTag.equals(tag + "onlinePayCancel")) {
                        FileLogger.getInstance().log("在线支付取消失败：ticketUid: " + GlobalState.checkoutContext.externalOrderNo
                                + ", " + apiRespondData.getAllErrorMessage());
                        initPreTicketUid();
                    }

                    if (loadingDialog != null && loadingDialog.isAdded()) {
                        LoadingEvent event = new LoadingEvent();
                        event.setTag(respondTag);
                        event.setStatus(2);
                        event.setMsg(apiRespondData.getAllErrorMessage());
                        BusProvider.getInstance().post(event);
                    } else if (errorDialog != null && errorDialog.isAdded()) {
                        errorDialog.dismissAllowingStateLoss();
                        showToast(apiRespondData.getAllErrorMessage());
                    }

                    // The order number and pay code are cleared on every failed payment, cancel or
                    // recharge, so a retry does not reuse them.
                    localOrderNo = null;
                    onlinePayCode = null;

                    keyboardFragment.enableKeyboard();
                } else {
                    showToast(apiRespondData.getAllErrorMessage());
                    if (respondTag.equals(tag + "use_coupon")) {
                        if (exPointApplied) {
                            couponApplied2 = false;
                            couponApplied = false;
                            autoClickPending = true;
                            couponEt.setText("");
                            promotionCoupons = new ArrayList<>();
                            checkoutData2.promotionCoupons = null;
                            checkoutData2.payPoint = BigDecimal.ZERO;
                            InputEvent event = new InputEvent();
                            event.setType(4);
                            event.setData("OK");
                            onKeyboardEvent(event);
                        } else {
                            resetCoupon();
                        }
                    }

                    if ((respondTag.equals(tag + "waitOnlinePayStatus") || respondTag.equals(tag + "waitForUserPayingStatus"))) {
                        showClientDisplayState(6);
                    }

                    if (respondTag.equals(tag + "searchCustomers")) {
                        hideLoading();

                    }
                }
            }
        }
    }

    /**
     * Callers set onlinePayResult before this, because the client display (type 5) and
     * OnlinePayEvent mark the payment as received.
     */
    private void notifyPayProcessing() {
        ClientDisplayEvent clientDisplayEvent = new ClientDisplayEvent(5);
        BusProvider.getInstance().post(clientDisplayEvent);
        ClientDisplayClient.offerClientDisplayEvent(clientDisplayEvent);

        OnlinePayEvent onlinePayEvent = new OnlinePayEvent();
        BusProvider.getInstance().post(onlinePayEvent);
    }

    /**
     * Also returns the LCD to text mode after a QR bitmap.
     */
    private void showClientDisplayState(int type) {
        ClientDisplayEvent clientDisplayEvent = new ClientDisplayEvent(type);
        BusProvider.getInstance().post(clientDisplayEvent);
        ClientDisplayClient.offerClientDisplayEvent(clientDisplayEvent);

        sendHardwareCommand("lcd_string", null, null);
    }

    /**
     * With no valid order number no request is sent, so no response comes back and the polling
     * loop stops. General open-pay mode queries the status; the other mode waits on it.
     */
    private void pollPayStatus(String externalOrderNo, String tag) {
        if (StringUtils.isValidString(externalOrderNo)) {
            if (generalOpenPayChecked) {
                OnlinePaymentService.queryPaymentStatus(externalOrderNo, tag);
            } else {
                OnlinePaymentService.waitOnlinePayStatus(externalOrderNo, tag);
            }
        }
    }

    /**
     * 在线支付结果处理
     *
     * @param phase 0 支付请求 1 取消支付 2 等待支付状态
     */
    private void handleOnlinePayResult(ApiRespondData apiRespondData, String respondTag, int phase) {
        SdkOnlinePayResult result = (SdkOnlinePayResult) apiRespondData.getResult();
        // Status codes are 2 pending, 3 paid, 4 closed, 5 cancelled and 6 refunded; any other
        // value is a failure. In phase 2, every status except pending and paid ends with client
        // display state 6.
        switch (result.getPayStatus()) {
            case 2: // 待支付
                switch (phase) {
                    case 0:
                        localOrderNo = result.getLocalOrderNo();
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isFragmentActive()) {
                                    payWithSelectedMethod(30, selectedPayMethod.getCode());
                                }
                            }
                        }, AppSettings.takeoutAmountLimit);
                        break;
                    case 1:
                        // The order is still pending after a cancel, which counts as an error.
                        showLoadingError(respondTag, "该单据状态出错");
                        break;
                    case 2:
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pollPayStatus(localOrderNo, respondTag);
                            }
                        }, AppSettings.takeoutAmountLimit);
                        break;
                }

                break;
            case 3: // 已支付
                switch (phase) {
                    case 0:
                        showLoadingSuccess(respondTag, R.string.pay_success);
                        break;
                    case 1:
                        showLoadingWarning(respondTag, ViewUtils.getString(R.string.pay_success_already));
                        break;
                    case 2:
                        // A paid result found while waiting builds the payment record from
                        // selectedPayMethod2 and the server's external order number.
                        onlinePayResult = new ExternalPayment();
                        onlinePayResult.paymethod = selectedPayMethod2.getName();
                        onlinePayResult.externalOrderNo = result.getExternalOrderNo();
                        notifyPayProcessing();
                        break;
                }
                break;
            case 4: // 已关闭
                switch (phase) {
                    case 0:
                    case 1:
                        showLoadingError(respondTag, "该单据已经关闭");
                        break;
                    case 2:
                        showClientDisplayState(6);
                        break;
                }
                break;
            case 5: // 已取消
                switch (phase) {
                    case 0:
                        showLoadingError(respondTag, "该单据已经取消");
                        break;
                    case 1:
                        // This is posted directly, not through postLoadingEvent, so it is not held
                        // back while the fragment is inactive.
                        if (loadingDialog != null) {
                            LoadingEvent event = new LoadingEvent();
                            event.setTag(respondTag);
                            event.setStatus(1);
                            event.setMsg("取消付款成功");
                            BusProvider.getInstance().post(event);
                        }
                        break;
                    case 2:
                        showClientDisplayState(6);
                        break;
                }
                break;
            case 6: // 已退款
                switch (phase) {
                    case 0:
                    case 1:
                        showLoadingError(respondTag, "该单据已经退款");
                        break;
                    case 2:
                        showClientDisplayState(6);
                        break;
                }
                break;
            default:
                switch (phase) {
                    case 0:
                        showLoadingError(respondTag, getString(R.string.online_pay_fail));
                        break;
                    case 1:
                        showLoadingError(respondTag, "该单据取消失败");
                        break;
                    case 2:
                        showClientDisplayState(6);
                        break;
                }
                break;
        }
    }

    // 不在前台时先保存，待回到前台再发出
    private void postLoadingEvent(LoadingEvent loadingEvent) {
        if (isActive) {
            BusProvider.getInstance().post(loadingEvent);
        } else {
            this.pendingLoadingEvent = loadingEvent;
        }
    }

    /**
     * The loading status codes are 1 success, 2 error and 3 warning. Nothing is sent when there is
     * no loading dialog.
     */
    private void showLoadingSuccess(String respondTag, int textRes) {
        if (loadingDialog != null) {
            LoadingEvent event = new LoadingEvent();
            event.setTag(respondTag);
            event.setStatus(1);
            event.setMsg(ViewUtils.getString(textRes));
            postLoadingEvent(event);
        }
    }

    private void showLoadingError(String respondTag, String errorMsg) {
        if (loadingDialog != null) {
            LoadingEvent event = new LoadingEvent();
            event.setTag(respondTag);
            event.setStatus(2);
            event.setMsg(errorMsg);
            postLoadingEvent(event);
        }
    }

    private void showLoadingWarning(String respondTag, String warningMsg) {
        if (loadingDialog != null) {
            LoadingEvent event = new LoadingEvent();
            event.setTag(respondTag);
            event.setStatus(3);
            event.setMsg(warningMsg);
            postLoadingEvent(event);
        }
    }
}
