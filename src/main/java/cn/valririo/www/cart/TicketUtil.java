/*
 * Turns the current checkout into one stored sale or refund ticket, then prints it, uploads it or
 * undoes it. An instance is configured through its constructors and setters. On construction it
 * snapshots the global checkout context, the logged-in cashier, the pass-product amount and the
 * prepay amount. checkout() advances the cashier sequence and calls createTicket(), which converts
 * each Product into a ticket item through buildTicketItem and adjusts the member's pass-product
 * counts. checkout() then adds pass and shopping-card payments and writes the items, and when
 * deferSave is false it also writes the ticket, prints and finishes. submitOnline stores the
 * ticket only after the server accepts it and calls releaseTicket otherwise; static helpers split
 * payments across shopping cards and map online channel names to payment records.
 */
package cn.valririo.www.cart;

import android.text.TextUtils;

import cn.garravan.valririo.checkout.promotion2.CustomerPassProduct;
import cn.garravan.valririo.checkout.promotion2.PromotionTrigger;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.Coupon;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.sync.entity.SyncCate;
import cn.garravan.valririo.sync.entity.SyncCustomerPassProduct;
import cn.garravan.valririo.sync.entity.SyncProductReminder;
import cn.garravan.valririo.sync.entity.SyncShoppingCardBasis;
import cn.garravan.valririo.sync.entity.SyncShoppingCardRule;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.database.CateDao;
import cn.valririo.www.database.CreateCouponTable;
import cn.valririo.www.database.CustomerPassProductTable;
import cn.valririo.www.database.CustomerTable;
import cn.valririo.www.database.PassProductDao;
import cn.valririo.www.database.ProductReminderDao;
import cn.valririo.www.database.PromotionRuleDao;
import cn.valririo.www.database.ShoppingCardBasisDao;
import cn.valririo.www.database.ShoppingCardRuleDao;
import cn.valririo.www.database.ThirdPartyPaymentDao;
import cn.valririo.www.database.TicketDao;
import cn.valririo.www.database.TicketItemDao;
import cn.valririo.www.service.guider.GuiderCommissionBuilder;
import cn.valririo.www.hang.ManagerHangReceipt;
import cn.valririo.www.hang.NetworkUtils;
import cn.valririo.www.hang.OperateLogger;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.hang.TicketSync;
import cn.valririo.www.hardware.payment_equipment.PaymentCallback;
import cn.valririo.www.hardware.payment_equipment.PaymentProcessor;
import cn.valririo.www.hardware.payment_equipment.PaymentRequest;
import cn.valririo.www.hardware.printer.SupportPrintType;
import cn.valririo.www.hardware.receipt.KitchenReceiptDispatcher;
import cn.valririo.www.hardware.receipt.NullPrintProtocol;
import cn.valririo.www.hardware.receipt.PrintJob;
import cn.valririo.www.hardware.receipt.KitchenTicketPrinter;
import cn.valririo.www.hardware.receipt.SaleReceiptPrinter;
import cn.valririo.www.hardware.receipt.TicketPrintFormatter;
import cn.valririo.www.hardware.receipt.UsePassProductPrint;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.http.request.ApiCallback;
import cn.valririo.www.http.request.RequestHelper;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LL;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.HangOrderDel;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.KitchenOrder;
import cn.valririo.www.mo.LocalUserPrinter;
import cn.valririo.www.mo.MatchSceneMarketingRule;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.PromotionPassProductData;
import cn.valririo.www.mo.SdkCreateCoupon;
import cn.valririo.www.mo.SdkNextConsumptionReminder;
import cn.valririo.www.mo.SdkSaleGuider;
import cn.valririo.www.mo.SdkThirdPartyPayment;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.TicketCustomer;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ClientDisplayEvent;
import cn.valririo.www.resource.R;
import cn.valririo.www.service.clientdisplay.ClientDisplayClient;
import cn.valririo.www.service.clientdisplay.HangSocketClient;
import cn.valririo.www.service.clientdisplay.PrintService;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.PrepaidCardCost;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPassProductCost;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkPromotionRule;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkShoppingCard;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketDeliveryType;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.ShoppingCardCost;

