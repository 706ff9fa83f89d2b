/*
 * Builds the printable lines of a cashier summary receipt from one CashierSummaryDetail. The lines
 * are a framed title, the period, the totals, a comma-separated payment breakdown and a
 * store-traffic breakdown, with solid lines between the sections. toPrintStrings first stores the
 * driver and creates a ReceiptFormatter, because the newline string, the frame and the separator
 * lines all depend on that driver. Both breakdowns are built in one reused StringBuilder and
 * wrapped to maxLineLen, and each line assembled here ends with the printer's newline string.
 */
package cn.valririo.www.hardware.receipt;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.hardware.printer.PrinterDriver;
import cn.valririo.www.hardware.printer.ReceiptFormatter;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.resource.R;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.CashierSummaryDetail;
import cn.valririo.www.vo.SdkCustomerPayMethod;

import java.util.ArrayList;
import java.util.List;

public class CashierSummaryPrinter extends PrintJob {

    /**
     * Set once by the constructor and read only in toPrintStrings, so it must be non-null before
     * printing.
     */
    private CashierSummaryDetail summary;
    /**
     * Recreated on every toPrintStrings call so that it always matches the driver passed to that
     * call.
     */
    private ReceiptFormatter formatter;

    public CashierSummaryPrinter(CashierSummaryDetail summary) {
        this.summary = summary;
    }

