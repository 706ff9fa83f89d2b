/*
 * Runs the customer-facing pay screen of a self-checkout. It shows one payment code per configured
 * client-scan method and waits for the customer to pay. It also lets a member card or number be
 * scanned to pay from a stored balance. A three-minute countdown bounds the wait. Server replies
 * and device, keyboard and recalculation events arrive on the event bus and are routed by request
 * tag. Each route ends in a recorded ticket (checkoutWithPayment), a server-side cancel
 * (cancelPay) or cancelAndFinish. State is shared through GlobalState.checkoutContext, which holds
 * the external order number, amount, products and logged-in member.
 */
package cn.valririo.www.valririo_pos_android_new.activity.hys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.cart.OperationCallback;
import cn.valririo.www.cart.TicketUtil;
import cn.valririo.www.customer.CustomerApi;
import cn.valririo.www.customer.ExternalPayment;
import cn.valririo.www.customer.OnlinePaymentService;
import cn.valririo.www.hang.NetworkUtils;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.DeviceEvent;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.HysNetWarningDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.LoadingDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NetWarningDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.service.clientdisplay.FileLogger;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.PayCancelData;
import cn.valririo.www.vo.PayQrCodeData;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerSearch;
import cn.valririo.www.otto.data.CDQrCodeData;
import cn.valririo.www.vo.SdkTicketPayment;

import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.squareup.otto.Subscribe;
import com.google.zxing.client.android.encode.QuickQRcodeEncoder;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity for paying by displayed payment code or by member balance. It must be registered on the
 * bus in onCreate before any request is sent, because every reply reaches it only as a bus event.
 */
public class HysPayQrcodeActivity extends BaseActivity {
    private GridView gridView;
    private TextView hintTv;
    private Button cancelBtn;
    private EditText inputEt;
    private LinearLayout swingCardLayout;

    /**
     * Single countdown for the whole screen. Any code path that restarts it first cancels the old
     * one, so only one timer ever ticks and fires onFinish.
     */
    private PayCountDownTimer payTimer;
    /**
     * Retries left for fetching payment codes after timeouts. onCreate resets it to 3, so at most
     * three code requests are sent before giving up.
     */
    private int codeRetryCount = 2;
    /**
     * Polls left for the payment status after timeouts. It is decremented before each retry, so
     * with 17 there are up to sixteen retries after the first poll.
     */
    private int payStatusRetryCount = 17;
    /**
     * True while a code request or status poll is outstanding. onDeviceChange uses it to decide
     * whether a network change must re-request, cancel or warn.
     */
    private boolean waitingOnlinePay = false;
    /**
     * Qualifying disconnects allowed before the screen stops offering the network dialog and only
     * shows the online-pay failure toast.
     */
    private int reconnectCount = 3;
    private long lastDisconnectTime = 0;
    /**
     * Set when the network drops or a poll or cancel fails while inactive. The deferred-save error
     * path reads it to report a network warning instead of a plain payment failure.
     */
    private boolean payFailed = false;

    /**
     * Pixel size of each payment code and of its caption row. onCreate overwrites both from
     * dimension resources, so these literals only apply before onCreate.
     */
    private int qrcodeWidth = 250;
    private int qrcodeTextHeight = 40;
    private List<String> payMethodNames;
    private TicketUtil ticketUtil;
    private LoadingDialog waitingDialog;
    /**
     * Server-side order number from the payment-code reply. Null means no server order exists yet,
     * so a cancel can skip the server and finish locally.
     */
    private String localOrderNo;

    /**
     * Member found by card or number search. It is set only after the enable, expiry and balance
     * checks pass, and is cleared on every rejection.
     */
    private SdkCustomer selectedCustomer;
    /**
     * Set once a member is accepted. onCaculateEvent then checks out with the balance payment
     * after the recalculation event arrives, so the member's pricing is applied first.
     */
    private boolean rechargePending = false;

