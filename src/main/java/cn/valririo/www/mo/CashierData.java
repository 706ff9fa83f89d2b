/*
 * Keeps a running tally of one cashier shift's money and ticket counts, and writes it back to the
 * handover record after each change. Sales, returns and cancellations go through saveReceiptData,
 * which picks add or subtract for each ticket and spreads its payments over per-method rows.
 * Recharges, pass products, gift packages, prepay and prepaid-card sales have their own methods
 * that merge amounts into method-keyed lists. Most mutators end with the static saveCashierData,
 * which persists GlobalState.cashierData under GlobalState.handover's id, so they depend on those
 * globals being set and on this being that same instance. The two-argument saveCashierData closes
 * the shift by stamping the logout time, loading promotion summaries and updating the handover
 * status; clear and updatePayments reset or re-align the tally between uses.
 */
package cn.valririo.www.mo;

import android.text.TextUtils;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config2.R;
import cn.valririo.www.database.HandoverDao;
import cn.valririo.www.database.TicketDao;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.CashierTicketPayment;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkTicketPayment;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Amounts are BigDecimal and counts are int. The public constructor starts every amount at zero
 * and every list empty, except cashierTicketPayments, which gets one zero row per configured pay
 * method. Rows in the payment lists are matched by their SdkCustomerPayMethod, using equals for
 * most lists and the method code for prepayPayments.
 */
public class CashierData implements Serializable {
    /**
     * 当班收银员
     */
    private SdkCashier loginCashier;
    /**
     * 当班并且未作废的小票数量
     */
    private int oddNum;
    /**
     * 作废小票数量
     */
    private int backOddNum;
    /**
     * 消费金额
     */
    private BigDecimal saleAmount;
    /**
     * 充值金额，为所有充值的总和
     */
    private BigDecimal chargeAmount;
    /**
     * 充值现金
     */
    private BigDecimal chargeCashAmount;
    /**
     * 充值银行卡
     */
    private BigDecimal chargeUnionAmount;
    /**
     * 充值支付宝
     */
    private BigDecimal chargeAlipayAmount;
    /**
     * 充值微信
     */
    private BigDecimal chargeWxPayAmount;
    /**
     * 线上支付
     */
    private BigDecimal onlinePayAmount;
    /**
     * 各种支付方式的情况
     */
    private List<CashierTicketPayment> cashierTicketPayments;
    /**
     * 备用金
     */
    private BigDecimal revolvingAmount;
    /**
     * 赠送金额
     */
    private BigDecimal giftAmount;
    /**
     * 退货金额
     */
    private BigDecimal backAmount;
    /**
     * 购买通票现金
     */
    private BigDecimal buyPassProductCashAmount;
    /**
     * 赊账
     */
    private BigDecimal creditAmount;
    /*** 第三方收款 */
    private BigDecimal thirdPartyPaymentAmount;
    /**
     * 交接班的登入时间
     */
    private String loginDatetime = "";
    /**
     * 交接班的登出时间
     */
    private String logoutDatetime = "";
    /**
     * 促销简介
     */
    private List<PromotionSummary> promotionSummaries;
    /*** 网口订单小票数量 */
    private int netOddNum;
    /**
     * 充值明细
     */
    private List<CashierTicketPayment> rechargePayments;
    /**
     * 购买通票
     */
    private List<CashierTicketPayment> buyPassProductPayments;
    /**
     * 税费
     */
    private BigDecimal taxAmount;
    /**
     * 服务费
     */
    private BigDecimal serviceAmount;
    /**
     * 外卖订单金额汇总
     */
    private BigDecimal takeOutOrderAmount;
    /**
     * 实缴金额
     */
    private BigDecimal realCash;
    /**
     * 是否盲扎差额
     */
    private boolean isBlindHandover;
    /**
     * 收入支出
     */
    private BigDecimal incomeExpenseAmount;
    /**
     * 交接班套餐信息
     */
    private PromotionPassProductData promotionPassProductData;
    /**
     * 预存款账户情况
     */
    private List<CashierTicketPayment> prepayPayments;
    /**
     * 预存款账户总金额
     */
    private BigDecimal prepayTotalAmount;
    /**
     * 客户余额返还总金额
     */
    private BigDecimal customerReturnAmount;
    /**
     * 售卡
     */
    private List<CashierTicketPayment> prepaidCardPayments;
    /**
     * 售卖礼包：班次按支付方式的金额总计
     */
    private List<CashierTicketPayment> buyGiftPackagePayments;
    /**
     * 删除订单数量
     */
    private int delOddNum;
    /**
     * 删除订单交易金额
     */
    private BigDecimal delSaleAmount;

    /**
     * Used only by deepCopy, which fills every field through setters; an instance made here has
     * null amounts and lists until that happens.
     */
    private CashierData() {
    }

