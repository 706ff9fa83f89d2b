/*
 * Lets a cashier choose quantities to refund from a past sale and records the refund as a new
 * ticket. onCreate loads the sale's items and starts every refund quantity at the full sold
 * amount. The list adapter edits itemQuantities and itemSubtotals, and refreshTotals previews the
 * amount through computeRefund. On OK, confirmRefund picks an online reversal, a payment terminal
 * or a plain refund from the original pay method's code. Each accepted path ends in computeRefund,
 * which scales the amounts, checks out a TicketUtil and saves the items' refund state;
 * asynchronous results arrive through onHttpResponse, onLoadingEvent and onActivityResult.
 */
package cn.valririo.www.valririo_pos_android_new.activity.history;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.sync.entity.SyncCustomerPassProduct;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.Constants;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.customer.CustomerApi;
import cn.valririo.www.customer.OnlinePaymentService;
import cn.valririo.www.customer.RefundService;
import cn.valririo.www.database.CustomerPassProductTable;
import cn.valririo.www.database.ThirdPartyPaymentDao;
import cn.valririo.www.database.TicketDao;
import cn.valririo.www.database.TicketItemDao;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkThirdPartyPayment;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.cart.OperationCallback;
import cn.valririo.www.cart.SellingManager;
import cn.valririo.www.cart.TicketUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.PaymentUtils;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.valririo_pos_android_new.Defaults;
import cn.valririo.www.valririo_pos_android_new.activity.checkout.PayEquipmentLauncher;
import cn.valririo.www.valririo_pos_android_new.activity.comm.LoadingDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NetWarningDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NumberKeyboardPopup;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.hardware.payment_equipment.PaymentProcessor;
import cn.valririo.www.hardware.payment_equipment.PaymentResult;
import cn.valririo.www.hardware.payment_equipment.ScanPaymentRequest;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPassProductCost;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.ShoppingCardCost;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RefundProductActivity extends BaseActivity {
    @Bind(R.id.back_tv)
    TextView backTv;
    @Bind(R.id.number_tv)
    TextView numberTv;
    @Bind(R.id.help_tv)
    TextView helpTv;
    @Bind(R.id.product_ls)
    ListView productLs;
    @Bind(R.id.bottom_dv)
    View bottomDv;
    @Bind(R.id.cancel_btn)
    Button cancelBtn;
    @Bind(R.id.qty_tv)
    TextView qtyTv;
    @Bind(R.id.subtotal_tv)
    TextView subtotalTv;
    @Bind(R.id.ok_btn)
    Button okBtn;
    @Bind(R.id.fun_ll)
    LinearLayout funLl;
    @Bind(R.id.content_ll)
    LinearLayout contentLl;

    /**
     * Filled only from a successful payment-terminal result in onActivityResult and passed to the
     * refund order; otherwise it stays null.
     */
    private List<SdkThirdPartyPayment> thirdPartyPayments;

    /**
     * Net items of the original sale. itemQuantities and itemSubtotals are parallel lists with the
     * same indexes, so all three must keep equal sizes.
     */
    private List<SdkTicketItem> ticketItems;
    /**
     * Quantity chosen for refund per item, starting at the sold quantity. computeRefund skips
     * entries that are null or not positive.
     */
    private List<BigDecimal> itemQuantities;
    /**
     * Per-row subtotal shown in the list. computeRefund recomputes amounts from the quantities and
     * does not read this list.
     */
    private List<BigDecimal> itemSubtotals;

    /**
     * Customer attached to the sale. After a server lookup, onHttpResponse replaces it with the
     * server's answer, or with null.
     */
    private SdkCustomer sdkCustomer;
    /**
     * Keeps the cash choice across the asynchronous customer lookup, so onHttpResponse can submit
     * with it.
     */
    private boolean pendingCash;
    private SdkTicket sdkTicket;
    /**
     * First payment of the original ticket. Its pay method code decides which refund path
     * confirmRefund offers.
     */
    private SdkTicketPayment ticketPayment;
    private Ticket ticket;
    /**
     * Refund ticket built by the last non-preview computeRefund run; onLoadingEvent prints its
     * receipts on success.
     */
    private TicketUtil refundOrder;
    private LoadingDialog waitDialog;
    /**
     * One popup is shared by all rows. Each tap rebinds it to the tapped text view and replaces
     * its dismiss listener.
     */
    private NumberKeyboardPopup numberKeyboard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_product);
        ButterKnife.bind(this);
        registerBus();

        // A fresh external order number names this refund. It also goes to terminal refunds and
        // new shopping-card costs, and it is regenerated when a terminal refund fails.
        GlobalState.checkoutContext.externalOrderNo = NumberUtil.generateUid();
        ticket = (Ticket) getIntent().getSerializableExtra("ticket");

        // Net items come from the database by the sale's uid rather than from the ticket passed in
        // the intent.
        List<SdkTicketItem> itemList = TicketItemDao.getInstance().queryNetItemsByTicketUid(ticket.getSdkTicket().getUid());
        ticketItems = itemList;

        sdkTicket = ticket.getSdkTicket();
        sdkCustomer = ticket.getSdkTicket().getSdkCustomer();
        List<ShoppingCardCost> oldShoppingCardCosts = ticket.getShoppingCardCostList();
        if (ListUtil.isNotEmpty(oldShoppingCardCosts)) {
            for (ShoppingCardCost cost : oldShoppingCardCosts) {
                LogUtil2.printLong("aaaa cost.ctgUid = " + cost.getCategoryUid());
            }
        }
        List<SdkTicketPayment> sdkTicketpayments = ticket.getSdkTicketpayments();
        // Only the first payment is used, so the ticket must carry at least one payment; get(0)
        // throws on an empty list.
        ticketPayment = sdkTicketpayments.get(0);
        numberTv.setText(ViewUtils.getString(R.string.order_num) + ": " + ticket.getSdkTicket().getSn());

        itemQuantities = new ArrayList<>(itemList.size());
        itemSubtotals = new ArrayList<>(itemList.size());

        // Every row starts at its full sold quantity and total, so pressing OK without edits
        // refunds the whole sale.
        for (int i = 0; i < itemList.size(); i++) {
            SdkTicketItem item = itemList.get(i);
            itemQuantities.add(item.getQuantity());
            itemSubtotals.add(item.getTotalAmount());
        }
        // The empty check runs after the lists are built. With no items, the activity closes
        // before any adapter or total is set up.
        if (ListUtil.isEmpty(itemList)) {
            showShortToastById(R.string.no_refund_products);
            finish();
            return;
        }
        // Posting defers adapter creation and the first total until the list view's queue runs the
        // task, after onCreate has returned.
        productLs.post(new Runnable() {
            @Override
            public void run() {
                TicketItemAdapter ticketItemAdapter = new TicketItemAdapter();
                productLs.setAdapter(ticketItemAdapter);
                refreshTotals();
            }
        });
    }

    /**
     * Runs computeRefund for real: it builds, checks out and saves the refund ticket, and the
     * returned amount is ignored.
     */
    private void submitRefund(boolean isCash) {
        computeRefund(isCash, false);
    }

    /**
     * A null customer or uid 0 skips the lookup. Otherwise the customer is reloaded from the
     * server first, and the response handler then submits with the chosen isCash.
     */
    private void refundWithCustomerCheck(boolean isCash) {
        if (sdkCustomer == null || sdkCustomer.getUid() == 0) {
            submitRefund(isCash);
            return;
        }
        pendingCash = isCash;
        searchCustomer(sdkCustomer);
    }

    /**
     * First computes the amount in preview mode (cancelSave true, so no ticket is built). The
     * listed online codes and general open pay then offer an online refund or cash, and codes in
     * rechargeExcludeCodes can use the payment terminal. Any other code refunds straight through
     * the original payment.
     */
    private void confirmRefund() {

        final BigDecimal amount = computeRefund(false, true);
        final int payMethodCode = ticketPayment.getPayMethodCode();
        final String payMethodName = PaymentUtils.getPayMethodName(ticketPayment);

        //支持线上退款的支付方式
        if (payMethodCode == SdkCustomerPayMethod.CODE_ALIPAY_BRUSH_FACE
                || payMethodCode == SdkCustomerPayMethod.CODE_WXPAY_SCAN
                || payMethodCode == SdkCustomerPayMethod.CODE_ALIPAY
                || payMethodCode == SdkCustomerPayMethod.CODE_ALIPAY_SCAN
                || payMethodCode == SdkCustomerPayMethod.CODE_WXPAY
                || payMethodCode == SdkCustomerPayMethod.CODE_ESHOP_WEIXIN
                || payMethodCode == SdkCustomerPayMethod.CODE_ESHOP_ALIPAY)
        {
            // OK asks the server to reverse the online payment; success returns through
            // onHttpResponse, which then records the refund against the original pay method.
            // Cancel records a cash refund instead.
            final WarningDialogFragment warningDialog = WarningDialogFragment.ofMessage(getString(R.string.refund_product_back_paymeth, payMethodName));
            warningDialog.setCancelText(getString(R.string.refund_product_cash));
            warningDialog.setOkText(getString(R.string.refund_product_ok));
            warningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                @Override
                public void onResult(Intent data) {
                    // onHttpResponse matches this reply with tag.contains("orderReverse"), so the
                    // prefix does not affect the match.
                    String tagStr = tag + "orderReverse";
                    RefundService.requestRefund(amount, sdkTicket.getUid(), payMethodCode, sdkTicket.getWebOrderNo(), tagStr);
                    // Registering the tag lets onHttpResponse accept the reply; replies with
                    // unregistered tags are dropped.
                    addRequestTag(tagStr);
                    showDefaultLoading();
                }

                @Override
                public void onConfirmCancel() {
                    refundWithCustomerCheck(true);
                }

                @Override
                public void onSkipCancel() {

                }
            });
            warningDialog.showInActivity(RefundProductActivity.this);
        } else if (ticketPayment.isGeneralOpenPay()) { //通刷账户
            // A partial refund only gets a single cash button. For example, paid 50.00 and
            // refunding 20.00 goes cash only, while refunding 50.00 also offers the online refund.
            if (amount.compareTo(ticketPayment.getAmount()) < 0) { //直接按现金退款
                WarningDialogFragment warningDialog = WarningDialogFragment.ofMessage(getString(R.string.refund_product_not_arrow_online));
                warningDialog.setConfirmText(getString(R.string.refund_product_cash));
                warningDialog.setSingleButton(true);
                warningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                    @Override
                    public void onResult(Intent data) {
                        refundWithCustomerCheck(true);
                    }

                    @Override
                    public void onConfirmCancel() {

                    }

                    @Override
                    public void onSkipCancel() {

                    }

                });
                warningDialog.showInActivity(this);
            } else { //弹窗询问-->申请退款  退现金
                final WarningDialogFragment warningDialog = WarningDialogFragment.ofMessage(getString(R.string.refund_product_back_paymeth, payMethodName));
                warningDialog.setCancelText(getString(R.string.refund_product_cash));
                warningDialog.setOkText(getString(R.string.refund_product_ok));
                warningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                    @Override
                    public void onResult(Intent data) {
                        String tagStr = tag + "generalPayReverse";
                        // enableCouponAutoApply picks which server call performs the reversal;
                        // both reply under the same tag.
                        if (AppSettings.enableCouponAutoApply) {
                            RefundService.refundByOrder(sdkTicket.getLakalaOrderNo(), sdkTicket.getUid(), payMethodCode, amount, tagStr);
                        } else {
                            RefundService.refundUnifiedPayment(sdkTicket.getUid(), tagStr);
                        }
                        addRequestTag(tagStr);
                        showDefaultLoading();
                    }

                    @Override
                    public void onConfirmCancel() {
                        refundWithCustomerCheck(true);
                    }

                    @Override
                    public void onSkipCancel() {

                    }
                });

                warningDialog.showInActivity(this);
            }
        } else if (GlobalState.rechargeExcludeCodes.contains(payMethodCode) && (amount.compareTo(BigDecimal.ZERO) > 0 || "vellerelERP".equals(AppSettings.company)) && Defaults.enableSound) {
            //弹对话框，选择 终端退款/退现金
            final WarningDialogFragment warningDialog = WarningDialogFragment.ofMessage(getString(R.string.refund_product_back_paymeth, payMethodName));
            warningDialog.setCancelText(getString(R.string.refund_product_cash));
            warningDialog.setOkText(getString(R.string.refund_product_ok));
            warningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                @Override
                public void onResult(Intent data) {
                    // The terminal reports back through onActivityResult, which records the refund
                    // after a success.
                    PayEquipmentLauncher.startRefund(RefundProductActivity.this, sdkTicket.getSn(), GlobalState.checkoutContext.externalOrderNo, amount, payMethodCode);
                }

                @Override
                public void onConfirmCancel() {
                    refundWithCustomerCheck(true);
                }

                @Override
                public void onSkipCancel() {

                }
            });
            warningDialog.showInActivity(RefundProductActivity.this);
        } else {//普通支付方式
            // isCash is false here, so computeRefund reuses the original payment with the refund
            // amount.
            refundWithCustomerCheck(false);
        }
    }

    @OnClick({R.id.back_tv, R.id.help_tv, R.id.cancel_btn, R.id.ok_btn})
    public void onClick(View view) {
        // The fast-click guard drops rapid repeats. help_tv is routed to this method but has no
        // case, so tapping it does nothing further.
        if (KeyboardUtil.isFastClick()) {
            return;
        }

        switch (view.getId()) {
            case R.id.back_tv:
                onBackPressed();
                break;
            case R.id.cancel_btn:
                onBackPressed();
                break;
            case R.id.ok_btn:
                boolean hasRefund = false;
                // OK is refused unless at least one row has a positive quantity, since
                // computeRefund skips every row without one.
                for (BigDecimal qty : itemQuantities) {
                    if (qty != null && qty.compareTo(BigDecimal.ZERO) > 0) {
                        hasRefund = true;
                        break;
                    }
                }

                if (!hasRefund) {
                    showShortToastById(R.string.return_null_error);
                    return;
                }

                confirmRefund();
                break;
        }
    }

    /**
     * Shows loading and queries the customer by uid; onHttpResponse picks up the reply by its
     * exact "searchCustomers" tag.
     */
    private void searchCustomer(SdkCustomer searchCustomer) {
        showDefaultLoading();
        String tagStr = tag + "searchCustomers";
        CustomerApi.queryCustomerByUid(searchCustomer.getUid() + "", tagStr);
        addRequestTag(tagStr);
    }

    @Subscribe
    public void onHttpResponse(ApiRespondData apiRespondData) {
        // Replies are filtered to tags this activity registered, because the bus hands every
        // ApiRespondData to every subscriber of that type.
        String tag = apiRespondData.getTag();
        if (!requestTags.contains(tag)) {
            return;
        }

        dismissLoading();
        if (apiRespondData.isSuccess()) {
            if (tag.equals(this.tag + "searchCustomers")) {
                // The customer is cleared first, so a null result leaves the refund without a
                // customer instead of keeping the old one.
                sdkCustomer = null;
                SdkCustomer temp = (SdkCustomer) apiRespondData.getResult();
                if (temp != null) {
                    sdkCustomer = temp;
                }
                submitRefund(pendingCash);
            } else if (tag.contains("orderReverse") || tag.contains("generalPayReverse")) {
                LogUtil2.printLong("payReverse....ok...");
                showShortToastById(R.string.refund_success);
                // Once the money is reversed online, the refund ticket is recorded against the
                // original payment (isCash false).
                refundWithCustomerCheck(false);
            }
        } else {
            // A failure without a network error shows the server's message. A network error shows
            // a dialog while the activity is active, and a toast otherwise.
            if (apiRespondData.getVolleyError() == null) {
                showShortToastText(apiRespondData.getAllErrorMessage());
            } else if (active) {
                NetWarningDialog.newInstance().showInActivity(this);
            } else {
                showShortToastById(R.string.net_error_warning);
            }
        }
    }

    /**
     * 支付设备返回信息处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only this request code is handled. The extra is read before the result code is
            // checked, so both branches expect the terminal to return a PaymentResult.
            case 16841:
                PaymentResult result = (PaymentResult) data.getSerializableExtra("payResultData");
                //支付成功
                if (resultCode == RESULT_OK) {
                    // Stored before refundWithCustomerCheck runs, so computeRefund attaches these
                    // terminal payments to the refund order.
                    thirdPartyPayments = result.getThirdPartyPayments();
                    showShortToastById(R.string.refund_success);
                    refundWithCustomerCheck(false);
                } else {
                    showShortToastText(result.getErrorMsg());
                    // A new order number keeps a retried terminal refund from reusing the failed
                    // attempt's number.
                    GlobalState.checkoutContext.externalOrderNo = NumberUtil.generateUid();
                }
                break;
        }
    }

    /**
     * Each row with a positive quantity is cloned and scaled, then the ticket-level tax, service
     * fee, rounding and surcharge are shared out. The amount is returned at once when cancelSave
     * is true. Otherwise it also shares out reward points and shopping-card costs, then checks out
     * a TicketUtil and either saves and finishes or submits online behind a wait dialog.
     * synchronized keeps overlapping calls from interleaving.
     */
    synchronized private BigDecimal computeRefund(boolean isCash, boolean cancelSave) {
        final List<SdkTicketItem> backItems = new ArrayList<>();
        BigDecimal refundAmount = BigDecimal.ZERO;
        BigDecimal refundProfit = BigDecimal.ZERO;
        BigDecimal refundPassProductQty = BigDecimal.ZERO;
        int length = ticketItems.size();
        BigDecimal oldAmount = BigDecimal.ZERO;
        for (int i = 0; i < length; i++) {
            SdkTicketItem item = ticketItems.get(i);
            // oldAmount sums every item's old total, refunded or not, and later serves as the
            // divisor for proportional pay methods.
            oldAmount = oldAmount.add(item.getOldTotalAmount());
            BigDecimal qty = itemQuantities.get(i);
            if (qty == null || qty.compareTo(BigDecimal.ZERO) <= 0) {
                continue;
            }

            // This flag is set on the original item on every call, previews included.
            item.setHasRefund(true);
            try {
                // The clone keeps the scaled values off the original item. A
                // CloneNotSupportedException skips the row, so that row stays out of the refund.
                SdkTicketItem backItem = (SdkTicketItem) item.clone();
                BigDecimal oriQty = item.getQuantity();
                BigDecimal totalAmount = item.getTotalAmount();
                BigDecimal totalProfit = item.getTotalProfit();
                BigDecimal taxFee = item.getTaxFee();
                BigDecimal serviceFee = item.getServiceFee();

                backItem.setOldQty(oriQty);
                // A partial quantity scales amount, profit, tax and service fee by qty/oriQty at
                // scale 9: sold 4 for 20.00 and refunding 1 gives 20.00 × 1 / 4 = 5.000000000. A
                // full quantity keeps the original values.
                if (oriQty.compareTo(qty) != 0) {
                    backItem.setQuantity(qty);
                    totalAmount = totalAmount.multiply(qty).divide(oriQty, 9, BigDecimal.ROUND_HALF_UP);
                    totalProfit = totalProfit.multiply(qty).divide(oriQty, 9, BigDecimal.ROUND_HALF_UP);
                    if (taxFee != null && taxFee.compareTo(BigDecimal.ZERO) != 0) {
                        taxFee = taxFee.multiply(qty).divide(oriQty, 9, BigDecimal.ROUND_HALF_UP);
                    }
                    if (serviceFee != null && serviceFee.compareTo(BigDecimal.ZERO) != 0) {
                        serviceFee = serviceFee.multiply(qty).divide(oriQty, 9, BigDecimal.ROUND_HALF_UP);
                    }
                }
                backItem.setTotalAmount(totalAmount);
                backItem.setTotalProfit(totalProfit);
                backItem.setTaxFee(taxFee);
                backItem.setServiceFee(serviceFee);

                refundAmount = refundAmount.add(backItem.getTotalAmount());
                refundProfit = refundProfit.add(backItem.getTotalProfit());
                backItems.add(backItem);
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }

        List<ShoppingCardCost> currentShoppingCardCosts = new ArrayList<>();
        SdkTicket sdkTicket = ticket.getSdkTicket();
        // total becomes the sale's goods amount: tax (unless enableCashAndCard), service fee,
        // rounding and surcharge are taken off, so they can be shared in proportion to
        // refundAmount.
        BigDecimal total = sdkTicket.getTotalAmount();
        BigDecimal tax = sdkTicket.getTaxFee();
        BigDecimal server = sdkTicket.getServiceFee();
        BigDecimal surchargeAmount = ticket.getSurchargeAmount();
        // Rounding is negated here and negated back when it is set on the refund order.
        BigDecimal rounding = sdkTicket.getRounding().negate();
        BigDecimal taxTotal = BigDecimal.ZERO;
        BigDecimal serverTotal = BigDecimal.ZERO;
        BigDecimal roundingBack = BigDecimal.ZERO;
        BigDecimal surchargeAmountBack = BigDecimal.ZERO;
        BigDecimal totalPoint = ticket.getCustomerRewardPoint();
        BigDecimal cusomterRewardPoint = totalPoint;
        BigDecimal rewardAmount = BigDecimal.ZERO;

        if (!AppSettings.enableCashAndCard && NumberUtil.isNotZero(tax)) {
            total = total.subtract(tax);
        }
        if (NumberUtil.isNotZero(server)) {
            total = total.subtract(server);
        }
        if (NumberUtil.isNotZero(rounding)) {
            total = total.subtract(rounding);
        }
        if (NumberUtil.isNotZero(surchargeAmount)) {
            total = total.subtract(surchargeAmount);
        }
        // With a goods total of zero or less nothing is shared out, which also keeps the divisions
        // below from dividing by zero.
        if (total.compareTo(BigDecimal.ZERO) > 0) {
            if (tax != null && tax.compareTo(BigDecimal.ZERO) != 0) {
                for (SdkTicketItem item : backItems) {
                    taxTotal = taxTotal.add(item.getTaxFee());
                }
            }
            if (server != null && server.compareTo(BigDecimal.ZERO) != 0) {
                for (SdkTicketItem item : backItems) {
                    serverTotal = serverTotal.add(item.getServiceFee());
                }
            }

            BigDecimal taxFeeRate = GlobalState.userOption.getTaxFeeRate();
            BigDecimal serviceFee = BigDecimal.ZERO;
            // With cross-shop enabled, serverTotal × taxFeeRate / RATE_DIVISOR at scale 5 is added
            // on top of taxTotal.
            if (AppSettings.enableCrossShop && serverTotal != null && serverTotal.compareTo(BigDecimal.ZERO) != 0 && taxFeeRate != null && taxFeeRate.compareTo(BigDecimal.ZERO) != 0) {
                serviceFee = serverTotal.multiply(taxFeeRate).divide(NumberUtil.RATE_DIVISOR, 5, BigDecimal.ROUND_HALF_EVEN);
            }
            taxTotal = taxTotal.add(serviceFee);
            if (NumberUtil.isNotZero(rounding)) {
                // The rounding share follows the refunded goods share: rounding 0.02, goods total
                // 100.00 and 25.00 refunded give 0.02 × 25 / 100 = 0.00500.
                roundingBack = rounding.multiply(refundAmount).divide(total, 5, BigDecimal.ROUND_HALF_UP);
            }

            if (NumberUtil.isNotZero(surchargeAmount)) {
                // The surcharge is shared the same way: surcharge 3.00 on a total of 100.00 with
                // 25.00 refunded gives 0.75000.
                surchargeAmountBack = surchargeAmount.multiply(refundAmount).divide(total, 5, BigDecimal.ROUND_HALF_UP);
            }
        }
        LogUtil2.printLong("rounding = " + rounding + ",backRounding = " + roundingBack);
        // Tax joins the refund only when enableCashAndCard is off, matching how it was taken out
        // of total above.
        if (!AppSettings.enableCashAndCard && NumberUtil.isNotZero(taxTotal)) {
            refundAmount = refundAmount.add(taxTotal);
        }

        if (NumberUtil.isNotZero(serverTotal)) {
            refundAmount = refundAmount.add(serverTotal);
        }

        if (NumberUtil.isNotZero(roundingBack)) {
            refundAmount = refundAmount.add(roundingBack);
        }
        if (NumberUtil.isNotZero(surchargeAmountBack)) {
            refundAmount = refundAmount.add(surchargeAmountBack);
        }

        // For pay methods matched by either OnlinePaymentService check, the amount becomes the
        // refunded share of all old totals times the ticket total. For example, 25 of 100 with a
        // ticket total of 90 gives 0.25000 × 90 = 22.50. The second check also raises any result
        // below 0.01 to 0.01.
        if (OnlinePaymentService.isVellerelErpPayMethod(ticketPayment.getPayMethodCode()) || OnlinePaymentService.isFuiouPayMethod(ticketPayment.getPayMethodCode())) {
            refundAmount = refundAmount.divide(oldAmount, 5, BigDecimal.ROUND_HALF_UP).multiply(sdkTicket.getTotalAmount());

            //金额最小0.01
            if (OnlinePaymentService.isFuiouPayMethod(ticketPayment.getPayMethodCode())) {
                if (refundAmount.compareTo(new BigDecimal("0.01")) < 0) {
                    refundAmount = new BigDecimal("0.01");
                }
            }
        }

        // Preview callers (confirmRefund, refreshTotals) stop here, so none of the saving below
        // runs for them.
        if (cancelSave) {
            return refundAmount;
        }

        SdkTicketPayment payment;
        // A cash refund gets a new payment with code 1. Otherwise the original first payment
        // object itself receives the refund amount.
        if (isCash) {
            payment = new SdkTicketPayment();
            payment.setPayMethod(getString(R.string.refund_product_cash));
            payment.setName(getString(R.string.refund_product_cash));
            payment.setPayMethodCode(1);
        } else {
            payment = ticket.getSdkTicketpayments().get(0);
        }
        payment.setAmount(refundAmount);
        List<SdkTicketPayment> payments = new ArrayList<>();
        payments.add(payment);
        BigDecimal actualPay = BigDecimal.ZERO;
        String payName = payment.getPayMethod();
        // actualPay stays zero when the pay method name equals either literal, and that zero is
        // what TicketUtil receives.
        if (!payName.equals("次卡") && !payName.equals("赊账")) {
            actualPay = payment.getAmount();
        }

        HashMap<Long, BigDecimal> ctgAmountMap = new HashMap<>(10);
        for (SdkTicketItem backItem : backItems) {
            backItem.setHasRefund(true);
            // Written only once the refund ticket is saved.

            if (sdkCustomer != null && sdkCustomer.getUid() != 0) {
                CustomerPassProductTable customerPassProductTable = CustomerPassProductTable.getInstance();
                // For rows bought with the customer pass-product discount, the row amount goes
                // into refundPassProductQty. The row's cost is then swapped for one carrying the
                // stored pass product's uid; if no stored row matches, the old cost stays.
                if (backItem.getDiscountTypes() != null && backItem.getDiscountTypes().contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT.name())) {
                    refundPassProductQty = refundPassProductQty.add(backItem.getTotalAmount());
                    SdkCustomerPassProductCost productCost = backItem.getSdkCustomerPassProductCost();
                    List<SyncCustomerPassProduct> syncCustomerPassProducts = customerPassProductTable.queryPassProducts("uid=?", new String[]{productCost.getUid() + ""});
                    if (ListUtil.isNotEmpty(syncCustomerPassProducts)) {
                        SyncCustomerPassProduct passProduct = syncCustomerPassProducts.get(0);
                        SdkCustomerPassProductCost sdkCustomerPassProductCost = new SdkCustomerPassProductCost();
                        sdkCustomerPassProductCost.setUid(passProduct.getUid());
                        // intValue drops any fraction, so refunding 1.5 records a use time of 1.
                        sdkCustomerPassProductCost.setUseTime(backItem.getQuantity().intValue());
                        LogUtil2.printLong("SdkCustomerPassProductCost = " + sdkCustomerPassProductCost.getUseTime());
                        backItem.setSdkCustomerPassProductCost(sdkCustomerPassProductCost);
                    }
                }

                //按分类统计退货金额
                SdkProduct sdkProduct = backItem.getSdkProduct();
                // The category falls back from categoryUid to the product's SdkCategory; rows that
                // end with category 0 stay out of ctgAmountMap.
                Long ctgUid = sdkProduct.getCategoryUid();
                if (ctgUid == null || ctgUid == 0) {
                    if (sdkProduct.getSdkCategory() == null) {
                        ctgUid = 0L;
                    } else {
                        ctgUid = sdkProduct.getSdkCategory().getUid();
                    }
                }
                // ctgAmountMap sums refunded amounts per category, so rows of 10.00 and 5.00 in
                // one category give 15.00.
                if (ctgUid != null && ctgUid != 0) {
                    BigDecimal ctgAmount = ctgAmountMap.get(ctgUid);
                    if (ctgAmount == null) {
                        ctgAmount = backItem.getTotalAmount();
                    } else {
                        ctgAmount = ctgAmount.add(backItem.getTotalAmount());
                    }

                    LogUtil2.printLong("XXXXXX categoryUid = " + ctgUid + ", ctgAmount = " + ctgAmount);
                    ctgAmountMap.put(ctgUid, ctgAmount);
                }
            }

            //更新消费积分倍率
            if (totalPoint != null && totalPoint.compareTo(BigDecimal.ZERO) > 0) {
                Integer hasReward1 = backItem.getSdkProduct().getIsPoint();
                if (hasReward1 == null || hasReward1 == 1) {
                    rewardAmount = rewardAmount.add(backItem.getTotalAmount());
                }
            }
        }

        //按可积分商品金额比例计算退还积分
        if (rewardAmount.compareTo(BigDecimal.ZERO) > 0) {
            BigDecimal allAmount = BigDecimal.ZERO;
            for (SdkTicketItem titem : ticketItems) {
                Integer hasReward = titem.getSdkProduct().getIsPoint();
                if (hasReward == null || hasReward == 1) {
                    allAmount = allAmount.add(titem.getTotalAmount());
                }
            }

            // Points come back in proportion to the refunded point-earning amount: 50 points with
            // 30.00 refunded out of 100.00 gives 15.000000000. Without such a refund,
            // cusomterRewardPoint keeps the full original points.
            cusomterRewardPoint = rewardAmount.multiply(totalPoint).divide(allAmount, 9, BigDecimal.ROUND_HALF_UP);
        }

        //设置当前次卡商品消费金额
        GlobalState.checkoutContext.sellingData.passProductAmount = refundPassProductQty;

        List<ShoppingCardCost> oldShoppingCardCosts = ticket.getShoppingCardCostList();
        LogUtil2.printLong("oldShoppingCardCosts = " + oldShoppingCardCosts);
        if (ListUtil.isNotEmpty(oldShoppingCardCosts)) {
            TicketDao ticketDao = TicketDao.getInstance();
            // Earlier non-reversed refund tickets of this sale; they are used below to adjust card
            // balances.
            List<Ticket> currentTickets = ticketDao.queryTickets("sellTicketUid=? AND reversed=0", new String[]{sdkTicket.getUid() + ""});

            // Each card cost whose category had a positive refund gets a new cost capped at what
            // that card paid, and the rest carries on. With 30.00 refunded in a category, card A
            // that paid 20.00 takes 20.00, and card B that paid 15.00 takes the remaining 10.00.
            for (ShoppingCardCost oldShoppingCardCost : oldShoppingCardCosts) {
                LogUtil2.printLong("XXXXXX oldShoppingCardCost.getCategoryUid() = " + oldShoppingCardCost.getCategoryUid());
                BigDecimal ctgAmount = ctgAmountMap.get(oldShoppingCardCost.getCategoryUid());
                LogUtil2.printLong("XXXXXX ctgAmount = " + ctgAmount);
                if (ctgAmount != null && ctgAmount.compareTo(BigDecimal.ZERO) > 0) {
                    ShoppingCardCost shoppingCardCost = new ShoppingCardCost();
                    shoppingCardCost.setCategoryUid(oldShoppingCardCost.getCategoryUid());
                    shoppingCardCost.setCustomerUid(oldShoppingCardCost.getCustomerUid());
                    shoppingCardCost.setUid(oldShoppingCardCost.getUid());
                    // New costs carry the refund's external order number as their ticket uid.
                    shoppingCardCost.setTicketUid(GlobalState.checkoutContext.externalOrderNo);
                    shoppingCardCost.setBalance(oldShoppingCardCost.getBalance());
                    shoppingCardCost.setStartUseDateTime(oldShoppingCardCost.getStartUseDateTime());
                    shoppingCardCost.setExpireDateTime(oldShoppingCardCost.getExpireDateTime());
                    shoppingCardCost.setName(oldShoppingCardCost.getName());
                    if (ctgAmount.compareTo(oldShoppingCardCost.getAmount()) <= 0) {
                        shoppingCardCost.setAmount(ctgAmount);
                    } else {
                        shoppingCardCost.setAmount(oldShoppingCardCost.getAmount());
                    }

                    currentShoppingCardCosts.add(shoppingCardCost);

                    ctgAmount = ctgAmount.subtract(shoppingCardCost.getAmount());

                    ctgAmountMap.put(oldShoppingCardCost.getCategoryUid(), ctgAmount);
                }
            }

            // A single null balance skips the whole balance adjustment, leaving the copied
            // balances unchanged.
            boolean needUpdateShoppingCard = false;
            for (ShoppingCardCost shoppingCardCost : currentShoppingCardCosts) {
                if (shoppingCardCost.getBalance() == null) {
                    needUpdateShoppingCard = true;
                    break;
                }
            }

            // Each new cost's balance drops by what that card paid on the original sale and rises
            // by what it paid on earlier refund tickets. For example, balance 80.00, 20.00 used on
            // the sale and 5.00 on an earlier refund gives 65.00.
            if (!needUpdateShoppingCard && ListUtil.isNotEmpty(currentShoppingCardCosts)) {
                for (ShoppingCardCost shoppingCardCost : currentShoppingCardCosts) {
                    BigDecimal usedAmount = BigDecimal.ZERO;
                    for (ShoppingCardCost cost : oldShoppingCardCosts) {
                        if (shoppingCardCost.getUid() == cost.getUid()) {
                            usedAmount = usedAmount.add(cost.getAmount());
                        }
                    }
                    shoppingCardCost.setBalance(shoppingCardCost.getBalance().subtract(usedAmount));
                }

                if (ListUtil.isNotEmpty(currentTickets)) {
                    for (Ticket currentTicket : currentTickets) {
                        List<ShoppingCardCost> ticketCosts = currentTicket.getShoppingCardCostList();
                        for (ShoppingCardCost shoppingCardCost : currentShoppingCardCosts) {
                            BigDecimal usedAmount = BigDecimal.ZERO;
                            for (ShoppingCardCost cost : ticketCosts) {
                                if (shoppingCardCost.getUid() == cost.getUid()) {
                                    usedAmount = usedAmount.add(cost.getAmount());
                                }
                            }
                            shoppingCardCost.setBalance(shoppingCardCost.getBalance().add(usedAmount));
                        }
                    }
                }
            }


        }

        // The refund ticket is keyed by the external order number and carries the one-entry
        // payment list and actualPay.
        refundOrder = new TicketUtil(GlobalState.checkoutContext.externalOrderNo, actualPay, payments);
        refundOrder.setPassProductConsume(true);
        refundOrder.setMarkNO(ticket.getMarkNO());
        refundOrder.setRestaurantTables(ticket.getSdkRestaurantTables());
        refundOrder.setSdkTicketDeliveryType(sdkTicket.getSdkTicketDeliveryType());

        refundOrder.setSellTicketUid(sdkTicket.getUid());
        refundOrder.setTaxFee(taxTotal);
        refundOrder.setServiceFee(serverTotal);
        refundOrder.setSurchargeAmount(surchargeAmountBack);
        refundOrder.setCustomerRewardPoint(cusomterRewardPoint);
        if (roundingBack != null) {
            refundOrder.setRounding(roundingBack.negate());
        }

        if (sdkCustomer != null && sdkCustomer.getUid() != 0) {
            refundOrder.setCustomerInfo(sdkCustomer, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO);
        }

        List<Product> products = new ArrayList<>();
        for (SdkTicketItem item : backItems) {
            products.add(SellingManager.toProduct(item));
        }
        refundOrder.setProducts(products);
        refundOrder.setRefund(true);
        refundOrder.setRefundWhole(sdkTicket.getRefund() == 2);
        refundOrder.setNoDiscountCalc(true);
        LogUtil2.printLong("XXXXXX currentShoppingCardCosts = " + currentShoppingCardCosts);
        refundOrder.setShoppingCardCosts(currentShoppingCardCosts);
        refundOrder.setRemark(ticket.getRemark());
        refundOrder.setSdkGuider(ticket.getSdkGuider());
        refundOrder.setSaleGuiderList(ticket.getSaleGuiderList());
        refundOrder.setThirdPartyPayments(thirdPartyPayments);
        // Clears the original ticket's customer point field after its points were read above.
        ticket.setCustomerPoint(null);
        refundOrder.setOrderSource(ticket.getOrderSource());
        refundOrder.setWebOrderNo(sdkTicket.getWebOrderNo());

        refundOrder.checkout();

        reverseThirdPartyPayments(payments, ticket.getSdkTicket().getSn());

        // A deferred order saves refund state only after submitOnline succeeds. Its callbacks
        // switch to the UI thread and post LoadingEvents tagged waitPay, which onLoadingEvent
        // handles. Otherwise state is saved at once and the activity finishes with RESULT_OK.
        if (refundOrder.isDeferSave()) {
            waitDialog = LoadingDialog.newInstance(tag + "waitPay", getString(R.string.paying));
            waitDialog.showInActivity(this);

            refundOrder.submitOnline(new OperationCallback() {
                @Override
                public void onSuccess() {
                    saveRefundState(backItems);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (waitDialog != null) {
                                LoadingEvent event = new LoadingEvent();
                                event.setTag(tag + "waitPay");

                                event.setStatus(1);
                                event.setMsg(ViewUtils.getString(R.string.pay_success));
                                BusProvider.getInstance().post(event);
                            }
                        }
                    });

                }

                @Override
                public void error() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (waitDialog != null) {
                                LoadingEvent event = new LoadingEvent();
                                event.setTag(tag + "waitPay");
                                event.setStatus(2);
                                event.setMsg(ViewUtils.getString(R.string.pay_fail));
                                BusProvider.getInstance().post(event);
                            }
                        }
                    });
                }
            });
        } else {
            saveRefundState(backItems);
            setResult(RESULT_OK);
            finish();
        }
        return refundAmount;
    }

    /**
     * Persists the refund flag of each cloned item through TicketItemDao.
     */
    private void saveRefundState(List<SdkTicketItem> items) {
        for (SdkTicketItem item : items) {
            TicketItemDao.getInstance().updateRefundState(item);
        }
    }

    /**
     * The quantity label sums itemQuantities, while the subtotal label shows computeRefund's
     * preview amount, so it includes the shared-out tax, rounding and surcharge. computeRefund
     * runs once per row, and each result replaces the last.
     */
    private void refreshTotals() {
        BigDecimal totalQty = BigDecimal.ZERO;
        BigDecimal totalSubtotal = BigDecimal.ZERO;

        for (int i = 0; i < ticketItems.size(); i++) {
            totalQty = totalQty.add(itemQuantities.get(i));
            totalSubtotal = computeRefund(false, true);
        }

        qtyTv.setText(totalQty + "");
        subtotalTv.setText(Constants.currencySymbol + NumberUtil.format(totalSubtotal));
    }

    class TicketItemAdapter extends BaseAdapter {
        /**
         * Type codes are stored as view tags, so the shared listener knows which control was
         * tapped.
         */
        final int TYPE_SUBTRACT = -1;
        final int TYPE_QTY = 0;
        final int TYPE_ADD = 1;
        final int TYPE_SUBTOTAL = 2;

        TicketItemAdapter() {

        }

        @Override
        public int getCount() {
            return ticketItems.size();
        }

        @Override
        public Object getItem(int position) {
            return ticketItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The position and type tags come from bindItem; views without them are ignored.
                final Integer position = (Integer) view.getTag(R.id.tag_position);
                if (position == null) {
                    return;
                }

                Integer type = (Integer) view.getTag(R.id.tag_type);
                if (type == null) {
                    return;
                }
                final SdkTicketItem item = ticketItems.get(position);

                // Tapping the quantity text opens the number keyboard. On dismiss the typed value
                // goes through setRefundQuantity, which caps it at the sold quantity.
                if (type == TYPE_QTY) {
                    if (numberKeyboard == null) {
                        numberKeyboard = new NumberKeyboardPopup((TextView) view);
                    } else {
                        numberKeyboard.bindInputView((TextView) view);
                    }

                    numberKeyboard.setDismissListener(new NumberKeyboardPopup.DismissListener() {
                        @Override
                        public void onDismiss() {
                            String qtyStr = ((TextView) view).getText().toString();
                            LogUtil2.printLong("TYPE_QTY keyboard position = " + position);
                            LogUtil2.printLong("TYPE_QTY keyboard qtyStr = " + qtyStr);
                            LogUtil2.printLong("TYPE_QTY keyboard getQuantity = " + item.getQuantity());

                            BigDecimal qty = NumberUtil.toBigDecimal(qtyStr);
                            setRefundQuantity(item, position, qty);
                            refreshTotals();
                            notifyDataSetChanged();
                        }
                    });
                    numberKeyboard.show();
                    return;
                } else if (type == TYPE_SUBTOTAL) {
                    if (numberKeyboard == null) {
                        numberKeyboard = new NumberKeyboardPopup((TextView) view);
                    } else {
                        numberKeyboard.bindInputView((TextView) view);
                    }

                    numberKeyboard.setDismissListener(new NumberKeyboardPopup.DismissListener() {
                        @Override
                        public void onDismiss() {
                            String subtotalStr = ((TextView) view).getText().toString();
                            LogUtil2.printLong("TYPE_SUBTOTAL keyboard position = " + position);
                            LogUtil2.printLong("TYPE_SUBTOTAL keyboard subtotalStr = " + subtotalStr);

                            BigDecimal subtotal = NumberUtil.toBigDecimal(subtotalStr);
                            // A typed subtotal is kept only for items with a non-zero sell price;
                            // zero-priced items get 0.
                            if (item.getSellPrice().compareTo(BigDecimal.ZERO) != 0) {
                                itemSubtotals.set(position, subtotal);
                            } else {
                                itemSubtotals.set(position, BigDecimal.ZERO);
                            }

                            refreshTotals();
                            notifyDataSetChanged();
                        }
                    });
                    numberKeyboard.show();
                    return;
                }

                BigDecimal qty = itemQuantities.get(position);
                // Steps are whole units. With 2.5 sold and 1.5 chosen, add gives 2.5 because 1.5
                // <= 2.5 − 1, and at 2.5 add does nothing. Subtract acts only while the quantity
                // is at least 1, so it never goes below 0.
                if (type == TYPE_SUBTRACT) {
                    //数量不小于0
                    if (qty.compareTo(BigDecimal.ONE) >= 0) {
                        qty = qty.subtract(BigDecimal.ONE);
                        setRefundQuantity(item, position, qty);
                    }
                } else if (type == TYPE_ADD) {
                    //退货个数小于销售个数
                    if (qty.compareTo(item.getQuantity().subtract(BigDecimal.ONE)) <= 0) {
                        qty = qty.add(BigDecimal.ONE);
                        setRefundQuantity(item, position, qty);
                    }
                }

                LogUtil2.printLong("ProduceAdapter position = " + position + ", qty = " + qty);
                notifyDataSetChanged();
                refreshTotals();
            }
        };

        /**
         * A value below the sold quantity sets a proportional subtotal, and anything at or above
         * it is clamped. For example, sold 3 for 9.00: qty 2 gives 6.000000000, and qty 5 becomes
         * 3 with 9.00.
         */
        private void setRefundQuantity(SdkTicketItem item, int position, BigDecimal qty) {
            List<SdkProductAttribute> attributes = item.getSdkProductAttributes();

            BigDecimal addPrice = BigDecimal.ZERO;

            BigDecimal totalAmount = item.getTotalAmount();
            if (qty.compareTo(item.getQuantity()) < 0) {
                itemQuantities.set(position, qty);
                BigDecimal subtotal = totalAmount.multiply(qty).divide(item.getQuantity(), 9, BigDecimal.ROUND_HALF_UP);
                itemSubtotals.set(position, subtotal);
            } else {
                itemQuantities.set(position, item.getQuantity());
                itemSubtotals.set(position, totalAmount);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.adapter_return_product, null);
            }

            // A holder built here starts at position -1, so bindItem always runs for it.
            ItemViewHolder h = (ItemViewHolder) convertView.getTag();
            if (h == null) {
                h = new ItemViewHolder(convertView);
            }

            if (h.position != position) {
                h.bindItem(position);
            }

            // Quantity and subtotal change with edits, so they are written on every call; bindItem
            // sets the fixed fields.
            BigDecimal qty = itemQuantities.get(position);
            h.qtyTv.setText(NumberUtil.format(qty));
            SdkTicketItem sdkTicketItem = ticketItems.get(position);
            h.subtotalTv.setEnabled(false);
            h.subtotalTv.setText(NumberUtil.format(itemSubtotals.get(position)));

            return convertView;
        }

        class ItemViewHolder {
            TextView nameTv;
            TextView originalSubtotalTv;
            TextView originalQtyTv;
            ImageButton subtractIb;
            TextView qtyTv;
            ImageButton addIb;
            TextView subtotalTv;
            TextView remarkTv;

            int position;

            ItemViewHolder(View convertView) {
                nameTv = (TextView) convertView.findViewById(R.id.name_tv);
                originalSubtotalTv = (TextView) convertView.findViewById(R.id.original_subtotal_tv);
                originalQtyTv = (TextView) convertView.findViewById(R.id.original_qty_tv);
                subtractIb = (ImageButton) convertView.findViewById(R.id.subtract_ib);
                qtyTv = (TextView) convertView.findViewById(R.id.qty_tv);
                addIb = (ImageButton) convertView.findViewById(R.id.add_ib);
                subtotalTv = (TextView) convertView.findViewById(R.id.subtotal_tv);
                remarkTv = (TextView) convertView.findViewById(R.id.remark_tv);

                // -1 marks a holder not yet bound to any row.
                this.position = -1;
            }

            void bindItem(int position) {
                SdkTicketItem ticketItem = ticketItems.get(position);
                SdkProduct sdkProduct = ticketItem.getSdkProduct();


                // A non-empty attribute6 is appended to the name in parentheses.
                StringBuilder nameBuilder = new StringBuilder(ticketItem.getName());
                if (!TextUtils.isEmpty(sdkProduct.getAttribute6())) {
                    nameBuilder.append("(").append(sdkProduct.getAttribute6()).append(")");
                }
                nameTv.setText(nameBuilder.toString());

                originalQtyTv.setText(NumberUtil.format(ticketItem.getQuantity()));

                subtractIb.setTag(R.id.tag_position, position);
                subtractIb.setTag(R.id.tag_type, TYPE_SUBTRACT);
                subtractIb.setOnClickListener(listener);
                addIb.setTag(R.id.tag_position, position);
                addIb.setTag(R.id.tag_type, TYPE_ADD);
                addIb.setOnClickListener(listener);
                qtyTv.setTag(R.id.tag_position, position);
                qtyTv.setTag(R.id.tag_type, TYPE_QTY);
                qtyTv.setOnClickListener(listener);
                subtotalTv.setTag(R.id.tag_position, position);
                subtotalTv.setTag(R.id.tag_type, TYPE_SUBTOTAL);
                subtotalTv.setOnClickListener(listener);

                BigDecimal addPrice = BigDecimal.ZERO;
                String remarks = ticketItem.getRemarks();
                List<SdkProductAttribute> attributes = ticketItem.getSdkProductAttributes();
                // Each attribute shows as its name and, in parentheses, the base value and signed
                // change. The base is the original value when that is a valid string, else the
                // current one. For example, value 3 against original 2 shows the formatted 2
                // followed by +1, and equal values show the base alone.
                if (!StringUtils.isBlank(remarks) || ListUtil.isNotEmpty(attributes)) {
                    StringBuffer sb = new StringBuffer(20);
                    if (ListUtil.isNotEmpty(attributes)) {
                        int size = attributes.size();
                        for (int i = 0; i < size; i++) {
                            SdkProductAttribute attribute = attributes.get(i);
                            BigDecimal attrQty = NumberUtil.toBigDecimal(attribute.getAttributeValue());
                            String originalValue = attribute.getOriginalAttributeValue();
                            BigDecimal value = StringUtils.isValidString(originalValue) ? NumberUtil.toBigDecimal(originalValue) : attrQty;
                            BigDecimal changeValue = attrQty.subtract(value);
                            StringBuilder sb2 = new StringBuilder(32);
                            sb2.append("(").append(NumberUtil.format(value));
                            if (changeValue.compareTo(BigDecimal.ZERO) < 0) {
                                sb2.append(NumberUtil.format(changeValue));
                            } else if (changeValue.compareTo(BigDecimal.ZERO) > 0) {
                                sb2.append('+').append(NumberUtil.format(changeValue));
                            }
                            sb2.append(")");

                            sb.append(attribute.getAttributeName() + sb2);
                            if (i != size - 1) {
                                sb.append(",");
                            }
                        }
                    }

                    String remarkStr = (StringUtils.isBlank(remarks) ? "" : remarks + ", ") + sb;
                    remarkTv.setText(ViewUtils.getString(R.string.remark) + ": " + remarkStr);
                    remarkTv.setVisibility(View.VISIBLE);
                } else {
                    remarkTv.setText("");
                    remarkTv.setVisibility(View.GONE);
                }

                // addPrice stays zero here, so the original subtotal equals the item's total
                // amount.
                addPrice = addPrice.multiply(ticketItem.getQuantity());
                BigDecimal subTotal = ticketItem.getTotalAmount().add(addPrice);
                originalSubtotalTv.setText(Constants.currencySymbol + NumberUtil.format(subTotal));

                this.position = position;
            }
        }
    }

    @Subscribe
    public void onLoadingEvent(LoadingEvent event) {
        // Only events for the waitPay dialog count: code 1 prints the refund receipts and finishes
        // with RESULT_OK, and code 2 finishes with RESULT_CANCELED.
        if (event.getTag().equals(tag + "waitPay")) {
            if (event.getCallBackCode() == 1) {
                refundOrder.printReceipts();
                finishWithSuccess();
            } else if (event.getCallBackCode() == 2) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    private void finishWithSuccess() {
        // setResult and finish are posted so they run on the UI thread, whichever thread delivered
        // the event.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * 撤销第三方支付
     */
    private void reverseThirdPartyPayments(List<SdkTicketPayment> payments, String sn) {
        // Acts only when the hardware manager returns a processor, there is exactly one payment
        // and its code is 1 or 2. It then looks up third-party payment rows for the sale's sn with
        // status "0".
        if (ListUtil.isEmpty(payments)) {
            return;
        }

        //获取支付设备
        PaymentProcessor paymentProcessor = PosApplication.hardwareManager.createEquipment(PosApplication.getInstance());
        if (paymentProcessor != null && payments.size() == 1) {
            SdkTicketPayment payment = payments.get(0);
            int payMethodCode = payment.getPayMethodCode();
            if (payMethodCode == 1 || payMethodCode == 2) {
                List<SdkThirdPartyPayment> thirdPartyPayments = ThirdPartyPaymentDao.getInstance().query("sn=? AND status=?", new String[]{sn, "0"});
                if (thirdPartyPayments.size() > 0) {
                    // The first matching row supplies the pay uid and reserve fields, while the
                    // request carries all rows and the refund amount. The second argument passes
                    // no result callback.
                    ScanPaymentRequest request = new ScanPaymentRequest();
                    request.setScanMode(payMethodCode);
                    request.setAmount(payment.getAmount());
                    request.setPayUid(thirdPartyPayments.get(0).getPayUid());
                    request.setPackageName(KeyboardUtil.getPackageName());
                    request.setThirdPartyPayments(thirdPartyPayments);
                    request.setReserve1(thirdPartyPayments.get(0).getReserve1());
                    request.setReserve2(thirdPartyPayments.get(0).getReserve2());
                    paymentProcessor.processPayment(request, null);
                }
            }
        }
    }

}
