package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import cn.valririo.www.alipayface.FaceAlipayPay;
import cn.valririo.www.alipayface.FacePayCallback;
import cn.valririo.www.cart.SalesSession;
import cn.valririo.www.cart.SellingManager;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.customer.ExternalPayment;
import cn.valririo.www.customer.OnlinePaymentService;
import cn.valririo.www.hardware.led.LedHelper;
import cn.valririo.www.hardware.payment_equipment.PaymentResult;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.OuterCustomer;
import cn.valririo.www.mo.SdkThirdPartyPayment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.CheckoutKeyboardFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.LoadingDialog;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.valririo_pos_android_new.view.AlignTextView;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.refactor.library.SmoothCheckBox;

import hardware.secondary_display.PresentationService;

import java.math.BigDecimal;
import java.util.List;

/**
 * 支付界面
 */
public class PayFragment extends BaseFragment {

    @Bind(R.id.pay_method_rv)
    RecyclerView payMethodRv;
    @Bind(R.id.number_ll)
    LinearLayout numberLl;

    // 原始金额
    @Bind(R.id.original_amount_symbol_tv)
    AlignTextView originalAmountSymbolTv;
    @Bind(R.id.original_amount_line)
    View originalAmountLine;
    @Bind(R.id.original_amount_tv)
    AlignTextView originalAmountTv;

    @Bind(R.id.discount_amount_et)
    AlignTextView discountAmountEt;
    @Bind(R.id.coupon_amount_et)
    AlignTextView couponAmountEt;

    @Bind(R.id.real_take_et)
    TextView realTakeEt;
    @Bind(R.id.change_tv)
    AlignTextView changeTv;

    private PayMethodAdapter payMethodSelector;
    private CheckoutKeyboardFragment keyboardFragment;

    @Bind(R.id.combine_pay_ll)
    LinearLayout combinePayLl;
    @Bind(R.id.combine_pay_cb)
    SmoothCheckBox combinePayCb;
    @Bind(R.id.pay_method_1_et)
    AlignTextView payMethod1Et;
    @Bind(R.id.pay_method_2_et)
    AlignTextView payMethod2Et;
    @Bind(R.id.pay_method_2_ll)
    LinearLayout payMethod2Ll;
    @Bind(R.id.alipay_brush_face_iv)
    ImageView alipayBrushFaceIv;
    @Bind(R.id.delivery_ll)
    LinearLayout deliveryLl;
    @Bind(R.id.delivery_current_tv)
    TextView deliveryCurrentTv;
    @Bind(R.id.delivery_take_tv)
    TextView deliveryTakeTv;
    @Bind(R.id.delivery_send_tv)
    TextView deliverySendTv;
    @Bind(R.id.coupon_btn)
    Button couponBtn;
    @Bind(R.id.discount_switch_btn)
    Button discountSwitchBtn;
    @Bind(R.id.guider_ll)
    LinearLayout guiderLl;
    @Bind(R.id.out_customer_iv)
    ImageView outCustomerIv;

    @Bind(R.id.discount_tv)
    AlignTextView discountEt;

    /**
     * 下单支付结算共用
     */
    private SellingManager checkoutData;
    private SalesSession checkoutData2;
    private ExternalPayment onlinePayResult;

    /**
     * 三方支付凭证
     */
    private List<SdkThirdPartyPayment> thirdPartyPayments;

    /**
     * 原始金额
     */
    private BigDecimal originalAmount;

    /**
     * 实际打的折扣，默认无折扣
     */
    private BigDecimal discount = NumberUtil.noDiscount;

    /**
     * 优惠券或者整单折扣得到的优惠金额
     */
    private BigDecimal discountAmount;
    /**
     * 第一种支付方式
     */
    private BigDecimal firstPayAmount;

    /**
     * 第二种支付方式
     */
    private BigDecimal secondPayAmount = BigDecimal.ZERO;

    /**
     * 应收金额
     */
    private BigDecimal payableAmount = BigDecimal.ZERO;

    /**
     * 小费
     */
    private BigDecimal gratuity;
    /**
     * 储值卡金额
     */
    private BigDecimal prepaidCardAmount = BigDecimal.ZERO;