    /**
     * 深拷贝收银员数据
     */
    public CashierData deepCopy() {
        // Precondition: loginCashier and every list must be non-null, as the public constructor
        // leaves them, or the copy stops with a NullPointerException.
        CashierData cashierData = new CashierData();

        // The cashier is copied through its own deepCopy, and amounts are rebuilt with
        // add(BigDecimal.ZERO), which gives an equal value in a new object.
        cashierData.setLoginCashier(loginCashier.deepCopy());
        cashierData.setOddNum(oddNum);
        cashierData.setSaleAmount(saleAmount.add(BigDecimal.ZERO));
        cashierData.setChargeAmount(chargeAmount.add(BigDecimal.ZERO));
        cashierData.setChargeCashAmount(chargeCashAmount.add(BigDecimal.ZERO));
        cashierData.setChargeUnionAmount(chargeUnionAmount.add(BigDecimal.ZERO));
        cashierData.setChargeAlipayAmount(chargeAlipayAmount.add(BigDecimal.ZERO));
        cashierData.setChargeWxPayAmount(chargeWxPayAmount.add(BigDecimal.ZERO));
        cashierData.setOnlinePayAmount(onlinePayAmount.add(BigDecimal.ZERO));
        cashierData.setRevolvingAmount(revolvingAmount.add(BigDecimal.ZERO));
        cashierData.setGiftAmount(giftAmount.add(BigDecimal.ZERO));
        cashierData.setBackAmount(backAmount.add(BigDecimal.ZERO));

        LogUtil2.printLong("cashierTicketPayments = " + cashierTicketPayments);
        // new ArrayList copies only the list; the CashierTicketPayment rows inside are the same
        // objects, so setting a row's amount on the copy also changes it here.
        List<CashierTicketPayment> newCashierTicketPayments = new ArrayList<>(cashierTicketPayments);
        cashierData.setCashierTicketPayments(newCashierTicketPayments);


        // Null stays null; any other value becomes a new String with the same characters.
        cashierData.setLoginDatetime(loginDatetime == null ? null : new String(loginDatetime));
        cashierData.setBuyPassProductCashAmount(buyPassProductCashAmount.add(BigDecimal.ZERO));
        cashierData.setThirdPartyPaymentAmount(thirdPartyPaymentAmount.add(BigDecimal.ZERO));
        // Some fields are assigned directly rather than rebuilt. For BigDecimal this gives the
        // same result because BigDecimal is immutable, but promotionSummaries,
        // promotionPassProductData, prepaidCardPayments and buyGiftPackagePayments end up as the
        // same objects in both instances.
        cashierData.setCreditAmount(creditAmount);
        cashierData.setLogoutDatetime(logoutDatetime == null ? null : new String(logoutDatetime));
        cashierData.setPromotionSummaries(promotionSummaries);
        cashierData.setBackOddNum(backOddNum);//退货单数
        cashierData.setNetOddNum(netOddNum);
        // rechargePayments, buyPassProductPayments and prepayPayments get new lists that hold the
        // same row objects.
        cashierData.setRechargePayments(new ArrayList<>(rechargePayments));
        cashierData.setBuyPassProductPayments(new ArrayList<>(buyPassProductPayments));
        cashierData.setTaxAmount(taxAmount.add(BigDecimal.ZERO));
        cashierData.setServiceAmount(serviceAmount.add(BigDecimal.ZERO));
        cashierData.setTakeOutOrderAmount(takeOutOrderAmount.add(BigDecimal.ZERO));
        cashierData.setRealCash(realCash);
        cashierData.setBlindHandover(isBlindHandover);
        cashierData.setIncomeExpenseAmount(incomeExpenseAmount);
        cashierData.setPromotionPassProductData(promotionPassProductData);
        cashierData.setPrepayPayments(new ArrayList<>(prepayPayments));
        cashierData.setPrepayTotalAmount(prepayTotalAmount);
        cashierData.setCustomerReturnAmount(customerReturnAmount);
        cashierData.setPrepaidCardPayments(prepaidCardPayments);
        cashierData.setBuyGiftPackagePayments(buyGiftPackagePayments);
        cashierData.setDelOddNum(delOddNum);
        cashierData.setDelSaleAmount(delSaleAmount);

        return cashierData;
    }

    /**
     * Sets up an empty shift for the given cashier; the SdkCashier is stored as passed, not
     * copied.
     */
    public CashierData(SdkCashier loginCashier) {
        this.loginCashier = loginCashier;
        this.oddNum = 0;
        this.backOddNum = 0;
        this.saleAmount = BigDecimal.ZERO;
        this.chargeAmount = BigDecimal.ZERO;
        this.chargeCashAmount = BigDecimal.ZERO;
        this.chargeUnionAmount = BigDecimal.ZERO;
        this.chargeAlipayAmount = BigDecimal.ZERO;
        this.chargeWxPayAmount = BigDecimal.ZERO;
        this.onlinePayAmount = BigDecimal.ZERO;

        // Adds one zero row per method in GlobalState.payMethods, in the same order.
        // updatePayments depends on that order when it inserts rows by index, and saveReceiptData
        // can only credit a payment to a method that has a row here.
        this.cashierTicketPayments = new ArrayList<>(GlobalState.payMethods.size());
        for (SdkCustomerPayMethod customerPayMethod : GlobalState.payMethods) {
            CashierTicketPayment cashierTicketPayment = new CashierTicketPayment();
            cashierTicketPayment.setSdkCustomerPayMethod(customerPayMethod);
            cashierTicketPayment.setAmount(BigDecimal.ZERO);
            this.cashierTicketPayments.add(cashierTicketPayment);
        }

        this.revolvingAmount = BigDecimal.ZERO;
        this.giftAmount = BigDecimal.ZERO;
        this.backAmount = BigDecimal.ZERO;
        this.buyPassProductCashAmount = BigDecimal.ZERO;
        this.creditAmount = BigDecimal.ZERO;
        this.thirdPartyPaymentAmount = BigDecimal.ZERO;
        this.promotionSummaries = new ArrayList<>(14);
        this.rechargePayments = new ArrayList<>(8);
        this.buyPassProductPayments = new ArrayList<>(8);
        this.taxAmount = BigDecimal.ZERO;
        this.serviceAmount = BigDecimal.ZERO;
        this.takeOutOrderAmount = BigDecimal.ZERO;
        this.realCash = BigDecimal.ZERO;
        this.isBlindHandover = false;
        this.incomeExpenseAmount = BigDecimal.ZERO;
        // Pass-product totals start from whatever PromotionPassProductData's own constructor sets;
        // savePromotionPassProductData adds to them and subtracts from them.
        this.promotionPassProductData = new PromotionPassProductData();
        this.prepayPayments = new ArrayList<>(8);
        this.prepayTotalAmount = BigDecimal.ZERO;
        this.customerReturnAmount = BigDecimal.ZERO;
        this.prepaidCardPayments = new ArrayList<>(8);
        this.buyGiftPackagePayments = new ArrayList<>(8);
        this.delOddNum = 0;
        this.delSaleAmount = BigDecimal.ZERO;
    }

    public SdkCashier getLoginCashier() {
        return loginCashier;
    }

    public void setLoginCashier(SdkCashier loginCashier) {
        this.loginCashier = loginCashier;
    }

    public int getOddNum() {
        return oddNum;
    }

    public void setOddNum(int oddNum) {
        this.oddNum = oddNum;
    }

    public BigDecimal getSaleAmount() {
        return saleAmount;
    }

    public void setSaleAmount(BigDecimal saleAmount) {
        this.saleAmount = saleAmount;
    }

    public BigDecimal getChargeAmount() {
        return chargeAmount;
    }

    public void setChargeAmount(BigDecimal chargeAmount) {
        this.chargeAmount = chargeAmount;
    }

    public String getLoginDatetime() {
        return loginDatetime;
    }

    public void setLoginDatetime(String loginDatetime) {
        this.loginDatetime = loginDatetime;
    }

    public BigDecimal getRevolvingAmount() {
        return revolvingAmount;
    }

    public void setRevolvingAmount(BigDecimal revolvingAmount) {
        this.revolvingAmount = revolvingAmount;
    }

