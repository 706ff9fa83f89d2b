package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import cn.valririo.www.cart.OperationCallback;
import cn.valririo.www.cart.SalesSession;
import cn.valririo.www.cart.SellingManager;
import cn.valririo.www.cart.TicketUtil;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.customer.OnlinePaymentService;
import cn.valririo.www.hang.ManagerHangReceipt;
import cn.valririo.www.hang.NetworkUtils;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.hardware.led.LedHelper;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.OuterCustomer;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkThirdPartyPayment;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.otto.PrepayEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.CheckoutKeyboardFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.LoadingDialog;
import cn.valririo.www.valririo_pos_android_new.activity.hang.PayMarkNoInputFragment;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.valririo_pos_android_new.resource.print.PrintManager;
import cn.valririo.www.valririo_pos_android_new.resource.print.PrintRequest;
import cn.valririo.www.valririo_pos_android_new.view.AlignTextView;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.PrepaidCardCost;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicketDeliveryType;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.ShoppingCardCost;
import cn.refactor.library.SmoothCheckBox;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PayFragment extends BaseFragment {

    @Bind(R.id.number_tv)
    TextView numberTv;
    @Bind(R.id.change_tv)
    AlignTextView changeTv;
    @Bind(R.id.print_cb)
    SmoothCheckBox printCb;

    private List<View> extraViews;
    private SalesSession checkoutData2;
    private TextView activeAmountView;
    private BigDecimal discountAmount;
    private BigDecimal originalAmount;
    private BigDecimal canDiscountAmount = BigDecimal.ZERO;
    private boolean hasChangeAmount;
    private boolean couponModeActive;
    private BigDecimal surchargeAmount = BigDecimal.ZERO;
    private BigDecimal shippingFee;
    private SellingManager checkoutData;
    private List<SdkRestaurantTable> restaurantTables = new ArrayList<>();
    private List<SdkGuider> guiders;
    /**
     * Defaults to the NULL delivery type object rather than null, so the ticket always receives a
     * value.
     */
    private SdkTicketDeliveryType sdkTicketDeliveryType = SdkTicketDeliveryTypeEnum.NULL.getSdkTicketDeliveryType();

    private List<Product> products;
    private List<SdkThirdPartyPayment> thirdPartyPayments;
    private ShoppingCardCost shoppingCardCost;
    private CheckoutKeyboardFragment keyboardFragment;

    /**
     * Both start from settings and are forced to true once a mark number or ticket tag input is
     * confirmed.
     */
    private boolean cashPayEnabled = !AppSettings.enableDoubleCheck;
    private boolean isSplitEnabled = !AppSettings.enableAutoPrintTicket;
    private boolean customerLoading;
    private boolean backPending; // 是否已点击确定
    private boolean autoRounding = false;

    private String payMethodCode;
    private String webOrderNo; // 对应的网络订单号
    private List<Long> userTicketTagUids = new ArrayList<>();
    private String reservationTime;

    private OuterCustomer outerCustomer;
    private ImageView barcodeIv;
    private TicketUtil payOrder;
    private BigDecimal gratuity;

    /**
     * Passed to the ticket as its sent state.
     */
    private int payMethodIndex = 0;
    private boolean isFirstPay = false;
    /**
     * Positive values are taken off the change shown before the ticket is built.
     */
    private BigDecimal changeSave = BigDecimal.ZERO;
    private LoadingDialog loadingDialog;
    private List<PrepaidCardCost> prepaidCardCosts;


    /**
     * Deselects the previous views first; cursor images have their animation stopped and reset to
     * frame 0. When nothing was selected, activeAmountView is left as it was.
     */
    private void setSelectedViews(View... views) {
        if (extraViews.size() > 0) {
            for (View view : extraViews) {
                view.setSelected(false);

                if ((view instanceof ImageView) && (view.getTag() != null) && view.getTag().equals("cursor")) {
                    Drawable background = ((ImageView) view).getBackground();
                    if (background instanceof AnimationDrawable) {

                        LogUtil2.printLong("setSelectedViews 111 stop");
                        AnimationDrawable animationDrawable = (AnimationDrawable) background;
                        animationDrawable.stop();
                        animationDrawable.selectDrawable(0);
                    }
                }
            }

            extraViews.clear();
            activeAmountView = null;
        }

        for (View view : views) {
            view.setSelected(true);
            extraViews.add(view);

            if (view instanceof TextView) {
                // If several TextViews are passed, the last one becomes the active amount view.
                activeAmountView = (TextView) view;
            }

            if ((view instanceof ImageView) && (view.getTag() != null) && view.getTag().equals("cursor")) {
                // The last cursor-tagged ImageView passed is kept as barcodeIv, with its animation
                // stopped at frame 0.
                barcodeIv = (ImageView) view;
                Drawable background = barcodeIv.getBackground();
                if (background instanceof AnimationDrawable) {

                    LogUtil2.printLong("setSelectedViews 222 stop");
                    AnimationDrawable animationDrawable = (AnimationDrawable) background;
                    animationDrawable.stop();
                    animationDrawable.selectDrawable(0);
                }
            }
        }

        // Always set, whatever views were passed, including none.
        couponModeActive = true;
    }

    private void finishSaveTicket() {
        // Posted to the handler because this is reached from the background submit thread and
        // touches views and the activity.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (checkoutData.prepay) {
                    PrepayEvent prepayEvent = new PrepayEvent();
                    prepayEvent.setType(1);
                    prepayEvent.setTicketUid(GlobalState.checkoutContext.ticketUid);
                    BusProvider.getInstance().post(prepayEvent);
                }

                LogUtil2.printLong("finishSaveTicket");
                keyboardFragment.enableOkButton();

                LogUtil2.printLong("hasClickedOK = " + backPending);
                LogUtil2.printLong("getBalanceKeepWindow = " + GlobalState.userOption.getBalanceKeepWindow());

                // The screen closes only while resumed and active, and only if OK was already
                // pressed, the balance window is set to 0, or this is a prepay; otherwise it stays
                // open showing the change.
                if (isResumed && isFragmentActive() && (backPending || GlobalState.userOption.getBalanceKeepWindow() == 0 || checkoutData.prepay)) {
                    getActivity().onBackPressed();
                    postTakeOutPay();
                }
                // Set whether or not the screen closed.
                hasChangeAmount = true;
            }
        });
    }

    /**
     * Printing runs on the calling thread before the order is built; the ticket itself is
     * assembled and saved on a new background thread, so this method returns before checkout
     * finishes.
     */
    private void submitPayment(final List<SdkTicketPayment> payments) {
        if (AppSettings.enableCloudSync && KeyboardUtil.isKeyboardAvailable() && !customerLoading) {
            PrintRequest printRequest = new PrintRequest.Builder()
                    .setAmountText(NumberUtil.formatAmount(discountAmount))
                    .build();
            PrintManager.getInstance().print(getContext(), printRequest);
        }

        // Products are copied into a new list so later cart changes do not reach the ticket being
        // saved.
        products = new ArrayList<>(checkoutData2.resultPlus.size());
        for (Product p : checkoutData2.resultPlus) {
            products.add(p);

            LogUtil2.printLong("product = " + p.getSdkProduct().getName() + ", amount = " + p.getAmount());
        }


        Runnable submitOrder = new Runnable() {
            @Override
            public void run() {
                // Change comes from the displayed text; a positive changeSave is taken out of it,
                // e.g. shown 10.00 with changeSave 3.00 gives 7.00.
                BigDecimal changeAmount = NumberUtil.parseAmount(changeTv.getText().toString());
                if (changeSave.compareTo(BigDecimal.ZERO) > 0) {
                    changeAmount = changeAmount.subtract(changeSave);
                }

                payOrder = new TicketUtil(GlobalState.checkoutContext.ticketUid, originalAmount, canDiscountAmount, discountAmount, changeAmount, payments);
                payOrder.setRefund(customerLoading);
                payOrder.setRefundWhole(GlobalState.isSpecialMode());
                payOrder.setSkipPrint(autoRounding);
                payOrder.setReversed(false);
                payOrder.setProducts(products);

                payOrder.setThirdPartyPayments(thirdPartyPayments);
                payOrder.setWebOrderNo(webOrderNo);
                payOrder.setReservationTime(reservationTime);

                // Grouping matters: a single Vellerel ERP or duplicate-payment-error payment, or a
                // Fuiou first payment with any number of payments, makes the ticket's change
                // amount equal that payment's amount.
                if (ListUtil.isNotEmpty(payments) && ((payments.size() == 1 && (OnlinePaymentService.isVellerelErpPayMethod(payments.get(0).getPayMethodCode())
                        || OnlinePaymentService.isDuplicatePaymentError(payments.get(0).getPayMethodCode())))
                        || OnlinePaymentService.isFuiouPayMethod(payments.get(0).getPayMethodCode()))) {
                    payOrder.setChangeAmount(payments.get(0).getAmount());
                }

                if (checkoutData2.loginMember != null) {
                    SdkCustomer sdkCustomer = null;
                    try {
                        // The ticket gets a clone of the member; if cloning fails no customer info
                        // is attached at all.
                        sdkCustomer = (SdkCustomer) checkoutData2.loginMember.clone();
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }

                    if (sdkCustomer != null) {
                        // Point values are passed as new BigDecimals equal to the session's
                        // applied point and money.
                        BigDecimal appliedPoint = checkoutData2.appliedCustomerPoint.add(BigDecimal.ZERO);
                        BigDecimal appliedMoney = checkoutData2.appliedMoneyFromCustomerPoint.add(BigDecimal.ZERO);
                        payOrder.setCustomerInfo(sdkCustomer, BigDecimal.ZERO, appliedPoint, BigDecimal.ZERO, appliedMoney);
                    }
                }

                payOrder.setRestaurantTables(restaurantTables);
                payOrder.applyGuiders(guiders);
                payOrder.setSdkTicketDeliveryType(sdkTicketDeliveryType);
                // The table prefix is joined to the shown number, e.g. prefix "A" and "12" give
                // "A12"; only when both are empty is "0" used.
                String markNo = AppSettings.tableNoText + numberTv.getText().toString();
                if (markNo.equals("")) {
                    markNo = "0";
                }

                LogUtil2.logError("chl", "markNO == " + markNo);
                payOrder.setMarkNO(markNo);
                boolean passProductConsume = printCb.isChecked();
                // The print choice is stored and copied into AppSettings only when it differs from
                // the current setting.
                if (AppSettings.enableSoundAlarm != passProductConsume) {
                    SettingsStore.setPrintCheck(passProductConsume);
                    AppSettings.enableSoundAlarm = passProductConsume;
                }
                payOrder.setPassProductConsume(passProductConsume);

                payOrder.setHangReceipt(checkoutData.hangReceipt);
                payOrder.setNeedsPayment(checkoutData.needsPayment);
                payOrder.setSkipKitchenPrint(checkoutData.skipKitchenPrint);

                String payMethodDesc;
                // Remark layout: code "CASH" with remark "no ice" gives "CASH  no ice"; a null
                // remark leaves the code alone; without a code the remark is used as is, possibly
                // null.
                if (!TextUtils.isEmpty(payMethodCode)) {
                    String remarkTail = GlobalState.checkoutContext.sellingData.remark == null ? "" : "  " + GlobalState.checkoutContext.sellingData.remark;
                    payMethodDesc = payMethodCode + remarkTail;
                } else {
                    payMethodDesc = GlobalState.checkoutContext.sellingData.remark;
                }

                // The outer customer's mobile is appended in brackets, or becomes the whole remark
                // when nothing else is set.
                if (outerCustomer != null) {
                    if (payMethodDesc != null) {
                        payMethodDesc = payMethodDesc + "[" + outerCustomer.getMobile() + "]";
                    } else {
                        payMethodDesc = "[" + outerCustomer.getMobile() + "]";
                    }
                }

                payOrder.setRemark(payMethodDesc);
                payOrder.setSellTicketUid(checkoutData.sellTicketUid);

                if (checkoutData2.discountResult != null) {
                    payOrder.setTaxFee(checkoutData2.discountResult.getTaxFee());
                    payOrder.setServiceFee(checkoutData2.discountResult.getServiceFee());
                    payOrder.setRounding(checkoutData2.discountResult.getRounding());
                }
                payOrder.setUserTicketTagUids(userTicketTagUids);
                payOrder.setSurchargeAmount(surchargeAmount);

                payOrder.setSentState(payMethodIndex);
                payOrder.setFixedSn(isFirstPay);
                payOrder.setPrepaidCardCosts(prepaidCardCosts);
                payOrder.setChangeSave(changeSave);
                payOrder.setShippingFee(shippingFee);
                payOrder.setGratuity(gratuity);

                if (shoppingCardCost != null) {
                    List<ShoppingCardCost> shoppingCardCosts = new ArrayList<>(1);
                    shoppingCardCosts.add(shoppingCardCost);
                    payOrder.setShoppingCardCosts(shoppingCardCosts);
                }

                // After checkout the ticket is either saved directly or has to wait for an online
                // payment result.
                payOrder.checkout();
                // 需等待在线支付结果
                if (payOrder.isDeferSave()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isResumed) {
                                // The dialog is created on the main thread, so the online
                                // callbacks below may run while loadingDialog is still null and
                                // must cope with both cases.
                                loadingDialog = LoadingDialog.newInstance(tag + "waitPay", getString(R.string.paying));
                                loadingDialog.showInFragment(PayFragment.this);
                            }
                        }
                    });

                    payOrder.submitOnline(new OperationCallback() {
                        @Override
                        public void onSuccess() {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingEvent loadingEvent = new LoadingEvent();
                                    loadingEvent.setTag(tag + "waitPay");

                                    // With a dialog showing, the result goes through the bus to
                                    // that dialog (status 1 = success); without one,
                                    // onLoadingEvent is called directly with callback code 1.
                                    if (loadingDialog != null) {
                                        loadingEvent.setStatus(1);
                                        loadingEvent.setMsg(ViewUtils.getString(R.string.pay_success));
                                        BusProvider.getInstance().post(loadingEvent);
                                    } else {
                                        loadingEvent.setCallBackCode(1);
                                        onLoadingEvent(loadingEvent);
                                    }
                                }
                            });
                        }

                        @Override
                        public void error() {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingEvent loadingEvent = new LoadingEvent();
                                    loadingEvent.setTag(tag + "waitPay");

                                    // Failure uses status or callback code 2; the message tells a
                                    // payment failure apart from having no network.
                                    if (loadingDialog != null) {
                                        loadingEvent.setStatus(2);
                                        loadingEvent.setMsg(ViewUtils.getString(NetworkUtils.isNetworkAvailable() ? R.string.pay_fail : R.string.net_error_warning));
                                        BusProvider.getInstance().post(loadingEvent);
                                    } else {
                                        loadingEvent.setCallBackCode(2);
                                        onLoadingEvent(loadingEvent);
                                    }
                                }
                            });
                        }
                    });
                } else {
                    // Reached only when no online result is needed, so pending receipts can be
                    // flushed right away.
                    ManagerHangReceipt.flushPendingReceipts();

                    if (isResumed) {
                        finishSaveTicket();
                    } else {
                        // When the fragment is not resumed, the result is left in loadingEvent
                        // with callback code 1 rather than finishing now.
                        loadingEvent = new LoadingEvent();
                        loadingEvent.setTag(tag + "waitPay");
                        loadingEvent.setCallBackCode(1);
                    }
                }
            }
        };
        Thread th = new Thread(submitOrder);
        th.start();

        // Runs right after the thread starts, not after the order is saved.
        showClientDisplayState(11);
    }

    private void sendHardwareCommand(String hc1, String hc2, String hc3) {
        LedHelper.send(hc1, hc2, hc3);
    }


    /**
     * mark == 1 makes a confirm also replay an OK key press, so the payment continues without a
     * second tap.
     */
    private void showMarkNoInput(int mode, final int mark) {
        PayMarkNoInputFragment markNoInputFragment = PayMarkNoInputFragment.newInstance(numberTv.getText().toString()
                , GlobalState.checkoutContext.sellingData.remark, mode);
        markNoInputFragment.setResultCallback(new PayMarkNoInputFragment.OnConfirmListener() {
            @Override
            public void onConfirm(String tableNo, String remark) {
                isSplitEnabled = true;
                cashPayEnabled = true;

                // A blank table number keeps the current one, but the remark is always replaced,
                // even with a blank value.
                if (!StringUtils.isBlank(tableNo)) {
                    numberTv.setText(tableNo);
                }

                GlobalState.checkoutContext.sellingData.remark = remark;
                // Closes the input screen before the replayed OK runs on this fragment.
                getActivity().onBackPressed();

                if (mark == 1) {
                    InputEvent inputEvent = new InputEvent();
                    inputEvent.setType(4);
                    inputEvent.setData("OK");
                    onKeyboardEvent(inputEvent);
                }
            }
        });
        ((BaseActivity) getActivity()).addFragment(markNoInputFragment);
    }

    /**
     * Unlike the mark number input, confirming here always replays OK (type 4 input).
     */
    public void showTicketTagInput(final int mark) {
        PayTicketTagFragment ticketTagFragment = PayTicketTagFragment.newInstance(mark);
        ticketTagFragment.setResultCallback(new PayTicketTagFragment.TagCallback() {
            @Override
            public void onConfirm(String tableNo, String remark, List<Long> tagUids) {
                isSplitEnabled = true;
                cashPayEnabled = true;

                if (!StringUtils.isBlank(tableNo)) {
                    numberTv.setText(tableNo);
                }

                GlobalState.checkoutContext.sellingData.remark = remark;
                // Selected tag uids replace any earlier selection instead of being added to it.
                userTicketTagUids.clear();
                userTicketTagUids.addAll(tagUids);
                LogUtil2.logError("chl", ">>>>>>>>>>>>" + remark);
                getActivity().onBackPressed();

                InputEvent inputEvent = new InputEvent();
                inputEvent.setType(4);
                inputEvent.setData("OK");
                onKeyboardEvent(inputEvent);
            }
        });
        ((BaseActivity) getActivity()).addFragment(ticketTagFragment);
    }

}