    private OuterCustomer outerCustomer;
    private boolean hasChangeAmount;
    private boolean couponPending;
    private boolean backPending;
    private boolean checkoutStarted = false;
    private boolean exPointApplied = false;
    private boolean isCashBack;

    /**
     * 结算配置
     */
    private boolean sigleInputPayAmount = !AppSettings.multiInputPayAmount;
    /**
     * Read once at construction and refreshed when the settings screen returns.
     */
    private boolean isSplitEnabled = !AppSettings.splitDisabled;

    private boolean generalOpenPayChecked;

    private boolean isManualDiscount = false;

    private boolean autoRounding = false;

    private BigDecimal surchargeAmount = BigDecimal.ZERO;

    private LoadingDialog loadingDialog;

    private SdkCustomerPayMethod selectedPayMethod = null;

    private SdkCustomerPayMethod lastPayMethod = null;

    private int inputType;


    private boolean handleBackAfterCheckout() {
        // Once checkout has started, back is always consumed. It leaves at once if hasChangeAmount
        // is set; otherwise it is deferred through backPending.
        if (checkoutStarted) {
            LogUtil2.printLong("backAfterCheckout hasSaved = " + hasChangeAmount);
            if (hasChangeAmount) {
                getActivity().onBackPressed();
                postTakeOutPay();
            } else {
                backPending = true;
            }
            return true;
        }
        return false;
    }

    private void startOnlinePayScanner() {
        // The scanner opens only while the activity is active and no code has been scanned yet.
        // Its result returns under request code 12356.
        if (getActivity() != null && ((BaseActivity) getActivity()).isActive() && StringUtils.isBlank(onlinePayCode)) {
            keyboardFragment.lockKeyboard(true);
            Intent intent = new Intent(getActivity(), WaitOnlinePayScannerActivity.class);
            startActivityForResult(intent, 12356);
        }
    }

    private BigDecimal onlinePayAmount = BigDecimal.ZERO;
    private int payMethodIndex = 0;
    private SdkTicketPayment ticketPayment = null;
    private String onlinePayCode;