    public BigDecimal getOnlinePayAmount() {
        return onlinePayAmount;
    }

    public void setOnlinePayAmount(BigDecimal onlinePayAmount) {
        this.onlinePayAmount = onlinePayAmount;
    }

    public BigDecimal getGiftAmount() {
        return giftAmount;
    }

    public void setGiftAmount(BigDecimal giftAmount) {
        this.giftAmount = giftAmount;
    }

    public void setBackAmount(BigDecimal backAmount) {
        this.backAmount = backAmount;
    }

    public BigDecimal getBackAmount() {
        return backAmount;
    }

    public BigDecimal getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(BigDecimal taxAmount) {
        this.taxAmount = taxAmount;
    }

    public BigDecimal getServiceAmount() {
        return serviceAmount;
    }

    public void setServiceAmount(BigDecimal serviceAmount) {
        this.serviceAmount = serviceAmount;
    }

    /**
     * 按支付方式名称记录充值
     */
    public void chargeCustomerMoney(BigDecimal amount, BigDecimal giftAmount, String paymentName) {
        // Every call adds to chargeAmount and giftAmount whatever the name is; only recognised
        // names also feed a per-channel total.
        chargeAmount = chargeAmount.add(amount);
        this.giftAmount = this.giftAmount.add(giftAmount);
        // Cash is matched with contains, so any name holding "现金" counts as cash, while the other
        // three names must match exactly. A name matching none of them leaves the per-channel
        // totals unchanged. paymentName must be non-null.
        if (paymentName.contains("现金")) {
            this.chargeCashAmount = this.chargeCashAmount.add(amount);
        } else if (paymentName.equals("银联卡")) {
            this.chargeUnionAmount = this.chargeUnionAmount.add(amount);
        } else if (paymentName.equals("支付宝")) {
            this.chargeAlipayAmount = this.chargeAlipayAmount.add(amount);
        } else if (paymentName.equals("微支付")) {
            this.chargeWxPayAmount = this.chargeWxPayAmount.add(amount);
        }

        // A negative amount is also added to customerReturnAmount, which therefore becomes more
        // negative. Example: charging -50 by cash lowers chargeAmount and chargeCashAmount by 50
        // and moves customerReturnAmount from 0 to -50.
        if (amount.compareTo(BigDecimal.ZERO) < 0) {
            customerReturnAmount = customerReturnAmount.add(amount);
        }

        // Persists GlobalState.cashierData rather than this instance, so the change is stored only
        // when this is the global tally.
        CashierData.saveCashierData();
    }

    /**
     * 充值
     */
    public void chargeCustomerMoney(BigDecimal amount, BigDecimal giftAmount, SdkCustomerPayMethod customerPayMethod) {
        // This overload keeps per-method detail in rechargePayments instead of the fixed channel
        // fields, and keeps no count.
        chargeAmount = chargeAmount.add(amount);
        this.giftAmount = this.giftAmount.add(giftAmount);

        // Merge or append: an existing row for the method gets the amount added. Otherwise a row
        // is created from the matching GlobalState.payMethods entry. A method found in neither
        // place still counts in chargeAmount but appears in no row.
        boolean find = false;
        for (CashierTicketPayment cashierPayment : rechargePayments) {
            if (cashierPayment.getSdkCustomerPayMethod().equals(customerPayMethod)) {
                find = true;
                cashierPayment.setAmount(cashierPayment.getAmount().add(amount));
                break;
            }
        }
        // The new row refers to the GlobalState.payMethods instance that equals the argument, not
        // to the argument itself.
        if (!find) {
            for (SdkCustomerPayMethod method : GlobalState.payMethods) {
                if (method.equals(customerPayMethod)) {
                    CashierTicketPayment cashierPayment = new CashierTicketPayment();
                    cashierPayment.setSdkCustomerPayMethod(method);
                    cashierPayment.setAmount(amount);
                    rechargePayments.add(cashierPayment);
                    break;
                }
            }
        }

        CashierData.saveCashierData();
    }

    /**
     * 购买通票
     */
    public void buyPassProduct(BigDecimal amount, SdkCustomerPayMethod customerPayMethod) {
        // Cash is detected by method code here, while refundPpassProduct finds the cash row by
        // method name.
        if (customerPayMethod.getCode().intValue() == SdkCustomerPayMethod.CODE_CASH) {
            buyPassProductCashAmount = buyPassProductCashAmount.add(amount);
        }

        // Same merge or append as recharge. Example: two purchases of 30 by the same method give
        // one row of 60; a method missing from GlobalState.payMethods adds no row.
        boolean find = false;
        for (CashierTicketPayment cashierPayment : buyPassProductPayments) {
            if (cashierPayment.getSdkCustomerPayMethod().equals(customerPayMethod)) {
                find = true;
                cashierPayment.setAmount(cashierPayment.getAmount().add(amount));
                break;
            }
        }
        if (!find) {
            for (SdkCustomerPayMethod method : GlobalState.payMethods) {
                if (method.equals(customerPayMethod)) {
                    CashierTicketPayment cashierPayment = new CashierTicketPayment();
                    cashierPayment.setSdkCustomerPayMethod(method);
                    cashierPayment.setAmount(amount);
                    buyPassProductPayments.add(cashierPayment);
                    break;
                }
            }
        }

        CashierData.saveCashierData();
    }

    public void refundPpassProduct(BigDecimal amount, String paymentName) {
        // Refunds always come off the cash figures: buyPassProductCashAmount and the row whose
        // method name is "现金".
        buyPassProductCashAmount = buyPassProductCashAmount.subtract(amount);

        boolean find = false;
        for (CashierTicketPayment cashierPayment : buyPassProductPayments) {
            if (cashierPayment.getSdkCustomerPayMethod().getName().equals("现金")) {
                find = true;
                cashierPayment.setAmount(cashierPayment.getAmount().subtract(amount));
                break;
            }
        }
        // With no cash row yet, a new one starts negative, so refunding 30 gives a cash row of
        // -30. If GlobalState.payMethods has no method named "现金", only buyPassProductCashAmount
        // changes.
        if (!find) {
            for (SdkCustomerPayMethod method : GlobalState.payMethods) {
                if (method.getName().equals("现金")) {
                    CashierTicketPayment cashierPayment = new CashierTicketPayment();
                    cashierPayment.setSdkCustomerPayMethod(method);
                    cashierPayment.setAmount(BigDecimal.ZERO.subtract(amount));
                    buyPassProductPayments.add(cashierPayment);
                    break;
                }
            }
        }

        CashierData.saveCashierData();
    }

