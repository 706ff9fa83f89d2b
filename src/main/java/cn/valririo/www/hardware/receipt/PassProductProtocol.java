/*
 * Builds the receipt for buying or refunding a customer's pass product. buildPrintStrings is the
 * entry point: it stores the printer and creates the ReceiptFormatter. It then joins the company
 * header, the title with the cashier, guider, number and time block, the product and customer
 * block, and the footer. The refund flag must be set beforehand; it switches the title and prints
 * the usage count and price as negative. The cashier is deep-copied at construction, so the
 * receipt keeps that cashier even if the login changes.
 */
package cn.valririo.www.hardware.receipt;

import cn.garravan.valririo.checkout.promotion2.CustomerPassProduct;
import cn.valririo.www.hardware.printer.PrinterDriver;
import cn.valririo.www.hardware.printer.ReceiptFormatter;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.resource.R;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkGuider;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 打印小票，订单词句
 */
public class PassProductProtocol extends PrintFormatter {
    private CashierData cashierData;
    private List<SdkGuider> sdkGuiders;
    private SdkCustomer sdkCustomer;
    private SdkCashier sdkCashier;
    private CustomerPassProduct passProduct;
    private String payType;
    private boolean refund = false;

    private ReceiptFormatter formatter;


    @Override
    public List toPrintStrings(PrinterDriver printer) {
        return buildPrintStrings(printer);
    }

    public PassProductProtocol(CashierData cashierData, SdkCustomer sdkCustomer, CustomerPassProduct passProduct, String payType) {
        this.cashierData = cashierData;
        this.sdkCustomer = sdkCustomer;
        this.passProduct = passProduct;
        this.payType = payType;
        this.sdkCashier = cashierData.getLoginCashier().deepCopy();
    }

    public void setRefund(boolean refund) {
        this.refund = refund;
    }

    public void setSdkGuiders(List<SdkGuider> sdkGuiders) {
        this.sdkGuiders = sdkGuiders;
    }

    public String getPayType() {
        return payType;
    }

    /**
     * This must run after buildPrintStrings has set the formatter and printer fields, because
     * every line is built through them.
     */
    public ArrayList<String> buildHeaderStrings() {
        ArrayList<String> result = new ArrayList<>();

        // 标题
        if (!refund) {
            result.addAll(formatter.centerTextInFrame(getResourceString(R.string.buy_pass_product)));
        } else {
            result.addAll(formatter.centerTextInFrame(getResourceString(R.string.refund_pass_product)));
        }

        // 收银员
        String cashierInfo = sdkCashier.getName() + "-" + sdkCashier.getJobNumber();
        result.add(getResourceString(R.string.cashier_str) + cashierInfo + printer.newlineStr);

        // 导购员
        StringBuilder guiderInfo = new StringBuilder(32);
        // A null or empty guider list prints the null placeholder twice, joined by a slash.
        if (ListUtil.isEmpty(sdkGuiders)) {
            // 没有导购员
            guiderInfo.append(getResourceString(R.string.null_str) + "/" + getResourceString(R.string.null_str));
        } else {
            // 导购员
            for (SdkGuider guider : sdkGuiders) {
                guiderInfo.append(guider.getName() + "/" + guider.getJobNumber());
                guiderInfo.append(", ");
            }
            // Removes the trailing ", " left by the loop, so two guiders give "A/01, B/02".
            guiderInfo.delete(guiderInfo.length() - 2, guiderInfo.length());
        }

        result.add(getResourceString(R.string.guider) + ": " + guiderInfo + printer.newlineStr);

        // 单号
        String orderNo = DateUtils.getNowMillisString();
        result.add(getResourceString(R.string.num_str) + orderNo + printer.newlineStr);

        // 日期时间
        String dateTime = DateUtils.getNowDateTimeString();
        result.add(getResourceString(R.string.time_str) + ": " + dateTime + printer.newlineStr);

        // 单线
        result.add(formatter.solidLine());

        return result;
    }

