/*
 * Builds the text lines of a shift handover receipt from a snapshot of cashier data, for a given
 * printer driver. buildPrintStrings is the entry point: it stores the driver, creates the
 * formatter and sets the promotion column widths from maxLineLen. It then appends the output of
 * buildLines and the promotion table. buildLines sets the blind-handover flag before
 * buildCashierLines reads it, then adds the company header, the cashier block and
 * buildPaymentLines, which derives sales, cash-box, actual-receipt and per-method figures from the
 * payment lists. The formatter, printer and width fields are shared state, so every build method
 * needs buildPrintStrings to have set them first.
 */
package cn.valririo.www.hardware.receipt;

import android.text.TextUtils;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.Constants;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.config2.R;
import cn.valririo.www.hardware.printer.PrinterDriver;
import cn.valririo.www.hardware.printer.ReceiptFormatter;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.PromotionPassProductData;
import cn.valririo.www.mo.PromotionSummary;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.CashierTicketPayment;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomerPayMethod;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * printer, maxLineLen and getResourceString are not declared here and are used as inherited from
 * PrintJob.
 */
public class HandoverReceipt extends PrintJob {
    /**
     * Set once in the constructor. Most sections read from it, and buildCashierLines takes the
     * login and logout times from this field even though it receives the cashier separately.
     */
    private CashierData cashierData;

    /**
     * Stays null until buildPrintStrings creates it from the current driver, and every build
     * method below calls it.
     */
    private ReceiptFormatter formatter;
    private boolean afterCrash = false;
    /**
     * If both flags are set, the history heading wins, because buildCashierLines tests this flag
     * before afterCrash.
     */
    private boolean historyHandover = false;

    /**
     * 三个打印项(包含打印项的数量)对应的所占列长度
     */
    private int typeColumnWidth = 14, numColumnWidth = 6;
    /**
     * Refreshed from the data in buildLines, so the value seen by buildCashierLines belongs to the
     * data being printed.
     */
    private boolean isBlindHandover = false;

    @Override
    public List toPrintStrings(PrinterDriver driver) {
        // Delegates to the synchronized builder, so the PrintJob entry point goes through the same
        // printer, formatter and width setup as direct callers.
        return buildPrintStrings(driver);
    }

    public HandoverReceipt(CashierData cashierData) {
        // Keeps the result of deepCopy() rather than the passed reference; a null argument throws
        // NullPointerException here.
        this.cashierData = cashierData.deepCopy();
    }

    public boolean getAfterCrash() {
        return afterCrash;
    }

    public void setAfterCrash(boolean afterCrash) {
        this.afterCrash = afterCrash;
    }

    public void setHistoryHandover(boolean val) {
        historyHandover = val;
    }

    /**
     * Public, but it depends on formatter and printer set by buildPrintStrings, and called first
     * it fails on the null formatter. The flag must be read before the cashier block, because
     * buildCashierLines checks the field, not this parameter.
     */
    public ArrayList<String> buildLines(CashierData cashierData) {
        ArrayList<String> result = new ArrayList<>();

        isBlindHandover = cashierData.isBlindHandover();

        // 公司名
        result.addAll(formatter.buildCompanyHeader());

        // 收银员信息
        result.addAll(buildCashierLines(cashierData.getLoginCashier()));

        // 营业数据
        result.addAll(buildPaymentLines(cashierData));

        return result;
    }

    // 收银员信息
    private ArrayList<String> buildCashierLines(SdkCashier loginCashier) {
        // Each line ends with the driver's newline string. The counted cash line is added only for
        // blind handovers.
        ArrayList<String> result = new ArrayList<>();

        // 表头
        if (historyHandover) {
            // The heading is picked in priority order: history handover, then after-crash,
            // otherwise the normal handover heading.
            result.addAll(formatter.centerTextDashed(getResourceString(R.string.history_handover)));
        } else if (afterCrash) {
            result.addAll(formatter.centerTextDashed(getResourceString(R.string.handover_after_crash)));
        } else {
            result.addAll(formatter.centerTextDashed(getResourceString(R.string.handover_data)));
        }

        // 收银员
        String loginCashierStr = loginCashier.getName() + "-" + loginCashier.getJobNumber();
        // The cashier is shown as name and job number joined by a hyphen, e.g. name A with job
        // number 007 gives A-007.
        result.add(getResourceString(R.string.cashier_str) + loginCashierStr + printer.newlineStr);

        // 开始时间
        result.add(getResourceString(R.string.start) + cashierData.getLoginDatetime() + printer.newlineStr);

        // 结束时间
        result.add(getResourceString(R.string.end) + cashierData.getLogoutDatetime() + printer.newlineStr);

        // 交班放入收银员实际交班金额
        if (isBlindHandover) {
            result.add(getResourceString(R.string.cashier_real_cash) + NumberUtil.formatNumber(cashierData.getRealCash()) + printer.newlineStr);
        }

        return result;
    }