    /**
     * 购买礼包
     */
    public void buyGiftPackage(BigDecimal amount, SdkCustomerPayMethod customerPayMethod) {
        // Only buyGiftPackagePayments changes here, by the same merge or append; no total or count
        // field moves.
        boolean find = false;
        for (CashierTicketPayment cashierPayment : buyGiftPackagePayments) {
            if (cashierPayment.getSdkCustomerPayMethod().equals(customerPayMethod)) {
                find = true;
                cashierPayment.setAmount(cashierPayment.getAmount().add(amount));
                break;
            }
        }
        if (!find) {
            for (SdkCustomerPayMethod method : GlobalState.payMethods) {
                if (method.equals(customerPayMethod)) {
                    CashierTicketPayment cashierPayment = new CashierTicketPayment();
                    cashierPayment.setSdkCustomerPayMethod(method);
                    cashierPayment.setAmount(amount);
                    buyGiftPackagePayments.add(cashierPayment);
                    break;
                }
            }
        }

        CashierData.saveCashierData();
    }

    /**
     * 根据小票保存收银员数据
     */
    public synchronized void saveReceiptData(boolean cancel, boolean isBackOrder, BigDecimal receiptAmount,
                                             List<SdkTicketPayment> payments, String WebOrderNumber, BigDecimal taxPrice,
                                             BigDecimal servicePrice, List<PromotionPassProductData> passProductDatas) {
        // The method is synchronized on this, so concurrent calls on one instance apply one ticket
        // at a time, and the final persist happens inside the lock.
        LogUtil2.printLong("saveReceiptData webOrderNumber = " + WebOrderNumber);
        // A cancellation undoes the ticket's count: a ticket with a non-blank web order number is
        // counted in netOddNum, any other in oddNum. Cancelling a return also takes it back out of
        // backAmount and backOddNum.
        if (cancel) {
            if (!StringUtils.isBlank(WebOrderNumber)) {
                netOddNum--;
            } else {
                //作废单则减1
                oddNum--;
            }

            if (isBackOrder) {
                backAmount = backAmount.subtract(receiptAmount);
                backOddNum--;
            }

            // Every cancellation counts in delOddNum. delSaleAmount gains the amount of a
            // cancelled sale and loses the amount of a cancelled return; cancelling a 100 sale and
            // then a 40 return leaves it at 60.
            delOddNum++;
            if (isBackOrder) {
                delSaleAmount = delSaleAmount.subtract(receiptAmount);
            } else {
                delSaleAmount = delSaleAmount.add(receiptAmount);
            }
        } else {
            // A new ticket is counted with the same web or local split, and a return also adds to
            // backAmount and backOddNum, so both hold positive values.
            if (!StringUtils.isBlank(WebOrderNumber)) {
                netOddNum++;
            } else {
                oddNum++;
            }

            //为true，表示是退货单,加上收银员退款总额中。否则为消费单，加至消费金额
            if (isBackOrder) {
                backAmount = backAmount.add(receiptAmount);
                backOddNum++;
            }
        }
        //cancel为真并且isBackOrder为假，表示是作废单。cancel假并且isBackOrder为真，表示是退货单。满足其中一个条件就是减
        boolean subFlag = cancel ^ isBackOrder;
        // Pass-product totals move with the same sign before the money totals are updated.
        savePromotionPassProductData(passProductDatas, subFlag);
        if (subFlag) {
            //为真，做减法，否则做加法
            saleAmount = saleAmount.subtract(receiptAmount);
            taxAmount = taxAmount.subtract(taxPrice);
            serviceAmount = serviceAmount.subtract(servicePrice);

            // Each payment line is reversed against the totals in the same steps the adding branch
            // below uses to apply it.
            for (SdkTicketPayment payment : payments) {
                int code = payment.getPayMethodCode();
                String intent_result_platform = payment.getName();
                LogUtil2.printLong("XXXXXXX code = " + code);
                LogUtil2.printLong("XXXXXXX amount = " + payment.getAmount());

                // KOOLPOS payments only move thirdPartyPaymentAmount; continue skips the row,
                // credit and prepay steps for them.
                if (code == SdkCustomerPayMethod.CODE_KOOLPOS) {
                    // 待定,第三方扫码枪
                    thirdPartyPaymentAmount = thirdPartyPaymentAmount.subtract(payment.getAmount());
                    continue;
                }

                // Online codes adjust onlinePayAmount and then still go on to the per-method rows.
                if (code == SdkCustomerPayMethod.CODE_ESHOP_ALIPAY || code == SdkCustomerPayMethod.CODE_ESHOP_WEIXIN || code == SdkCustomerPayMethod.CODE_NET_ORDER) {
                    //计入网络支付
                    onlinePayAmount = onlinePayAmount.subtract(payment.getAmount());
                }
                // A pass-product payment moves saleAmount a second time, on top of receiptAmount.
                // Example: cancelling a ticket of 100 with 20 paid by pass product lowers
                // saleAmount by 120.
                if (code == SdkCustomerPayMethod.CODE_PASS_PRODUCT) {
                    saleAmount = saleAmount.subtract(payment.getAmount());
                }

                if (code == SdkCustomerPayMethod.CODE_TAKEOUT_ORDER) {
                    // 外卖订单
                    takeOutOrderAmount = takeOutOrderAmount.subtract(payment.getAmount());
                }

                // Every row is tested and the loop does not stop at a match, so a payment reaches
                // each row that meets one of the branches. Within one row, the order of the
                // else-if chain decides which branch applies.
                for (int i = 0; i < cashierTicketPayments.size(); i++) {
                    CashierTicketPayment cashierTicketPayment = cashierTicketPayments.get(i);
                    SdkCustomerPayMethod sdkCustomerPayMethod = cashierTicketPayment.getSdkCustomerPayMethod();
                    LogUtil2.printLong("XXXXXXX sdkCustomerPayMethod.code = " + sdkCustomerPayMethod.getCode());

                    // E-shop cash and e-shop customer payments are booked against the plain cash
                    // and customer rows. In the next branch, a payment whose name contains
                    // "clientscanpos" and whose payMethod equals the row's apiName goes to a row
                    // whose name contains "posscanclient"; that branch changes the amount but not
                    // the count.
                    if (code == SdkCustomerPayMethod.CODE_ESHOP_CASH && sdkCustomerPayMethod.getCode() == SdkCustomerPayMethod.CODE_CASH) {
                        cashierTicketPayment.setAmount(cashierTicketPayment.getAmount().subtract(payment.getAmount()));
                        // A count is decremented only while it is positive, so it never drops
                        // below zero.
                        int count = cashierTicketPayment.getCount();
                        if (count > 0) {
                            count--;
                            cashierTicketPayment.setCount(count);
                        }
                    } else if (code == SdkCustomerPayMethod.CODE_ESHOP_CUSTOMER && sdkCustomerPayMethod.getCode() == SdkCustomerPayMethod.CODE_CUSTOMER) {
                        cashierTicketPayment.setAmount(cashierTicketPayment.getAmount().subtract(payment.getAmount()));

                        int count = cashierTicketPayment.getCount();
                        if (count > 0) {
                            count--;
                            cashierTicketPayment.setCount(count);
                        }
                    } else if (!TextUtils.isEmpty(intent_result_platform) && payment.getPayMethod().equals(sdkCustomerPayMethod.getApiName()) && intent_result_platform.contains("clientscanpos") && sdkCustomerPayMethod.getName().contains("posscanclient")) {
                        //客户扫付款码 支付宝和微信
                        cashierTicketPayment.setAmount(cashierTicketPayment.getAmount().subtract(payment.getAmount()));
                    } else if (code == sdkCustomerPayMethod.getCode()) {

                        // Fallback: the payment's code equals the row's method code.
                        LogUtil2.printLong("XXXXXXX sdkCustomerPayMethod.name = " + sdkCustomerPayMethod.getName());
                        cashierTicketPayment.setAmount(cashierTicketPayment.getAmount().subtract(payment.getAmount()));

                        int count = cashierTicketPayment.getCount();
                        if (count > 0) {
                            count--;
                            cashierTicketPayment.setCount(count);
                        }
                    }
                }

                // 赊账
                if (payment.getPayMethod().equals("赊账")) {
                    // Credit is recognised by the payMethod string "赊账" rather than by code, and
                    // it moves saleAmount again as well as creditAmount.
                    saleAmount = saleAmount.subtract(payment.getAmount());
                    creditAmount = creditAmount.subtract(payment.getAmount());
                }

                // code = 54为预存款账户支付
                if (code == SdkCustomerPayMethod.CODE_PREPAY) {
                    // The prepay reversal first shrinks or removes the matching prepayPayments row
                    // through savePrepayPayment, which persists by itself, and then the sale and
                    // prepay totals change.
                    savePrepayPayment(payment, payment.getAmount(), true);
                    saleAmount = saleAmount.subtract(payment.getAmount());
                    prepayTotalAmount = prepayTotalAmount.subtract(payment.getAmount());
                }
            }
        } else {
            // Example: a sale of 100 with 5 tax, paid 100 in cash, raises saleAmount by 100 and
            // taxAmount by 5, and raises the cash row by 100 with its count up by one.
            saleAmount = saleAmount.add(receiptAmount);
            taxAmount = taxAmount.add(taxPrice);
            serviceAmount = serviceAmount.add(servicePrice);

            for (SdkTicketPayment payment : payments) {
                int code = payment.getPayMethodCode();
                String intent_result_platform = payment.getName();
                LogUtil2.printLong("XXXXXXX code = " + code);
                if (code == SdkCustomerPayMethod.CODE_KOOLPOS) {
                    // 待定,第三方扫码枪
                    thirdPartyPaymentAmount = thirdPartyPaymentAmount.add(payment.getAmount());
                    continue;
                }

                if (code == SdkCustomerPayMethod.CODE_ESHOP_ALIPAY || code == SdkCustomerPayMethod.CODE_ESHOP_WEIXIN || code == SdkCustomerPayMethod.CODE_NET_ORDER) {
                    //计入网络支付
                    onlinePayAmount = onlinePayAmount.add(payment.getAmount());
                }
                if (code == SdkCustomerPayMethod.CODE_PASS_PRODUCT) {
                    saleAmount = saleAmount.add(payment.getAmount());
                }

                if (code == SdkCustomerPayMethod.CODE_TAKEOUT_ORDER) {
                    // 外卖订单
                    takeOutOrderAmount = takeOutOrderAmount.add(payment.getAmount());
                }

                for (int i = 0; i < cashierTicketPayments.size(); i++) {
                    CashierTicketPayment cashierTicketPayment = cashierTicketPayments.get(i);
                    SdkCustomerPayMethod sdkCustomerPayMethod = cashierTicketPayment.getSdkCustomerPayMethod();
                    LogUtil2.printLong("XXXXXXX222 sdkCustomerPayMethod.code = " + sdkCustomerPayMethod.getCode());
                    // Row matching is the same as in the reversing branch; counts go up by one in
                    // every branch except the scan branch.
                    if (code == SdkCustomerPayMethod.CODE_ESHOP_CASH && sdkCustomerPayMethod.getCode() == SdkCustomerPayMethod.CODE_CASH) {
                        cashierTicketPayment.setAmount(cashierTicketPayment.getAmount().add(payment.getAmount()));
                        cashierTicketPayment.setCount(cashierTicketPayment.getCount() + 1);
                    } else if (code == SdkCustomerPayMethod.CODE_ESHOP_CUSTOMER && sdkCustomerPayMethod.getCode() == SdkCustomerPayMethod.CODE_CUSTOMER) {
                        cashierTicketPayment.setAmount(cashierTicketPayment.getAmount().add(payment.getAmount()));
                        cashierTicketPayment.setCount(cashierTicketPayment.getCount() + 1);
                    } else if (!TextUtils.isEmpty(intent_result_platform) && payment.getPayMethod().equals(sdkCustomerPayMethod.getApiName()) && intent_result_platform.contains("clientscanpos") && sdkCustomerPayMethod.getName().contains("posscanclient")) {
                        //客户扫付款码 支付宝和微信
                        cashierTicketPayment.setAmount(cashierTicketPayment.getAmount().add(payment.getAmount()));
                    } else if (code == sdkCustomerPayMethod.getCode()) {

                        LogUtil2.printLong("XXXXXXX222 sdkCustomerPayMethod.name = " + sdkCustomerPayMethod.getName());
                        cashierTicketPayment.setAmount(cashierTicketPayment.getAmount().add(payment.getAmount()));
                        cashierTicketPayment.setCount(cashierTicketPayment.getCount() + 1);
                    }
                }

                // 赊账
                if (payment.getPayMethod().equals("赊账")) {
                    saleAmount = saleAmount.add(payment.getAmount());
                    creditAmount = creditAmount.add(payment.getAmount());
                }

                // code = 54为预存款账户支付
                if (code == SdkCustomerPayMethod.CODE_PREPAY) {
                    // On this path prepay payments change saleAmount and prepayTotalAmount only;
                    // prepayPayments is not touched here.
                    saleAmount = saleAmount.add(payment.getAmount());
                    prepayTotalAmount = prepayTotalAmount.add(payment.getAmount());
                }

                // Prepaid-card payments also raise saleAmount on this path.
                if (code == SdkCustomerPayMethod.CODE_PREPAID_CARD) {
                    saleAmount = saleAmount.add(payment.getAmount());
                }
            }
        }
        // Persisted once, after every total and row has been updated.
        saveCashierData();
    }