    private ArrayList<String> buildProductLines() {
        ArrayList<String> result = new ArrayList<>();

        int productNameLen;
        int usageNumLen;
        int moneyLen;

        // Column widths follow the paper's line length. Widths 32, 42 and 48 also print a matching
        // column header, while any other width uses the 32-character widths with no header.
        if (maxLineLen == 32) {
            result.add(getResourceString(R.string.print_buy_pass_product_info_32) + printer.newlineStr);
            productNameLen = 15;
            usageNumLen = 6;
            moneyLen = 8;
        } else if (maxLineLen == 42) {
            result.add(getResourceString(R.string.print_buy_pass_product_info_42) + printer.newlineStr);
            productNameLen = 22;
            usageNumLen = 6;
            moneyLen = 13;
        } else if (maxLineLen == 48) {
            result.add(getResourceString(R.string.print_buy_pass_product_info_48) + printer.newlineStr);
            productNameLen = 25;
            usageNumLen = 6;
            moneyLen = 16;
        } else {
            productNameLen = 15;
            moneyLen = 8;
            usageNumLen = 6;
        }

        // There are three layouts. Either the name fits its own column, or it fits by borrowing
        // the usage column minus the count's actual width, or it goes on a line of its own. At 32
        // columns with count "3" (width 1), a name of width 18 is wider than 15 but fits within 15
        // - 1 + 6 = 20. It is padded to 20 and the count is right-aligned in a field of width 1.
        int productNameWidth = StringUtils.getStringWidthDefault(passProduct.getDescription(), printer);
        int usedNumWidth = ((refund ? "-" : "") + passProduct.getProductUsageCount()).length();
        StringBuffer stringBuffer = new StringBuffer();
        if (productNameWidth <= productNameLen) {
            stringBuffer.append(StringUtils.flushLeft(' ', productNameLen, passProduct.getDescription(), printer));
            stringBuffer.append(' ');
            Integer timeLimitable = passProduct.getTimeLimitable();
            // When timeLimitable is null or 1, the usage count is printed; any other value prints
            // the "not limited" text in a fixed field 8 wide.
            if (timeLimitable == null || timeLimitable == 1) {
                stringBuffer.append(StringUtils.flushRight(' ', usageNumLen, (refund ? "-" : "") + passProduct.getProductUsageCount(), printer));
            } else {
                stringBuffer.append(StringUtils.flushRight(' ', 8, getResourceString(R.string.not_limit_times), printer));
            }

            BigDecimal money = passProduct.getPrice();
            stringBuffer.append(StringUtils.flushRight(' ', moneyLen, NumberUtil.formatAmount(refund ? money.negate() : money), printer));
        } else if (productNameWidth <= productNameLen - usedNumWidth + usageNumLen) {
            stringBuffer.append(StringUtils.flushLeft(' ', productNameLen - usedNumWidth + usageNumLen, passProduct.getDescription(), printer));
            stringBuffer.append(' ');

            Integer timeLimitable = passProduct.getTimeLimitable();
            if (timeLimitable == null || timeLimitable == 1) {
                stringBuffer.append(StringUtils.flushRight(' ', usedNumWidth, (refund ? "-" : "") + passProduct.getProductUsageCount(), printer));
            } else {
                stringBuffer.append(StringUtils.flushRight(' ', 8, getResourceString(R.string.not_limit_times), printer));
            }

            BigDecimal money = passProduct.getPrice();
            stringBuffer.append(StringUtils.flushRight(' ', moneyLen, NumberUtil.formatAmount(refund ? money.negate() : money), printer));
        } else {
            // In this fallback the count is right-aligned across the name and usage widths
            // together (21 at 32 columns), with no separating space.
            result.add(passProduct.getDescription() + printer.newlineStr);

            Integer timeLimitable = passProduct.getTimeLimitable();
            if (timeLimitable == null || timeLimitable == 1) {
                stringBuffer.append(StringUtils.flushRight(' ', productNameLen + usageNumLen, (refund ? "-" : "") + passProduct.getProductUsageCount(), printer));
            } else {
                stringBuffer.append(StringUtils.flushRight(' ', 8, getResourceString(R.string.not_limit_times), printer));
            }

            BigDecimal money = passProduct.getPrice();
            stringBuffer.append(StringUtils.flushRight(' ', moneyLen, NumberUtil.formatAmount(refund ? money.negate() : money), printer));
        }
        result.add(stringBuffer.toString() + printer.newlineStr);
        result.add(formatter.solidLine());

        List<String> tmpList = formatter.twoColumns(getResourceString(R.string.print_use_pass_product_customer_name) + sdkCustomer.getName(),
                getResourceString(R.string.print_use_pass_product_customer_card) + sdkCustomer.getNumber());

        result.addAll(tmpList);

        result.add(getResourceString(R.string.print_use_pass_product_customer_tel) + sdkCustomer.getTel() + printer.newlineStr);

        result.add(formatter.solidLine());

        result.add(getResourceString(R.string.pay_type_str) + payType + printer.newlineStr);

        result.add(formatter.solidLine());

        return result;
    }

    /**
     * The method is synchronized on this object, so two calls cannot interleave their writes to
     * the shared printer and formatter fields.
     */
    public synchronized ArrayList<String> buildPrintStrings(PrinterDriver printer) {
        this.printer = printer;
        this.formatter = new ReceiptFormatter(printer);
        ArrayList<String> result = new ArrayList<String>();

        // 标题
        result.addAll(formatter.buildCompanyHeader());

        result.addAll(buildHeaderStrings());

        result.addAll(buildProductLines());

        result.addAll(formatter.buildFooter(true));

        return result;
    }
}
