/*
 * Prints a gift-package purchase: company header, dashed title, cashier and current time, and each
 * package with its sell price. It ends with the summed amount beside the payment method in two
 * columns. toPrintStrings sets printer and lineBuilder, which buildDetailLines needs, so that
 * public helper only works after it.
 */
package cn.valririo.www.hardware.receipt;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config2.R;
import cn.valririo.www.hardware.printer.PrinterDriver;
import cn.valririo.www.hardware.printer.ReceiptFormatter;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkGiftPackage;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 购买礼包
 */
public class GiftPackagePrint extends PrintFormatter {
    private ReceiptFormatter lineBuilder;

    private List<SdkGiftPackage> giftPackages;
    private SdkCashier sdkCashier;
    private SdkCustomerPayMethod payMethod;

    public GiftPackagePrint(List<SdkGiftPackage> sdkGiftPackagesData, SdkCustomerPayMethod payMethod) {
        this.giftPackages = sdkGiftPackagesData;
        // The cashier is taken from the global logged-in state at construction time.
        this.sdkCashier = GlobalState.cashierData.getLoginCashier();
        this.payMethod = payMethod;
    }

    @Override
    public List<String> toPrintStrings(PrinterDriver printerDriver) {
        printer = printerDriver;

        lineBuilder = new ReceiptFormatter(printer);

        ArrayList<String> result = new ArrayList<>();

        result.addAll(lineBuilder.buildCompanyHeader());
        result.addAll(buildDetailLines());

        return result;
    }

    public ArrayList<String> buildDetailLines() {
        ArrayList<String> result = new ArrayList<>();

        result.addAll(lineBuilder.centerTextDashed(getResourceString(R.string.buy_gift_package)));
        String cashier = sdkCashier.getName() + "-" + sdkCashier.getJobNumber();
        result.add(getResourceString(R.string.cashier_str) + cashier + printer.newlineStr);
        // The purchase time is the moment of printing, read from the clock here.
        result.add(getResourceString(R.string.buy_time) + DateUtils.getNowDateTimeString() + printer.newlineStr);
        result.add(lineBuilder.solidLine());

        // The description string carries no newline of its own; the next entry supplies it.
        result.add(getResourceString(R.string.buy_gift_package_desc));
        result.add(printer.newlineStr);

        // Running total of sell prices: packages at 10.00 and 5.50 give 15.50. An empty list
        // leaves it at zero.
        BigDecimal total = BigDecimal.ZERO;
        for (SdkGiftPackage giftPackage : giftPackages) {
            total = total.add(giftPackage.getSellPrice());

            result.add(giftPackage.getName() + getResourceString(R.string.buy_gift_package_price, NumberUtil.formatNumber(giftPackage.getSellPrice())) + printer.newlineStr);
        }
        result.add(printer.newlineStr);

        result.add(lineBuilder.solidLine());

        // 支付方式
        String amountStr = getResourceString(R.string.amount) + ": " + NumberUtil.formatNumber(total);
        String str = payMethod.getApiName();
        int displayNameId = payMethod.getDisplayNameId();
        // A non-zero displayNameId is a string resource and overrides the API name; zero keeps the
        // API name.
        if (displayNameId != 0) {
            str = getResourceString(displayNameId);
        }

        String typeStr = getResourceString(R.string.pin_print_pay_type) + ": " + str;
        result.addAll(lineBuilder.twoColumns(amountStr, typeStr));

        return result;
    }

    public SdkCustomerPayMethod getPayMethod() {
        return payMethod;
    }
}