    /**
     * Returns the live list, so changes made by a caller change this tally directly.
     */
    public List<CashierTicketPayment> getCashierTicketPayments() {
        return cashierTicketPayments;
    }

    public void setCashierTicketPayments(List<CashierTicketPayment> cashierTicketPayments) {
        this.cashierTicketPayments = cashierTicketPayments;
    }

    public BigDecimal getBuyPassProductCashAmount() {
        return buyPassProductCashAmount;
    }

    public void setBuyPassProductCashAmount(BigDecimal buyPassProductCashAmount) {
        this.buyPassProductCashAmount = buyPassProductCashAmount;
    }

    public BigDecimal getCreditAmount() {
        return creditAmount;
    }

    public BigDecimal getChargeCashAmount() {
        return chargeCashAmount;
    }

    public void setChargeCashAmount(BigDecimal chargeCashAmount) {
        this.chargeCashAmount = chargeCashAmount;
    }

    public BigDecimal getChargeUnionAmount() {
        return chargeUnionAmount;
    }

    public void setChargeUnionAmount(BigDecimal chargeUnionAmount) {
        this.chargeUnionAmount = chargeUnionAmount;
    }

    public void setCreditAmount(BigDecimal creditAmount) {
        this.creditAmount = creditAmount;
    }

    public BigDecimal getChargeAlipayAmount() {
        return chargeAlipayAmount;
    }

