/*
 * Builds a receipt listing sold products for the logged-in cashier: a header with the cashier and
 * a period from login time to now, a name/quantity/amount table with a subtotal line per category,
 * and a closing info line. toPrintStrings splits what maxLineLen leaves after the three column
 * labels into column widths and stores them in fields. buildColumnHeader and buildProductLines
 * read those fields, so they are only valid after that computation. buildProductLines also carries
 * lastCategoryName from one call to the next to detect category changes.
 */
package cn.valririo.www.hardware.receipt;

import android.text.TextUtils;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.hardware.printer.PrinterDriver;
import cn.valririo.www.hardware.printer.ReceiptFormatter;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.SdkSaleProduct;
import cn.valririo.www.resource.R;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkCashier;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 销售商品列表小票
 */

public class SaleProductTablePrinter extends PrintJob {


    /**
     * Copied at construction, so the period start is the login time as it was when this job was
     * created.
     */
    private String loginDateTime;
    /**
     * Read in the constructor, which requires a logged-in cashier; a null cashier throws
     * NullPointerException when the label is built.
     */
    private SdkCashier sdkCashier;
    private List<SdkSaleProduct> products;
    /**
     * Starts empty, so the first product whose category is non-null and non-empty always gets a
     * subtotal line.
     */
    private String lastCategoryName = "";
    /**
     * Defaults only; toPrintStrings overwrites this and the money width before any row is built.
     */
    private int qtyColumnEnd = 20;
    private int qtyPadWidth;
    private int nameColumnWidth;
    private int moneyColumnWidth = 12;
    private ReceiptFormatter formatter;
    private String info;
    String cashierLabel;

    public SaleProductTablePrinter(List<SdkSaleProduct> sdkSaleProducts, String info) {
        this.products = sdkSaleProducts;
        this.info = info;
        this.loginDateTime = new String(GlobalState.cashierData.getLoginDatetime());
        this.sdkCashier = GlobalState.cashierData.getLoginCashier();
        this.cashierLabel = sdkCashier.getName() + "-" + sdkCashier.getJobNumber();
    }

    @Override
    public List<String> toPrintStrings(PrinterDriver printer) {
        this.printer = printer;
        this.formatter = new ReceiptFormatter(printer);

        List<String> receiptStrings = new ArrayList<String>();

        String string = getResourceString(R.string.product_name) + getResourceString(R.string.qty) + getResourceString(R.string.money);
        int lenTemp = maxLineLen - StringUtils.getStringWidthDefault(string, printer);
        // Example: with maxLineLen 32 and label widths 4, 4 and 2, lenTemp is 22, nameColumnWidth
        // is 22*7/10 = 15 (integer division), and qtyPadWidth is 7.
        nameColumnWidth = lenTemp * 7 / 10;
        qtyPadWidth = lenTemp - nameColumnWidth;
        // This is the column where the quantity ends, since quantities are right-aligned there. It
        // is counted with the labels' printed widths, as the header is printed.
        qtyColumnEnd = StringUtils.getStringWidthDefault(getResourceString(R.string.product_name), printer) + StringUtils.getStringWidthDefault(getResourceString(R.string.qty), printer) + nameColumnWidth;
        // Continuing the example, qtyColumnEnd is 4+4+15 = 23 and the money column takes the
        // remaining 9, so amounts end at column 32.
        moneyColumnWidth = maxLineLen - qtyColumnEnd;

        // 表头
        receiptStrings.addAll(formatter.centerText(getResourceString(R.string.sale_product_table)));


        // 收银员及统计时间
        receiptStrings.add(getResourceString(R.string.cashier_str) + this.cashierLabel + printer.newlineStr);
        receiptStrings.add(getResourceString(R.string.statistical_time) + printer.newlineStr);
        receiptStrings.add(getResourceString(R.string.start) + loginDateTime + printer.newlineStr);
        // The end time is taken when the receipt is printed, not when the job is constructed.
        receiptStrings.add(getResourceString(R.string.end) + DateUtils.getNowDateTimeString() + printer.newlineStr);
        receiptStrings.add(formatter.solidLine());

        // 表头
        receiptStrings.add(buildColumnHeader());
        receiptStrings.add(formatter.solidLine());

        // 表体
        for (SdkSaleProduct product : products) {
            List<String> productReceiptStrings = buildProductLines(product, products);
            receiptStrings.addAll(productReceiptStrings);
        }
        receiptStrings.add(formatter.solidLine());

        // Added exactly as given, with no newline appended here.
        receiptStrings.add(this.info);

        receiptStrings.add(printer.newlineStr);

        return receiptStrings;
    }

