package cn.valririo.www.hardware.receipt;

import cn.valririo.www.config2.ResourceIds.StringIds;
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
     * Set only in buildLines; buildUpgradeHeader fails if called first.
     */
    private ReceiptFormatter printHelper;

    private String payType;
    private SdkCashier sdkCashier;
    private SdkCustomer customer;
    private SdkCustomerCategory sdkCustomerCategory;

    @Override
    public List toPrintStrings(PrinterDriver driver) {
        return buildLines(driver);
    }

    /**
     * The cashier is stored as given; sdkCustomerCategory is the target level and must not be
     * null.
     */
    public UpgradeReceipt(SdkCashier sdkCashier, SdkCustomer customer, SdkCustomerCategory sdkCustomerCategory) {
        this.sdkCashier = sdkCashier;
        this.customer = customer;
        this.sdkCustomerCategory = sdkCustomerCategory;
    }

    public ArrayList<String> buildUpgradeHeader() {
        ArrayList<String> list = new ArrayList<>();
        list.addAll(printHelper.centerTextDashed(getResourceString(StringIds.customer_pay_upgrade)));
        String jobNumber = sdkCashier.getName() + "-" + sdkCashier.getJobNumber();
        list.add(getResourceString(StringIds.cashier_str) + jobNumber + printer.lineSeparator);
        list.add(getResourceString(StringIds.num_str) + DateUtils.getNowMillisString() + printer.lineSeparator);
        list.add(getResourceString(StringIds.time_str) + ": " + DateUtils.getNowDateTimeString() + printer.lineSeparator);
        list.add(printHelper.solidLine());
        return list;
    }

    private ArrayList<String> buildUpgradeBody() {
        ArrayList<String> list = new ArrayList<>();
        list.add(getResourceString(StringIds.car_num_str) + customer.getNumber() + printer.lineSeparator);

        // The customer's current category is the level before. A missing one prints the literal
        // "无" instead of a resource string.
        SdkCustomerCategory category = customer.getSdkCustomerCategory();
        list.add(getResourceString(StringIds.before_level_name)
                + (category != null ? category.getName() : "无") + printer.lineSeparator);
        list.add(getResourceString(StringIds.after_level_name)
                + sdkCustomerCategory.getName() + printer.lineSeparator);
        // toPlainString avoids exponent notation, e.g. 1E+3 prints as 1000.
        list.add(getResourceString(StringIds.money_to_upgrade)
                + sdkCustomerCategory.getPurchaseAmount().toPlainString() + printer.lineSeparator);
        // The pay type reuses the recharge type label.
        list.add(getResourceString(StringIds.recharge_type_str) + payType + printer.lineSeparator);
        list.add(printHelper.solidLine());

        return list;
    }

    /**
     * 构造最终拼接好的done列表，用于使打印机打印
     */
    public synchronized ArrayList<String> buildLines(PrinterDriver printer) {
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