    public void setChargeAlipayAmount(BigDecimal chargeAlipayAmount) {
        this.chargeAlipayAmount = chargeAlipayAmount;
    }

    public BigDecimal getChargeWxPayAmount() {
        return chargeWxPayAmount;
    }

    public void setChargeWxPayAmount(BigDecimal chargeWxPayAmount) {
        this.chargeWxPayAmount = chargeWxPayAmount;
    }

    public BigDecimal getThirdPartyPaymentAmount() {
        return thirdPartyPaymentAmount;
    }

    public void setThirdPartyPaymentAmount(BigDecimal thirdPartyPaymentAmount) {
        this.thirdPartyPaymentAmount = thirdPartyPaymentAmount;
    }

    public String getLogoutDatetime() {
        return logoutDatetime;
    }

    public void setLogoutDatetime(String logoutDatetime) {
        this.logoutDatetime = logoutDatetime;
    }

    public List<PromotionSummary> getPromotionSummaries() {
        return promotionSummaries;
    }

    public void setPromotionSummaries(List<PromotionSummary> promotionSummaries) {
        this.promotionSummaries = promotionSummaries;
    }

    public int getBackOddNum() {
        return backOddNum;
    }

    public void setBackOddNum(int backOddNum) {
        this.backOddNum = backOddNum;
    }

    public int getNetOddNum() {
        return netOddNum;
    }

    public void setNetOddNum(int netOddNum) {
        this.netOddNum = netOddNum;
    }

    public List<CashierTicketPayment> getRechargePayments() {
        return rechargePayments;
    }

    public void setRechargePayments(List<CashierTicketPayment> rechargePayments) {
        this.rechargePayments = rechargePayments;
    }

    public List<CashierTicketPayment> getBuyPassProductPayments() {
        return buyPassProductPayments;
    }

    public void setBuyPassProductPayments(List<CashierTicketPayment> buyPassProductPayments) {
        this.buyPassProductPayments = buyPassProductPayments;
    }

    public BigDecimal getTakeOutOrderAmount() {
        return takeOutOrderAmount;
    }

    public void setTakeOutOrderAmount(BigDecimal takeOutOrderAmount) {
        this.takeOutOrderAmount = takeOutOrderAmount;
    }

    public BigDecimal getRealCash() {
        return realCash;
    }

    public void setRealCash(BigDecimal realCash) {
        this.realCash = realCash;
    }

    public boolean isBlindHandover() {
        return isBlindHandover;
    }

    public void setBlindHandover(boolean blindHandover) {
        isBlindHandover = blindHandover;
    }

    public BigDecimal getIncomeExpenseAmount() {
        return incomeExpenseAmount;
    }

    public void setIncomeExpenseAmount(BigDecimal incomeExpenseAmount) {
        this.incomeExpenseAmount = incomeExpenseAmount;
    }

    public PromotionPassProductData getPromotionPassProductData() {
        return promotionPassProductData;
    }

    public void setPromotionPassProductData(PromotionPassProductData promotionPassProductData) {
        this.promotionPassProductData = promotionPassProductData;
    }

    public List<CashierTicketPayment> getPrepayPayments() {
        return prepayPayments;
    }

    public void setPrepayPayments(List<CashierTicketPayment> prepayPayments) {
        this.prepayPayments = prepayPayments;
    }

    public BigDecimal getPrepayTotalAmount() {
        return prepayTotalAmount;
    }

    public void setPrepayTotalAmount(BigDecimal prepayTotalAmount) {
        this.prepayTotalAmount = prepayTotalAmount;
    }

    public BigDecimal getCustomerReturnAmount() {
        return customerReturnAmount;
    }

    public void setCustomerReturnAmount(BigDecimal customerReturnAmount) {
        this.customerReturnAmount = customerReturnAmount;
    }

    public List<CashierTicketPayment> getPrepaidCardPayments() {
        return prepaidCardPayments;
    }

    public void setPrepaidCardPayments(List<CashierTicketPayment> prepaidCardPayments) {
        this.prepaidCardPayments = prepaidCardPayments;
    }

    public List<CashierTicketPayment> getBuyGiftPackagePayments() {
        return buyGiftPackagePayments;
    }

    public void setBuyGiftPackagePayments(List<CashierTicketPayment> buyGiftPackagePayments) {
        this.buyGiftPackagePayments = buyGiftPackagePayments;
    }

    public int getDelOddNum() {
        return delOddNum;
    }