import com.android.volley.DefaultRetryPolicy;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TicketUtil {
    /**
     * Cashier sequence as it was before the last nextSnSequence call. It is static, so all
     * instances share it, and checkout or releaseTicket copy it back into GlobalState.cashierSeq
     * when a ticket is dropped.
     */
    private static int savedSn;
    /**
     * Built by checkout through createTicket. It is null before that and again after
     * releaseTicket; printReceipts, afterSubmit and submitOnline all dereference it, so they need
     * a successful checkout first.
     */
    private Ticket ticket;
    /**
     * Replaced inside createTicket by a new list holding the products actually sold, so
     * releaseTicket clears that list and not the one passed to setProducts.
     */
    private List<Product> products;
    /**
     * refund and refundWhole together give refund code 3 on the ticket, refund alone gives 1;
     * refund also flips pass-count and stock adjustments and suppresses coupons and payment-device
     * notification.
     */
    private boolean refund, refundWhole, isReversed, skipCouponIssue, skipPrint;
    private SdkCustomer customer;
    private BigDecimal amount;
    private BigDecimal allDiscount;
    private BigDecimal changeAmount;
    private BigDecimal chargeMoney;
    private BigDecimal customerBalance;
    private BigDecimal customerPoint;
    private BigDecimal customerMoney;
    /**
     * Copied from the checkout state at construction; it feeds the ticket total and profit and,
     * when non-zero on a sale, a separate pass-product payment line.
     */
    private BigDecimal passProductAmount;
    private BigDecimal appliedMoneyFromCustomerPoint;
    /**
     * Accumulated in createTicket from point-exchange products (amount minus attribute increments)
     * and subtracted from the ticket total and profit.
     */
    private BigDecimal pointExchangeAmount;
    /**
     * Taken from the checkout state's ticketPayment at construction when one exists; otherwise
     * zero.
     */
    private BigDecimal prepayAmount;
    private SdkTicketDeliveryType sdkTicketDeliveryType;
    private List<SdkRestaurantTable> restaurantTables;
    private String markNO;
    /**
     * Filled by createTicket with one item per product and written to the item table by checkout,
     * before the ticket row is written.
     */
    private List<SdkTicketItem> soldTicketItems;
    private boolean passProductConsume;
    private boolean hasPassProduct;
    private boolean hangReceipt;
    /**
     * When true, createTicket skips the null-basket guard and the reward-point lookup, and
     * printReceipts skips kitchen printing unless reverse-kitchen printing is enabled.
     */
    private boolean noDiscountCalc;
    private boolean needsPayment;
    private List<SdkTicketPayment> payments;
    private List<SdkThirdPartyPayment> thirdPartyPayments;
    private List<ShoppingCardCost> shoppingCardCosts;
    private String remark;
    private String webOrderNo;
    private long sellTicketUid;
    private BigDecimal taxFee;
    private BigDecimal serviceFee;
    private BigDecimal customerRewardPoint;
    /**
     * Set in checkout when member points or money are used, when pass products are paid, or when a
     * customer-balance or shopping-card payment exists; for a sale it makes checkout stop after
     * writing the items, and isDeferSave exposes it.
     */
    private boolean deferSave = false;
    private String selfServiceTag;
    private String platformOrderNo;
    /**
     * 1 makes createTicket mark the ticket with 10 instead of 1 and makes afterSubmit record the
     * coupon and third-party payments; any non-zero value stops printReceipts.
     */
    private int sentState;
    private BigDecimal surchargeAmount;
    /**
     * When true the serial number ends in 9999 instead of the four-digit cashier sequence.
     */
    private boolean fixedSn = false;
    private String reservationTime;
    private int prePay;
    private String orderSource;
    private List<PrepaidCardCost> prepaidCardCosts;
    private BigDecimal changeSave;
    private String externalOrderNo;
    private BigDecimal gratuity;
    private BigDecimal rounding;
    private String localOrderNo;
    private boolean skipKitchenPrint;
    private BigDecimal shippingFee;
    private SdkGuider sdkGuider;
    private List<SdkSaleGuider> saleGuiderList;
    private List<Long> hangOrderTempUids;
    private List<Long> userTicketTagUids;
    private String extraRemark;//扩展标记

    /**
     * Captured once per instance from GlobalState.checkoutContext; hang-receipt and appointment
     * checks in createTicket read it.
     */
    private SellingManager posState = GlobalState.checkoutContext;
    private long ticketUid;
    /**
     * soldAmount and attributeAmount are reset at the start of createTicket and grown by
     * buildTicketItem, so they hold totals for the last built ticket only.
     */
    private BigDecimal soldAmount;
    private BigDecimal attributeAmount;
    /**
     * Selling data of the captured context; its discount result, entire discount, login member and
     * shopping cards drive ticket building.
     */
    private SalesSession checkoutState;
    /**
     * Pass-usage print jobs collected in createTicket. printReceipts queues and clears them, and
     * checkout and releaseTicket clear them so records from an earlier attempt are never printed.
     */
    private List<PrintJob> passRecords;
    private PromotionRuleDao promotionRuleDao;
    /**
     * Makes printReceipts run at most once per instance.
     */
    private boolean printed = false;
    /**
     * Re-entry guard for checkout; cleared only by releaseTicket or when createTicket returns
     * null.
     */
    private boolean submitting = false;
    /**
     * A deep copy of the logged-in cashier, taken again in checkout so the ticket is not tied to
     * the live cashier object; releaseTicket nulls it.
     */
    private SdkCashier cashier;

    /**
     * Stock-flow and warehouse fields are copied unchanged onto the ticket by createTicket.
     */
    private int stockFlowType;
    private long warehouseUserId;
    private String warehouseUserName;

    public Ticket getTicket() {
        return ticket;
    }

    /**
     * Starts every amount at zero and every flag at false except passProductConsume, which starts
     * true; it then snapshots the global checkout state, so later changes to that state are not
     * seen by this instance.
     */
    public TicketUtil() {
        refund = refundWhole = false;
        isReversed = false;
        skipCouponIssue = skipPrint = false;
        hasPassProduct = hangReceipt = noDiscountCalc = needsPayment = false;
        taxFee = serviceFee = BigDecimal.ZERO;
        changeSave = gratuity = BigDecimal.ZERO;
        customerRewardPoint = null;
        sentState = 0;
        selfServiceTag = platformOrderNo = "";
        surchargeAmount = BigDecimal.ZERO;
        soldAmount = attributeAmount = BigDecimal.ZERO;

        amount = BigDecimal.ZERO;
        allDiscount = BigDecimal.ZERO;
        changeAmount = BigDecimal.ZERO;
        chargeMoney = BigDecimal.ZERO;
        customerBalance = BigDecimal.ZERO;
        customerPoint = BigDecimal.ZERO;
        customerMoney = BigDecimal.ZERO;
        passProductAmount = BigDecimal.ZERO;
        appliedMoneyFromCustomerPoint = BigDecimal.ZERO;
        pointExchangeAmount = BigDecimal.ZERO;
        prepayAmount = BigDecimal.ZERO;

        // The NULL delivery type is the default; createTicket marks a ticket as spent out of store
        // only for SEND or TAKE.
        sdkTicketDeliveryType = SdkTicketDeliveryTypeEnum.NULL.getSdkTicketDeliveryType();
        markNO = "0";
        // Default true: pass usage is recorded and printed, and the normal receipt path runs in
        // printReceipts.
        passProductConsume = true;
        shoppingCardCosts = new ArrayList<>();
        prepaidCardCosts = new ArrayList<>();
        promotionRuleDao = PromotionRuleDao.getInstance();
        passRecords = new ArrayList<>(4);

        // posState must already be set, since this reads its sellingData; both come from
        // GlobalState at construction.
        checkoutState = posState.sellingData;
        cashier = GlobalState.cashierData.getLoginCashier().deepCopy();
        sdkGuider = new SdkGuider(0);
        saleGuiderList = new ArrayList<>();

        // Adding zero yields a separate BigDecimal equal to the checkout's pass amount, held for
        // the life of this instance.
        passProductAmount = checkoutState.passProductAmount.add(BigDecimal.ZERO);
        if (checkoutState.ticketPayment != null) {
            prepayAmount = checkoutState.ticketPayment.getAmount();
        }
        deferSave = false;
        // The converter is created last, but buildTicketItem and applyGuiders need it, so every
        // constructor must chain to this one.
        saleGuiderConverter = new GuiderCommissionBuilder();
    }

    public void setExtraRemark(String extraRemark) {
        this.extraRemark = extraRemark;
    }

    /**
     * Short form for tickets paid in full: changeAmount is set equal to amount, and discount and
     * charge money stay zero.
     */
    public TicketUtil(long uid, BigDecimal amount, List<SdkTicketPayment> payments) {
        this();
        this.ticketUid = uid;
        this.amount = amount;
        // changeAmount is the base of the ticket total in createTicket, so here total = amount +
        // pass + prepay + e-wallet - point exchange.
        changeAmount = amount;
        this.payments = payments;
        deferSave = false;
    }

    /**
     * Full form that takes discount, change and charge money separately; chargeMoney is added to
     * the sum of payments to form the charged amount in createTicket.
     */
    public TicketUtil(long uid, BigDecimal amount, BigDecimal allDiscount, BigDecimal changeAmount, BigDecimal chargeMoney, List<SdkTicketPayment> payments) {
        this();
        this.ticketUid = uid;
        this.amount = amount;
        this.allDiscount = allDiscount;
        this.changeAmount = changeAmount;
        this.chargeMoney = chargeMoney;
        this.payments = payments;
        LL.w("TicketUtil uid = " + ticketUid + ", amount = " + amount + ", allDiscount = " + allDiscount + ", changePay = " + changeAmount + ", chargeMoney = " + chargeMoney);
        deferSave = false;
    }

    public void setChangeAmount(BigDecimal changeAmount) {
        this.changeAmount = changeAmount;
    }

    public void setRefund(boolean isRefund) {
        this.refund = isRefund;
    }

    public void setReversed(boolean reversed) {
        isReversed = reversed;
    }

    public void setRefundWhole(boolean isRefundWhole) {
        this.refundWhole = isRefundWhole;
    }

    public void setSdkTicketDeliveryType(SdkTicketDeliveryType sdkTicketDeliveryType) {
        this.sdkTicketDeliveryType = sdkTicketDeliveryType;
    }

    public void setRestaurantTables(List<SdkRestaurantTable> tables) {
        this.restaurantTables = tables;
    }

    public void setMarkNO(String markNO) {
        this.markNO = markNO;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }

    public void setPassProductConsume(boolean passProductConsume) {
        this.passProductConsume = passProductConsume;
    }

    public void setHangReceipt(boolean hangReceipt) {
        this.hangReceipt = hangReceipt;
    }

    public void setNoDiscountCalc(boolean noDiscountCalc) {
        this.noDiscountCalc = noDiscountCalc;
    }


    public void setNeedsPayment(boolean needsPayment) {
        this.needsPayment = needsPayment;
    }

    public void setThirdPartyPayments(List<SdkThirdPartyPayment> thirdPartyPayments) {
        this.thirdPartyPayments = thirdPartyPayments;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setWebOrderNo(String webOrderNo) {
        this.webOrderNo = webOrderNo;
    }

    public void setSellTicketUid(long sellTicketUid) {
        this.sellTicketUid = sellTicketUid;
    }

    public void setTaxFee(BigDecimal taxFee) {
        this.taxFee = taxFee;
    }

    public void setServiceFee(BigDecimal serviceFee) {
        this.serviceFee = serviceFee;
    }

    public void setRounding(BigDecimal rounding) {
        this.rounding = rounding;
    }

    public void setCustomerRewardPoint(BigDecimal customerRewardPoint) {
        this.customerRewardPoint = customerRewardPoint;
    }

    public void setSkipCouponIssue(boolean skipCouponIssue) {
        this.skipCouponIssue = skipCouponIssue;
    }

    public void setSkipPrint(boolean skipPrint) {
        this.skipPrint = skipPrint;
    }

    public void setUserTicketTagUids(List<Long> userTicketTagUids) {
        this.userTicketTagUids = userTicketTagUids;
    }

    public void setSurchargeAmount(BigDecimal surchargeAmount) {
        this.surchargeAmount = surchargeAmount;
    }

    public void setSentState(int sentState) {
        this.sentState = sentState;
    }

    public void setFixedSn(boolean fixedSn) {
        this.fixedSn = fixedSn;
    }

    public void setReservationTime(String reservationTime) {
        this.reservationTime = reservationTime;
    }

    public void setOrderSource(String orderSource) {
        this.orderSource = orderSource;
    }

    public void setChangeSave(BigDecimal changeSave) {
        this.changeSave = changeSave;
    }

    public void setExternalOrderNo(String externalOrderNo) {
        this.externalOrderNo = externalOrderNo;
    }

    public void setLocalOrderNo(String localOrderNo) {
        this.localOrderNo = localOrderNo;
    }

    public void setSkipKitchenPrint(boolean skipKitchenPrint) {
        this.skipKitchenPrint = skipKitchenPrint;
    }

    public void setShippingFee(BigDecimal shippingFee) {
        this.shippingFee = shippingFee;
    }

    public void setSdkGuider(SdkGuider sdkGuider) {
        this.sdkGuider = sdkGuider;
    }

    public void setSaleGuiderList(List<SdkSaleGuider> saleGuiderList) {
        this.saleGuiderList = saleGuiderList;
    }

    /**
     * The first guider, when any, becomes the primary guider on the ticket; the sale-guider list
     * is rebuilt from the whole list even when it is empty or null.
     */
    public void applyGuiders(List<SdkGuider> guiders) {
        if (ListUtil.isNotEmpty(guiders)) {
            this.sdkGuider = guiders.get(0);
        }
        saleGuiderList = saleGuiderConverter.toSaleGuiders(guiders);
    }

    /**
     * Declared here but initialised in the no-argument constructor.
     */
    private GuiderCommissionBuilder saleGuiderConverter;

    public void setHangOrderTempUids(List<Long> orderTempUids) {
        this.hangOrderTempUids = orderTempUids;
    }

    public void setGratuity(BigDecimal gratuity) {
        this.gratuity = gratuity;
    }

    /**
     * 设置会员信息
     */
    public void setCustomerInfo(SdkCustomer customer, BigDecimal customerBalance, BigDecimal customerPoint, BigDecimal customerMoney, BigDecimal appliedMoneyFromCustomerPoint) {
        // Keeps a clone so later edits to the caller's customer do not reach the ticket; if
        // cloning fails the previous customer, null by default, stays in place.
        try {
            this.customer = customer.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // customerPoint also decides in buildTicketItem whether discount-disabled products keep
        // their promotion discount, and a non-zero point or money value makes checkout defer the
        // save.
        this.customerBalance = customerBalance;
        this.customerPoint = customerPoint;
        this.customerMoney = customerMoney;
        this.appliedMoneyFromCustomerPoint = appliedMoneyFromCustomerPoint;

        LL.w("XXXXXXX222 customerPoint = " + customerPoint);
        LL.w("XXXXXXX222 appliedMoneyFromCustomerPoint = " + appliedMoneyFromCustomerPoint);
    }

    /**
     * 设置使用的购物卡信息
     */
    public void setShoppingCardCosts(List<ShoppingCardCost> shoppingCardCosts) {
        this.shoppingCardCosts = shoppingCardCosts;
    }

    /**
     * 设置使用的电子钱包信息
     */
    public void setPrepaidCardCosts(List<PrepaidCardCost> prepaidCardCosts) {
        this.prepaidCardCosts = prepaidCardCosts;
    }

    /**
     * Returns the position of the first payment whose type matches GlobalState.payMethods at the
     * given index, or -1 when none matches or the list is empty; payments must be non-null.
     */
    private int findPaymentIndex(int index) {
        int paymentsCount = payments.size(), result = -1;
        if (paymentsCount > 0) {
            for (int i = 0; i < paymentsCount; i++) {
                SdkTicketPayment sdkTicketPayment = payments.get(i);
                if (sdkTicketPayment.sameType(GlobalState.payMethods.get(index))) {
                    result = i;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Builds one ticket item from a product and adds its amount and attribute increments to
     * soldAmount and attributeAmount; the second argument is not read.
     */
    private SdkTicketItem buildTicketItem(Product product, BigDecimal ticketDiscount) {
        SdkProduct sdkProduct = product.getSdkProduct();
        SdkTicketItem sdkTicketItem = new SdkTicketItem(NumberUtil.generateUid());
        sdkTicketItem.setBuyPrice(sdkProduct.getBuyPrice());
        sdkTicketItem.setCustomerDiscount(NumberUtil.DEFAULT_DISCOUNT);
        sdkTicketItem.setCustomerPrice(sdkProduct.getCustomerPrice());
        List<DiscountType> discountTypes = product.getDiscountTypes();
        LL.w("KKKKKK name = " + sdkProduct.getName());
        LL.w("KKKKKK discountTypes = " + discountTypes);
        LL.w("KKKKKK product.getManualDiscount() = " + product.getManualDiscount());
        // Products that allow discounts always keep their promotion discount. Discount-disabled
        // products keep it only when the member has more than zero points; otherwise they get the
        // default discount.
        if (!product.getSdkProduct().isDisableDiscountProduct()) {
            sdkTicketItem.setDiscount(product.getPromotionDiscount());
        } else {
            if (customerPoint != null && customerPoint.compareTo(BigDecimal.ZERO) > 0) {
                sdkTicketItem.setDiscount(product.getPromotionDiscount());
            } else {
                sdkTicketItem.setDiscount(NumberUtil.DEFAULT_DISCOUNT);
            }
        }
        sdkTicketItem.setIsCustomerDiscount(sdkProduct.getIsCustomerDiscount());
        sdkTicketItem.setName(sdkProduct.getName());
        sdkTicketItem.setSdkProduct(sdkProduct);
        sdkTicketItem.setSellPrice(sdkProduct.getSellPrice());

        // The item total is the product amount alone; attribute increments are added only to the
        // running sold and attribute totals.
        BigDecimal totalAmount = product.getAmount();
        BigDecimal allAttrAmount = BigDecimal.ZERO;

        //计算增量属性价格
        List<SdkProductAttribute> sdkProductAttributes = product.getTags();
        // Each attribute value is multiplied by quantity: attributes worth 2 and 3 on a quantity
        // of 2 give 4 + 6 = 10.
        if (sdkProductAttributes != null && sdkProductAttributes.size() > 0) {
            for (SdkProductAttribute sdkProductAttribute : sdkProductAttributes) {
                BigDecimal attributeAmount = new BigDecimal(sdkProductAttribute.getAttributeValue());
                attributeAmount = attributeAmount.multiply(product.getQty());
                allAttrAmount = allAttrAmount.add(attributeAmount);
            }
        }
        attributeAmount = attributeAmount.add(allAttrAmount);
        // Example: a product amount of 30 with the 10 above raises soldAmount by 40, while the
        // item total stays 30.
        soldAmount = soldAmount.add(totalAmount).add(allAttrAmount);

        sdkTicketItem.setTotalAmount(totalAmount);
        product.setAmount(totalAmount);
        // Profit = total minus buy price times quantity: a total of 30, a buy price of 8 and a
        // quantity of 2 give 30 - 16 = 14.
        sdkTicketItem.setTotalProfit(totalAmount.subtract(sdkProduct.getBuyPrice().multiply(product.getQty())));
        long promotionUid = product.getPromotionUid();
        // A non-zero promotion uid is looked up locally, and no rule is set when it is not found;
        // a zero uid gets a placeholder rule with uid 0.
        if (promotionUid != 0) {
            ArrayList<SdkPromotionRule> promotionRules = promotionRuleDao.query("uid=?", new String[]{promotionUid + ""});
            if (promotionRules.size() > 0) {
                sdkTicketItem.setSdkPromotionRule(promotionRules.get(0));
            }
        } else {
            sdkTicketItem.setSdkPromotionRule(new SdkPromotionRule(0));
        }

        sdkTicketItem.setQuantity(product.getQty());
        sdkTicketItem.setProductAttribute1(sdkProduct.getAttribute1());
        sdkTicketItem.setProductAttribute2(sdkProduct.getAttribute2());
        sdkTicketItem.setRemarks(product.getRemarks());

        sdkTicketItem.setSdkProductAttributes(product.getTags());
        List<String> discountTypesForUpload = new ArrayList<>();
        // Discount types are stored by enum name so they can be uploaded as plain strings.
        for (DiscountType discountType : discountTypes) {
            discountTypesForUpload.add(discountType.name());
        }

        sdkTicketItem.setDiscountTypes(discountTypesForUpload);
        sdkTicketItem.setSdkCustomerPassProductCost(product.getSdkCustomerPassProductCost());
        // Links the item to its kitchen-order line; createTicket assigns a fresh uid before this
        // when the product had none.
        sdkTicketItem.setKitchenOrderItemUid(product.getHangItemUid());

        sdkTicketItem.setTaxFee(product.getTaxFee());
        sdkTicketItem.setServiceFee(product.getServiceFee());

        sdkTicketItem.setDisableMergeAndSplit(product.getDisableMergeAndSplit());
        sdkTicketItem.setDiscountDetails(product.getDiscountDetails());
        sdkTicketItem.setPromotionPassProductUid(product.getPromotionPassProductUid());

        sdkTicketItem.setProductionDate(sdkProduct.getProductionDate());
        sdkTicketItem.setShelfLife(sdkProduct.getShelfLife());

        // Per-item guider commissions are computed from the product's own guiders, not from the
        // ticket-level guider list.
        sdkTicketItem.setSdkSaleGuiders(saleGuiderConverter.toSaleGuidersWithCommission(product.getSdkGuiders(), product));
        sdkTicketItem.setPackageUid(product.getPackageUid());

        // The next-consumption reminder applies only when sellMode is 1, industryIndex is 5 and a
        // customer is attached. A reminder already on the product wins; otherwise one is built
        // from the product's stored reminder cycle.
        if (GlobalState.checkoutContext.sellMode == 1 && 5 == AppSettings.industryIndex && customer != null) {
            SdkNextConsumptionReminder isSdkNextConsumptionReminder = product.getNextConsumptionReminder();
            if (isSdkNextConsumptionReminder != null) {
                sdkTicketItem.setTicketItemNextConsumptionReminder(isSdkNextConsumptionReminder);
            } else {
                SyncProductReminder productReminder = ProductReminderDao.getInstance().getByProductUid(product.getSdkProduct().getUid());
                if (productReminder != null) {
                    SdkNextConsumptionReminder ticketItemReminder = new SdkNextConsumptionReminder();
                    // A cycle of 30 days puts the next consumption time 30 calendar days after the
                    // current date and time.
                    int cycleDays = productReminder.getCycleDays();
                    // 下次消费时间 = 当前时间 + 周期天数
                    ticketItemReminder.setNextconsumptiontime(DateUtils.addToDate(DateUtils.getNowDateTimeString(),
                            "yyyy-MM-dd HH:mm:ss",
                            Calendar.DATE,
                            cycleDays));
                    ticketItemReminder.setRemindType(1);
                    sdkTicketItem.setTicketItemNextConsumptionReminder(ticketItemReminder);
                }
            }
        }

        // Every trigger item in the expected point-rule result whose basket holds this product's
        // uid adds a rule with the schedule's uid and user id; a rule already in the list by
        // equals is not added twice.
        if (checkoutState.discountResult != null && checkoutState.discountResult.getPointHelper() != null) {
            PromotionTrigger promotionTrigger = checkoutState.discountResult.getPointHelper().buildExpectedRuleResult();
            if (promotionTrigger != null) {
                List<PromotionTrigger.TriggerItem> triggerItems = promotionTrigger.getItems();
                for (PromotionTrigger.TriggerItem triggerItem : triggerItems) {
                    List<BasketItem> basketItems = triggerItem.getBasketItems();
                    for (BasketItem basketItem : basketItems) {
                        long productUid = basketItem.getProductUid();
                        if (productUid == sdkProduct.getUid()) {
                            MatchSceneMarketingRule rule = new MatchSceneMarketingRule();
                            rule.setRuleUid(triggerItem.getSchedule().getUid());
                            rule.setRuleUserId(triggerItem.getSchedule().getUserId());
                            ArrayList<MatchSceneMarketingRule> matchSceneMarketingRules = sdkTicketItem.getMatchSceneMarketingRuleList();
                            if (matchSceneMarketingRules == null) {
                                matchSceneMarketingRules = new ArrayList<>(4);
                                sdkTicketItem.setMatchSceneMarketingRuleList(matchSceneMarketingRules);
                            }

                            if (!matchSceneMarketingRules.contains(rule)) {
                                matchSceneMarketingRules.add(rule);
                            }
                        }
                    }
                }
            }
        }

        return sdkTicketItem;
    }

    /**
     * Builds the Ticket from products, payments and the snapshotted state. It returns null when
     * discounts are calculated but the discount result has no basket, and checkout treats that
     * null as a failure.
     */
    private synchronized Ticket createTicket() {
        LL.w("createTicketDataNew = " + amount + ", entireDiscount = " + checkoutState.entireDiscount);
        if (!noDiscountCalc && checkoutState.discountResult != null && checkoutState.discountResult.getBasket() == null)
            return null;

        BigDecimal cost = BigDecimal.ZERO;
        soldTicketItems = new ArrayList<>();

        // Index 1 of the global pay methods is looked up; when a matching payment exists its
        // amount replaces customerBalance as the balance recorded on the ticket.
        int balancePayIndex = findPaymentIndex(1);
        if (balancePayIndex > -1) {
            customerBalance = payments.get(balancePayIndex).getAmount().add(BigDecimal.ZERO);
        }

        BigDecimal ticketDiscount = checkoutState.entireDiscount;
        // Both totals are reset here because buildTicketItem only adds to them.
        soldAmount = BigDecimal.ZERO;
        attributeAmount = BigDecimal.ZERO;
        List<Product> soldProducts = new LinkedList<>();
        String recordPackageUid = null;
        for (Product product : products) {
            // Pass and point-exchange handling applies only to a real member with a non-zero uid.
            if (customer != null && customer.getUid() != 0) {
                List<DiscountType> discountTypes = product.getDiscountTypes();
                if (discountTypes != null) {
                    if (discountTypes.contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)) {
                        hasPassProduct = true;
                        // Combo pass products deduct once per package. A combo product whose
                        // package matches the one just recorded gets use time 0 and no deduction;
                        // any other product clears the record so it deducts. Three consecutive
                        // combo items of one package therefore deduct 1 use in total.
                        if (discountTypes.contains(DiscountType.PROMOTION_COMBO) && recordPackageUid != null && recordPackageUid.equals(product.getPackageUid())) {
                            SdkCustomerPassProductCost sdkCustomerPassProductCost = product.getSdkCustomerPassProductCost();
                            sdkCustomerPassProductCost.setUseTime(0);
                            product.setSdkCustomerPassProductCost(sdkCustomerPassProductCost);
                        } else {
                            recordPackageUid = null;
                        }

                        if (recordPackageUid == null) {
                            recordPackageUid = product.getPackageUid();
                            CustomerPassProductTable customerPassProductTable = CustomerPassProductTable.getInstance();
                            PassProductDao passProductDao = PassProductDao.getInstance();
                            List<SyncCustomerPassProduct> syncCustomerPassProducts = customerPassProductTable.queryPassProducts("uid=?", new String[]{product.getSdkCustomerPassProductCost().getUid() + ""});
                            if (syncCustomerPassProducts != null && syncCustomerPassProducts.size() > 0) {
                                SyncCustomerPassProduct syncCustomerPassProduct = syncCustomerPassProducts.get(0);
                                // A combo deducts 1 use and other products deduct their integer
                                // quantity: a quantity of 3 on 10 available uses leaves 7 on a
                                // sale, or 13 on a refund.
                                int consumeNum = discountTypes.contains(DiscountType.PROMOTION_COMBO) ? 1 : product.getQty().intValue();
                                int availTimes = syncCustomerPassProduct.getAvailableTimes();

                                if (!refund) {
                                    availTimes -= consumeNum;
                                } else {
                                    availTimes += consumeNum;
                                }
                                syncCustomerPassProduct.setAvailableTimes(availTimes);
                                // The count is written to the local pass table at once, before the
                                // ticket is stored, which is why releaseTicket must reverse it.
                                customerPassProductTable.update(syncCustomerPassProduct);
                                // With passProductConsume set, a usage slip with the consumed
                                // count and remaining uses is queued for printReceipts, but only
                                // if the pass product definition is found.
                                if (passProductConsume) {
                                    List<CustomerPassProduct> customerPassProducts = passProductDao.query("uid=?", new String[]{syncCustomerPassProduct.getPassProductUid() + ""});
                                    if (customerPassProducts != null && customerPassProducts.size() > 0) {
                                        CustomerPassProduct customerPassProduct = customerPassProducts.get(0);
                                        UsePassProductPrint up = new UsePassProductPrint(GlobalState.cashierData.getLoginCashier().deepCopy(),
                                                customer, customerPassProduct, consumeNum, availTimes);
                                        passRecords.add(up);
                                    }
                                }
                            }
                        }
                    } else if (discountTypes.contains(DiscountType.CUSTOMER_POINT_EXCHANGE_PRODUCT_DISCOUNT)) {
                        BigDecimal allAttrAmount = BigDecimal.ZERO;

                        //计算增量属性价格
                        List<SdkProductAttribute> sdkProductAttributes = product.getTags();
                        if (sdkProductAttributes != null && sdkProductAttributes.size() > 0) {
                            for (SdkProductAttribute sdkProductAttribute : sdkProductAttributes) {
                                BigDecimal attributeAmount = new BigDecimal(sdkProductAttribute.getAttributeValue());
                                attributeAmount = attributeAmount.multiply(product.getQty());
                                allAttrAmount = allAttrAmount.add(attributeAmount);
                            }
                        }

                        pointExchangeAmount = pointExchangeAmount.add(product.getAmount().subtract(allAttrAmount));
                    }
                }
            }

            // Every product gets a hang item uid so ticket items and kitchen orders can refer to
            // the same line.
            if (product.getHangItemUid() == 0) {
                product.setHangItemUid(NumberUtil.generateUid());
            }

            soldProducts.add(product);
            SdkTicketItem soldItem = buildTicketItem(product, NumberUtil.DEFAULT_DISCOUNT);
            soldTicketItems.add(soldItem);
            // Cost is buy price times quantity summed over all products and is subtracted from
            // profit below.
            cost = cost.add(product.getSdkProduct().getBuyPrice().multiply(product.getQty()));
        }
        LL.w("soldTicketItems.size = " + soldTicketItems.size());
        products = soldProducts;


        SdkTicket sdkTicket = new SdkTicket(ticketUid);
        // The copied cashier is stripped of its auth list before it is stored on the ticket.
        cashier.setSdkCashierAuths(new ArrayList<>());
        sdkTicket.setSdkCashier(cashier);

        // Without a customer, a placeholder with uid 0 and the epoch creation date stands in; a
        // web-order customer found below may replace it.
        if (customer != null) {
            sdkTicket.setSdkCustomer(customer);
        } else {
            LL.w("DDDDDD BBK8888");
            SdkCustomer noCustomer = new SdkCustomer(0);
            noCustomer.setUid(0);//如果不记录客户，客户UID等于0
            noCustomer.setCreatedDate("1970-01-01 00:00:00");//如果不记录客户，客户创建日为1970
            sdkTicket.setSdkCustomer(noCustomer);
        }

        sdkTicket.setDatetime(DateUtils.getNowDateTimeString());
        LL.w("FFFFFFFF ticketDiscount = " + ticketDiscount);
        sdkTicket.setDiscount(ticketDiscount);
        sdkTicket.setLocked(0);
        // Refund code: whole refund 3, partial refund 1; a sale is 2 in special mode, otherwise 0.
        sdkTicket.setRefund(refund ? (refundWhole ? 3 : 1) : (GlobalState.isSpecialMode() ? 2 : 0));
        sdkTicket.setReversed(isReversed ? 1 : 0);
        sdkTicket.setWebOrderNo(webOrderNo);
        sdkTicket.setShippingFee(shippingFee);

        BigDecimal eWalletAmount = BigDecimal.ZERO;
        if (prepaidCardCosts != null && prepaidCardCosts.size() > 0) {
            for (PrepaidCardCost prepaidCardCost : prepaidCardCosts) {
                eWalletAmount = eWalletAmount.add(prepaidCardCost.getAmount());
            }
        }
        // Total = change + pass + prepay + e-wallet - point exchange: 50 + 20 + 10 + 5 - 16 = 69.
        BigDecimal fixedAmount = changeAmount.add(passProductAmount).add(prepayAmount).add(eWalletAmount).subtract(pointExchangeAmount);
        sdkTicket.setTotalAmount(fixedAmount);
        LL.w("FFFFFFFF amount = " + amount + ", changePay = " + changeAmount);

        sdkTicket.setRounding(rounding);

        // Profit starts from the same total minus cost and then drops each positive fee.
        // Continuing the example, a cost of 30 and a service fee of 3 give 69 - 30 - 3 = 36. Tax
        // is taken off only when cash-and-card mode is off.
        BigDecimal fixedProfit = changeAmount.add(passProductAmount).add(prepayAmount).add(eWalletAmount).subtract(pointExchangeAmount).subtract(cost);
        if (!AppSettings.enableCashAndCard && taxFee != null && taxFee.compareTo(BigDecimal.ZERO) > 0) {
            fixedProfit = fixedProfit.subtract(taxFee);
        }
        if (serviceFee != null && serviceFee.compareTo(BigDecimal.ZERO) > 0) {
            fixedProfit = fixedProfit.subtract(serviceFee);
        }
        if (surchargeAmount != null && surchargeAmount.compareTo(BigDecimal.ZERO) > 0) {
            fixedProfit = fixedProfit.subtract(surchargeAmount);
        }

        if (gratuity != null && gratuity.compareTo(BigDecimal.ZERO) > 0) {
            fixedProfit = fixedProfit.subtract(gratuity);
        }

        sdkTicket.setTotalProfit(fixedProfit);
        sdkTicket.setSdkTicketDeliveryType(sdkTicketDeliveryType);

        // Serial = millisecond time string plus the cashier sequence padded to four digits, so
        // sequence 7 gives a 0007 suffix; fixedSn forces 9999, and a wholesale order source with a
        // web order number uses that number instead.
        DecimalFormat df2 = new DecimalFormat("0000");
        String strDate = DateUtils.getNowMillisString();
        String sn = strDate + df2.format(GlobalState.cashierSeq);
        if (fixedSn) {
            sn = strDate + "9999";
        }
        if (orderSource != null && orderSource.contains("ZIYING_WHOLESALE") && !TextUtils.isEmpty(webOrderNo)) {
            sn = webOrderNo;
        }

        sdkTicket.setSn(sn);

        sdkTicket.setTaxFee(taxFee);
        sdkTicket.setServiceFee(serviceFee);
        sdkTicket.setGratuity(gratuity);

        // Only SEND and TAKE delivery types mark the ticket as spent outside the store; NULL and
        // other types leave it 0.
        boolean spentOutStore = false;
        if (sdkTicketDeliveryType != null) {
            if (sdkTicketDeliveryType != SdkTicketDeliveryTypeEnum.NULL.getSdkTicketDeliveryType()) {
                if (sdkTicketDeliveryType == SdkTicketDeliveryTypeEnum.SEND.getSdkTicketDeliveryType() || sdkTicketDeliveryType == SdkTicketDeliveryTypeEnum.TAKE.getSdkTicketDeliveryType()) {
                    spentOutStore = true;
                }
            }
        }

        sdkTicket.setSpendOutStore(spentOutStore ? 1 : 0);
        // The people count is copied only when the sale came from a hang receipt.
        if (posState.hasHangReceipt) {
            sdkTicket.setPeopleNum(GlobalState.checkoutContext.sellingData.cnt);
        }

        // Items are linked back to the ticket so they are written with its uid.
        for (SdkTicketItem sdkTicketItem : soldTicketItems) {
            sdkTicketItem.setSdkTicket(sdkTicket);
        }

        // Holds the balance after any override from the balance payment above.
        BigDecimal bigDecimal = customerBalance;
        BigDecimal amountCharging = BigDecimal.ZERO;

        // Charged amount = sum of all payments + chargeMoney: payments of 40 and 30 with 5 charge
        // money give 75.
        for (SdkTicketPayment sdkTicketPayment : payments) {
            amountCharging = amountCharging.add(sdkTicketPayment.getAmount());
        }
        amountCharging = amountCharging.add(chargeMoney);

        LL.w("XXXXXXX333 customerPoint = " + customerPoint);
        // For a web order with no customer, customers stored under the web order number are looked
        // up; the first one becomes the ticket customer, and every matching row is deleted so it
        // is used only once.
        if (!TextUtils.isEmpty(webOrderNo) && customer == null) {
            List<TicketCustomer> ticketCustomers = CustomerTable.getInstance().queryCustomers("sn=?", new String[]{webOrderNo});
            LL.e("dev", ">>>>>>>>>>>>>ticketCustomers size >>>>> " + ticketCustomers.size());
            if (ticketCustomers.size() > 0) {
                SdkCustomer tempsdkCustomer = ticketCustomers.get(0).getSdkCustomer();
                for (TicketCustomer ticketCustomerTemp : ticketCustomers) {
                    CustomerTable.getInstance().delete(ticketCustomerTemp);
                }
                sdkTicket.setSdkCustomer(tempsdkCustomer);
            }

        }


        // The status written to the ticket is 10 when sentState is 1 and 1 otherwise.
        int sended;
        if (1 == sentState) {
            sended = 10;
        } else {
            sended = 1;
        }

        LL.e("dev", "sentState ==== " + sended);

        Ticket soldTicket = new Ticket(sdkTicket, amountCharging, chargeMoney, bigDecimal, customerPoint, sended, -999);
        LL.w("XXXXX saveTables = " + restaurantTables);
        soldTicket.setSdkRestaurantTables(restaurantTables);
        soldTicket.setMarkNO(markNO);
        soldTicket.setSdkGuider(sdkGuider);
        soldTicket.setSaleGuiderList(saleGuiderList);
        soldTicket.setAlreadyCalculatePointToMoney(1);

        soldTicket.setSellTicketUid(sellTicketUid);
        LL.w("222 SellTicketUid = " + soldTicket.getSellTicketUid());

        // Unless discounts are skipped or a value was preset, reward points come from the discount
        // result, and zero is used when there is none.
        if (!noDiscountCalc && customerRewardPoint == null) {
            customerRewardPoint = (checkoutState.discountResult != null) ? checkoutState.discountResult.getCustomerRewardPoint() : null;
            LL.e("dev", "XXXXXX customerRewardPoint = " + customerRewardPoint);
            if (customerRewardPoint == null) {
                customerRewardPoint = BigDecimal.ZERO;
            }
        }
        soldTicket.setCustomerRewardPoint(customerRewardPoint);
        soldTicket.setAppliedMoneyFromCustomerPoint(appliedMoneyFromCustomerPoint);

        LL.w("QQQQQ sdkTicketpayments set");
        // Extra remark is appended in parentheses: remark A with extra B gives A(B); a null remark
        // gives (B).
        if (StringUtils.isValidString(extraRemark)) {
            remark = (remark == null ? "" : remark) + "(" + extraRemark + ")";
        }
        // With managerCommFunction 4 the remark is prefixed by the self-service label and tag, and
        // by the platform order number when one is set.
        if (4 == AppSettings.managerCommFunction) {
            String selfStr = PosApplication.getInstance().getString(R.string.self_service) + selfServiceTag;
            if (!StringUtils.isBlank(platformOrderNo)) {
                selfStr = selfStr + "(支付平台单号:" + platformOrderNo + ")";
            }
            soldTicket.setRemark(selfStr + (remark == null ? "" : remark));
        } else {
            soldTicket.setRemark(remark);
        }


        soldTicket.setUserTicketTagUids(userTicketTagUids);

        soldTicket.setSurchargeAmount(surchargeAmount);
        soldTicket.setReservationTime(reservationTime);
        soldTicket.setPrePay(prePay);

        soldTicket.setWarehouseUserName(warehouseUserName);
        soldTicket.setStockFlowType(stockFlowType);
        soldTicket.setWarehouseUserId(warehouseUserId);
        soldTicket.setChangeSave(changeSave);

        soldTicket.setExternalOrderNo(externalOrderNo);
        soldTicket.setLocalOrderNo(localOrderNo);
        soldTicket.setOrderSource(orderSource);
        soldTicket.setIsHangReceipt(hangReceipt ? 1 : 0);

        // Each prepaid card cost is stamped with this ticket's serial so it can be matched to the
        // ticket.
        if (prepaidCardCosts != null && prepaidCardCosts.size() > 0) {
            for (PrepaidCardCost prepaidCardCost : prepaidCardCosts) {
                prepaidCardCost.setSn(sdkTicket.getSn());
            }
            soldTicket.setPrepaidCardCostList(prepaidCardCosts);
        }

        // For an appointment, pickup type is copied and, when begin and end are both set, the
        // reservation time becomes their first 16 characters joined by a hyphen; both strings must
        // be at least 16 characters long.
        if (posState.hasAppointment && posState.sellingData.appointment != null) {
            soldTicket.setPickupType(posState.sellingData.appointment.getPickupType());
            String beginTime = posState.sellingData.appointment.getBeginDateTime();
            String endTime = posState.sellingData.appointment.getEndDateTime();
            if (!TextUtils.isEmpty(beginTime) && !TextUtils.isEmpty(endTime)) {
                String reservationTimeTemp = beginTime.substring(0, 16) + "-" + endTime.substring(0, 16);
                soldTicket.setReservationTime(reservationTimeTemp);
            }
        }

        soldTicket.setHangOrderTempUids(hangOrderTempUids);
        return soldTicket;
    }

    /**
     * Records receipt data, adjusts stock, handles coupons and third-party payments, and queues
     * receipt and kitchen jobs. It runs once per instance and only when sentState is 0;
     * afterSubmit covers coupons and third-party payments when sentState is 1.
     */
    public void printReceipts() {
        if (printed) return;
        if (sentState != 0) return;
        printed = true;
        // Receipt data is saved before anything is printed, and stock moves down on a sale and up
        // on a refund.
        GlobalState.cashierData.saveReceiptData(false, refund, changeAmount, payments, webOrderNo, taxFee, serviceFee, promotionPassData(products));
        TicketSync.adjustProductStock(products, !refund);
        Coupon coupon = null;
        // Coupons are issued only for sales with neither coupon issue nor printing skipped; the
        // discount result must be present here.
        if (!refund && !skipCouponIssue && !skipPrint) {
            Coupon discountCoupon = checkoutState.discountResult.getCoupon();
            LL.w("GGGGGGG saveLocalOrder coupon = " + discountCoupon);
            if (discountCoupon != null) {
                // In self-checkout the coupon is parked on the sale session and a coupon lottery
                // event goes to the bus and the client display. Otherwise a coupon record with
                // send state 0 is stored and the coupon is passed to the receipt.
                if (AppSettings.enableSelfCheckout) {
                    GlobalState.saleSession.pendingCoupon = discountCoupon;
                    GlobalState.saleSession.ticketUid = ticket.getSdkTicket().getUid();
                    GlobalState.saleSession.customerUid = (checkoutState.loginMember == null) ? 0 : checkoutState.loginMember.getUid();
                    ClientDisplayEvent clientDisplayEvent = new ClientDisplayEvent(ClientDisplayEvent.TYPE_COUPON_LOTTERY);
                    BusProvider.getInstance().post(clientDisplayEvent);
                    ClientDisplayClient.offerClientDisplayEvent(clientDisplayEvent);
                } else {
                    SdkCreateCoupon assoc = new SdkCreateCoupon();
                    assoc.setCode(discountCoupon.getCode());
                    assoc.setTicketUid(ticket.getSdkTicket().getUid());
                    assoc.setCustomerUid((checkoutState.loginMember == null) ? 0 : checkoutState.loginMember.getUid());
                    assoc.setPromotionCouponUid(discountCoupon.getPromotionCoupon().getUid());
                    assoc.setSendState(0);
                    CreateCouponTable.getInstance().insertCoupon(assoc);
                    coupon = discountCoupon;
                }
                LL.w("GGGGGGG has coupon");
            }
        }

        // Each third-party payment gets this ticket's serial, status 0 on a sale, and is inserted
        // locally.
        if (thirdPartyPayments != null && thirdPartyPayments.size() > 0) {
            String sn = ticket.getSdkTicket().getSn();
            for (SdkThirdPartyPayment thirdPartyPayment : thirdPartyPayments) {
                thirdPartyPayment.setSn(sn);
                if (!refund) {
                    thirdPartyPayment.setStatus(0);
                }
                ThirdPartyPaymentDao.getInstance().insert(thirdPartyPayment);
            }
        }

        CashierData.saveCashierData();
        PrintService printService = PrintService.getInstance();
        // When pass usage is not consumed, no receipt is built; only if some payment has the cash
        // code is a NullPrintProtocol job queued.
        if (!passProductConsume) {
            boolean balancePayed = false;
            for (SdkTicketPayment sdkTicketPayment : payments) {
                if (sdkTicketPayment.getPayMethodCode().intValue() == SdkCustomerPayMethod.CODE_CASH) {
                    balancePayed = true;
                    break;
                }
            }

            if (balancePayed) {
                printService.addJob(NullPrintProtocol.getInstance());
            }
        } else {
            // Pass-usage slips go ahead of the sale receipt and are cleared so a second print
            // cannot repeat them.
            if (ListUtil.isNotEmpty(passRecords)) {
                for (PrintJob printInfo : passRecords) {
                    printService.addJob(printInfo);
                }
                passRecords.clear();
            }

            // With managerCommFunction 4 and category-based kitchen printing, one receipt per
            // printer is made. Each product goes to every printer uid listed, comma-separated, on
            // any of its categories, and a printer uid with no matching local printer gets
            // nothing. Each uid must parse as a long.
            if (AppSettings.managerCommFunction == 4 && SettingsStore.isKitchenPrintByCategory()) {
                CateDao cateDao = CateDao.getInstance();
                Map<Long, List<Product>> printerProductsMap = new HashMap<>();
                for (Product product : products) {
                    List<SyncCate> cates = cateDao.queryCates("productUid=?", new String[]{"" + product.getSdkProduct().getUid()});
                    if (cates.size() > 0) {
                        for (SyncCate cate : cates) {
                            String printerUids = cate.getPrinterUids();
                            if (printerUids != null && !printerUids.equals("")) {
                                String[] printer = printerUids.split(",");
                                for (String printerUid : printer) {
                                    Long localPrinterUid = Long.parseLong(printerUid);
                                    List<Product> printProducts = printerProductsMap.get(localPrinterUid);
                                    if (printProducts == null) {
                                        printProducts = new ArrayList<>(5);
                                    }
                                    printProducts.add(product);
                                    printerProductsMap.put(localPrinterUid, printProducts);
                                }
                            }
                        }
                    }
                }

                Set<Long> keySet = printerProductsMap.keySet();
                for (Long printerUid : keySet) {
                    List<Product> printProducts = printerProductsMap.get(printerUid);
                    if (printProducts == null || printProducts.size() == 0)
                        continue;
                    List<LocalUserPrinter> localPrinters = GlobalState.localUserPrinters;
                    for (LocalUserPrinter localUserPrinter : localPrinters) {
                        if (localUserPrinter.getSyncUserPrinter().getUid() == printerUid) {
                            TicketPrintFormatter saleReceiptPrinter = new TicketPrintFormatter(ticket, printProducts, 0, coupon, localUserPrinter.getSyncUserPrinter().getName());
                            printService.addJob(saleReceiptPrinter);
                            break;
                        }
                    }
                }
            } else {
                // When the paper width setting equals that template name, SaleReceiptPrinter is
                // used; any other setting uses TicketPrintFormatter with the coupon.
                if (("针式基础模板").equals(AppSettings.paperWidth)){
                    SaleReceiptPrinter printJob = new SaleReceiptPrinter(ticket, products);
                    printService.addJob(printJob);
                }else {
                    TicketPrintFormatter printJob = new TicketPrintFormatter(ticket, products, 0, coupon);
                    printService.addJob(printJob);
                }
            }
        }

        // Hang receipts stop here, after the receipt but before any kitchen printing.
        if (hangReceipt) {
            return;
        }

        // 只有普通销售单（或设置了反结账厨打）才走厨房打印
        if ((!isReversed && !noDiscountCalc && !refund) || SettingsStore.isReverseKitchenPrint()) {

            if (skipKitchenPrint) {
                return;
            }

            // A refund prints return-item orders in mode 1; a sale prints normal orders in mode 0.
            int orderState = refund ? KitchenOrder.ORDER_STATE_RETURN_ITEM : KitchenOrder.ORDER_STATE_NORMAL;
            int type = refund ? 1 : 0;
            if (skipPrint) {
                return;
            }

            // Without category routing, products are split by attribute2, attribute3 and
            // attribute4 set to y in any case into kitchens 1, 2 and 3. Any flagged product is
            // also added once to the combined list for kitchen 0, so a product flagged on
            // attributes 2 and 4 lands in lists 2, 4 and 1.
            if (!SettingsStore.isKitchenPrintByCategory()) {
                List<Product> kitchenProducts1 = new ArrayList<>();
                List<Product> kitchenProducts2 = new ArrayList<>();
                List<Product> kitchenProducts3 = new ArrayList<>();
                List<Product> kitchenProducts4 = new ArrayList<>();

                for (Product product : products) {
                    boolean hasadd = false;
                    //分厨打印
                    String attribute2 = product.getSdkProduct().getAttribute2();
                    if (attribute2 != null && attribute2.equalsIgnoreCase("y")) {
                        kitchenProducts2.add(product);
                        kitchenProducts1.add(product);
                        hasadd = true;
                    }

                    String attribute3 = product.getSdkProduct().getAttribute3();
                    if (attribute3 != null && attribute3.equalsIgnoreCase("y")) {
                        kitchenProducts3.add(product);
                        if (!hasadd) {
                            kitchenProducts1.add(product);
                            hasadd = true;
                        }
                    }

                    String attribute4 = product.getSdkProduct().getAttribute4();
                    if (attribute4 != null && attribute4.equalsIgnoreCase("y")) {
                        kitchenProducts4.add(product);
                        if (!hasadd) {
                            kitchenProducts1.add(product);
                        }
                    }
                }

                // Each kitchen index is checked twice, once for the KitchenOrder type and once for
                // the dispatcher type, and both jobs can print; the two type objects are reused
                // and re-indexed before each block.
                SupportPrintType supportPrintType = new SupportPrintType(KitchenReceiptDispatcher.class, 1);
                SupportPrintType supportPrintType2 = new SupportPrintType(KitchenOrder.class, 1);
                // Starts at index 1, as set in the constructors above, before indices 2 and 3 and
                // finally 0.
                if (kitchenProducts2.size() > 0) {
                    if (printService.canPrint(supportPrintType2))
                        ManagerHangReceipt.printKitchenOrder(ticket, kitchenProducts2, null, 1, orderState, null, null);
                    if (printService.canPrint(supportPrintType)) {
                        KitchenReceiptDispatcher kitchenReceiptDispatcher = new KitchenReceiptDispatcher(ticket, kitchenProducts2, 1);
                        kitchenReceiptDispatcher.setMode(type);
                        printService.addIndexedJob(kitchenReceiptDispatcher, 1);
                    }
                }

                if (kitchenProducts3.size() > 0) {
                    supportPrintType.setIndex(2);
                    supportPrintType2.setIndex(2);
                    if (printService.canPrint(supportPrintType2))
                        ManagerHangReceipt.printKitchenOrder(ticket, kitchenProducts3, null, 2, orderState, null, null);
                    if (printService.canPrint(supportPrintType)) {
                        KitchenReceiptDispatcher kitchenReceiptDispatcher = new KitchenReceiptDispatcher(ticket, kitchenProducts3, 2);
                        kitchenReceiptDispatcher.setMode(type);
                        printService.addIndexedJob(kitchenReceiptDispatcher, 2);
                    }
                }

                if (kitchenProducts4.size() > 0) {
                    supportPrintType.setIndex(3);
                    supportPrintType2.setIndex(3);
                    if (printService.canPrint(supportPrintType2))
                        ManagerHangReceipt.printKitchenOrder(ticket, kitchenProducts4, null, 3, orderState, null, null);
                    if (printService.canPrint(supportPrintType)) {
                        KitchenReceiptDispatcher kitchenReceiptDispatcher = new KitchenReceiptDispatcher(ticket, kitchenProducts4, 3);
                        kitchenReceiptDispatcher.setMode(type);
                        printService.addIndexedJob(kitchenReceiptDispatcher, 3);
                    }
                }

                if (kitchenProducts1.size() > 0) {
                    supportPrintType.setIndex(0);
                    supportPrintType2.setIndex(0);
                    if (printService.canPrint(supportPrintType2))
                        ManagerHangReceipt.printKitchenOrder(ticket, kitchenProducts1, null, 0, orderState, null, null);
                    if (printService.canPrint(supportPrintType)) {
                        KitchenReceiptDispatcher kitchenReceiptDispatcher = new KitchenReceiptDispatcher(ticket, kitchenProducts1, 0);
                        kitchenReceiptDispatcher.setMode(type);
                        printService.addIndexedJob(kitchenReceiptDispatcher, 0);
                    }
                }
            } else {
                // With category routing, products are grouped per printer uid as in the receipt
                // case; device type 0 receives an indexed dispatcher job and any other type goes
                // through printKitchenOrder.
                CateDao cateDao = CateDao.getInstance();
                Map<Long, List<Product>> printerProductsMap = new HashMap<>();
                for (Product product : products) {
                    List<SyncCate> cates = cateDao.queryCates("productUid=?", new String[]{"" + product.getSdkProduct().getUid()});
                    if (cates.size() > 0) {
                        for (SyncCate cate : cates) {
                            String printerUids = cate.getPrinterUids();
                            if (printerUids != null && !printerUids.equals("")) {
                                String[] printer = printerUids.split(",");
                                for (String printerUid : printer) {
                                    Long localPrinterUid = Long.parseLong(printerUid);
                                    List<Product> printProducts = printerProductsMap.get(localPrinterUid);
                                    if (printProducts == null) {
                                        printProducts = new ArrayList<>(5);
                                    }
                                    printProducts.add(product);
                                    printerProductsMap.put(localPrinterUid, printProducts);
                                }
                            }
                        }
                    }
                }

                Set<Long> keySet = printerProductsMap.keySet();
                for (Long printerUid : keySet) {
                    List<Product> printProducts = printerProductsMap.get(printerUid);
                    if (printProducts == null || printProducts.size() == 0)
                        continue;
                    List<LocalUserPrinter> localPrinters = GlobalState.localUserPrinters;
                    for (LocalUserPrinter localUserPrinter : localPrinters) {
                        if (localUserPrinter.getSyncUserPrinter().getUid() == printerUid) {
                            LL.w("localUserPrinter.getDeviceType() = " + localUserPrinter.getDeviceType());
                            if (localUserPrinter.getDeviceType() == 0) {
                                KitchenReceiptDispatcher kitchenReceiptDispatcher = new KitchenReceiptDispatcher(ticket, printProducts, printerUid);
                                kitchenReceiptDispatcher.setMode(type);
                                printService.addIndexedJob(kitchenReceiptDispatcher, printerUid);
                            } else {
                                ManagerHangReceipt.printKitchenOrder(ticket, printProducts, null, printerUid, orderState, null, null);
                            }
                            break;
                        }
                    }
                }
            }

            // The whole-ticket kitchen job and product labels are queued last, after the
            // per-kitchen jobs.
            sendToPrinter(type);
        }
    }

    /**
     * Undoes a created ticket. For each pass item it adds back the uses createTicket deducted on a
     * sale, or takes them off on a refund. It deletes the stored ticket, logs status 9, restores the cashier
     * sequence and draws a new external order number. It does nothing when no ticket exists.
     */
    public void releaseTicket() {
        if (ticket != null) {
            // Pass counts are reversed only for a real member, matching the condition createTicket
            // used when it changed them.
            if (customer != null && customer.getUid() != 0) {
                String recordPackageUid = null;
                for (Product product : products) {
                    List<DiscountType> discountTypes = product.getDiscountTypes();
                    if (discountTypes != null) {
                        if (discountTypes.contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)) {
                            boolean isCombo = discountTypes.contains(DiscountType.PROMOTION_COMBO);
                            // Later combo items of the same package are skipped, since
                            // createTicket deducted the package once.
                            if (isCombo && recordPackageUid != null && recordPackageUid.equals(product.getPackageUid())) {
                                continue;
                            }
                            recordPackageUid = product.getPackageUid();
                            CustomerPassProductTable customerPassProductTable = CustomerPassProductTable.getInstance();
                            List<SyncCustomerPassProduct> customerPassProducts = customerPassProductTable.queryPassProducts("uid=?", new String[]{product.getSdkCustomerPassProductCost().getUid() + ""});
                            if (ListUtil.isNotEmpty(customerPassProducts)) {
                                SyncCustomerPassProduct syncCustomerPassProduct = customerPassProducts.get(0);
                                int consumeNum = isCombo ? 1 : product.getQty().intValue();

                                int availTimes = syncCustomerPassProduct.getAvailableTimes();

                                // The opposite of createTicket: a sale gets its uses back and a
                                // refund loses the uses it had restored.
                                if (!refund) {
                                    availTimes += consumeNum;
                                } else {
                                    availTimes -= consumeNum;
                                }
                                syncCustomerPassProduct.setAvailableTimes(availTimes);
                                customerPassProductTable.update(syncCustomerPassProduct);
                            }

                        }
                    }
                }
            }

            passRecords.clear();
            // The ticket row is deleted and status 9 is logged even if checkout never inserted the
            // row.
            TicketDao.getInstance().deleteTicket(ticket);
            OperateLogger.logTicketStatus(ticket, 9);
            ticket = null;
            // Clearing submitting lets this instance run checkout again.
            submitting = false;
            cashier = null;
            customer = null;

            // Clears the list createTicket built, leaving the caller's original product list
            // intact.
            products.clear();
            // Restores the sequence taken in nextSnSequence, so the next ticket reuses the serial
            // suffix.
            GlobalState.cashierSeq = savedSn;

            // A fresh external order number keeps a retried payment from reusing the old one.
            GlobalState.checkoutContext.externalOrderNo = NumberUtil.generateUid();
        }
    }

    /**
     * Turns the current checkout into a stored ticket. The steps run in this order: block
     * re-entry, advance the serial number, snapshot cashier and member, build the ticket, add pass
     * and shopping-card payments, store the items, then store, print and finish. submitting is
     * reset by releaseTicket, or when no ticket can be built, so a second call on the same
     * instance returns at once until the ticket is released.
     */
    public synchronized void checkout() {
        // Blocks a second call while a ticket from this instance is still pending.
        if (submitting) return;
        submitting = true;
        passRecords.clear();
        // With managerCommFunction 1 and a hang-receipt sale, a deletion for each distinct receipt
        // sameId is queued to the hang socket, flagged to skip kitchen printing.
        if (1 == AppSettings.managerCommFunction && GlobalState.checkoutContext.hasHangReceipt) {
            HangOrderDel hangOrderDel = new HangOrderDel();
            hangOrderDel.setIsNotKitchenPrint(true);
            List<Long> deleteReceiptUids = new ArrayList<>();
            for (HangReceipt hangReceipt : GlobalState.checkoutContext.hangReceipts) {
                if (!deleteReceiptUids.contains(hangReceipt.getSameId())) {
                    deleteReceiptUids.add(hangReceipt.getSameId());
                }
            }
            hangOrderDel.setDeleteReceiptUids(deleteReceiptUids);
            HangSocketClient.enqueue(hangOrderDel);
        }
        // The sequence advances before createTicket so the serial uses the new value; savedSn
        // keeps the old one for rollback.
        nextSnSequence();
        // Without ticket preview the pending sync counter wraps: with a limit of 100 and a start
        // of 1, going past 100 sets it back to 1.
        if (!AppSettings.enableTicketPreview) {
            ++GlobalState.pendingSyncCount;
            if (GlobalState.pendingSyncCount > SettingsStore.getCounterLimit()) {
                GlobalState.pendingSyncCount = SettingsStore.getCounterStart();
            }
        }

        cashier = GlobalState.cashierData.getLoginCashier().deepCopy();
        // For a sale the current login member is cloned; a refund keeps whatever customer
        // setCustomerInfo gave.
        if (!refund) {
            if (null != checkoutState.loginMember) {
                try {
                    customer = checkoutState.loginMember.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                // Using member points or money defers the save. customerPoint and customerMoney
                // must be non-null here; they start at zero.
                if (customerPoint.compareTo(BigDecimal.ZERO) != 0 || customerMoney.compareTo(BigDecimal.ZERO) != 0) {
                    deferSave = true;
                }
            }
        }

        ticket = createTicket();
        // A null ticket rolls back the sequence and clears the guard so checkout can be retried.
        if (ticket == null) {
            GlobalState.cashierSeq = savedSn;
            submitting = false;
            return;
        }
        LL.w("DDDDD soldTicket.profit = " + ticket.getSdkTicket().getTotalProfit());
        // A sale with pass products or a non-zero pass amount gets a pass-product payment line;
        // its amount can be zero when only hasPassProduct is set.
        if (!refund && (hasPassProduct || passProductAmount != null && passProductAmount.compareTo(BigDecimal.ZERO) != 0)) {
            SdkTicketPayment passProductPay = new SdkTicketPayment();
            passProductPay.setPayMethod("次卡");
            passProductPay.setName("次卡");
            passProductPay.setPayMethodCode(SdkCustomerPayMethod.CODE_PASS_PRODUCT);
            passProductPay.setAmount(passProductAmount);
            payments.add(passProductPay);

            // The first non-pass payment with zero amount is dropped: cash 0 plus pass 20 becomes
            // pass 20 alone.
            if (payments.size() > 1) {

                // 移除第一个金额为0的非次卡支付
                int removeIndex = -1;
                for (int i = 0; i < payments.size(); i++) {
                    SdkTicketPayment removePayment = payments.get(i);
                    if (!removePayment.getPayMethodCode().equals(SdkCustomerPayMethod.CODE_PASS_PRODUCT) && removePayment.getAmount().compareTo(BigDecimal.ZERO) == 0) {
                        removeIndex = i;
                        break;
                    }
                }
                if (removeIndex > -1) {
                    payments.remove(removeIndex);
                }

            }

            deferSave = true;
        }

        // A parallel list that ends up on the ticket; payments keeps its own entries for receipt
        // data and device notification.
        List<SdkTicketPayment> sdkTicketPayments = new ArrayList<>();
        BigDecimal shoppingCardCostAmount = BigDecimal.ZERO;
        int shopingCardPaymentIndex = -1;
        for (int i = 0; i < payments.size(); i++) {
            SdkTicketPayment sdkTicketPayment = payments.get(i);
            sdkTicketPayments.add(sdkTicketPayment);

            if (sdkTicketPayment.getPayMethodCode().intValue() == SdkCustomerPayMethod.CODE_CUSTOMER) {
                deferSave = true;
            } else if (sdkTicketPayment.getPayMethodCode().intValue() == SdkCustomerPayMethod.CODE_SHOPPING_CARD) {
                deferSave = true;
            }

            if (!refund) {
                // When amount rounding is off, each customer-balance payment is run through
                // calcCardCost to find how much of it shopping cards can cover; if there are
                // several, the last one's result and index win.
                if (!AppSettings.enableAmountRound && sdkTicketPayment.getPayMethodCode().intValue() == SdkCustomerPayMethod.CODE_CUSTOMER) {
                    LL.w("xxxx sdkTicketPayment amount = " + sdkTicketPayment.getAmount());

                    CardCostResult cardCostResult = calcCardCost(sdkTicketPayment.getAmount(), products, false);
                    shoppingCardCostAmount = NumberUtil.normalize(cardCostResult.getCardCostAmount());
                    shoppingCardCosts = cardCostResult.getCardCosts();

                    shopingCardPaymentIndex = i;
                }

                // Card costs are stamped with the member uid and this ticket uid, but only on
                // sales with a customer.
                if (shoppingCardCosts != null && customer != null) {
                    for (ShoppingCardCost shoppingCardCost : shoppingCardCosts) {
                        shoppingCardCost.setCustomerUid(customer.getUid());
                        shoppingCardCost.setTicketUid(ticket.getSdkTicket().getUid());
                    }
                }
            }
        }

        ticket.setShoppingCardCostList(shoppingCardCosts);
        ticket.setPrepaidCardCostList(prepaidCardCosts);
        // A positive card cost becomes its own payment. If it equals the balance payment it
        // replaces that payment; if it is smaller the balance payment shrinks, so 50 with a card
        // cost of 30 becomes 20 plus card 30. If it is larger the balance payment stays as it was.
        if (!refund) {
            if (shoppingCardCostAmount.compareTo(BigDecimal.ZERO) > 0) {
                SdkTicketPayment sdkTicketPayment = new SdkTicketPayment();
                sdkTicketPayment.setPayMethod("购物卡");
                sdkTicketPayment.setName("购物卡");
                sdkTicketPayment.setPayMethodCode(SdkCustomerPayMethod.CODE_SHOPPING_CARD);
                sdkTicketPayment.setAmount(shoppingCardCostAmount);
                LL.w("xxxx 购物卡 = " + shoppingCardCostAmount);
                BigDecimal oldShopingCardPaymentAmount = payments.get(shopingCardPaymentIndex).getAmount();
                if (shoppingCardCostAmount.compareTo(oldShopingCardPaymentAmount) == 0) {
                    payments.remove(shopingCardPaymentIndex);
                    sdkTicketPayments.remove(shopingCardPaymentIndex);
                } else if (shoppingCardCostAmount.compareTo(oldShopingCardPaymentAmount) < 0) {
                    payments.get(shopingCardPaymentIndex).setAmount(oldShopingCardPaymentAmount.subtract(shoppingCardCostAmount));
                }

                payments.add(sdkTicketPayment);
                sdkTicketPayments.add(sdkTicketPayment);
            }

            // For each balance payment the member's stored money, when not negative, is
            // subtracted; a positive remainder is recorded as credit: a payment of 80 with 50
            // money gives credit 30.
            if (customer != null) {
                for (SdkTicketPayment paymentWrapper : sdkTicketPayments) {
                    if (paymentWrapper.getPayMethodCode().intValue() == SdkCustomerPayMethod.CODE_CUSTOMER) {
                        BigDecimal creditAmount = paymentWrapper.getAmount();
                        BigDecimal credit = BigDecimal.ZERO;
                        BigDecimal addTemp = customer.getMoney();
                        if (addTemp.compareTo(BigDecimal.ZERO) >= 0) {
                            creditAmount = creditAmount.subtract(customer.getMoney());
                        }
                        LL.e("dev", "==========creditAmount ==" + creditAmount);
                        if (creditAmount.compareTo(BigDecimal.ZERO) > 0) {
                            ticket.getSdkTicket().setCreditAmount(creditAmount);
                        }
                    }
                }
            }
        }

        ticket.setSdkTicketpayments(sdkTicketPayments);
        // Items are written before the deferSave check, so a deferred sale already has its item
        // rows stored.
        TicketItemDao.getInstance().insertItems(soldTicketItems);
        // A deferred sale returns without storing, printing or finishing the ticket; refunds
        // always continue.
        if (deferSave && !refund) {
            return;
        }

        TicketDao.getInstance().insertTicket(ticket);


        // Printing follows the insert so the stored ticket and the receipt agree.
        printReceipts();

        afterSubmit();
    }

    /**
     * Uploads the built ticket and stores it locally only when the server accepts it or answers
     * with a tolerated error. Without network, or on any other error, releaseTicket undoes the
     * ticket and error() is called. Needs ticket from a prior checkout.
     */
    public void submitOnline(final OperationCallback operationCallback) {

        if (!NetworkUtils.isNetworkAvailable()) {
            releaseTicket();
            operationCallback.error();
            return;
        }

        String tag = ApiUrlConfig.ticketAddUrl;
        Map<String, Object> clientParameters = new HashMap<String, Object>();
        clientParameters.put("tickets", TicketSync.buildTicketAdds(ticket));
        clientParameters.putAll(ApiUrlConfig.extras);
        // A 15 second timeout, 7 retries and a backoff multiplier of 0 keep every retry at the
        // same timeout.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(15000, 7, 0);
        RequestHelper.sendWithHeaders(tag, null, PosApplication.getInstance(), clientParameters, null, null, retryPolicy, new ApiCallback() {

            @Override
            public void success(ApiRespondData respondData) {
                Integer errorCode = respondData.getErrorCode();
                // Error code 9010, success, or a tolerated message all store the ticket; 9010
                // marks the ticket's sent state 1 and the rest 0. afterSubmit reads the instance's
                // sentState field, not this ticket value.
                if ((errorCode != null && errorCode == 9010) || respondData.isSuccess() || isRetryableError(respondData.getAllErrorMessage())) {
                    if (errorCode != null && errorCode == 9010) {
                        ticket.setSentState(1);
                    } else {
                        ticket.setSentState(0);
                    }
                    TicketDao.getInstance().insertTicket(ticket);

                    afterSubmit();

                    operationCallback.onSuccess();
                } else {
                    releaseTicket();
                    operationCallback.error();
                }
            }

            @Override
            public void error(ApiRespondData respondData) {
                // A network-level error with a tolerated message is still stored as sent state 0
                // and reported as success.
                if (isRetryableError(respondData.getAllErrorMessage())) {
                    ticket.setSentState(0);
                    TicketDao.getInstance().insertTicket(ticket);
                    afterSubmit();
                    operationCallback.onSuccess();
                } else {
                    releaseTicket();
                    operationCallback.error();
                }
            }
        });
    }

    /**
     * True only for a non-empty message containing one of the listed duplicate-order or coupon
     * fragments; null or empty gives false.
     */
    public static boolean isRetryableError(String errorMessage) {
        return !TextUtils.isEmpty(errorMessage) && (errorMessage.equals("") || errorMessage.contains("订单重复") || errorMessage.contains("优惠券失效") || errorMessage.contains("优惠券已停用") || errorMessage.contains("优惠券号不足") || errorMessage.contains("优惠券号已经存在"));
    }

    /**
     * Finishes a stored ticket. When sentState is 1, where printReceipts returned early, it
     * records the coupon and third-party payments instead; for sales it then notifies the payment
     * device.
     */
    private void afterSubmit() {
        if (1 == sentState) {
            Coupon coupon = checkoutState.discountResult.getCoupon();
            if (coupon != null) {
                SdkCreateCoupon assoc = new SdkCreateCoupon();
                assoc.setCode(coupon.getCode());
                assoc.setTicketUid(ticket.getSdkTicket().getUid());
                assoc.setCustomerUid((checkoutState.loginMember == null) ? 0 : checkoutState.loginMember.getUid());
                assoc.setPromotionCouponUid(coupon.getPromotionCoupon().getUid());
                assoc.setSendState(0);
                CreateCouponTable.getInstance().insertCoupon(assoc);
            }

            if (thirdPartyPayments != null && thirdPartyPayments.size() > 0) {
                String sn = ticket.getSdkTicket().getSn();
                for (SdkThirdPartyPayment thirdPartyPayment : thirdPartyPayments) {
                    thirdPartyPayment.setSn(sn);
                    if (!refund) {
                        thirdPartyPayment.setStatus(0);
                    }
                    ThirdPartyPaymentDao.getInstance().insert(thirdPartyPayment);
                }
            }
        }

        if (!refund) {
            notifyPaymentDevice(payments);
        }
    }

    /**
     * Saves the current sequence to savedSn first. On the same day as the stored day string it
     * increments; on a new day it restarts at 1, stores today and resets the pending sync counter.
     * Static and synchronized, so calls from any instance are serialised.
     */
    public static synchronized void nextSnSequence() {
        savedSn = GlobalState.cashierSeq;
        if (GlobalState.cashierName != null && DateUtils.getToday().equals(GlobalState.cashierName)) {
            ++GlobalState.cashierSeq;
        } else {
            GlobalState.cashierSeq = 1;
            GlobalState.cashierName = DateUtils.getToday();
            GlobalState.pendingSyncCount = SettingsStore.getCounterStart();
        }
    }

    /**
     * Total covered by shopping cards plus the per-card breakdown.
     */
    public static class CardCostResult {
        private BigDecimal cardCostAmount;
        private List<ShoppingCardCost> cardCosts;

        public BigDecimal getCardCostAmount() {
            return cardCostAmount;
        }

        public void setCardCostAmount(BigDecimal cardCostAmount) {
            this.cardCostAmount = cardCostAmount;
        }

        public List<ShoppingCardCost> getCardCosts() {
            return cardCosts;
        }

        public void setCardCosts(List<ShoppingCardCost> cardCosts) {
            this.cardCosts = cardCosts;
        }
    }

    /**
     * Splits an amount across the shopping cards in the current selling data.
     */
    public static CardCostResult calcCardCost(BigDecimal newAmount, List<Product> allProducts, boolean doRefund) {
        return calcCardCostFromCards(newAmount, allProducts, GlobalState.checkoutContext.sellingData.sdkShoppingCards, doRefund);
    }

    /**
     * Finds how much of newAmount eligible shopping cards can pay, category by category, capped at
     * newAmount and rounded to 2 places half-even. Each product must have a non-null discount-type
     * list.
     */
    public static CardCostResult calcCardCostFromCards(BigDecimal newAmount, List<Product> allProducts, List<SdkShoppingCard> sdkShoppingCards, boolean doRefund) {
        List<ShoppingCardCost> shoppingCardCosts = new ArrayList<>();
        HashMap<Long, BigDecimal> cateProductAmount = new HashMap<>(10);
        BigDecimal eachAmount;
        // Sums amounts per category for products not paid by a pass; the category comes from
        // categoryUid or, if that is 0, from the attached category, and products with no category
        // are left out.
        for (Product pProduct : allProducts) {
            if (!pProduct.getDiscountTypes().contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)) {
                SdkProduct sdkProduct = pProduct.getSdkProduct();
                long cateUid = sdkProduct.getCategoryUid();
                if (cateUid == 0) {
                    SdkCategory sdkCategory = sdkProduct.getSdkCategory();
                    if (sdkCategory != null) {
                        cateUid = sdkCategory.getUid();
                    } else {
                        cateUid = 0;
                    }
                }

                if (cateUid != 0) {
                    BigDecimal amount = cateProductAmount.get(cateUid);
                    if (amount == null) {
                        eachAmount = pProduct.getAmount();
                    } else {
                        eachAmount = amount.add(pProduct.getAmount());
                    }

                    LL.w("XXXXXX categoryUid = " + cateUid + ", amount = " + eachAmount);
                    cateProductAmount.put(cateUid, eachAmount);
                }
            }
        }

        BigDecimal shoppingCardCostAmount = BigDecimal.ZERO;
        if (ListUtil.isNotEmpty(sdkShoppingCards)) {
            ShoppingCardBasisDao shoppingCardBasisDao = ShoppingCardBasisDao.getInstance();
            String nowDateTime = DateUtils.getNowDateTimeString();
            for (SdkShoppingCard sdkShoppingCard : sdkShoppingCards) {
                LL.w("sdkShoppingCard = " + sdkShoppingCard.getUid() + ", banlance = " + sdkShoppingCard.getBalance());
                BigDecimal balance = sdkShoppingCard.getBalance().add(BigDecimal.ZERO);
                eachAmount = balance;
                String startDatetime = sdkShoppingCard.getStartUseDateTime();
                String expireDatetime = sdkShoppingCard.getExpireDateTime();
                // A card is used only if enabled, with a positive balance, and inside its start
                // and expiry times. Blank times are open, and times are compared as strings
                // against the same date-time format.
                if (sdkShoppingCard.getEnable() != 0 && sdkShoppingCard.getBalance().compareTo(BigDecimal.ZERO) > 0 && (StringUtils.isBlank(startDatetime) || startDatetime.compareTo(nowDateTime) <= 0) && (StringUtils.isBlank(expireDatetime) || expireDatetime.compareTo(nowDateTime) >= 0)) {
                    List<SyncShoppingCardBasis> shoppingCardBasises = shoppingCardBasisDao.query("shoppingCardRuleUid=?", new String[]{sdkShoppingCard.getShoppingCardRuleUid() + ""});
                    LL.w("shoppingCardRuleUid = " + sdkShoppingCard.getShoppingCardRuleUid() + ", shoppingCardBasises = " + shoppingCardBasises.size());
                    BigDecimal curAmount;
                    boolean hasOverflow = false;
                    long shoppingCardUid = sdkShoppingCard.getUid();
                    for (SyncShoppingCardBasis shoppingCardBasis : shoppingCardBasises) {
                        BigDecimal amount = cateProductAmount.get(shoppingCardBasis.getCategoryUid());
                        // Each basis category takes the smaller of the card's remaining balance
                        // and the category's remaining amount.
                        if (amount != null && amount.compareTo(BigDecimal.ZERO) > 0 && eachAmount.compareTo(BigDecimal.ZERO) > 0) {
                            if (eachAmount.compareTo(amount) >= 0) {
                                curAmount = amount;
                            } else {
                                curAmount = eachAmount;
                            }

                            LL.w("xxxx shoppingCardCostAmount = " + shoppingCardCostAmount + ", costAmount = " + curAmount);
                            BigDecimal ta = shoppingCardCostAmount.add(curAmount);
                            // Going past newAmount trims the take to what is left and stops all
                            // cards. Example: newAmount 50 with categories A 40 and B 30; card 1
                            // with 35 on A takes 35, and card 2 on B would reach 65, so it takes
                            // 15 and the total is 50.
                            if (ta.compareTo(newAmount) > 0) {
                                curAmount = newAmount.subtract(shoppingCardCostAmount);
                                hasOverflow = true;
                            }
                            LL.w("xxxx hasOverflow = " + hasOverflow);

                            // One cost entry per card: later categories add to it, and the name
                            // and category are taken from the first match.
                            boolean hasSame = false;
                            for (ShoppingCardCost shoppingCardCost : shoppingCardCosts) {
                                if (shoppingCardCost.getUid() == shoppingCardUid) {
                                    hasSame = true;

                                    shoppingCardCost.setAmount(shoppingCardCost.getAmount().add(curAmount));
                                    LL.w("hasSame, amount = " + shoppingCardCost.getAmount());
                                    break;
                                }
                            }

                            if (!hasSame) {
                                ShoppingCardCost shoppingCardCost = new ShoppingCardCost();
                                shoppingCardCost.setUid(shoppingCardUid);
                                shoppingCardCost.setAmount(curAmount);
                                shoppingCardCost.setCategoryUid(shoppingCardBasis.getCategoryUid());
                                shoppingCardCost.setBalance(sdkShoppingCard.getBalance());
                                shoppingCardCost.setExpireDateTime(sdkShoppingCard.getExpireDateTime());
                                shoppingCardCost.setStartUseDateTime(sdkShoppingCard.getStartUseDateTime());

                                List<SyncShoppingCardRule> rules = ShoppingCardRuleDao.getInstance().query("uid=?", new String[]{sdkShoppingCard.getShoppingCardRuleUid() + ""});
                                if (rules != null && rules.size() > 0) {
                                    shoppingCardCost.setName(rules.get(0).getName());
                                }

                                shoppingCardCosts.add(shoppingCardCost);
                            }


                            // Lowering the category remainder keeps later cards from covering the
                            // same amount again.
                            cateProductAmount.put(shoppingCardBasis.getCategoryUid(), amount.subtract(curAmount));
                            eachAmount = eachAmount.subtract(curAmount);

                            LL.w("xxxx shoppingCardCost uid = " + shoppingCardUid + ", amount = " + curAmount);
                            shoppingCardCostAmount = shoppingCardCostAmount.add(curAmount);
                            if (hasOverflow) {
                                break;
                            }

                            // An empty card moves on to the next card.
                            if (eachAmount.compareTo(BigDecimal.ZERO) == 0) {
                                break;
                            }


                        }

                    }

                    if (hasOverflow) {
                        break;
                    }
                }

            }


        }

        CardCostResult result = new CardCostResult();
        result.setCardCostAmount(shoppingCardCostAmount.setScale(2, RoundingMode.HALF_EVEN));
        result.setCardCosts(shoppingCardCosts);
        return result;
    }

    /**
     * Lists each usable card in the current selling data that covers at least one category in the
     * cart, without amounts, for display or choice. One entry per card, with its first matching
     * category, rule uid and rule name.
     */
    public static ArrayList<ShoppingCardCost> buildShoppingCardCosts(List<Product> allProducts) {
        ArrayList<ShoppingCardCost> shoppingCardCosts = new ArrayList<>();
        HashMap<Long, BigDecimal> cateProductAmount = new HashMap<>(10);
        for (Product pProduct : allProducts) {
            if (!pProduct.getDiscountTypes().contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)) {
                SdkProduct sdkProduct = pProduct.getSdkProduct();
                long cateUid = sdkProduct.getCategoryUid();
                if (cateUid == 0) {
                    SdkCategory sdkCategory = sdkProduct.getSdkCategory();
                    if (sdkCategory != null) {
                        cateUid = sdkCategory.getUid();
                    } else {
                        cateUid = 0;
                    }
                }

                if (cateUid != 0) {
                    BigDecimal amount = cateProductAmount.get(cateUid);
                    BigDecimal eachAmount;
                    if (amount == null) {
                        eachAmount = pProduct.getAmount();
                    } else {
                        eachAmount = amount.add(pProduct.getAmount());
                    }

                    LL.w("XXXXXX categoryUid = " + cateUid + ", amount = " + eachAmount);
                    cateProductAmount.put(cateUid, eachAmount);
                }
            }
        }


        List<SdkShoppingCard> sdkShoppingCards = GlobalState.checkoutContext.sellingData.sdkShoppingCards;
        if (ListUtil.isNotEmpty(sdkShoppingCards)) {
            ShoppingCardBasisDao shoppingCardBasisDao = ShoppingCardBasisDao.getInstance();
            String nowDateTime = DateUtils.getNowDateTimeString();
            for (SdkShoppingCard sdkShoppingCard : sdkShoppingCards) {
                LL.w("sdkShoppingCard = " + sdkShoppingCard.getUid() + ", banlance = " + sdkShoppingCard.getBalance());
                sdkShoppingCard.getBalance().add(BigDecimal.ZERO);
                String startDatetime = sdkShoppingCard.getStartUseDateTime();
                String expireDatetime = sdkShoppingCard.getExpireDateTime();
                // Same enable, balance and date checks as calcCardCostFromCards.
                if (sdkShoppingCard.getEnable() != 0 && sdkShoppingCard.getBalance().compareTo(BigDecimal.ZERO) > 0 && (StringUtils.isBlank(startDatetime) || startDatetime.compareTo(nowDateTime) <= 0) && (StringUtils.isBlank(expireDatetime) || expireDatetime.compareTo(nowDateTime) >= 0)) {
                    List<SyncShoppingCardBasis> shoppingCardBasises = shoppingCardBasisDao.query("shoppingCardRuleUid=?", new String[]{sdkShoppingCard.getShoppingCardRuleUid() + ""});
                    LL.w("shoppingCardRuleUid = " + sdkShoppingCard.getShoppingCardRuleUid() + ", shoppingCardBasises = " + shoppingCardBasises.size());
                    long shoppingCardUid = sdkShoppingCard.getUid();
                    for (SyncShoppingCardBasis shoppingCardBasis : shoppingCardBasises) {
                        BigDecimal amount = cateProductAmount.get(shoppingCardBasis.getCategoryUid());
                        // Only categories absent from the cart are skipped; a category whose total
                        // is zero still qualifies.
                        if (amount == null) {
                            continue;
                        }

                        boolean hasSame = false;
                        for (ShoppingCardCost shoppingCardCost : shoppingCardCosts) {
                            if (shoppingCardCost.getUid() == shoppingCardUid) {
                                hasSame = true;
                                break;
                            }
                        }

                        if (!hasSame) {
                            ShoppingCardCost shoppingCardCost = new ShoppingCardCost();
                            shoppingCardCost.setUid(shoppingCardUid);
                            shoppingCardCost.setCategoryUid(shoppingCardBasis.getCategoryUid());
                            shoppingCardCost.setBalance(sdkShoppingCard.getBalance());
                            shoppingCardCost.setExpireDateTime(sdkShoppingCard.getExpireDateTime());
                            shoppingCardCost.setStartUseDateTime(sdkShoppingCard.getStartUseDateTime());
                            shoppingCardCost.setShoppingCardRuleUid(sdkShoppingCard.getShoppingCardRuleUid());
                            List<SyncShoppingCardRule> rules = ShoppingCardRuleDao.getInstance().query("uid=?", new String[]{sdkShoppingCard.getShoppingCardRuleUid() + ""});
                            if (rules != null && rules.size() > 0) {
                                shoppingCardCost.setName(rules.get(0).getName());
                            }

                            shoppingCardCosts.add(shoppingCardCost);
                        }

                    }

                }
            }
        }

        return shoppingCardCosts;
    }

    public boolean isDeferSave() {
        return deferSave;
    }

    /**
     * Maps an online channel name, ignoring case, to a payment with an online-shop code.
     * Unrecognised names keep the name with the net-order code; name must be non-null.
     */
    public static SdkTicketPayment paymentForOnlineChannel(String name) {
        SdkTicketPayment sdkTicketPayment = new SdkTicketPayment();
        if (name.equalsIgnoreCase("Cash")) {
            sdkTicketPayment.setPayMethod("货到付款");
            sdkTicketPayment.setPayMethodCode(SdkCustomerPayMethod.CODE_ESHOP_CASH);
        } else if (name.equalsIgnoreCase("CustomerBalance")) {
            sdkTicketPayment.setPayMethod("网店会员储值");
            sdkTicketPayment.setPayMethodCode(SdkCustomerPayMethod.CODE_ESHOP_CUSTOMER);
        } else if (name.equalsIgnoreCase("AliPay") || name.equalsIgnoreCase("FastAliPay")) {
            sdkTicketPayment.setPayMethod("网店支付宝");
            sdkTicketPayment.setPayMethodCode(SdkCustomerPayMethod.CODE_ESHOP_ALIPAY);
        } else if (name.equalsIgnoreCase("Wxpay")) {
            sdkTicketPayment.setPayMethod("网店微信");
            sdkTicketPayment.setPayMethodCode(SdkCustomerPayMethod.CODE_ESHOP_WEIXIN);
        } else {
            sdkTicketPayment.setPayMethod(name);
            sdkTicketPayment.setPayMethodCode(SdkCustomerPayMethod.CODE_NET_ORDER);
        }

        return sdkTicketPayment;
    }

    /**
     * Returns null for a null or empty list; otherwise one entry of quantity and amount per
     * product with a non-zero promotion pass uid, possibly an empty list.
     */
    public static List<PromotionPassProductData> promotionPassData(List<Product> products) {
        List<PromotionPassProductData> promotionPassProductsData = null;
        if (ListUtil.isNotEmpty(products)) {
            promotionPassProductsData = new ArrayList<>(products.size());
            for (Product p : products) {
                LL.e("dev", ">>>>>> product promotionpassProductUid == " + p.getPromotionPassProductUid());
                if (p.getPromotionPassProductUid() == 0) {
                    continue;
                }

                PromotionPassProductData data = new PromotionPassProductData();
                data.totalQty = p.getQty();
                data.totalAmount = p.getAmount();
                promotionPassProductsData.add(data);
            }
        }

        return promotionPassProductsData;
    }

    /**
     * Same as promotionPassData but reads quantity and total from ticket items.
     */
    public static List<PromotionPassProductData> promotionPassDataFromItems(List<SdkTicketItem> promotionPassProducts) {
        List<PromotionPassProductData> promotionPassProductsData = null;
        if (ListUtil.isNotEmpty(promotionPassProducts)) {
            promotionPassProductsData = new ArrayList<>(promotionPassProducts.size());
            for (SdkTicketItem p : promotionPassProducts) {
                LL.e("dev", ">>>>>> SdkTicketItem promotionpassProductUid == " + p.getPromotionPassProductUid());
                if (p.getPromotionPassProductUid() == 0) {
                    continue;
                }

                PromotionPassProductData data = new PromotionPassProductData();
                data.totalQty = p.getQuantity();
                data.totalAmount = p.getTotalAmount();
                promotionPassProductsData.add(data);
            }
        }
        return promotionPassProductsData;
    }

    /**
     * Sends the sale to an attached payment device only when there is exactly one payment, a
     * device can be created, and the payment's code is 1, 2 or 48. The device is created before
     * the count check.
     */
    private void notifyPaymentDevice(List<SdkTicketPayment> sdkTicketPayments) {
        if (ListUtil.isEmpty(sdkTicketPayments))
            return;

        PaymentProcessor paymentProcessor = PosApplication.hardwareManager.createEquipment(PosApplication.getInstance());
        if (paymentProcessor == null)
            return;

        if (sdkTicketPayments.size() != 1)
            return;

        SdkTicketPayment sdkTicketPayment = sdkTicketPayments.get(0);
        Integer methodCode = sdkTicketPayment.getPayMethodCode();
        if (methodCode != 1 && methodCode != 2 && methodCode != 48) {
            return;
        }

        String orderInfo = posState.buildThirdPayJson(sdkTicketPayment.getName());
        PaymentRequest req = new PaymentRequest();
        // The request amount is the checkout amount, not the payment line's amount, and the order
        // number is the current external order number.
        req.setAmount(checkoutState.amount);
        req.setOrderNo(GlobalState.checkoutContext.externalOrderNo + "");
        // The pay method is taken from the snapshot entry with the same code and stays unset if
        // none matches.
        for (SdkCustomerPayMethod sdkCustomerPayMethod : GlobalState.payMethodSnapshot) {
            if (sdkCustomerPayMethod.getCode().equals(methodCode)) {
                req.setPayMethod(sdkCustomerPayMethod);
                break;
            }
        }
        req.setOrderInfo(orderInfo);

        paymentProcessor.processPayment(req, new PaymentCallback() {
        });
    }

    /**
     * Queues a whole-ticket kitchen job in the given mode (0 sale, 1 refund) and prints product
     * labels for the same products.
     */
    private void sendToPrinter(int type) {
        PrintJob printJob = new KitchenTicketPrinter(ticket, products, 0);
        ((KitchenTicketPrinter) printJob).setMode(type);
        PrintService.getInstance().addJob(printJob);
        GlobalState.printProductLabels(ticket, products, type);
    }

    /**
     * Maps 8, 17 and 7 to channel names that paymentForOnlineChannel recognises; any other value
     * gives Cash.
     */
    public static String getPaymentChannelName(int val) {
        String tag = "Cash";
        switch (val) {
            case 8:
                tag = "AliPay";
                break;
            case 17:
                tag = "Wxpay";
                break;
            case 7:
                tag = "CustomerBalance";
                break;
        }
        return tag;
    }
}