    HysNetWarningDialog netWarningDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_pay_qrcode);
        registerBus();
        // A fresh external order number is generated on every open. The code request, status poll
        // and ticket all reuse this one value from the checkout context.
        GlobalState.checkoutContext.externalOrderNo = NumberUtil.generateUid();
        qrcodeWidth = getDimen(R.dimen.hys_qrcode_width);
        qrcodeTextHeight = getDimen(R.dimen.hys_qrcode_text_height);
        codeRetryCount = 3;
        payStatusRetryCount = 17;

        initViews();
        initListeners();
    }

    @Override
    protected boolean onFirstWindowFocus() {
        // Sizing is done on first focus because the grid's layout params are set from the code
        // size plus its caption. With the default values that is 250 + 40 = 290 pixels tall.
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = qrcodeWidth + qrcodeTextHeight;
        gridView.setLayoutParams(params);

        // With scan methods configured, payment codes are requested for the current amount and
        // waitingOnlinePay is raised. With none, the grid is hidden and only the countdown runs,
        // leaving the member card as the sole way to pay.
        if (GlobalState.clientScanPayMethods.size() > 0) {
            String tag1 = tag + "generalGetPayCode";
            OnlinePaymentService.requestClientScanPayment(GlobalState.checkoutContext.externalOrderNo, GlobalState.checkoutContext.sellingData.amount, payMethodNames, tag1);
            addRequestTag(tag1);
            waitingOnlinePay = true;
        } else {
            gridView.setVisibility(View.INVISIBLE);
            hintTv.setVisibility(View.INVISIBLE);
            payTimer = new PayCountDownTimer(180000, 1000);
            payTimer.start();
        }

        return super.onFirstWindowFocus();
    }

    protected void initViews() {
        gridView = findViewById(R.id.payment_gv);
        hintTv = findViewById(R.id.hint_tv);
        cancelBtn = findViewById(R.id.cancel_btn);
        swingCardLayout = findViewById(R.id.swing_card_ll);
        inputEt = findViewById(R.id.input_et);
    }

    protected void initListeners() {
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCloseDialog();
            }
        });

        // Builds one placeholder entry per configured method, holding only its name. The grid can
        // then show spinners in the right number of columns until the server returns real codes.
        payMethodNames = new ArrayList<>(GlobalState.clientScanPayMethods.size());
        List<CDQrCodeData> qrCodeDatas = new ArrayList<>(1);
        for (int i = 0; i < GlobalState.clientScanPayMethods.size(); i++) {
            String name = GlobalState.clientScanPayMethods.get(i).getName();
            payMethodNames.add(name);

            // default show
            CDQrCodeData data = new CDQrCodeData();
            data.setPaymethod(name);
            qrCodeDatas.add(data);
        }
        gridView.setNumColumns(payMethodNames.size());
        gridView.setAdapter(new QrCodeAdapter(qrCodeDatas));

        inputEt.setText("");
        inputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Card readers and scanners type into this hidden field and end with a newline. Only
            // input ending in a newline starts a member search; other keystrokes just accumulate.
            @Override
            public void afterTextChanged(Editable s) {
                // Ignored while a loading state is shown or the payment dialog is attached, so a
                // second scan cannot start a parallel search mid-payment.
                if (isLoading || waitingDialog != null && waitingDialog.isAdded()) {
                    return;
                }

                String content = s.toString();
                if (content.endsWith("\n") || content.endsWith("\r")) {
                    // Drops the trailing line break and strips all spaces before searching. For
                    // example, "1234 5678\n" becomes "12345678".
                    content = content.substring(0, content.length() - 1).trim().replace(" ", "");
                    if (content.length() > 0) {
                        String tag1 = tag + "searchCustomers";
                        CustomerApi.searchCustomerByNumber(content, tag1);
                        addRequestTag(tag1);

                        showDefaultLoading();
                    }
                    // Clearing the field re-enters afterTextChanged with empty text. That pass
                    // does nothing because the text no longer ends in a line break.
                    inputEt.setText("");
                }
            }
        });

        // Card input is accepted only when this setting is on. Otherwise the field is disabled, so
        // neither a typed nor a scanned number can start a search through it.
        if (AppSettings.enableHeadlessPrint) {
            inputEt.setEnabled(true);
            swingCardLayout.setVisibility(View.VISIBLE);
            cardReaderEnabled = true;
        } else {
            inputEt.setEnabled(false);
            swingCardLayout.setVisibility(View.INVISIBLE);
            cardReaderEnabled = false;
        }

        if (GlobalState.clientScanPayMethods.size() == 0) {
            gridView.setVisibility(View.INVISIBLE);
            hintTv.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        if (payTimer != null) {
            payTimer.cancel();
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does not leave directly. It goes through the same confirmation as the cancel
        // button, so an outstanding server order is cancelled or checked first.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showCloseDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Focus is returned to the hidden input on every resume so the next card scan lands in it.
        inputEt.requestFocus();
    }

    private void showCloseDialog() {
        WarningDialogFragment dialog = WarningDialogFragment.ofResIds(R.string.warning, R.string.customer_pay_close_hint);
        dialog.setCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onConfirmCancel() {
            }

            // On confirmation the countdown is stopped first, so it cannot fire a second cancel.
            // Online methods then go through cancelPay, which may still find the order paid;
            // otherwise the screen just cancels.
            @Override
            public void onResult(Intent data) {
                if (payTimer != null) {
                    payTimer.cancel();
                }

                if (GlobalState.clientScanPayMethods.size() > 0) {
                    cancelPay();
                } else {
                    cancelAndFinish();
                }
            }

            @Override
            public void onSkipCancel() {
            }
        });
        dialog.showInActivity(this);
    }

    private void showNetWarning() {
        // Guards against stacking dialogs. Repeated disconnects or failures show the network
        // warning only once while it is attached.
        if (netWarningDialog != null && netWarningDialog.isAdded()) {
            return;
        }

        netWarningDialog = HysNetWarningDialog.newInstance();
        // Every button of the network warning dismisses it and cancels the checkout, so the dialog
        // ends the payment attempt whichever button is chosen.
        netWarningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onConfirmCancel() {
                netWarningDialog.dismiss();
                cancelAndFinish();
            }

            @Override
            public void onResult(Intent data) {
                netWarningDialog.dismiss();
                cancelAndFinish();
            }

            @Override
            public void onSkipCancel() {
                netWarningDialog.dismiss();
                cancelAndFinish();
            }
        });
        netWarningDialog.showInActivity(this);
    }

    @Subscribe
    public void onDeviceChange(DeviceEvent deviceEvent) {
        // Bus events can arrive after the activity has begun to close. Both checks stop UI work on
        // a finishing or destroyed activity; isDestroyed only exists from API 17.
        if (isFinishing()) {
            return;
        }

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
            return;
        }

        // Only device 5 is handled. Type 1 is the reconnect case per the existing comment, and any
        // other type is treated as a disconnect.
        if (deviceEvent.getDevice() == 5) {
            final int type = deviceEvent.getType();
            // Bus events may be posted off the main thread, so the handling is moved onto the UI
            // thread before views or dialogs are touched.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (type == 1) {
                        // 网络恢复
                        payFailed = false;
                        if (waitingOnlinePay) {
                            waitingOnlinePay = false;
                            // No server order yet means the first code request was lost, so codes
                            // are requested again. Otherwise all outstanding requests are
                            // cancelled and their tags cleared before cancelPay, so old replies
                            // are dropped by the tag filter.
                            if (localOrderNo == null) {
                                // 本地订单号还未取得
                                String tag1 = tag + "generalGetPayCode";
                                OnlinePaymentService.requestQrCodePayment(GlobalState.checkoutContext.externalOrderNo, GlobalState.checkoutContext.sellingData.amount, payMethodNames, OnlinePaymentService.buildAliPayItemsIfAliPay(payMethodNames, GlobalState.checkoutContext.sellingData.resultPlus), tag1);
                                addRequestTag(tag1);
                            } else {
                                for (String tag : requestTags) {
                                    LogUtil2.printLong("onDeviceChange tag = " + tag);
                                    PosApplication.getRequestQueue().cancelAll(tag);
                                }
                                requestTags.clear();

                                cancelPay();
                            }
                        }
                    } else {
                        payFailed = true;
                        if (waitingOnlinePay) {
                            // A disconnect while waiting counts only if more than 90 seconds have
                            // passed since lastDisconnectTime. Each counted drop takes one from
                            // reconnectCount: with 3, the first two show the dialog and the third
                            // shows the failure toast.
                            if (System.currentTimeMillis() - lastDisconnectTime > 90 * 1000) {
                                dismissLoading();

                                reconnectCount--;
                                if (reconnectCount == 0) {
                                    showShortToastById(R.string.online_pay_fail);
                                } else if (active) {
                                    showNetWarning();
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Cancels the server order, or finishes at once when no order number was obtained. The reply
     * is handled under the cancelStatus tag, where a late payment is still honoured.
     */
    private void cancelPay() {
        LogUtil2.printLong("cancelStatus");

        if (localOrderNo == null) {
            cancelAndFinish();
            return;
        }
        String tag1 = tag + "cancelStatus";
        OnlinePaymentService.cancelUnifiedPayment(localOrderNo, null, tag1);
        addRequestTag(tag1);
        showLoadingRes(R.string.validate_pay_result);
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        LogUtil2.printLong("data tag = " + apiRespondData.getTag() + ", isSuccess = " + apiRespondData.isSuccess() + ", msg = " + apiRespondData.getAllErrorMessage());
        final String tag1 = apiRespondData.getTag();
        // Replies are matched against this screen's own request tags. Responses to other screens'
        // requests, or to tags cleared after a reconnect, are ignored before any loading state is
        // touched.
        if (!requestTags.contains(tag1)) {
            return;
        }
        dismissLoading();

        if (apiRespondData.isSuccess()) {
            // Tags are built as the activity tag plus a suffix, so the suffix tests pick the
            // request kind. At most one branch matches each reply.
            if (tag1.contains("generalGetPayCode")) {
                PayQrCodeData payQrCodeData = (PayQrCodeData) apiRespondData.getResult();
                localOrderNo = payQrCodeData.getLocalOrderNo();
                List<CDQrCodeData> qrCodeDatas = payQrCodeData.getSdkQrCodeDatas();
                // An empty code list means no method could produce a code. The screen finishes
                // with result 1 instead of waiting on nothing.
                if (qrCodeDatas == null || qrCodeDatas.size() == 0) {
                    showShortToastById(R.string.customer_pay_none);
                    setResult(1);
                    finish();
                    return;
                }

                gridView.setNumColumns(qrCodeDatas.size());
                gridView.setAdapter(new QrCodeAdapter(qrCodeDatas));

                // The countdown restarts from three minutes once real codes are shown. A long
                // fetch therefore does not cut into the customer's time to scan.
                if (payTimer != null) {
                    payTimer.cancel();
                }
                payTimer = new PayCountDownTimer(180000, 1000);
                payTimer.start();

                String tag2 = tag + "waitOnlinePayStatus";
                // Starts a long poll for the payment result with a 10-second no-retry policy. Its
                // timeouts come back as failures and are re-polled in the error branch below.
                OnlinePaymentService.waitForUserPaying(localOrderNo, tag2, ApiRequest.createNoRetryPolicy10s());
                addRequestTag(tag2);
                waitingOnlinePay = true;
                LogUtil2.printLong("waitOnlinePayStatus localOrderNo = " + localOrderNo);

                FileLogger.getInstance().log("主扫支付WaitForUserPaying：{ localOrderNo: " + localOrderNo + " }");
            }

            // A successful status poll means the customer paid. The ticket is recorded with the
            // method reported by the server before the screen closes with OK.
            if (tag1.contains("waitOnlinePayStatus")) {
                ExternalPayment externalPayment = (ExternalPayment) apiRespondData.getResult();
                checkoutWithPayment(externalPayment.paymethod);
                setResult(Activity.RESULT_OK);
                finish();
            }

            if (tag1.contains("cancelStatus")) {
                dismissLoading();

                PayCancelData payCancelData = (PayCancelData) apiRespondData.getResult();
                // Cancelling can race with payment. If the server reports the order already paid
                // with a method, the sale is completed with that method rather than discarded.
                if (payCancelData != null && payCancelData.isPayed() && payCancelData.getPayResult() != null && payCancelData.getPayResult().getPaymethod() != null) {
                    LogUtil2.printLong("payCancelData..." + payCancelData.toString());
                    checkoutWithPayment(payCancelData.getPayResult().getPaymethod());
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    dismissLoading();
                    cancelAndFinish();
                }
            }

            if (tag1.contains("searchCustomers")) {
                SdkCustomerSearch sdkCustomerSearch = (SdkCustomerSearch) apiRespondData.getResult();
                if (sdkCustomerSearch == null) {
                    showShortToastById(R.string.search_no_customers);
                    return;
                }

                List<SdkCustomer> sdkCustomers = sdkCustomerSearch.getSdkCustomers();
                if (sdkCustomers == null || sdkCustomers.size() == 0) {
                    showShortToastById(R.string.search_no_customers);
                    return;
                }

                // Only a single match is accepted. Zero matches gives the no-customer toast, and
                // more than one falls through to the generic customer error.
                if (sdkCustomers.size() == 1) {
                    selectedCustomer = sdkCustomers.get(0);
                    if (selectedCustomer.getEnable() == 0) {
                        showShortToastById(R.string.customer_disable);
                        selectedCustomer = null;
                        return;
                    }

                    String expiryDate = selectedCustomer.getExpiryDate();
                    // Expiry is compared as text against the current date-time string. This relies
                    // on both using the same fixed format, so lexicographic order matches time
                    // order; a blank expiry never expires.
                    if (!StringUtils.isBlank(expiryDate) && expiryDate.compareTo(DateUtils.getNowDateTimeString()) < 0) {
                        showShortToastById(R.string.customer_expired);
                        selectedCustomer = null;
                        return;
                    }

                    // Members without credit must cover the whole amount. For example, a balance
                    // of 30.00 against an amount of 45.50 is rejected, and the toast shows 30.00.
                    if (selectedCustomer.getCredit() == 0 && selectedCustomer.getMoney().compareTo(GlobalState.checkoutContext.sellingData.amount) < 0) {
                        showShortToastText(getString(R.string.hys_customer_balance_less) + NumberUtil.formatMoney(selectedCustomer.getMoney()));
                        selectedCustomer = null;
                        return;
                    }

                    // The countdown restarts so the balance checkout, which waits for the
                    // recalculation event, gets a full three minutes.
                    if (payTimer != null) {
                        payTimer.cancel();
                    }
                    payTimer = new PayCountDownTimer(180000, 1000);
                    payTimer.start();

                    GlobalState.checkoutContext.sellingData.loginMember = selectedCustomer;
                    // The flag is raised before recalculate, so the type-19 RefreshEvent that
                    // follows finds it set and runs the balance checkout once.
                    rechargePending = true;
                    GlobalState.checkoutContext.recalculate();
                    return;
                }

                showShortToastById(R.string.customer_error);
                return;
            }
        } else {
            final VolleyError error = apiRespondData.getVolleyError();
            // A code request with no VolleyError is a server-side refusal, which is final. A
            // timeout spends one retry; with codeRetryCount at 3, the third timeout ends with a
            // toast and cancel.
            if (tag1.contains("generalGetPayCode")) {
                if (error == null) {
                    showShortToastText(apiRespondData.getAllErrorMessage());
                    cancelAndFinish();
                } else if (error.getClass() == TimeoutError.class) {
                    codeRetryCount--;

                    LogUtil2.printLong("getCodeRetryTime = " + codeRetryCount);
                    if (codeRetryCount > 0) {
                        String tag2 = tag + "generalGetPayCode";
                        OnlinePaymentService.requestClientScanPayment(GlobalState.checkoutContext.externalOrderNo, GlobalState.checkoutContext.sellingData.amount, payMethodNames, tag2);
                        addRequestTag(tag2);
                    } else {
                        showShortToastById(R.string.get_pay_code_error);
                        cancelAndFinish();
                    }
                } else {
                    // Other network errors end the checkout. When active, this happens through a
                    // dialog whose every button cancels; otherwise a toast shows and the screen
                    // cancels at once.
                    if (active) {
                        NetWarningDialog netWarningDialog = NetWarningDialog.newInstance();
                        netWarningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                            @Override
                            public void onConfirmCancel() {
                                cancelAndFinish();
                            }

                            @Override
                            public void onResult(Intent data) {
                                cancelAndFinish();
                            }

                            @Override
                            public void onSkipCancel() {
                                cancelAndFinish();
                            }
                        });
                        netWarningDialog.showInActivity(this);
                    } else {
                        showShortToastById(R.string.net_error_warning);
                        cancelAndFinish();
                    }
                }
            }

            if (tag1.contains("waitOnlinePayStatus")) {
                if (error == null) {
                    showShortToastText(apiRespondData.getAllErrorMessage());
                    cancelAndFinish();
                } else if (error.getClass() == TimeoutError.class) {
                    payStatusRetryCount--;

                    LogUtil2.printLong("validateOnlinePayRetryTime = " + payStatusRetryCount);
                    if (payStatusRetryCount > 0) {
                        String tag2 = tag + "waitOnlinePayStatus";
                        OnlinePaymentService.waitOnlinePayStatus(localOrderNo, tag2);
                        addRequestTag(tag2);
                    }
                } else {
                    // A network failure while polling stops the countdown, so it cannot fire
                    // cancelPay behind the warning. When inactive, the failure is only recorded in
                    // payFailed.
                    if (payTimer != null) {
                        payTimer.cancel();
                    }

                    if (active) {
                        showNetWarning();
                    } else {
                        payFailed = true;
                    }
                }
            }

            // A server refusal to cancel closes the screen. A network failure leaves the order
            // unresolved and shows the warning, or sets payFailed when inactive.
            if (tag1.contains("cancelStatus")) {
                if (apiRespondData.getVolleyError() == null) {
                    showShortToastText(apiRespondData.getAllErrorMessage());
                    cancelAndFinish();
                } else {
                    if (payTimer != null) {
                        payTimer.cancel();
                    }

                    if (active) {
                        showNetWarning();
                    } else {
                        payFailed = true;
                    }
                }
            }

            if (tag1.contains("searchCustomers")) {
                if (error == null) {
                    String msg = apiRespondData.getAllErrorMessage();
                    showShortToastText(StringUtils.isBlank(msg) ? getString(R.string.http_error_search_customer) : msg);
                    dismissLoading();
                } else {
                    if (active) {
                        NetWarningDialog netWarningDialog = NetWarningDialog.newInstance();
                        netWarningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                            @Override
                            public void onConfirmCancel() {
                                // A failed member search only ends the screen when there are no
                                // scan methods, since the card is then the only way to pay.
                                // Otherwise the codes stay up.
                                if (GlobalState.clientScanPayMethods.size() == 0) {
                                    cancelAndFinish();
                                }
                            }

                            @Override
                            public void onResult(Intent data) {
                                if (GlobalState.clientScanPayMethods.size() == 0) {
                                    cancelAndFinish();
                                }
                            }

                            @Override
                            public void onSkipCancel() {
                                if (GlobalState.clientScanPayMethods.size() == 0) {
                                    cancelAndFinish();
                                }
                            }
                        });
                        netWarningDialog.showInActivity(this);
                    } else {
                        payFailed = true;
                        cancelAndFinish();
                    }
                }
            }
        }
    }

    /**
     * Ticks once per second for the three-minute window. It updates the cancel button label with
     * whole seconds left; for example, 179500 ms shows 179.
     */
    class PayCountDownTimer extends CountDownTimer {
        public PayCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // At timeout the cancel button is hidden so the customer cannot start a second cancel
            // while the server cancel runs.
            if (GlobalState.clientScanPayMethods.size() > 0) {
                cancelBtn.setVisibility(View.INVISIBLE);
                cancelPay();
            } else {
                cancelAndFinish();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            long second = millisUntilFinished / 1000;
            cancelBtn.setText(getString(R.string.customer_pay_qrcode_cancel, second + ""));
        }
    }

    class QrCodeAdapter extends BaseAdapter {
        private List<CDQrCodeData> qrCodes;
        private LayoutInflater inflater;

        public QrCodeAdapter(List<CDQrCodeData> qrCodes) {
            this.qrCodes = qrCodes;
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return qrCodes.size();
        }

        @Override
        public Object getItem(int position) {
            return qrCodes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled. The holder remembers the position it last drew, so a convertView
         * already showing that position's code is returned without being redrawn.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_pay_qrcode, null, false);
            }

            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            if (viewHolder == null) {
                viewHolder = new ViewHolder();
            }

            // boundPosition is set only when real code data was drawn. Placeholder rows keep -1
            // and are redrawn on every call, so they pick up codes once the adapter holds them.
            if (viewHolder.boundPosition != position) {
                viewHolder.bindViews(convertView);
                viewHolder.bind(position);
                convertView.setTag(viewHolder);
            }

            return convertView;
        }

        class ViewHolder {
            ImageView qrcodeIv;
            private ProgressBar progressBar;
            private TextView progressTv;
            TextView hintTv;
            ImageView payTypeIv;

            /**
             * -1 means nothing final is drawn yet, so the first getView always binds.
             */
            int boundPosition = -1;

            void bindViews(View parent) {
                qrcodeIv = parent.findViewById(R.id.qrcode_iv);
                progressBar = parent.findViewById(R.id.pb);
                progressTv = parent.findViewById(R.id.pb_tv);
                hintTv = parent.findViewById(R.id.hint_tv);
                payTypeIv = parent.findViewById(R.id.pay_type_iv);
            }

            void bind(int position) {
                CDQrCodeData qrCodeData = qrCodes.get(position);
                String payMethod = qrCodeData.getPaymethod();

                Bitmap bitmap = null;
                // With code data present, the spinner and its label are hidden and the bitmap
                // comes from QuickQRcodeEncoder.s with the data and width. Without it, the spinner
                // shows and the bitmap stays null, so the image is cleared for known methods.
                if (qrCodeData.getQrCodeData() != null) {
                    progressBar.setVisibility(View.GONE);
                    progressTv.setVisibility(View.GONE);

                    bitmap = QuickQRcodeEncoder.s(qrCodeData.getQrCodeData(), qrcodeWidth);
                    boundPosition = position;
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressTv.setVisibility(View.VISIBLE);
                }

                // The method name is matched against both its literal display name and its
                // clientScan code, because either form can appear depending on where the list came
                // from.
                if (payMethod.equals("支付宝") || payMethod.equals("clientScanAliPay")) {
                    hintTv.setText(R.string.alipay);
                    qrcodeIv.setImageBitmap(bitmap);
                    payTypeIv.setImageResource(R.drawable.zfb);
                } else if (payMethod.equals("微信") || payMethod.equals("clientScanWxPay")) {
                    hintTv.setText(R.string.wxpay);
                    qrcodeIv.setImageBitmap(bitmap);
                    payTypeIv.setImageResource(R.drawable.weixin);
                } else if (payMethod.contains("京东钱包") || payMethod.equals("clientScanJdPay")) {
                    hintTv.setText(R.string.jdpay);
                    qrcodeIv.setImageBitmap(bitmap);
                    payTypeIv.setImageResource(R.drawable.jingdong);
                } else if (payMethod.startsWith("pospalopenpay")) {
                    String[] methods = payMethod.split("\\.");
                    if (methods.length == 3) {
                        hintTv.setText(methods[1]);
                        qrcodeIv.setImageBitmap(bitmap);
                        payTypeIv.setImageResource(0);
                    }
                } else {
                    hintTv.setText("");
                    payTypeIv.setImageResource(0);
                }
            }
        }
    }

    @Subscribe
    public void onLoadingEvent(LoadingEvent loadingEvent) {
        // Reacts only to events for this screen's payment dialog tag. Success prints the receipts
        // and closes with OK, failure closes as cancelled, and a warning shows the network dialog.
        if (loadingEvent.getTag().equals(tag + "waitPay")) {
            if (loadingEvent.getCallBackCode() == LoadingEvent.CALL_BACK_SUCCESS) {
                ticketUtil.printReceipts();
                finishWithResult();
            } else if (loadingEvent.getCallBackCode() == LoadingEvent.CALL_BACK_FAIL) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            } else if (loadingEvent.getCallBackCode() == LoadingEvent.CALL_BACK_WARNING) {
                showNetWarning();
            }
        }
    }

    private void finishWithResult() {
        // Finishing is posted to the UI thread so it is safe when the event arrives on another
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Records the sale with a single payment of the given method. The ticket carries the external
     * order number, the amount and deep copies of the cart products, so later changes to the
     * cart's product objects do not alter it.
     */
    private void checkoutWithPayment(String payMethod) {
        List<SdkTicketPayment> payments = new ArrayList<>(1);
        SdkTicketPayment sdkTicketPayment = OnlinePaymentService.buildTicketPayment(payMethod);
        LogUtil2.printLong("XXXX payment = " + sdkTicketPayment.getPayMethod() + ", code = " + sdkTicketPayment.getPayMethodCode() + ", amount = " + sdkTicketPayment.getAmount());
        payments.add(sdkTicketPayment);
        ticketUtil = new TicketUtil(GlobalState.checkoutContext.externalOrderNo, GlobalState.checkoutContext.sellingData.amount, payments);

        List<Product> products = new ArrayList<>();
        for (Product product : GlobalState.checkoutContext.sellingData.resultPlus) {
            products.add(product.deepCopy());
        }

        ticketUtil.setProducts(products);
        // Member balance details are attached only when a member was selected and the method is
        // the literal balance payment name passed from onCaculateEvent.
        if (selectedCustomer != null && payMethod.equals("储值卡")) {
            ticketUtil.setCustomerInfo(selectedCustomer, selectedCustomer.getMoney(), BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO);
        }

        String markNo = GlobalState.checkoutContext.sellingData.markNo;
        // Without card payment the mark number is made up here instead of taken from selling data.
        // In preview mode it is cashierSeq + 1 when cashierName equals today, else 1, formatted to
        // two digits: seq 4 gives "05", and 123 stays "123".
        if (!AppSettings.enableCardPayment) {
            if (AppSettings.enableTicketPreview) {
                long markNoTmp = 1;
                if (GlobalState.cashierName != null && DateUtils.getToday().equals(GlobalState.cashierName)) {
                    markNoTmp = GlobalState.cashierSeq + 1;
                }

                markNo = new DecimalFormat("00").format(markNoTmp);
                // Mode 4 prefixes the number with the table text setting, so for example "05"
                // becomes that text followed by "05".
                if (AppSettings.managerCommFunction == 4) {
                    markNo = AppSettings.tableNoText + markNo;
                }
            } else {
                // Outside preview mode the stored current mark number is used. It is replaced by
                // pendingSyncCount when cashierName equals today, and is written without padding.
                long markNoTmp = SettingsStore.getCurrentMarkNo();
                if (GlobalState.cashierName != null && DateUtils.getToday().equals(GlobalState.cashierName)) {
                    markNoTmp = GlobalState.pendingSyncCount;
                }

                markNo = markNoTmp + "";
            }
        }

        ticketUtil.setMarkNO(markNo);

        ticketUtil.setTaxFee(GlobalState.checkoutContext.sellingData.discountResult.getTaxFee());
        ticketUtil.setServiceFee(GlobalState.checkoutContext.sellingData.discountResult.getServiceFee());
        ticketUtil.checkout();

        // Only deferred-save tickets are submitted online here, behind a loading dialog tagged tag
        // + "waitPay". Results are posted on the bus under that tag, and onLoadingEvent finishes
        // the screen.
        if (ticketUtil.isDeferSave()) {
            waitingDialog = LoadingDialog.newInstance(tag + "waitPay", getString(R.string.paying));
            waitingDialog.showInActivity(this);
            ticketUtil.submitOnline(new OperationCallback() {
                @Override
                public void onSuccess() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (waitingDialog != null) {
                                LoadingEvent event = new LoadingEvent();
                                event.setTag(tag + "waitPay");
                                event.setStatus(LoadingEvent.STATUS_SUCCESS);
                                event.setMsg(ViewUtils.getString(R.string.pay_success));
                                BusProvider.getInstance().post(event);
                            }
                        }
                    });
                }

                @Override
                public void error() {
                    // Without a network the dialog is dismissed and the network warning shown.
                    // With a network, a failure is reported as a payment failure unless payFailed
                    // marks an earlier network problem, which makes it a warning.
                    if (!NetworkUtils.isNetworkAvailable()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (waitingDialog != null) {
                                    waitingDialog.dismissAllowingStateLoss();
                                }

                                showNetWarning();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (waitingDialog != null) {
                                    LoadingEvent event = new LoadingEvent();
                                    event.setTag(tag + "waitPay");

                                    final String msg;
                                    if (NetworkUtils.isNetworkAvailable() && !payFailed) {
                                        msg = ViewUtils.getString(R.string.pay_fail);
                                        event.setStatus(LoadingEvent.STATUS_FAIL);
                                    } else {
                                        msg = ViewUtils.getString(R.string.net_error_warning);
                                        event.setStatus(LoadingEvent.STATUS_WARNING);
                                    }

                                    event.setMsg(msg);
                                    BusProvider.getInstance().post(event);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    @Subscribe
    public void onKeyboardEvent(InputEvent inputEvent) {
        // Device input is ignored while loading or while the payment dialog is attached, mirroring
        // the text-field guard.
        if (isLoading || waitingDialog != null && waitingDialog.isAdded()) {
            return;
        }

        int inputType = inputEvent.getType();
        final String data = inputEvent.getData();

        // Types 0, 1 and 5 are treated as card or scan input. The reader's stopped flag and a 500
        // ms gap since the last accepted input filter out repeats from the same swipe.
        if (inputType == 1 || inputType == 5 || inputType == 0) {
            if (cardReaderStopped) {
                return;
            }

            if (System.currentTimeMillis() - timestamp < 500) {
                return;
            }
            timestamp = System.currentTimeMillis();

            if (data != null && !data.equals("")) {
                // Skipped when the text field already holds the same data, so a scan seen both as
                // a key event and as typed text is searched only once.
                if (!inputEt.getText().toString().equals(data)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String content = data.trim().replace(" ", "");
                            if (content.length() > 0) {
                                String tag1 = tag + "searchCustomers";
                                CustomerApi.searchCustomerByNumber(content, tag1);
                                addRequestTag(tag1);

                                showDefaultLoading();
                            }
                            inputEt.setText("");
                        }
                    });
                }
            }
        }
    }

    @Subscribe
    public void onCaculateEvent(RefreshEvent event) {
        // Type 19 is the refresh that follows recalculate. The flag is cleared before checkout so
        // a repeated refresh cannot record the balance payment twice.
        if (event.getType() == 19) {
            if (rechargePending) {
                rechargePending = false;
                checkoutWithPayment("储值卡");
            }
        }
    }
}
