/*
 * Prints a slip for redeeming uses of a member's pass product. It shows the company header, then a
 * framed title with cashier, a millisecond-based number and the current time. Next come the uses
 * consumed and remaining, the member's name, card and phone, and a footer. buildPrintStrings sets
 * printer and lineBuilder, which both block builders read, so public buildHeaderLines works only
 * after it. toPrintStrings delegates there.
 */
package cn.valririo.www.hardware.receipt;

import cn.garravan.valririo.checkout.promotion2.CustomerPassProduct;
import cn.valririo.www.config2.R;
import cn.valririo.www.hardware.printer.PrinterDriver;
import cn.valririo.www.hardware.printer.ReceiptFormatter;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;

import java.util.ArrayList;
import java.util.List;

public class UsePassProductPrint extends PrintFormatter {
    private ReceiptFormatter lineBuilder;
    private SdkCashier sdkCashier;
    private SdkCustomer sdkCustomer;
    private CustomerPassProduct passProduct;
    /**
     * Both counts are printed as passed; availableTimes appears only for time-limited passes.
     */
    private int passCount;
    private int availableTimes;

    @Override
    public List toPrintStrings(PrinterDriver printerDriver) {
        return buildPrintStrings(printerDriver);
    }

    public UsePassProductPrint(SdkCashier sdkCashier, SdkCustomer sdkCustomer, CustomerPassProduct passProduct, int passCount, int availableTimes) {
        this.sdkCashier = sdkCashier;
        this.sdkCustomer = sdkCustomer;
        this.passProduct = passProduct;
        this.passCount = passCount;
        this.availableTimes = availableTimes;
    }

    public ArrayList<String> buildHeaderLines() {
        ArrayList<String> result = new ArrayList<>();
        result.addAll(lineBuilder.centerTextInFrame(getResourceString(R.string.use_pass_product)));

        String cashierStr = sdkCashier.getName() + "-" + sdkCashier.getJobNumber();
        result.add(getResourceString(R.string.cashier_str) + cashierStr + printer.newlineStr);
        // The number line is the current time in milliseconds as a string, so it changes with each
        // print.
        result.add(getResourceString(R.string.num_str) + DateUtils.getNowMillisString() + printer.newlineStr);
        result.add(getResourceString(R.string.time_str) + ": " + DateUtils.getNowDateTimeString() + printer.newlineStr);
        result.add(lineBuilder.solidLine());

        return result;
    }

    private ArrayList<String> buildDetailLines() {
        ArrayList<String> result = new ArrayList<>();

        result.add(getResourceString(R.string.print_use_pass_product_1) + passCount + getResourceString(R.string.print_use_pass_product_2) + passProduct.getDescription() + getResourceString(R.string.print_use_pass_product_3) + printer.newlineStr);

        // A null or 1 timeLimitable counts as limited and shows the remaining availableTimes; any
        // other value prints the unlimited text.
        if (passProduct.getTimeLimitable() == null || passProduct.getTimeLimitable() == 1) {
            result.add(getResourceString(R.string.print_use_pass_product_last) + availableTimes + printer.newlineStr);
        } else {//不限制
            result.add(getResourceString(R.string.not_limit_times) + printer.newlineStr);
        }

        result.add(lineBuilder.solidLine());

        // Name and card number share one two-column line; the phone gets its own line below.
        result.addAll(lineBuilder.twoColumns(
                getResourceString(R.string.print_use_pass_product_customer_name) + sdkCustomer.getName()
                , getResourceString(R.string.print_use_pass_product_customer_card) + sdkCustomer.getNumber()));
        result.add(getResourceString(R.string.print_use_pass_product_customer_tel) + sdkCustomer.getTel() + printer.newlineStr);

        result.add(lineBuilder.solidLine());

        return result;
    }

    /**
     * Synchronized because it overwrites the shared printer and lineBuilder fields before the
     * helpers use them.
     */
    public synchronized ArrayList<String> buildPrintStrings(PrinterDriver printerDriver) {
        printer = printerDriver;
        lineBuilder = new ReceiptFormatter(printer);

        ArrayList<String> result = new ArrayList<>();

        result.addAll(lineBuilder.buildCompanyHeader());
        result.addAll(buildHeaderLines());
        result.addAll(buildDetailLines());

        LogUtil2.logError("chl", "============== KeyboardUtil.isEnLocalVersion() = " + KeyboardUtil.isEnLocalVersion());
        // The footer flag is the inverse of the locale check: false for the English local version,
        // true otherwise.
        if (KeyboardUtil.isEnLocalVersion()) {
            result.addAll(lineBuilder.buildFooter(false));
        } else {
            result.addAll(lineBuilder.buildFooter(true));
        }

        return result;
    }
}
