/*
 * Builds the printable lines of a receipt for a prepaid card sale: a company header, a block
 * naming the cashier, guider and print time, one block per card, the total and payment type, then
 * the footer. The cashier is copied from the login session when the object is made, and the guider
 * may be set later or left null. buildPrintStrings stores the printer and a formatter in fields
 * that buildInfoLines and buildCardLines read, so it must run before either of them.
 */
package cn.valririo.www.hardware.receipt;

import cn.valririo.www.config.Constants;
import cn.valririo.www.hardware.printer.PrinterDriver;
import cn.valririo.www.hardware.printer.ReceiptFormatter;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.PrepaidCard;
import cn.valririo.www.res.R;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkGuider;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 打印购买预付卡成功的Receipt
 */
public class PrepaidCardReceipt extends PrintFormatter {

    private CashierData cashierData;
    private SdkGuider sdkGuider;
    private SdkCashier sdkCashier;
    private List<PrepaidCard> prepaidCards;
    private String payType;

    private ReceiptFormatter printHelper;

    @Override
    public List toPrintStrings(PrinterDriver printer) {
        return buildPrintStrings(printer);
    }


    public PrepaidCardReceipt(CashierData cashierData, List<PrepaidCard> prepaidCards, String payType) {
        this.cashierData = cashierData;
        this.prepaidCards = prepaidCards;
        this.payType = payType;

        // The deep copy keeps the cashier name and job number as they were at construction,
        // whatever later happens to the session's cashier object.
        this.sdkCashier = cashierData.getLoginCashier().deepCopy();
    }

    public void setSdkGuider(SdkGuider sdkGuider) {
        this.sdkGuider = sdkGuider;
    }

    /**
     * Reads printHelper and printer, which stay null until buildPrintStrings has run, so calling
     * this directly before that throws a NullPointerException.
     */
    public ArrayList<String> buildInfoLines() {
        ArrayList<String> lines = new ArrayList<>();

        lines.addAll(printHelper.centerTextInFrame(getResourceString(R.string.buy_prepaidcard)));

        String cashierName = sdkCashier.getName() + "-" + sdkCashier.getJobNumber();
        lines.add(getResourceString(R.string.cashier_str) + cashierName + printer.newlineStr);

        StringBuilder sb = new StringBuilder(12);
        // With no guider set, both name and job number print as the null text resource, so the
        // line keeps its name/number shape.
        if (sdkGuider == null) {
            sb.append(getResourceString(R.string.null_str) + "/" + getResourceString(R.string.null_str));
        } else {
            sb.append(sdkGuider.getName()).append("/").append(sdkGuider.getJobNumber());
        }
        lines.add(getResourceString(R.string.guider) + ": " + sb + printer.newlineStr);

        lines.add(getResourceString(R.string.time_str) + ": " + DateUtils.getNowDateTimeString() + printer.newlineStr);

        lines.add(printHelper.solidLine());
        return lines;
    }

    private ArrayList<String> buildCardLines() {
        ArrayList<String> lines = new ArrayList<>();
        lines.add(getResourceString(R.string.prepaidcard_this_time) + printer.newlineStr);
        // Running total of sell prices, not face values; for cards selling at 50 and 100 it ends
        // at 150, which is printed as the amount.
        BigDecimal sellTotal_ = BigDecimal.ZERO;
        for (PrepaidCard prepaidCard : prepaidCards) {
            sellTotal_ = sellTotal_.add(prepaidCard.getSdkPrepaidCardRule().getSellPrice());
            String cardName = "No." + prepaidCard.getCardNumber() + "(" + getResourceString(R.string.face_value) + "" +
                    Constants.currencySymbol + prepaidCard.getBalance() + ")";
            lines.add(cardName + printer.newlineStr);
            String bdt = prepaidCard.getSdkPrepaidCardRule().getBeginDateTime();
            String edt = prepaidCard.getSdkPrepaidCardRule().getEndDateTime();
            String s = "";
            // Only strings longer than 10 characters are cut to their first 10; a null or shorter
            // begin time prints the same-day text instead, and a null or shorter end time prints
            // the effective text with no end date.
            if (bdt != null && bdt.length() > 10) {
                s += bdt.substring(0, 10);
            } else {
                s += getResourceString(R.string.same_day);
            }
            if (edt != null && edt.length() > 10) {
                s += getResourceString(R.string.prepaid_card_to) + edt.substring(0, 10);
            } else {
                s += getResourceString(R.string.effective);
            }
            lines.add(s + printer.newlineStr);
            // The sell price, with the currency symbol in front, is right-aligned across
            // maxLineLen.
            lines.add(StringUtils.flushRight(' ', maxLineLen, Constants.currencySymbol + NumberUtil.formatAmount(prepaidCard.getSdkPrepaidCardRule().getSellPrice()), printer) + printer.newlineStr);
        }
        lines.add(printHelper.solidLine());
        lines.add(getResourceString(R.string.amount) + ":" + NumberUtil.formatAmount(sellTotal_) + printer.newlineStr);
        lines.add(getResourceString(R.string.pay_type_str) + payType + printer.newlineStr);
        lines.add(printHelper.solidLine());
        return lines;
    }

    /**
     * Synchronized because it overwrites the shared printer and printHelper fields that the helper
     * methods read; the sections are appended in print order.
     */
    public synchronized ArrayList<String> buildPrintStrings(PrinterDriver printer) {
        this.printer = printer;
        printHelper = new ReceiptFormatter(this.printer);
        ArrayList<String> ret = new ArrayList<>();
        ret.addAll(printHelper.buildCompanyHeader());
        ret.addAll(buildInfoLines());
        ret.addAll(buildCardLines());
        ret.addAll(printHelper.buildFooter(false));
        return ret;
    }
}
