/*
 * Builds the lines of an appointment receipt from values captured when the job is created. The
 * lines are, in order: a framed title, the cashier, an indented line for each booked product, then
 * the appointment time, customer name, customer phone, prepayment, payment type, purchase time and
 * remark. The cashier name and purchase time are fixed at construction, so a job printed later
 * still shows the time it was created. Each line ends with the printer's newline string.
 */
package cn.valririo.www.hardware.receipt;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config2.R;
import cn.valririo.www.hardware.printer.PrinterDriver;
import cn.valririo.www.hardware.printer.ReceiptFormatter;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkProductAttribute;

import java.util.ArrayList;
import java.util.List;

public class AppointmentReceiptJob extends PrintJob {
    ReceiptFormatter formatter;
    /**
     * Stays empty when no global cashier data is loaded at construction time.
     */
    String cashierName = "";
    List<Product> products;
    String appointmentTime;
    String customerName;
    String customerPhone;
    String prepayAmount;
    String payType;
    String buyTime;
    String remark;

    public AppointmentReceiptJob(List<Product> products, String appointmentTime, String customerName, String customerPhone,
                                 String prepayAmount, String payType, String remark) {
        if (GlobalState.cashierData != null) {
            cashierName = GlobalState.cashierData.getLoginCashier().getName();
        }

        this.products = products;
        this.appointmentTime = appointmentTime;
        this.customerName = customerName;
        this.customerPhone = customerPhone;
        this.prepayAmount = prepayAmount;
        this.payType = payType;
        // Taken once here, so printing the same job again repeats this timestamp rather than the
        // print time.
        buyTime = DateUtils.getNowDateTimeString();
        this.remark = remark;
    }

    /**
     * 打印小票
     *
     * @param printer
     */
    @Override
    public synchronized List<String> toPrintStrings(PrinterDriver printer) {
        this.printer = printer;
        formatter = new ReceiptFormatter(this.printer);
        List<String> lines = new ArrayList<String>();
        lines.addAll(formatter.centerTextInFrame(getResourceString(R.string.menu_appointment) + printer.newlineStr));
        lines.add(getResourceString(R.string.cashier_str) + cashierName + printer.newlineStr);

        lines.add(getResourceString(R.string.appointment_product) + printer.newlineStr);
        for (Product product : products) {
            List<SdkProductAttribute> tags = product.getTags();
            int tagCount = tags.size();
            StringBuffer tagTexts = new StringBuffer();
            // Joins tag names with commas and leaves no trailing comma; for example, tags Hot and
            // Large give "Hot,Large".
            for (int i = 0; i < tagCount; i++) {
                tagTexts.append(tags.get(i).getAttributeName());
                if (i != tagCount - 1) {
                    tagTexts.append(",");
                }
            }

            String productStr = NumberUtil.formatNumber(product.getQty()) + "X   " + product.getSdkProduct().getName();
            // The bracketed tag list is added only when the product has tags, so an untagged
            // product's line ends at its name.
            if (tagCount > 0) {
                productStr += "(" + tagTexts.toString() + ")";
            }

            // Eight leading spaces indent each product line under the product heading.
            productStr = "        " + productStr;
            lines.add(productStr + printer.newlineStr);
        }

        lines.add(getResourceString(R.string.appointment_time) + appointmentTime + printer.newlineStr);
        lines.add(getResourceString(R.string.appointment_customer_name) + customerName + printer.newlineStr);
        lines.add(getResourceString(R.string.appointment_customer_phone) + customerPhone + printer.newlineStr);
        lines.add(getResourceString(R.string.prepay_amount) + prepayAmount + printer.newlineStr);

        // The payment type line is left out entirely when no type was given, and the remark line
        // below is likewise left out when the remark is blank.
        if (payType != null) {
            lines.add(getResourceString(R.string.pay_type_str) + payType + printer.newlineStr);
        }
        lines.add(getResourceString(R.string.buy_time) + buyTime + printer.newlineStr);
        if (!StringUtils.isBlank(remark)) {
            String markTmp = getResourceString(R.string.mark_str) + remark + printer.newlineStr;
            lines.add(markTmp);
        }

        return lines;
    }
}
