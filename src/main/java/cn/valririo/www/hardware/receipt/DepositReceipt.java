/*
 * Builds the text lines of a deposit receipt for one product. toPrintStrings stores the driver,
 * creates a ReceiptFormatter from it, and then appends buildHeader and buildProductLines; both
 * read that formatter and the printer field, so they must run after it. The type code picks the
 * title and the second column: 2 gives the take-out title with quantity/amount, 1 gives a plain
 * quantity column, and any other value leaves that column empty. The logged-in cashier is read
 * once, in the constructor.
 */
package cn.valririo.www.hardware.receipt;

import android.text.TextUtils;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config2.R;
import cn.valririo.www.hardware.printer.PrinterDriver;
import cn.valririo.www.hardware.printer.ReceiptFormatter;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class DepositReceipt extends PrintJob {
    private ReceiptFormatter lineBuilder;
    private Product product;
    private SdkCustomer sdkCustomer;
    private int type;
    /**
     * Display-width limit for the product name: a wider name moves to its own line and the
     * quantity is right-aligned on the line below it.
     */
    private int nameWidth = 20;
    private SdkCashier sdkCashier;
    private String remark;
    private BigDecimal amount = BigDecimal.ZERO;


    public DepositReceipt(Product product, String remark, SdkCustomer sdkCustomer, int type, BigDecimal amount) {
        this.product = product;
        this.sdkCustomer = sdkCustomer;
        this.type = type;
        this.amount = amount;
        // The cashier is read when the receipt is constructed, not when it is printed.
        this.sdkCashier = GlobalState.cashierData.getLoginCashier();
        this.remark = remark;
    }

    @Override
    public List<String> toPrintStrings(PrinterDriver printerDriver) {
        List<String> lines = new ArrayList<>();
        this.printer = printerDriver;
        lineBuilder = new ReceiptFormatter(this.printer);

        lines.addAll(buildHeader());
        lines.addAll(buildProductLines());

        return lines;
    }

    public ArrayList<String> buildHeader() {
        ArrayList<String> lines = new ArrayList<>();

        // Type 2 selects the take-out title; every other type prints the deposit title.
        if (type == 2) {
            lines.addAll(lineBuilder.centerText(getResourceString(R.string.deposit_take_print_title)));
        } else {
            lines.addAll(lineBuilder.centerText(getResourceString(R.string.deposit_print_title)));
        }

        String cashierName = sdkCashier.getName() + "-" + sdkCashier.getJobNumber();
        lines.add(getResourceString(R.string.cashier_str) + cashierName + printer.newlineStr);

        String customerStr;
        // With no customer, the customer label is still printed, followed by an empty value.
        if (sdkCustomer != null) {
            customerStr = sdkCustomer.getName() + "-" + sdkCustomer.getNumber();
        } else {
            customerStr = "";
        }
        lines.add(getResourceString(R.string.customer_str) + customerStr + printer.newlineStr);
        lines.add(getResourceString(R.string.time_str) + ": " + DateUtils.getNowDateTimeString() + printer.newlineStr);
        lines.add(lineBuilder.solidLine());

        return lines;
    }

    private ArrayList<String> buildProductLines() {
        ArrayList<String> lines = new ArrayList<>(2);
        String q1 = getResourceString(R.string.deposit_print_product_name);
        String q2 = "";
        String qty2 = "";

        if (type == 1) {
            q2 = getResourceString(R.string.qty);
            qty2 = NumberUtil.formatNumber(product.getQty());
        } else if (type == 2) {
            q2 = getResourceString(R.string.deposit_print_add_surplus);
            qty2 = NumberUtil.formatNumber(product.getQty()) + "/" + NumberUtil.formatNumber(amount);
        }
        lines.addAll(lineBuilder.twoColumns(q1, q2));

        String productName = product.getSdkProduct().getName();

        // Width is measured by StringUtils against the printer, not by character count, so the
        // limit applies to printed columns.
        if (StringUtils.getStringWidthDefault(productName, printer) > nameWidth) {
            lines.add(productName + printer.newlineStr);
            lines.addAll(lineBuilder.rightAlignText(qty2));
        } else {
            lines.addAll(lineBuilder.twoColumns(productName, qty2));
        }

        // The remark line is added only for non-empty text; TextUtils.isEmpty treats null and ""
        // alike.
        if (!TextUtils.isEmpty(remark)) {
            lines.add(getResourceString(R.string.remark) + ": " + remark + printer.newlineStr);
        }

        return lines;
    }
}