    /**
     * 表头
     */
    private String buildColumnHeader() {
        StringBuffer header = new StringBuffer(maxLineLen);

        // 商品 列
        header.append(getResourceString(R.string.product_name));
        // The name label plus these spaces and the quantity label end exactly at qtyColumnEnd,
        // which matches the quantity alignment in the rows.
        for (int i = 0; i < nameColumnWidth; i++) {
            header.append(" ");
        }

        // 件数 列
        header.append(getResourceString(R.string.qty));
        for (int i = 0; i < qtyPadWidth; i++) {
            header.append(" ");
        }

        // 金额 列
        header.append(getResourceString(R.string.money));

        header.append(printer.newlineStr);
        return header.toString();
    }

    /**
     * 商品行（类别变化时先打印类别小计）
     */
    private ArrayList<String> buildProductLines(SdkSaleProduct product, List<SdkSaleProduct> sdkSaleProducts) {
        ArrayList<String> lines = new ArrayList<String>();

        // 类别
        if (product.getCategoryName() != null && !lastCategoryName.equals(product.getCategoryName())) {
            lastCategoryName = product.getCategoryName();

            // 计算类别金额
            BigDecimal amountForThisCategory = BigDecimal.ZERO;
            // Sums over the whole list rather than only the products that follow, so the subtotal
            // covers every product in this category.
            for (SdkSaleProduct sdkSaleProduct : sdkSaleProducts) {
                if (lastCategoryName.equals(sdkSaleProduct.getCategoryName())) {
                    amountForThisCategory = amountForThisCategory.add(sdkSaleProduct.getAmount());
                }
            }

            String amountStr = PosApplication.getInstance().getString(R.string.sell_print_amount, NumberUtil.format(amountForThisCategory));
            lines.add(lastCategoryName + amountStr + printer.newlineStr);
        }

        StringBuffer productLine = new StringBuffer(maxLineLen);

        // 商品名
        String productName = "  " + product.getProductName();
        String qtyStr = NumberUtil.format(product.getQty());
        String amountStr = NumberUtil.format(product.getAmount());

        // 如果商品名字符串长度超过商品list name区域 商品name打一行  防止错位显示
        if (StringUtils.getStringWidthDefault(productName, printer) > nameColumnWidth + getResourceString(R.string.product_name).length()) {
            lines.add(productName + printer.newlineStr);
            productName = "";
        }

        productLine.append(productName);

        // 添加名称 列
        int paddingNum = 0;

        // Spaces are added so that the quantity ends at qtyColumnEnd: with 23, a name of width 8
        // and quantity "2", 14 spaces are added; a name wider than that adds none and pushes the
        // quantity right.
        paddingNum = qtyColumnEnd - StringUtils.getStringWidthDefault(productName, printer);

        for (int i = 0; i < paddingNum - StringUtils.getStringWidthDefault(qtyStr, printer); i++) {
            productLine.append(" ");
        }

        // 添加数量 列
        productLine.append(qtyStr);

        // 添加金额 列
        paddingNum = moneyColumnWidth - StringUtils.getStringWidthDefault(amountStr, printer);
        for (int i = 0; i < paddingNum; i++) {
            productLine.append(" ");
        }
        productLine.append(amountStr);
        LogUtil2.printLong("DDDDD printProductInfo = " + productLine);

        lines.add(productLine + printer.newlineStr);

        // 商品属性（可选）
        if (!TextUtils.isEmpty(product.getAttr())) {
            String attStr = "  " + product.getAttr();
            lines.add(attStr + printer.newlineStr);
        }

        return lines;
    }
}