    public void setDelOddNum(int delOddNum) {
        this.delOddNum = delOddNum;
    }

    public BigDecimal getDelSaleAmount() {
        return delSaleAmount;
    }

    public void setDelSaleAmount(BigDecimal delSaleAmount) {
        this.delSaleAmount = delSaleAmount;
    }

    public static final void saveCashierData(long handoverId, int status) {
        // Works on GlobalState.cashierData, not on any particular instance. The logout time is
        // stamped first so that the promotion query covers loginDatetime up to now.
        CashierData cashierData = GlobalState.cashierData;
        cashierData.setLogoutDatetime(DateUtils.getNowDateTimeString());
        String loginDatetime = cashierData.getLoginDatetime();
        String logoutDatetime = cashierData.getLogoutDatetime();
        //获取促销简介
        cashierData.setPromotionSummaries(TicketDao.getInstance().queryPromotionSummaries(loginDatetime, logoutDatetime));

        // The status is written before the data, both to the handover row given by handoverId.
        HandoverDao.getInstance().updateStatus(handoverId, status);
        HandoverDao.getInstance().updateCashierData(handoverId, cashierData);
    }

    public static final void saveCashierData() {
        // Needs GlobalState.handover and GlobalState.cashierData to be set, and writes the global
        // tally under the current handover's id.
        HandoverDao.getInstance().updateCashierData(GlobalState.handover.getId(), GlobalState.cashierData);
    }

    /**
     * 清空收银员数据
     */
    public void clear() {
        // Resets the shift amounts for reuse without persisting them. Left as they are: the
        // payment rows and their counts, netOddNum, the recharge, pass-product, prepay,
        // prepaid-card and gift-package lists, prepayTotalAmount, customerReturnAmount,
        // promotionSummaries, the cashier and both times.
        saleAmount = BigDecimal.ZERO;
        thirdPartyPaymentAmount = BigDecimal.ZERO;
        chargeAmount = BigDecimal.ZERO;
        chargeCashAmount = BigDecimal.ZERO;
        chargeUnionAmount = BigDecimal.ZERO;
        chargeAlipayAmount = BigDecimal.ZERO;
        chargeWxPayAmount = BigDecimal.ZERO;

        // The float restarts at the stored setting rather than at zero.
        revolvingAmount = SettingsStore.getRevolvingAmount();
        backAmount = BigDecimal.ZERO;
        oddNum = 0;
        backOddNum = 0;
        giftAmount = BigDecimal.ZERO;
        onlinePayAmount = BigDecimal.ZERO;
        buyPassProductCashAmount = BigDecimal.ZERO;
        creditAmount = BigDecimal.ZERO;
        taxAmount = BigDecimal.ZERO;
        serviceAmount = BigDecimal.ZERO;
        takeOutOrderAmount = BigDecimal.ZERO;
        realCash = BigDecimal.ZERO;
        isBlindHandover = false;
        incomeExpenseAmount = BigDecimal.ZERO;

        // Rows are kept with their amounts zeroed, so the list stays aligned with the pay methods.
        for (CashierTicketPayment ticketPayment : cashierTicketPayments) {
            ticketPayment.setAmount(BigDecimal.ZERO);
        }

        promotionPassProductData = new PromotionPassProductData();
        delOddNum = 0;
        delSaleAmount = BigDecimal.ZERO;
    }

    /**
     * 更新支付列表
     */
    public void updatePayments() {
        // exist is reset after each configured method, so each method is checked on its own.
        boolean exist = false;
        for (int i = 0; i < GlobalState.payMethods.size(); i++) {
            for (int j = 0; j < cashierTicketPayments.size(); j++) {

                if (cashierTicketPayments.get(j).getSdkCustomerPayMethod().equals(GlobalState.payMethods.get(i))) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                CashierTicketPayment cashierTicketPayment = new CashierTicketPayment();
                cashierTicketPayment.setSdkCustomerPayMethod(GlobalState.payMethods.get(i));
                cashierTicketPayment.setAmount(BigDecimal.ZERO);
                // Inserting at index i keeps the row order matching GlobalState.payMethods when
                // the earlier rows already match. Example: with methods [A, B, C] and rows [A, C],
                // B is missing at i = 1 and goes to index 1, giving [A, B, C].
                cashierTicketPayments.add(i, cashierTicketPayment);
            }
            exist = false;
        }

        // Rows whose method is no longer configured stay in the list, so their amounts survive.
        // Their method's enable is set to 2 unless it is 3 or 5, which changes the
        // SdkCustomerPayMethod object the row holds.
        for (int i = 0; i < cashierTicketPayments.size(); i++) {
            exist = false;
            CashierTicketPayment cashierTicketPayment = cashierTicketPayments.get(i);
            for (int j = 0; j < GlobalState.payMethods.size(); j++) {
                if (cashierTicketPayment.getSdkCustomerPayMethod().equals(GlobalState.payMethods.get(j))) {
                    exist = true;
                    break;
                }
            }

            if (!exist) {
                if (cashierTicketPayment.getSdkCustomerPayMethod().getEnable() != 3 && cashierTicketPayment.getSdkCustomerPayMethod().getEnable() != 5) {
                    cashierTicketPayment.getSdkCustomerPayMethod().setEnable(2);
                }
            }
        }
    }

    public void saveIncomeExpenseAmount(BigDecimal inputAmount) {
        // Takes positive or negative input, so income and expense share one running total, and
        // persists it straight away.
        incomeExpenseAmount = incomeExpenseAmount.add(inputAmount);
        CashierData.saveCashierData();
    }

    private void savePromotionPassProductData(List<PromotionPassProductData> passProductDatas, boolean subFlag) {
        // A null or empty list leaves the totals unchanged. Otherwise each item's totalQty and
        // totalAmount is added or subtracted as subFlag says, and both totals are logged
        // afterwards.
        if (ListUtil.isNotEmpty(passProductDatas)) {
            for (PromotionPassProductData passProductData : passProductDatas) {
                if (subFlag) {
                    promotionPassProductData.totalQty = promotionPassProductData.totalQty.subtract(passProductData.totalQty);
                    promotionPassProductData.totalAmount = promotionPassProductData.totalAmount.subtract(passProductData.totalAmount);
                } else {
                    promotionPassProductData.totalQty = promotionPassProductData.totalQty.add(passProductData.totalQty);
                    promotionPassProductData.totalAmount = promotionPassProductData.totalAmount.add(passProductData.totalAmount);
                }
            }
        }
        LogUtil2.logError("chl", "promotionPassProductData.totalQty ========= " + promotionPassProductData.totalQty);
        LogUtil2.logError("chl", "promotionPassProductData.totalAmount ========= " + promotionPassProductData.totalAmount);
    }