    /**
     * Returns an empty list when there are no summaries, and a null list throws at size().
     * Otherwise it returns a header row, a solid line, one row per summary and a closing solid
     * line. Summaries whose name has no entry in Constants.promotionTypeMap are skipped, so the
     * table can show a header with no rows.
     */
    private ArrayList<String> buildPromotionLines(List<PromotionSummary> promotionSummaries) {
        ArrayList<String> result = new ArrayList<>();

        if (promotionSummaries.size() > 0) {
            // One buffer is reused for the header and every row. It is emptied at the start of
            // each row.
            StringBuffer line = new StringBuffer(maxLineLen);

            // 打印表头
            line.append(StringUtils.flushLeft(' ', typeColumnWidth, getResourceString(R.string.promotion_type), printer));
            // Type is left-aligned in typeColumnWidth, quantity and receipt count are
            // right-aligned in numColumnWidth each, and amount uses numColumnWidth + 4; with
            // maxLineLen 32 that is 12, 6, 6 and 10 characters.
            line.append(StringUtils.flushRight(' ', numColumnWidth, getResourceString(R.string.qty), printer));
            line.append(StringUtils.flushRight(' ', numColumnWidth, getResourceString(R.string.all_odd), printer));
            line.append(StringUtils.flushRight(' ', numColumnWidth + 4, getResourceString(R.string.amount), printer));
            line.append(printer.newlineStr);
            result.add(line.toString());// 打印表头

            // 打印分隔线
            result.add(formatter.solidLine());

            // 打印各个类型所优惠的商品数量和金额
            for (PromotionSummary promotionSummary : promotionSummaries) {
                line.delete(0, line.length());
                // The map yields a string resource id for the label; a null result drops the row.
                Integer name = Constants.promotionTypeMap.get(promotionSummary.getPromotionName());
                if (name != null) {
                    line.append(StringUtils.flushLeft(' ', typeColumnWidth, PosApplication.getInstance().getString(name), printer));
                    line.append(StringUtils.flushRight(' ', numColumnWidth, NumberUtil.formatNumber(promotionSummary.getItemQty()), printer));
                    // The receipt count is printed as a raw integer, while quantity and amount go
                    // through formatNumber.
                    line.append(StringUtils.flushRight(' ', numColumnWidth, promotionSummary.getReceiptCnt() + "", printer));
                    line.append(StringUtils.flushRight(' ', numColumnWidth + 4, NumberUtil.formatNumber(promotionSummary.getAmount()), printer));

                    line.append(printer.newlineStr);
                    result.add(line.toString());
                }
            }

            // 打印分隔线
            result.add(formatter.solidLine());
        }

        return result;
    }

