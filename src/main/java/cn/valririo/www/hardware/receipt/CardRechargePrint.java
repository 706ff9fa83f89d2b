/*
 * Builds the receipt lines for moving value from one member card to another. buildPrintStrings
 * stores the driver in the inherited printer field and creates a ReceiptFormatter on it. It then
 * joins the company header, the title/cashier/time block and the detail block. Both block builders
 * read printer and lineBuilder, so they only work after buildPrintStrings has set them.
 * toPrintStrings just delegates to it.
 */
package cn.valririo.www.hardware.receipt;

import cn.valririo.www.config2.R;
import cn.valririo.www.hardware.printer.PrinterDriver;
import cn.valririo.www.hardware.printer.ReceiptFormatter;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员卡互转
 */
public class CardRechargePrint extends PrintFormatter {
    private ReceiptFormatter lineBuilder;
    private SdkCashier sdkCashier;

    /**
     * 转出会员
     */
    private SdkCustomer sourceCustomer;
    /**
     * 转入会员
     */
    private SdkCustomer targetCustomer;

    /**
     * Amount and time are printed exactly as passed in; neither gets number or date formatting.
     */
    private String rechargeAmount;
    private String dateTime;

    @Override
    public List toPrintStrings(PrinterDriver printerDriver) {
        return buildPrintStrings(printerDriver);
    }

    public CardRechargePrint(SdkCashier sdkCashier, SdkCustomer sourceCustomer, SdkCustomer targetCustomer, String rechargeAmount, String dateTime) {
        this.sdkCashier = sdkCashier;
        this.sourceCustomer = sourceCustomer;
        this.targetCustomer = targetCustomer;
        this.rechargeAmount = rechargeAmount;
        this.dateTime = dateTime;
    }

    /**
     * Title, cashier as name-jobNumber, the caller-supplied time, then a dotted rule; needs
     * lineBuilder and printer set by buildPrintStrings first.
     */
    public ArrayList<String> buildHeaderLines() {
        ArrayList<String> result = new ArrayList<>();
        result.add(getResourceString(R.string.customer_card2card_recharge) + printer.newlineStr);

        String cashierStr = sdkCashier.getName() + "-" + sdkCashier.getJobNumber();
        result.add(getResourceString(R.string.cashier_str) + cashierStr + printer.newlineStr);
        result.add(getResourceString(R.string.recharge_time_str) + dateTime + printer.newlineStr);
        result.add(lineBuilder.dottedLine());

        return result;
    }

    private ArrayList<String> buildDetailLines() {
        ArrayList<String> result = new ArrayList<>();

        // Number, name and balance all come from the receiving customer; the sending customer
        // appears only on the recharge type line below.
        result.add(getResourceString(R.string.customer_numer_str) + targetCustomer.getNumber() + printer.newlineStr);
        result.add(getResourceString(R.string.customer_name_str) + targetCustomer.getName() + printer.newlineStr);
        result.add(lineBuilder.dottedLine());

        result.add(getResourceString(R.string.genernal_balance) + NumberUtil.formatNumber(targetCustomer.getMoney()) + printer.newlineStr);
        result.add(getResourceString(R.string.recharge_money_str) + rechargeAmount + printer.newlineStr);
        // Type line is the customer pay-type label followed by the source member's number in
        // full-width parentheses.
        result.add(getResourceString(R.string.recharge_type_str) + getResourceString(R.string.pay_type_customer) + "（" + sourceCustomer.getNumber() + "）" + printer.newlineStr);
        result.add(lineBuilder.solidLine());

        return result;
    }

    /**
     * Synchronized because it overwrites the shared printer and lineBuilder fields before the
     * helpers read them, so two calls on one instance can't mix drivers.
     */
    public synchronized ArrayList<String> buildPrintStrings(PrinterDriver printerDriver) {
        printer = printerDriver;
        lineBuilder = new ReceiptFormatter(printer);

        ArrayList<String> result = new ArrayList<>();

        result.addAll(lineBuilder.buildCompanyHeader());
        result.addAll(buildHeaderLines());
        result.addAll(buildDetailLines());

        return result;
    }
}