    private void startAlipayFacePay(final int appRequestCode) {
        // Action 2 never triggers the delayed UI refresh.
        sendPresentationAction(2, false);
        showLoading(getString(R.string.alipay_del));
        final String amount = NumberUtil.formatAmount(onlinePayAmount);
        // Every face payment attempt gets a fresh external order number.
        GlobalState.checkoutContext.externalOrderNo = NumberUtil.generateOrderNo();
        FaceAlipayPay.startPay(getActivity(),
                appRequestCode,
                amount,
                1,
                new FacePayCallback() {
                    @Override
                    public void payFail(final String msg) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // For the demo-account notice the loading stays up and only the
                                // toast is shown.
                                if (!"当前为演示账号，金额固定为0.01元".equals(msg)) {
                                    hideLoading();
                                    sendPresentationAction(13, true);
                                }
                                showShortToastText(msg);
                            }
                        });
                    }

                    @Override
                    public void paySuccess(final String alipayNumber, final String payMethod, final String remark, String postId) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();

                                onlinePayResult = new ExternalPayment();
                                onlinePayResult.paymethod = payMethod;

                                sendPresentationAction(13, false);

                                // The remark gets the new text appended in parentheses. For
                                // example, "A" plus "B" gives "A(B)", and a null remark becomes
                                // "B".
                                GlobalState.checkoutContext.sellingData.remark = GlobalState.checkoutContext.sellingData.remark == null
                                        ? remark
                                        : GlobalState.checkoutContext.sellingData.remark + "(" + remark + ")";

                                onPaySuccess(onlinePayResult);
                            }
                        });
                    }
                });
    }

    /**
     * Bound to the looper of the thread that constructs the fragment, and used to run payment
     * callbacks on it.
     */
    private Handler mHandler = new Handler();

    private boolean generalOpenPayCheckedPlaceholderUnused;

    private void sendPresentationAction(final int presentationAction, final boolean needUpdateUI) {
        Intent intent = new Intent(PosApplication.getInstance(), PresentationService.class);
        intent.putExtra("action_key", presentationAction);
        PosApplication.getInstance().startService(intent);
        // After 300 ms the pay UI is redrawn with "s2". This only happens while the fragment is
        // active, for actions other than 2, and when needUpdateUI is set.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFragmentActive() && presentationAction != 2 && needUpdateUI) {
                    updatePayUi("s2");
                }

            }
        }, 300L);

    }

    /**
     * This must stay symmetric with enableCheckoutUi, so every control disabled here is re-enabled
     * there.
     */
    private void disableCheckoutUi() {
        keyboardFragment.lockKeyboard(false);
        payMethodRv.setEnabled(false);
        payMethodSelector.setAllEnabled(false);
        couponBtn.setEnabled(false);

        discountSwitchBtn.setEnabled(false);

        combinePayLl.setEnabled(false);
        combinePayLl.setClickable(false);
        combinePayCb.setEnabled(false);
        combinePayCb.setClickable(false);
        guiderLl.setEnabled(false);

        alipayBrushFaceIv.setEnabled(false);
    }

    private void enableCheckoutUi() {
        keyboardFragment.enableKeyboard();

        payMethodRv.setEnabled(true);
        payMethodSelector.setAllEnabled(true);
        couponBtn.setEnabled(true);

        discountSwitchBtn.setEnabled(true);

        combinePayLl.setEnabled(true);
        combinePayLl.setClickable(true);
        combinePayCb.setEnabled(true);
        combinePayCb.setClickable(true);
        guiderLl.setEnabled(true);

        alipayBrushFaceIv.setEnabled(true);
    }

    private void startOnlinePay(int appRequestCode) {
        // Nothing happens when no pay method is selected.
        if (selectedPayMethod != null) {
            generalOpenPayChecked = AppSettings.generalOpenPayChecked;

            // The method is charged directly if the general open-pay check is switched on or the
            // method is not general open pay. Otherwise the scanned code is first sent through
            // requestPosScanPayment.
            if (generalOpenPayChecked || !selectedPayMethod.isGeneralOpenPay()) {
                payWithSelectedMethod(appRequestCode, selectedPayMethod.getCode());
                showLoadingDialog(appRequestCode, tag + "onlinePay");

            } else {
                generalOpenPayChecked = false;
                String tagUrl = tag + "generalCodeCheckRequest";
                OnlinePaymentService.requestPosScanPayment(GlobalState.checkoutContext.externalOrderNo, onlinePayAmount, selectedPayMethod.getName(), onlinePayCode, tagUrl, ApiRequest.createLongRetryPolicy());
                // The tag is registered so cancelWaitingRequest can drop this request.
                addHandlerTag(tagUrl);
                loadingDialog = LoadingDialog.newInstanceWithCount(tagUrl, ViewUtils.getString(R.string.online_pay_ing), 3, appRequestCode);
                loadingDialog.showIn(this);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil2.printLong("requestCode = " + requestCode + ", resultCode = " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 12356) {
            cancelOnlinePayWait();
            if (isManualDiscount) {
                startWaitOnlinePay();
            }
            // 0x01 is the scanner screen's own success code.
            if (resultCode == 0x01) {
                showShortToastById(R.string.presentation_pay_success);
                onPaySuccess(onlinePayResult);
            } else if (resultCode == -1) {
                // resultCode −1 means a code was scanned, so data must not be null here.
                onlinePayCode = data.getStringExtra("code");
                // 聚合支付码：按是否为银行卡号切换到对应的支付方式
                if (selectedPayMethod.getCode() == -10004) {
                    LogUtil2.logError("kmt", "---------------- onlinePayCode ------ " + onlinePayCode);
                    boolean bankCardNo = OnlinePaymentService.isBankCardNo(onlinePayCode);
                    SdkCustomerPayMethod tempMethod;

                    for (int i = 0; i < GlobalState.payMethods.size(); i++) {
                        tempMethod = GlobalState.payMethods.get(i);
                        if (bankCardNo) {
                            if (tempMethod.getCode() == 11) {
                                selectedPayMethod = tempMethod;
                                lastPayMethod = tempMethod;

                                break;
                            }
                        } else {
                            if (tempMethod.getCode() == 13) {
                                selectedPayMethod = tempMethod;
                                lastPayMethod = tempMethod;

                                break;
                            }
                        }
                    }

                }

                // Posted to the handler so the payment starts after onActivityResult has returned.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        startOnlinePay(0x1E);
                    }
                });
            } else if (resultCode == 0x00) {
                if (isManualDiscount) {
                    loadingDialog = LoadingDialog.newInstance(tag + "onlinePayCancel", ViewUtils.getString(R.string.cancel));
                    loadingDialog.showIn(this);
                    queryPayResult();

                    addHandlerTag(tag + "onlinePayCancel");
                } else {
                    keyboardFragment.enableKeyboard();
                }
            }
        } else if (requestCode == 12357) {
            if (isManualDiscount) {
                startWaitOnlinePay();
                if (resultCode == 0x00) {
                    rootView.post(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog = LoadingDialog.newInstance(tag + "onlinePayCancel", ViewUtils.getString(R.string.cancel));
                            loadingDialog.showIn(PayFragment.this);
                            queryPayResult();

                            addHandlerTag(tag + "onlinePayCancel");
                        }
                    });

                }
            }
            // On success the waits are cancelled after onPaySuccess. On any other result only the
            // status wait is cancelled.
            if (resultCode == 0x01) {
                showShortToastById(R.string.presentation_pay_success);
                onPaySuccess(onlinePayResult);

                cancelOnlinePayWait();
            } else {
                cancelWaitingRequest("waitOnlinePayStatus");
            }
        } else if (requestCode == 16841) {
            LogUtil2.printLong("resultCode = " + resultCode);
            // The payment result is read before resultCode is checked, so every result for this
            // request must carry payResultData.
            PaymentResult paymentResult = (PaymentResult) data.getSerializableExtra("payResultData");
            // A result code of 0 means the payment succeeded. Any other value is a failure, or an
            // unconfirmed state when there is no error message.
            payMethodIndex = paymentResult.getResultCode();
            if (resultCode == Activity.RESULT_OK) {
                if (payMethodIndex == 0) {
                    // 支付成功
                    showShortToastById(R.string.pay_success);
                } else {
                    // 支付失败
                    String errorMsg = paymentResult.getErrorMsg();
                    if (errorMsg != null) {
                        showShortToastText(errorMsg);
                    } else {
                        // 支付未确定
                        showShortToastById(R.string.order_pay_unconfirm_warning);
                    }
                }
                ticketPayment = (SdkTicketPayment) data.getSerializableExtra("pay_type");
                isCashBack = false;

                thirdPartyPayments = paymentResult.getThirdPartyPayments();
                if (ListUtil.isNotEmpty(thirdPartyPayments)) {
                    SdkThirdPartyPayment sdkThirdPartyPayment = thirdPartyPayments.get(0);
                    String thirdPaySn = sdkThirdPartyPayment.getSn();
                    LogUtil2.logError("kmt", "thirdPaySn >>> " + thirdPaySn);
                    // The serial number of the first third-party payment is appended to the remark
                    // in the same "A(B)" form.
                    GlobalState.checkoutContext.sellingData.remark = GlobalState.checkoutContext.sellingData.remark != null
                            ? GlobalState.checkoutContext.sellingData.remark + "(" + thirdPaySn + ")"
                            : thirdPaySn;
                }

                // Surcharge and gratuity are only replaced when the extra is present; otherwise
                // the earlier value is kept.
                BigDecimal aSurchargeAmount = (BigDecimal) data.getSerializableExtra("surchargeAmount");
                if (aSurchargeAmount != null) {
                    surchargeAmount = aSurchargeAmount;
                }

                exPointApplied = true;

                BigDecimal aGratuityAmount = (BigDecimal) data.getSerializableExtra("gratuityAmount");
                if (aGratuityAmount != null) {
                    gratuity = aGratuityAmount;
                }

                // This runs after the surcharge, gratuity and payment fields are set, so the "OK"
                // checkout sees them.
                handleKeyInput("OK");
                couponPending = false;

            } else {
                // 支付失败，刷新外部订单号
                showShortToastText(paymentResult.getErrorMsg());
                // A failed attempt gets a new external order number, so a retry does not reuse the
                // old one.
                GlobalState.checkoutContext.externalOrderNo = NumberUtil.generateOrderNo();
            }
        } else if (requestCode == 22222) {
            // Returning from settings, the display and input settings are read again, because the
            // fields were only initialised when the fragment was created.
            numberLl.setVisibility(AppSettings.showNumber ? View.VISIBLE : View.GONE);
            refreshDeliveryOptions();

            sigleInputPayAmount = !AppSettings.multiInputPayAmount;
            isSplitEnabled = !AppSettings.splitDisabled;
            showMarkNo();
            updateStartNumber();
        } else if (requestCode == 22223) {
            if (resultCode == Activity.RESULT_OK) {
                // The icon's selected state follows whether a customer came back. It is only
                // updated on RESULT_OK.
                outerCustomer = (OuterCustomer) data.getSerializableExtra("OUT_CUSTOMER");
                if (outerCustomer != null) {
                    outCustomerIv.setSelected(true);
                } else {
                    outCustomerIv.setSelected(false);
                }
            }
        }
    }

    private void cancelWaitingRequest(String tagSuffix) {
        // The same tag (fragment tag plus suffix) is used both to track the handler and to cancel
        // the queued requests.
        String tagUrl = tag + tagSuffix;
        handlerTags.remove(tagUrl);
        PosApplication.getRequestQueue().cancelAll(tagUrl);
    }

    private void refreshDeliveryOptions() {
        // The delivery row is hidden while autoRounding is on.
        deliveryLl.setVisibility(AppSettings.deliveryEnabled && !autoRounding ? View.VISIBLE : View.GONE);

        deliveryCurrentTv.setVisibility(AppSettings.deliveryCurrentEnabled ? View.VISIBLE : View.GONE);
        deliveryTakeTv.setVisibility(AppSettings.deliveryTakeEnabled ? View.VISIBLE : View.GONE);
        deliverySendTv.setVisibility(AppSettings.deliverySendEnabled ? View.VISIBLE : View.GONE);

        // The first enabled option is selected, in the order current, take, send. Nothing is
        // clicked if delivery is off or no option is enabled.
        if (AppSettings.deliveryEnabled) {
            if (AppSettings.deliveryCurrentEnabled) {
                deliveryCurrentTv.performClick();
            } else if (AppSettings.deliveryTakeEnabled) {
                deliveryTakeTv.performClick();
            } else if (AppSettings.deliverySendEnabled) {
                deliverySendTv.performClick();
            }
        }
    }

    public void cancelOnlinePayWait() {
        cancelWaitingRequest("waitOnlinePayStatus");
        cancelWaitingRequest("waitForUserPayingStatus");
    }

    /**
     * 更新找零副屏
     */
    private void updateCustomerDisplay(BigDecimal change, BigDecimal realTake, BigDecimal discountAmount, String showContent) {
        LedHelper.send("cls", null, null);

        boolean extraLcdVailable = false;
        // Only "posin" devices are checked for an LCD customer display, and the property defaults
        // to "lcd".
        if (AppSettings.company.startsWith("posin")) {
            String type = KeyboardUtil.getSystemProperty("ro.customerdisplay.type", "lcd");
            extraLcdVailable = type.equals("lcd");
        }

        // On an LCD the other two values are sent as well, and the requested value is sent last so
        // it ends up lit. Any content other than "s4" or "s3" shows the discount amount ("s2").
        if ("s4".equals(showContent)) {
            if (extraLcdVailable) {
                LedHelper.send("light", null, "s3");
                LedHelper.send("num", NumberUtil.formatAmount(realTake), null);

                LedHelper.send("light", null, "s2");
                LedHelper.send("num", NumberUtil.formatAmount(discountAmount), null);
            }

            LedHelper.send("light", null, "s4");
            LedHelper.send("num", NumberUtil.formatAmount(change), null);
        } else if ("s3".equals(showContent)) {
            if (extraLcdVailable) {
                LedHelper.send("light", null, "s4");
                LedHelper.send("num", NumberUtil.formatAmount(change), null);

                LedHelper.send("light", null, "s2");
                LedHelper.send("num", NumberUtil.formatAmount(discountAmount), null);
            }

            LedHelper.send("light", null, "s3");
            LedHelper.send("num", NumberUtil.formatAmount(realTake), null);
        } else {
            if (extraLcdVailable) {
                LedHelper.send("light", null, "s4");
                LedHelper.send("num", NumberUtil.formatAmount(change), null);

                LedHelper.send("light", null, "s3");
                LedHelper.send("num", NumberUtil.formatAmount(realTake), null);
            }

            LedHelper.send("light", null, "s2");
            LedHelper.send("num", NumberUtil.formatAmount(discountAmount), null);
        }
    }

    private void updatePayUi(String showContent) {
        LogUtil2.printLong("updatePayUI originalAmount = " + originalAmount);
        LogUtil2.printLong("updatePayUI discountAmount = " + discountAmount);
        LogUtil2.printLong("updatePayUI discount = " + discount);
        LogUtil2.printLong("updatePayUI firstPay = " + firstPayAmount);
        LogUtil2.printLong("updatePayUI secondPay = " + secondPayAmount);
        LogUtil2.printLong("updatePayUI inputType = " + inputType);

        // The original amount shows enabled when checkoutData2.amount equals discountAmount, or
        // equals discountAmount plus prepaidCardAmount. For example, an amount of 100 with
        // discountAmount 80 and prepaidCardAmount 20 keeps it enabled. Any other total disables
        // it, and the line is stretched to the text width.
        if (checkoutData2.amount.compareTo(discountAmount) != 0) {
            if (checkoutData2.amount.compareTo(discountAmount.add(prepaidCardAmount)) == 0) {
                originalAmountSymbolTv.setEnabled(true);
                originalAmountTv.setEnabled(true);

                originalAmountLine.setEnabled(true);
            } else {
                originalAmountSymbolTv.setEnabled(false);
                originalAmountTv.setEnabled(false);

                ViewGroup.LayoutParams layoutParams = originalAmountLine.getLayoutParams();
                layoutParams.width = originalAmountTv.getWidth();
                originalAmountLine.setLayoutParams(layoutParams);

                originalAmountLine.setEnabled(false);
            }
            LogUtil2.printLong("updatePayUI del = " + originalAmountTv.isEnabled());
        } else {
            originalAmountSymbolTv.setEnabled(true);
            originalAmountTv.setEnabled(true);

            originalAmountLine.setEnabled(true);
            LogUtil2.printLong("updatePayUI no");
        }

        // INVISIBLE keeps the layout space of the second payment row when only one method is
        // selected.
        if (payMethodSelector.getSelectedPositions().size() == 1) {
            payMethod2Ll.setVisibility(View.INVISIBLE);
        } else {
            payMethod2Ll.setVisibility(View.VISIBLE);
        }

        // 优惠总计 不能清空全单优惠显示
        if (inputType != 0) {
            discountAmountEt.setText(NumberUtil.formatAmount(discountAmount));
            couponAmountEt.setText(NumberUtil.formatAmount(discountAmount));
        }

        // 实际折扣 不能清空手动输入折扣
        if (inputType != 1) {
            discountEt.setText(NumberUtil.formatDecimal(KeyboardUtil.toPlainString(discount), "0", 2));
        }

        // 分开收款 不能清空分开收款
        if (inputType != 3) {
            LogUtil2.printLong("updatePayUI 111 firstPay = " + firstPayAmount);
            payMethod1Et.setText(NumberUtil.formatAmount(firstPayAmount));
        }
        if (inputType != 4) {
            LogUtil2.printLong("updatePayUI 111 secondPay = " + secondPayAmount);
            payMethod2Et.setText(NumberUtil.formatAmount(secondPayAmount));
        }

        // 实际收款
        BigDecimal realTake = firstPayAmount;
        if (combinePayCb.isChecked()) {
            realTake = firstPayAmount.add(secondPayAmount);
            realTakeEt.setText(NumberUtil.formatAmount(realTake));
        } else if (inputType != 3) {
            realTakeEt.setText(payMethod1Et.getText());
        }

        // 找零
        LogUtil2.printLong("realTake = " + realTake);
        // Change is what was taken minus what is payable, and it goes negative when underpaid. For
        // example, 50 − 38.50 = 11.50, while 30 − 38.50 = −8.50.
        BigDecimal change = realTake.subtract(payableAmount);
        changeTv.setText(NumberUtil.formatAmount(change));

        // 更新副屏
        updateCustomerDisplay(change, realTake, discountAmount, showContent);

        sendClientDisplayPayment(showContent);
    }



}