    @Override
    public List<String> toPrintStrings(PrinterDriver printer) {
        // Assigned into the inherited field before any line is built, since newlineStr and the
        // formatter below both read this driver.
        this.printer = printer;

        formatter = new ReceiptFormatter(printer);

        List<String> receiptStrings = new ArrayList<String>();

        receiptStrings.addAll(formatter.centerTextInFrame(getResourceString(R.string.summaries_report)));

        // Only the first 16 characters of each date are printed; a date shorter than 16 characters
        // makes substring throw StringIndexOutOfBoundsException, and a null date throws
        // NullPointerException.
        receiptStrings.add(getResourceString(R.string.start) + summary.getStartDate().substring(0, 16) + printer.newlineStr);
        receiptStrings.add(getResourceString(R.string.end) + summary.getEndDate().substring(0, 16) + printer.newlineStr);

        receiptStrings.add(formatter.solidLine());

        // 汇总金额
        receiptStrings.add(getResourceString(R.string.summaries_amount) + ":" + NumberUtil.formatPlain(summary.getTotalAmount()) + printer.newlineStr);
        receiptStrings.add(getResourceString(R.string.summaries_receipt_cnt) + ":" + NumberUtil.formatPlain(summary.getTotalQuantity()) + printer.newlineStr);
        // 有此权限时显示利润，否则以**代替
        if (GlobalState.cashierData.getLoginCashier() != null && GlobalState.cashierData.getLoginCashier().hasAuth(1376879633495704861L)) {
            receiptStrings.add(getResourceString(R.string.summaries_profit) + ":" + NumberUtil.formatPlain(summary.getTotalProfit()) + printer.newlineStr);
        } else {
            receiptStrings.add(getResourceString(R.string.summaries_profit) + ":**" + printer.newlineStr);
        }
        receiptStrings.add(getResourceString(R.string.summaries_pass_product) + ":" + NumberUtil.formatPlain(summary.getTotalAmountPassProduct()) + printer.newlineStr);
        // Recharge and gift money share one line; the recharge amount goes through formatPlain,
        // while the gift amount goes through format.
        receiptStrings.add(getResourceString(R.string.summaries_customer_recharge) + ":" + NumberUtil.formatPlain(summary.getTotalRechargeMoney()) + getResourceString(R.string.gift_money_str) + NumberUtil.format(summary.getTotalGiftMoney()) + printer.newlineStr);

        receiptStrings.add(formatter.solidLine());

        // 支付方式
        StringBuilder builder = new StringBuilder(256);

        // Each fixed method with a nonzero total appends "label:amount,", and the trailing comma
        // is trimmed after the loop; for example, with a nonzero cash total and a zero card total,
        // only the cash entry is written.
        if (!NumberUtil.isZero(summary.getTotalAmountCash())) {
            builder.append(getResourceString(R.string.cash) + ":" + NumberUtil.format(summary.getTotalAmountCash()));
            builder.append(",");
        }
        if (!NumberUtil.isZero(summary.getTotalAmountCard())) {
            builder.append(getResourceString(R.string.bank_card) + ":" + NumberUtil.format(summary.getTotalAmountCard()));
            builder.append(",");
        }
        if (!NumberUtil.isZero(summary.getTotalAmountSavingCard())) {
            builder.append(getResourceString(R.string.customer_card) + ":" + NumberUtil.format(summary.getTotalAmountSavingCard()));
            builder.append(",");
        }

        // Tracks whether the "other(" group prefix has been written, so it appears once, before
        // the first nonzero custom method, and is closed during the final trim.
        boolean otherOpened = false;
        List<CashierSummaryDetail.CustomPaymethodTotalAmount> paymethods = summary.getCustomPaymethodTotalAmounts();
        if (paymethods != null && paymethods.size() > 0) {
            for (CashierSummaryDetail.CustomPaymethodTotalAmount custom : paymethods) {
                if (!NumberUtil.isZero(custom.getTotalAmount())) {
                    if (!otherOpened) {
                        builder.append(getResourceString(R.string.other));
                        builder.append("(");
                        otherOpened = true;
                    }
                    Integer code = custom.getPayMethodCode();
                    // A code is matched against GlobalState.payMethods with equals; a code with no
                    // match adds nothing, and a method whose getCode() is null throws
                    // NullPointerException.
                    for (SdkCustomerPayMethod payMethod : GlobalState.payMethods) {
                        if (payMethod.getCode().equals(code)) {
                            int resId = payMethod.getDisplayNameId();
                            // A display-name id of 0 means there is no localized resource, so the
                            // API name is printed instead.
                            if (resId == 0) {
                                builder.append(payMethod.getApiName());
                            } else {
                                builder.append(PosApplication.getInstance().getString(resId));
                            }
                            builder.append(":");
                            builder.append(NumberUtil.format(custom.getTotalAmount()));
                            builder.append(",");
                            // Stops at the first match, so a code listed twice in payMethods is
                            // printed only once.
                            break;
                        }
                    }
                }
            }
        }

        // Drops the trailing comma and, if the group is open, puts ")" in its place, so
        // "cash:A,other(X:B," becomes "cash:A,other(X:B)"; an empty builder is left alone and the
        // label below then prints with nothing after the colon.
        if (builder.length() > 0) {
            if (otherOpened) {
                builder.deleteCharAt(builder.length() - 1).append(")");
            } else {
                builder.deleteCharAt(builder.length() - 1);
            }
        }

        // Splits the labelled breakdown into pieces of at most maxLineLen, and each piece then
        // gets its own newline.
        List<String> tmpStrings = formatter.splitLinesPlain(getResourceString(R.string.summaries_payments) + ":" + builder.toString(), maxLineLen);
        LogUtil2.logError("chl", "summary == " + builder.toString());

        for (String str : tmpStrings) {
            receiptStrings.add(str + printer.newlineStr);
        }

        receiptStrings.add(formatter.solidLine());

        // Clears the payment text so that the builder can be reused for the store-traffic section.
        builder.delete(0, builder.length());

        // Counts are tested with > 0, so zero or negative counts are left out, whereas amounts are
        // tested with isZero, so a negative amount is still printed.
        if (summary.getInStoreTicketCount() > 0) {
            builder.append(getResourceString(R.string.summaries_receipt_cnt_in_store) + ":" + summary.getInStoreTicketCount());
            builder.append(",");
        }
        if (summary.getOutStoreTicketCount() > 0) {
            builder.append(getResourceString(R.string.summaries_receipt_cnt_out_store) + ":" + summary.getOutStoreTicketCount());
            builder.append(",");
        }
        if (!NumberUtil.isZero(summary.getInStoreSpendTotalAmount())) {
            builder.append(getResourceString(R.string.summaries_amount_in_store) + ":" + NumberUtil.format(summary.getInStoreSpendTotalAmount()));
            builder.append(",");
        }
        if (summary.getInStorePeopleCount() > 0) {
            builder.append(getResourceString(R.string.summaries_people_in_store) + ":" + summary.getInStorePeopleCount());
            builder.append(",");
        }
        if (!NumberUtil.isZero(summary.getInStoreAverageSpend())) {
            builder.append(getResourceString(R.string.summaries_avg_in_store) + ":" + NumberUtil.format(summary.getInStoreAverageSpend()));
            builder.append(",");
        }

        // Only the trailing comma is removed here, because this section has no bracketed group to
        // close.
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }

        LogUtil2.logError("chl", "promotionStrings == " + builder.toString());

        // Like the payment section, an empty result still prints the section label followed by a
        // colon.
        List<String> promotionStrings = formatter.splitLinesPlain(getResourceString(R.string.summaries_promotions) + ":" + builder.toString(), maxLineLen);
        for (String str : promotionStrings) {
            receiptStrings.add(str + printer.newlineStr);
        }

        return receiptStrings;
    }
}