    // 营业数据
    private ArrayList<String> buildPaymentLines(CashierData cashierData) {
        // Prints the business section as blocks split by solid lines: totals, cash-box amount,
        // actual receipts by category, cash and recharge details, per-method rows with scan
        // detail, tax split, and prepay, prepaid-card and gift-package blocks. Most figures come
        // from the parameter; the pass-product label comes from the stored field.
        ArrayList<String> result = new ArrayList<>();
        // 现金收款
        BigDecimal cashInput = BigDecimal.ZERO;
        // 商品实收
        BigDecimal payAmount = BigDecimal.ZERO;

        List<CashierTicketPayment> ticketPayments = cashierData.getCashierTicketPayments();

        // Scan-type methods are left out of both totals here. Of the remaining entries, payAmount
        // adds every method except customer, shopping card, prepaid card, pass product and prepay.
        // E.g. cash 50, customer 20 and a scan payment 30 give payAmount 50 and cashInput 50.
        if (ListUtil.isNotEmpty(ticketPayments)) {
            for (CashierTicketPayment ticketPayment : ticketPayments) {
                int payMethodCode = ticketPayment.getSdkCustomerPayMethod().getCode();

                if (payMethodCode != SdkCustomerPayMethod.CODE_ALLINPAY_SCAN
                        && payMethodCode != SdkCustomerPayMethod.CODE_UMP_SCAN
                        && payMethodCode != SdkCustomerPayMethod.CODE_SXF_SCAN
                        && payMethodCode != SdkCustomerPayMethod.CODE_OCBC_SALE
                        && payMethodCode != SdkCustomerPayMethod.CODE_OCBC_SCAN
                        && payMethodCode != SdkCustomerPayMethod.CODE_HUIFU_LOCAL) {
                    if (payMethodCode != SdkCustomerPayMethod.CODE_CUSTOMER
                            && payMethodCode != SdkCustomerPayMethod.CODE_SHOPPING_CARD
                            && payMethodCode != SdkCustomerPayMethod.CODE_PREPAID_CARD
                            && payMethodCode != SdkCustomerPayMethod.CODE_PASS_PRODUCT
                            && payMethodCode != SdkCustomerPayMethod.CODE_PREPAY) {
                        payAmount = payAmount.add(ticketPayment.getAmount());
                    }

                    if (payMethodCode == SdkCustomerPayMethod.CODE_CASH) {
                        // Assigns rather than adds, so if the list held several cash entries the
                        // last one's amount is kept.
                        cashInput = ticketPayment.getAmount();
                    }
                }
            }
        }

        // Working variables shared by the per-method loops further down.
        StringBuilder builder;
        String name;
        String countStr;
        BigDecimal tmpIncome;
        SdkCustomerPayMethod sdkPayMethod;
        int financial;
        int payMethodCode;
        BigDecimal tempMoney;
        int pp;
        int showName;
        String payName;

        result.add(formatter.solidLine());

        // 总的交班单数和金额
        result.addAll(formatter.twoColumns(getResourceString(R.string.all_odd), cashierData.getOddNum() + cashierData.getNetOddNum() + ""));

        // The receipt count row above is oddNum plus netOddNum, e.g. 12 and 3 print as 15.
        String saleAmountStr = NumberUtil.formatNumber(cashierData.getSaleAmount());
        BigDecimal backAmount = cashierData.getBackAmount();

        // The suffix is added for any non-zero return amount, positive or negative.
        if (backAmount.compareTo(BigDecimal.ZERO) != 0) {
            saleAmountStr += getResourceString(R.string.not_contain_return_amount);
        }

        // buildPassProductLine returns null when there is no pass-product data; isEmpty treats
        // null like an empty string, so the plain label is used then.
        String passProductLine = buildPassProductLine();
        if (!TextUtils.isEmpty(passProductLine)) {
            result.addAll(formatter.twoColumns(getResourceString(R.string.all_amount) + passProductLine, saleAmountStr));
        } else {
            result.addAll(formatter.twoColumns(getResourceString(R.string.all_amount), saleAmountStr));
        }

        result.addAll(formatter.twoColumns(getResourceString(R.string.return_money), NumberUtil.formatNumber(backAmount)));

        // 删除交班单数
        result.addAll(formatter.twoColumns(getResourceString(R.string.del_receipt_cnt), cashierData.getDelOddNum() + ""));
        result.addAll(formatter.twoColumns(getResourceString(R.string.del_receipt_amount), NumberUtil.formatNumber(cashierData.getDelSaleAmount())));

        // 钱箱金额：现金收款+现金充值+预付款等
        BigDecimal cashBoxIn = cashInput.add(BigDecimal.ZERO);

        // 会员充值中的现金
        BigDecimal chargeCashAmount = BigDecimal.ZERO;
        // Only the first cash entry of the recharge payments is taken (break). The prepay loop
        // below adds every cash entry instead.
        List<CashierTicketPayment> ticketPaymentRechargePayments = cashierData.getRechargePayments();

        for (CashierTicketPayment ticketPaymentRechargePayment : ticketPaymentRechargePayments) {
            if (ticketPaymentRechargePayment.getSdkCustomerPayMethod().getCode() == SdkCustomerPayMethod.CODE_CASH) {
                chargeCashAmount = ticketPaymentRechargePayment.getAmount();
                break;
            }
        }

        // 预付款金额
        BigDecimal prepayCashAmount = BigDecimal.ZERO;
        List<CashierTicketPayment> prepayPayments = cashierData.getPrepayPayments();
        for (CashierTicketPayment prepayPayment : prepayPayments) {
            if (prepayPayment.getSdkCustomerPayMethod().getCode() == SdkCustomerPayMethod.CODE_CASH) {
                prepayCashAmount = prepayCashAmount.add(prepayPayment.getAmount());
            }
        }

        // 储值卡金额
        BigDecimal prepaidCardAmount = BigDecimal.ZERO;
        List<CashierTicketPayment> prepaidCardPayments = cashierData.getPrepaidCardPayments();
        // As with recharges, only the first cash entry of the prepaid-card payments counts.
        if (ListUtil.isNotEmpty(prepaidCardPayments)) {
            for (CashierTicketPayment prepaidCardPayment : prepaidCardPayments) {
                if (prepaidCardPayment.getSdkCustomerPayMethod().getCode() == SdkCustomerPayMethod.CODE_CASH) {
                    prepaidCardAmount = prepaidCardPayment.getAmount();
                    break;
                }
            }
        }

        // 购买赠品套餐现金收入
        BigDecimal buyProductGiftPackgeAmount = BigDecimal.ZERO;
        List<CashierTicketPayment> buyGiftPackagePayments = cashierData.getBuyGiftPackagePayments();
        for (CashierTicketPayment buyGiftPackagePayment : buyGiftPackagePayments) {
            // As with recharges, only the first cash entry of the gift-package payments counts.
            if (buyGiftPackagePayment.getSdkCustomerPayMethod().getCode() == SdkCustomerPayMethod.CODE_CASH) {
                buyProductGiftPackgeAmount = buyGiftPackagePayment.getAmount();
                break;
            }
        }

        // Example: cash 50 + recharge cash 100 + pass-product cash 0 + revolving 10 + customer
        // return -20 + prepay 0 + prepaid card 0 + gift package 0 + income/expense 5 gives 145. A
        // negative return or expense lowers the cash box.
        cashBoxIn = cashBoxIn.add(chargeCashAmount)
                .add(cashierData.getBuyPassProductCashAmount())
                .add(cashierData.getRevolvingAmount())
                .add(cashierData.getCustomerReturnAmount())
                .add(prepayCashAmount)
                .add(prepaidCardAmount)
                .add(buyProductGiftPackgeAmount)
                .add(cashierData.getIncomeExpenseAmount());

        result.addAll(formatter.twoColumns(getResourceString(R.string.cashbox_money), NumberUtil.formatNumber(cashBoxIn)));

        result.add(formatter.solidLine());

        // 购买活动商品
        List<CashierTicketPayment> buyPassProductPayments = cashierData.getBuyPassProductPayments();
        BigDecimal buyPassProductAmount = BigDecimal.ZERO;
        // Pass-product purchases are summed over all methods, not only cash.
        if (ListUtil.isNotEmpty(buyPassProductPayments)) {
            for (CashierTicketPayment ticketPaymentRechargePayment : buyPassProductPayments) {
                buyPassProductAmount = buyPassProductAmount.add(ticketPaymentRechargePayment.getAmount());
            }
        }

        // 会员充值
        BigDecimal chargeAmount = cashierData.getChargeAmount();

        // otherAmount adds gift-package, prepaid-card and prepay payments in every method, whereas
        // the cash box above took only their cash parts.
        BigDecimal otherAmount = BigDecimal.ZERO;
        if (ListUtil.isNotEmpty(buyGiftPackagePayments)) {
            for (CashierTicketPayment ticketPaymentRechargePayment : buyGiftPackagePayments) {
                otherAmount = otherAmount.add(ticketPaymentRechargePayment.getAmount());
            }
        }

        if (ListUtil.isNotEmpty(prepaidCardPayments)) {
            for (CashierTicketPayment cashierTicketPayment : prepaidCardPayments) {
                otherAmount = otherAmount.add(cashierTicketPayment.getAmount());
            }
        }

        if (ListUtil.isNotEmpty(prepayPayments)) {
            for (CashierTicketPayment cashierTicketPayment : prepayPayments) {
                otherAmount = otherAmount.add(cashierTicketPayment.getAmount());
            }
        }

        // The total is product receipts + pass products + recharge + other, e.g. 50 + 30 + 100 +
        // 20 = 200. These five rows use formatMoney, while the other amounts in this method use
        // formatNumber.
        BigDecimal totalActualAmount = BigDecimal.ZERO.add(payAmount)
                .add(buyPassProductAmount).add(chargeAmount).add(otherAmount);

        result.addAll(formatter.twoColumns(getResourceString(R.string.business_actual_total), NumberUtil.formatMoney(totalActualAmount)));
        result.addAll(formatter.twoColumns(getResourceString(R.string.business_actual_product), NumberUtil.formatMoney(payAmount)));
        result.addAll(formatter.twoColumns(getResourceString(R.string.business_actual_pass_product), NumberUtil.formatMoney(buyPassProductAmount)));
        result.addAll(formatter.twoColumns(getResourceString(R.string.business_actual_customer_recharge), NumberUtil.formatMoney(chargeAmount)));
        result.addAll(formatter.twoColumns(getResourceString(R.string.business_actual_other), NumberUtil.formatMoney(otherAmount)));

        result.add(formatter.solidLine());

        // 现金
        if (!AppSettings.company.equals("ibox")) {
            // The plain cash row is skipped for one company setting, and a third-party payment row
            // is added for another. equals is called on AppSettings.company, so it must not be
            // null.
            result.addAll(formatter.twoColumns(getResourceString(R.string.cash_sale), NumberUtil.formatNumber(cashInput)));
        }

        if (AppSettings.company.equals("koolpos")) {
            result.addAll(formatter.twoColumns(getResourceString(R.string.pay_type_koolpos), NumberUtil.formatNumber(
                    cashierData.getThirdPartyPaymentAmount()
            )));
        }

        // 会员充值
        result.add(getResourceString(R.string.customer_recharge) + printer.newlineStr);

        // 各支付方式的会员充值
        for (CashierTicketPayment ticketPaymentRechargePayment : ticketPaymentRechargePayments) {
            // Each recharge method is indented four spaces under the heading. A displayNameId of 0
            // means there is no string resource, so the API name is shown.
            SdkCustomerPayMethod method = ticketPaymentRechargePayment.getSdkCustomerPayMethod();

            int displayNameId = method.getDisplayNameId();
            String name1;
            if (displayNameId == 0) {
                name1 = "    " + method.getApiName();
            } else {
                name1 = "    " + getResourceString(displayNameId);
            }

            result.addAll(formatter.twoColumns(name1, NumberUtil.formatNumber(ticketPaymentRechargePayment.getAmount())));
        }

        // Printed only when the customer return amount is below zero.
        if (cashierData.getCustomerReturnAmount().compareTo(BigDecimal.ZERO) < 0) {
            // 会员反充值
            result.addAll(formatter.twoColumns(getResourceString(R.string.customer_reverse_recharge),
                    NumberUtil.formatNumber(cashierData.getCustomerReturnAmount())));
        }

        // 赠送
        result.addAll(formatter.twoColumns(getResourceString(R.string.gift_money), NumberUtil.formatNumber(cashierData.getGiftAmount())));

        // 补单
        result.addAll(formatter.twoColumns(getResourceString(R.string.resolve_money), NumberUtil.formatNumber(cashierData.getRevolvingAmount())));

        // Collects method:amount pairs separated by commas and then drops the trailing comma, e.g.
        // cash 10 and card 5 give Cash:10,Card:5 with formatted amounts. An empty list leaves the
        // right column blank.
        StringBuilder buyPassProductPaymentBuilder = new StringBuilder(256);
        // 购买活动商品，按 支付方式:金额 的形式显示，以逗号分隔
        for (CashierTicketPayment ticketPaymentRechargePayment : buyPassProductPayments) {
            SdkCustomerPayMethod method = ticketPaymentRechargePayment.getSdkCustomerPayMethod();
            int name2 = method.getDisplayNameId();
            if (name2 == 0) {
                buyPassProductPaymentBuilder.append(method.getApiName());
            } else {
                buyPassProductPaymentBuilder.append(getResourceString(name2));
            }
            buyPassProductPaymentBuilder.append(':');
            buyPassProductPaymentBuilder.append(
                    NumberUtil.formatNumber(ticketPaymentRechargePayment.getAmount()));
            buyPassProductPaymentBuilder.append(',');
        }
        if (buyPassProductPaymentBuilder.length() > 0) {
            buyPassProductPaymentBuilder.deleteCharAt(buyPassProductPaymentBuilder.length() - 1);
        }

        result.addAll(formatter.twoColumns(getResourceString(R.string.buy_pass_product), buyPassProductPaymentBuilder.toString()));

        result.addAll(formatter.twoColumns(getResourceString(R.string.cash_income_expense), NumberUtil.formatNumber(cashierData.getIncomeExpenseAmount())));

        // 线上订单和外卖订单收入
        if (cashierData.getOnlinePayAmount().compareTo(BigDecimal.ZERO) > 0) {
            // The online and takeout rows appear only for amounts above zero.
            result.addAll(formatter.twoColumns(getResourceString(R.string.web_order_earning), NumberUtil.formatNumber(
                    cashierData.getOnlinePayAmount()
            )));
        }
        if (cashierData.getTakeOutOrderAmount().compareTo(BigDecimal.ZERO) > 0) {
            result.addAll(formatter.twoColumns(getResourceString(R.string.takeout_order_earning), NumberUtil.formatNumber(
                    cashierData.getTakeOutOrderAmount()
            )));
        }

        result.add(formatter.solidLine());

        // For one company setting the list is rebuilt without entries that equals() reports as
        // already present, keeping first-seen order. Otherwise the original list object is used as
        // it is.
        boolean isVellerelErp = "vellerelERP".equals(AppSettings.company);
        List<CashierTicketPayment> payments = ticketPayments;
        if (isVellerelErp) {
            payments = new ArrayList<>();
            for (CashierTicketPayment ticketPayment : ticketPayments) {
                if (!payments.contains(ticketPayment)) {
                    payments.add(ticketPayment);
                }
            }
        }

        // One builder is reused for every row; it is cleared before each use.
        builder = new StringBuilder(256);
        for (CashierTicketPayment ticketPayment : payments) {
            // Zero amounts are skipped entirely, including the scan detail that follows.
            if (ticketPayment.getAmount().compareTo(BigDecimal.ZERO) == 0) {
                continue;
            }

            // Because && binds tighter than ||, a payment takes the first branch when enable is
            // not 0, 3 or 5, or when the deduplicating setting is on and the amount is positive.
            financial = ticketPayment.getSdkCustomerPayMethod().getEnable();

            if ((financial != 0) && (financial != 3) && (financial != 5) || (isVellerelErp && ticketPayment.getAmount().compareTo(BigDecimal.ZERO) > 0)) {
                payMethodCode = ticketPayment.getSdkCustomerPayMethod().getDisplayNameId();

                // In this branch payMethodCode holds a display-name resource id, not a method
                // code; 0 falls back to the API name.
                if ((payMethodCode != 0)) {
                    payName = PosApplication.getInstance().getString(payMethodCode);
                } else {
                    payName = ticketPayment.getSdkCustomerPayMethod().getApiName();
                }
                tempMoney = ticketPayment.getAmount();
                pp = ticketPayment.getCount();

                builder.setLength(0);
                // The count prefix is added only when positive: count 3 gives "(3) " followed by
                // the formatted amount.
                if (pp > 0) {
                    builder.append("(").append(pp).append(") ");
                }
                builder.append(NumberUtil.formatNumber(tempMoney));

                result.addAll(formatter.twoColumns(payName, builder.toString()));
            } else {
                sdkPayMethod = ticketPayment.getSdkCustomerPayMethod();

                payMethodCode = sdkPayMethod.getCode();
                tempMoney = ticketPayment.getAmount();

                // In the else branch only the four listed codes print a row, labelled with
                // getName().
                if (((payMethodCode == SdkCustomerPayMethod.CODE_MEITUAN) || (payMethodCode == SdkCustomerPayMethod.CODE_ELEME)
                        || (payMethodCode == SdkCustomerPayMethod.CODE_BAIDU) || (payMethodCode == SdkCustomerPayMethod.CODE_KOUBEI))
                        && tempMoney.compareTo(BigDecimal.ZERO) != 0) {
                    result.addAll(formatter.twoColumns(sdkPayMethod.getName(), NumberUtil.formatNumber(tempMoney)));
                }
            }

            // 扫码类支付方式的明细
            payMethodCode = ticketPayment.getSdkCustomerPayMethod().getCode();
            // When the current payment uses one of seven codes, the whole list is walked again and
            // each scan-type entry is printed as an indented row. This repeats once per qualifying
            // payment in the outer loop. Two of the inner kinds match only when the outer code is
            // the same kind.
            if ((payMethodCode == SdkCustomerPayMethod.CODE_ALLINPAY_SCAN)
                    || (payMethodCode == SdkCustomerPayMethod.CODE_UMP_SCAN)
                    || (payMethodCode == SdkCustomerPayMethod.CODE_SXF_SCAN)
                    || (payMethodCode == SdkCustomerPayMethod.CODE_LKL_BSC)
                    || (payMethodCode == SdkCustomerPayMethod.CODE_OCBC_SALE)
                    || (payMethodCode == SdkCustomerPayMethod.CODE_OCBC_SCAN)
                    || (payMethodCode == SdkCustomerPayMethod.CODE_FUIOU_LOCAL)
            ) {
                for (CashierTicketPayment ticketPayment2 : payments) {
                    sdkPayMethod = ticketPayment2.getSdkCustomerPayMethod();

                    showName = sdkPayMethod.getDisplayNameId();

                    // Unlike the rows above, a missing display name here falls back to getName(),
                    // not the API name.
                    if (showName == 0) {
                        name = sdkPayMethod.getName();
                    } else {
                        name = getResourceString(showName);
                    }
                    if ((sdkPayMethod.isAllinPayScan() || sdkPayMethod.isUmpPayScan() || sdkPayMethod.isSxfPayScan() || sdkPayMethod.isLklPayScan())
                            || ((sdkPayMethod.isOCBCSale()) && (payMethodCode == SdkCustomerPayMethod.CODE_OCBC_SALE))
                            || ((sdkPayMethod.isOCBCScan()) && (payMethodCode == SdkCustomerPayMethod.CODE_OCBC_SCAN))
                            || (sdkPayMethod.isHuiFuPayScan()) || (sdkPayMethod.isFuiouScan())) {
                        name = "    " + name;
                        int c2 = ticketPayment2.getCount();
                        countStr = "";
                        if (c2 > 0) {
                            countStr = "(" + c2 + ") ";
                        }

                        tmpIncome = ticketPayment2.getAmount();
                        countStr += NumberUtil.formatNumber(tmpIncome);

                        result.addAll(formatter.twoColumns(name, countStr));
                    }

                }
            }

        }

        result.add(formatter.solidLine());

        // 打印税费收入
        BigDecimal taxRate = GlobalState.userOption.getTaxFeeRate();
        BigDecimal serviceRate = GlobalState.userOption.getServiceFeeRate();

        // Shown only when at least one rate is set and non-zero. Net is sale minus tax minus
        // service, skipping nulls: sale 110, tax 8 and service 2 print 100.
        if ((taxRate != null && taxRate.compareTo(BigDecimal.ZERO) != 0)
                || (serviceRate != null && serviceRate.compareTo(BigDecimal.ZERO) != 0)) {
            BigDecimal taxAmount = cashierData.getTaxAmount();
            BigDecimal serviceAmount = cashierData.getServiceAmount();
            BigDecimal saleAmount = cashierData.getSaleAmount();
            if (taxAmount != null) {
                saleAmount = saleAmount.subtract(taxAmount);
            }

            if (serviceAmount != null) {
                saleAmount = saleAmount.subtract(serviceAmount);
            }

            result.addAll(formatter.twoColumns(getResourceString(R.string.handover_net_amount), NumberUtil.formatNumber(saleAmount)));
            result.addAll(formatter.twoColumns(getResourceString(R.string.service_amount), NumberUtil.formatNumber(serviceAmount)));
            result.addAll(formatter.twoColumns(getResourceString(R.string.tax_amount), NumberUtil.formatNumber(taxAmount)));

            result.add(formatter.solidLine());
        }


        // 预付款
        if (prepayPayments.size() > 0) {
            // Detail rows are collected first because the header carrying their sum must be
            // printed above them. E.g. methods of 30 and 20 print a total of 50, then the two
            // rows.
            ArrayList<String> pps = new ArrayList<>();

            BigDecimal ppAmount = BigDecimal.ZERO;
            for (CashierTicketPayment prepayPayment : prepayPayments) {
                ppAmount = ppAmount.add(prepayPayment.getAmount());

                name = prepayPayment.getSdkCustomerPayMethod().getName();
                int c2 = prepayPayment.getCount();
                countStr = "";
                if (c2 > 0) {
                    countStr = "(" + c2 + ") ";
                }

                pps.addAll(formatter.twoColumns(name, countStr + NumberUtil.formatNumber(prepayPayment.getAmount())));
            }
            result.add(getResourceString(R.string.prepay_amount) + NumberUtil.formatNumber(ppAmount) + "\n");

            result.addAll(pps);
        }


        // 储值卡充值
        if (prepaidCardPayments.size() > 0) {
            // Same pattern as the prepay block, but preceded by a solid line.
            result.add(formatter.solidLine());
            ArrayList<String> pps = new ArrayList<>();

            BigDecimal ppAmount = BigDecimal.ZERO;
            for (CashierTicketPayment prepaidCardPayment : prepaidCardPayments) {
                ppAmount = ppAmount.add(prepaidCardPayment.getAmount());

                name = prepaidCardPayment.getSdkCustomerPayMethod().getName();
                int c2 = prepaidCardPayment.getCount();
                countStr = "";
                if (c2 > 0) {
                    countStr = "(" + c2 + ") ";
                }

                pps.addAll(formatter.twoColumns(name, countStr + NumberUtil.formatNumber(prepaidCardPayment.getAmount())));
            }
            result.add(getResourceString(R.string.pay_type_prepaidcard) + ":" + NumberUtil.formatNumber(ppAmount) + "\n");

            result.addAll(pps);
        }

        // 购买赠品套餐
        if (buyGiftPackagePayments.size() > 0) {
            // Same pattern again, for gift-package purchases.
            result.add(formatter.solidLine());
            ArrayList<String> pps = new ArrayList<>();

            BigDecimal ppAmount = BigDecimal.ZERO;
            for (CashierTicketPayment buyGiftPackagePayment : buyGiftPackagePayments) {
                ppAmount = ppAmount.add(buyGiftPackagePayment.getAmount());

                name = buyGiftPackagePayment.getSdkCustomerPayMethod().getName();
                int c2 = buyGiftPackagePayment.getCount();
                countStr = "";
                if (c2 > 0) {
                    countStr = "(" + c2 + ") ";
                }

                pps.addAll(formatter.twoColumns(name, countStr + NumberUtil.formatNumber(buyGiftPackagePayment.getAmount())));
            }
            result.add(getResourceString(R.string.buy_gift_package) + ":" + NumberUtil.formatNumber(ppAmount) + "\n");

            result.addAll(pps);
        }

        return result;
    }