    public void savePrepayPayment(SdkTicketPayment payment, BigDecimal amount, boolean refund) {
        if (refund) {
            // Rows here are matched by pay method code, not by equals. On refund, the first
            // matching row is removed entirely if its count is 1, whatever amount is given;
            // otherwise its count drops by one and the amount is subtracted. No matching row means
            // no change.
            for (CashierTicketPayment prepayPayment : prepayPayments) {
                if (prepayPayment.getSdkCustomerPayMethod().getCode().equals(payment.getPayMethodCode())) {
                    if (prepayPayment.getCount() == 1) {
                        // The break right after remove ends the for-each, so the iterator is never
                        // advanced over the changed list, which would otherwise throw
                        // ConcurrentModificationException.
                        prepayPayments.remove(prepayPayment);
                    } else {
                        prepayPayment.setCount(prepayPayment.getCount() - 1);
                        prepayPayment.setAmount(prepayPayment.getAmount().subtract(amount));
                    }

                    break;
                }
            }
        } else {
            // Not a refund: a matching row gets one more count and the amount added; otherwise a
            // new row is created.
            boolean find = false;
            for (CashierTicketPayment prepayPayment : prepayPayments) {
                if (prepayPayment.getSdkCustomerPayMethod().getCode().equals(payment.getPayMethodCode())) {
                    find = true;
                    prepayPayment.setCount(prepayPayment.getCount() + 1);
                    prepayPayment.setAmount(prepayPayment.getAmount().add(amount));
                    break;
                }
            }

            if (!find) {
                CashierTicketPayment prepayPayment = new CashierTicketPayment();
                // A new row gets its own SdkCustomerPayMethod rather than one from
                // GlobalState.payMethods. Four codes take their label from string resources and
                // any other code takes the payment's name; the label is used as both name and
                // apiName, and the count starts at 1.
                SdkCustomerPayMethod method = new SdkCustomerPayMethod();
                Integer payCode = payment.getPayMethodCode();
                if (payCode == SdkCustomerPayMethod.CODE_ALIPAY_SCAN) {
                    String alipay = cn.valririo.www.config.PosApplication.getInstance().getString(R.string.client_can_pos_alipay);
                    method.setApiName(alipay);
                    method.setName(alipay);
                    method.setCode(payCode);
                } else if (payCode == SdkCustomerPayMethod.CODE_ALIPAY) {
                    String alipay = cn.valririo.www.config.PosApplication.getInstance().getString(R.string.pos_can_client_alipay);
                    method.setApiName(alipay);
                    method.setName(alipay);
                    method.setCode(payCode);
                } else if (payCode == SdkCustomerPayMethod.CODE_WXPAY_SCAN) {
                    String wxpay = cn.valririo.www.config.PosApplication.getInstance().getString(R.string.client_can_pos_wxpay);
                    method.setApiName(wxpay);
                    method.setName(wxpay);
                    method.setCode(payCode);
                } else if (payCode == SdkCustomerPayMethod.CODE_WXPAY) {
                    String wxpay = cn.valririo.www.config.PosApplication.getInstance().getString(R.string.pos_can_client_wxpay);
                    method.setApiName(wxpay);
                    method.setName(wxpay);
                    method.setCode(payCode);
                } else {
                    method.setApiName(payment.getName());
                    method.setName(payment.getName());
                    method.setCode(payCode);
                }
                prepayPayment.setSdkCustomerPayMethod(method);
                prepayPayment.setAmount(amount);
                prepayPayment.setCount(1);
                prepayPayments.add(prepayPayment);
            }
        }

        // Persisted on both the refund and the non-refund path, including when nothing matched.
        CashierData.saveCashierData();
    }

    public void savePrepaidCardPayments(SdkCustomerPayMethod customerPayMethod, BigDecimal amount) {
        // Merge or append with a count. Example: two sales of 50 by one method give a row of 100
        // with count 2. A method missing from GlobalState.payMethods adds nothing.
        boolean find = false;
        for (CashierTicketPayment payment : prepaidCardPayments) {
            if (payment.getSdkCustomerPayMethod().equals(customerPayMethod)) {
                find = true;
                payment.setCount(payment.getCount() + 1);
                payment.setAmount(payment.getAmount().add(amount));
                break;
            }
        }
        if (!find) {
            for (SdkCustomerPayMethod method : GlobalState.payMethods) {
                if (method.equals(customerPayMethod)) {
                    CashierTicketPayment payment = new CashierTicketPayment();
                    payment.setSdkCustomerPayMethod(method);
                    payment.setAmount(amount);
                    payment.setCount(1);
                    prepaidCardPayments.add(payment);
                    break;
                }
            }
        }

        CashierData.saveCashierData();
    }


    public BigDecimal getActualAmount() {
        // Sums the cashierTicketPayments amounts of every row whose code is not in the excluded
        // set; a null or empty list gives zero. Example: rows cash 100, customer 50 and pass
        // product 20 give 100, because the customer and pass-product codes are excluded. Rows
        // count whatever their enable value is.
        BigDecimal amount = BigDecimal.ZERO;
        if (ListUtil.isNotEmpty(cashierTicketPayments)) {
            for (CashierTicketPayment payment : cashierTicketPayments) {
                int code = payment.getSdkCustomerPayMethod().getCode();
                if (code != SdkCustomerPayMethod.CODE_ALLINPAY_SCAN
                        && code != SdkCustomerPayMethod.CODE_UMP_SCAN
                        && code != SdkCustomerPayMethod.CODE_SXF_SCAN
                        && code != SdkCustomerPayMethod.CODE_OCBC_SALE
                        && code != SdkCustomerPayMethod.CODE_OCBC_SCAN
                        && code != SdkCustomerPayMethod.CODE_HUIFU_LOCAL
                        && code != SdkCustomerPayMethod.CODE_CUSTOMER
                        && code != SdkCustomerPayMethod.CODE_SHOPPING_CARD
                        && code != SdkCustomerPayMethod.CODE_PREPAID_CARD
                        && code != SdkCustomerPayMethod.CODE_PASS_PRODUCT
                        && code != SdkCustomerPayMethod.CODE_PREPAY
                ) {
                    amount = amount.add(payment.getAmount());
                }
            }
        }

        return amount;
    }
}
