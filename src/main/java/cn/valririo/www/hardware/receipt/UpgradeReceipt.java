/*
 * Builds the printable lines of a receipt for a customer's paid level upgrade. The constructor
 * takes the cashier, the customer and the target category, and payType must be set separately
 * before printing. toPrintStrings hands off to buildLines, which binds the printer and a fresh
 * ReceiptFormatter. It then joins the company header, the upgrade header, the body and the footer
 * in that order.
 */
package cn.valririo.www.hardware.receipt;

import cn.valririo.www.config2.R;
import cn.valririo.www.hardware.printer.PrinterDriver;
import cn.valririo.www.hardware.printer.ReceiptFormatter;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerCategory;

import java.util.ArrayList;
import java.util.List;

public class UpgradeReceipt extends PrintFormatter {

    /**
     * Recreated on each buildLines call; the header and body builders need it set first.
     */
    private ReceiptFormatter printHelper;

    private String payType;
    private SdkCashier sdkCashier;
    private SdkCustomer customer;
    /**
     * The level being bought. The current level is read from the customer instead.
     */
    private SdkCustomerCategory sdkCustomerCategory;

    @Override
    public List toPrintStrings(PrinterDriver driver) {
        return buildLines(driver);
    }

    public UpgradeReceipt(SdkCashier sdkCashier, SdkCustomer customer, SdkCustomerCategory sdkCustomerCategory) {
        this.sdkCashier = sdkCashier;
        this.customer = customer;
        this.sdkCustomerCategory = sdkCustomerCategory;
    }

    /**
     * Same layout as the recharge header but without guiders. The receipt number and the time both
     * come from the clock when it is called.
     */
    public ArrayList<String> buildUpgradeHeader() {
        ArrayList<String> list = new ArrayList<>();
        list.addAll(printHelper.centerTextDashed(getResourceString(R.string.customer_pay_upgrade)));
        String jobNumber = sdkCashier.getName() + "-" + sdkCashier.getJobNumber();
        list.add(getResourceString(R.string.cashier_str) + jobNumber + printer.newlineStr);
        list.add(getResourceString(R.string.num_str) + DateUtils.getNowMillisString() + printer.newlineStr);
        list.add(getResourceString(R.string.time_str) + ": " + DateUtils.getNowDateTimeString() + printer.newlineStr);
        list.add(printHelper.solidLine());
        return list;
    }

    private ArrayList<String> buildUpgradeBody() {
        ArrayList<String> list = new ArrayList<>();
        list.add(getResourceString(R.string.car_num_str) + customer.getNumber() + printer.newlineStr);

        // A customer with no current category prints "无" as the previous level.
        SdkCustomerCategory category = customer.getSdkCustomerCategory();
        list.add(getResourceString(R.string.before_level_name)
                + (category != null ? category.getName() : "无") + printer.newlineStr);
        list.add(getResourceString(R.string.after_level_name)
                + sdkCustomerCategory.getName() + printer.newlineStr);
        // toPlainString avoids exponent notation, so an amount held as 1E+3 prints as 1000.
        list.add(getResourceString(R.string.money_to_upgrade)
                + sdkCustomerCategory.getPurchaseAmount().toPlainString() + printer.newlineStr);
        // payType is concatenated as-is. If it was never set, Java string concatenation prints the
        // text "null".
        list.add(getResourceString(R.string.recharge_type_str) + payType + printer.newlineStr);
        list.add(printHelper.solidLine());

        return list;
    }

    /**
     * 构造最终拼接好的done列表，用于使打印机打印
     */
    public synchronized ArrayList<String> buildLines(PrinterDriver printer) {
        // Synchronized because it overwrites the printer and printHelper fields that
        // buildUpgradeHeader and buildUpgradeBody read.
        this.printer = printer;
        this.printHelper = new ReceiptFormatter(printer);
        ArrayList<String> list = new ArrayList<>();
        list.addAll(printHelper.buildCompanyHeader());
        list.addAll(buildUpgradeHeader());
        list.addAll(buildUpgradeBody());
        if (KeyboardUtil.isSimpleMode()) {
            list.addAll(printHelper.buildFooter(false));
        } else {
            list.addAll(printHelper.buildFooter(true));
        }
        return list;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

}