    /**
     * Synchronized because it overwrites the shared printer, formatter and width fields before
     * building, so two calls on one instance cannot swap them mid-build.
     */
    public synchronized ArrayList<String> buildPrintStrings(PrinterDriver driver) {
        printer = driver;
        formatter = new ReceiptFormatter(printer);

        // A 32-character line gets widths of 12 and 6; any other width gets 14 and 8, replacing
        // the field defaults.
        if (maxLineLen == 32) {
            typeColumnWidth = 12;
            numColumnWidth = 6;
        } else {
            typeColumnWidth = 14;
            numColumnWidth = 8;
        }

        ArrayList<String> result = new ArrayList<>();

        result.addAll(buildLines(cashierData));

        // The promotion table always comes after the main sections and may add nothing.
        result.addAll(buildPromotionLines(cashierData.getPromotionSummaries()));

        return result;
    }


    /**
     * 交班小票，活动商品类型的打印
     */
    private String buildPassProductLine() {
        // Returns the label built from the resource with formatted quantity and amount, or null
        // when the data carries no pass-product entry.
        PromotionPassProductData promotionPassProductData = cashierData.getPromotionPassProductData();
        if (promotionPassProductData != null) {
            String passProductAmount = NumberUtil.formatNumber(promotionPassProductData.totalAmount);
            String passProductNum = NumberUtil.formatNumber(promotionPassProductData.totalQty);

            return PosApplication.getInstance().getString(R.string.handover_pass_product, passProductNum, passProductAmount);
        }

        return null;
    }
}
