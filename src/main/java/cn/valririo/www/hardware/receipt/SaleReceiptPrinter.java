/*
 * Renders a sale, refund or reversal receipt as printer text lines from a Ticket and a product
 * list. The constructor stores a deepCopy of each product. toPrintStrings binds the printer and a
 * fresh ReceiptFormatter to instance fields, then buildLines appends everything in order: title,
 * ticket, guider and customer lines, an item table, totals, payment summary, customer balance,
 * points and arrears, signature and store lines, then feed bytes. SettingsStore flags decide which
 * optional fields and table columns appear. describePayments turns the ticket's payments into one
 * comma-separated text. A null ticket yields an empty list.
 */
package cn.valririo.www.hardware.receipt;

import cn.garravan.valririo.sync.entity.SyncProductUnit;
import cn.valririo.www.config.Constants;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.config2.R;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.hardware.printer.PrinterDriver;
import cn.valririo.www.hardware.printer.ReceiptFormatter;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductUnit;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketPayment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SaleReceiptPrinter extends PrintJob {

    // line feed followed by form feed
    private static final byte[] lineBreakBytes = new byte[] { 0xa, 0xc };

    /**
     * Recreated on every toPrintStrings call so separator lines and centring match the printer
     * just passed in.
     */
    private ReceiptFormatter lineFormatter;
    private List<Product> products;
    /**
     * Running sum of item quantities, reset before each item loop and printed in the totals line.
     */
    private BigDecimal totalQty = BigDecimal.ZERO;
    private Ticket ticket;

    /**
     * products2 is cast to List<Product>, so any other type throws ClassCastException. Each
     * element's deepCopy is stored in the same order.
     */
    public SaleReceiptPrinter(Ticket ticket, Object products2) {
        this.ticket = ticket;
        List temp = new LinkedList<Product>();
        for (Product tempProduct : (List<Product>) products2) {
            temp.add(tempProduct.deepCopy());
        }
        this.products = temp;
    }

    @Override
    public synchronized List<String> toPrintStrings(PrinterDriver printer) {
        this.printer = printer;
        lineFormatter = new ReceiptFormatter(this.printer);
        ArrayList<String> result = new ArrayList<String>();
        buildLines(result);

        return result;
    }

    /**
     * Appends to and returns the list it is given; nothing is added when there is no ticket.
     */
    private ArrayList<String> buildLines(ArrayList<String> result) {
        if (ticket != null) {
            SdkTicket sdkTicket = ticket.getSdkTicket();
            String printName = "";
            if (GlobalState.loginUser != null) {
                printName = GlobalState.loginUser.getCompany() + "-";
            }

            String saleName = getResourceString(R.string.pin_print_sale_order);

            // Title choice: reversed 1 with refund 0 gives the deleted-sale title, and reversed 1
            // with any other refund gives the deleted-return title. A non-reversed refund 1 gives
            // the return title; otherwise the default sale title stays.
            if (sdkTicket.getReversed() == 1) {
                saleName = sdkTicket.getRefund() == 0 ? getResourceString(R.string.del_sale_receipt) : getResourceString(R.string.del_return_receipt);
            } else if (sdkTicket.getRefund() == 1) {
                saleName = getResourceString(R.string.return_receipt);
            }

            result.addAll(lineFormatter.centerTextInFrame(printName + saleName));

            result.add(printer.newlineStr);
            result.add(getResourceString(R.string.pin_print_water_number) + ":" + sdkTicket.getSn() + "       " + getResourceString(R.string.pin_print_sale_date) + ":" + sdkTicket.getDatetime() + printer.newlineStr);

            SdkGuider sdkGuider = ticket.getSdkGuider();
            String guider = getResourceString(R.string.pin_print_guider) + ":";
            // A guider with uid 0 is treated the same as no guider.
            if (sdkGuider == null || sdkGuider.getUid() == 0) {
                guider += getResourceString(R.string.guider_null);
            } else {
                guider += sdkGuider.getName() + "/" + sdkGuider.getJobNumber();
            }

            String cashier = "";
            if (SettingsStore.shouldPrintCashier()) {
                cashier = getResourceString(R.string.pin_print_customer_cashier) + ":" + sdkTicket.getSdkCashier().getName();
            }
            result.add(guider + "          " + cashier + printer.newlineStr);

            SdkCustomer sdkCustomer = sdkTicket.getSdkCustomer();
            // A customer with uid 0 counts as none for this block.
            if (sdkCustomer != null && sdkCustomer.getUid() != 0) {
                String customerInfoStr1 = "";

                if (SettingsStore.shouldPrintCustomerName()) {
                    customerInfoStr1 = getResourceString(R.string.pin_print_customer_name) + ":" + sdkCustomer.getName();
                }

                if (SettingsStore.shouldPrintCustomerPhone()) {
                    // The 10-space gap is only added when the name text is already there, so a
                    // phone shown alone starts at the margin.
                    customerInfoStr1 += indentIfPresent(customerInfoStr1) + getResourceString(R.string.pin_print_customer_phone) + ":" + sdkCustomer.getTel();
                }

                if (!StringUtils.isBlank(customerInfoStr1)) {
                    result.add(customerInfoStr1 + printer.newlineStr);
                }

                if (SettingsStore.shouldPrintCustomerAddress()) {
                    result.add(getResourceString(R.string.pin_print_customer_address) + ":" + sdkCustomer.getAddress() + printer.newlineStr);
                }
            }

            String stockTypeStr = "";
            // Type 1 and 2 get labels; any other value prints an empty label.
            if (1 == ticket.getStockFlowType()) {
                stockTypeStr = PosApplication.getInstance().getString(R.string.normal_billing);
            } else if (2 == ticket.getStockFlowType()) {
                stockTypeStr = PosApplication.getInstance().getString(R.string.picking_billing);
            }
            result.add(getResourceString(R.string.warehouse) + ":" + ticket.getWarehouseUserName()
                    + "          " + getResourceString(R.string.stock_flow_type) + ":" + stockTypeStr + printer.newlineStr);

            result.add(lineFormatter.solidLine());

            // columns get narrower when the barcode and/or unit columns are shown
            int productSpace = 26;
            int fixedSpace = 18;
            boolean barcodeRecord = SettingsStore.shouldPrintBarcode();
            boolean unitRecord = SettingsStore.shouldPrintUnit();
            // Worked widths: both extra columns give product 20 and fixed 13, one gives 25 and 15,
            // and neither gives 26 and 18.
            if (barcodeRecord && unitRecord) {
                fixedSpace = 13;
                productSpace = 20;
            } else if (barcodeRecord || unitRecord) {
                fixedSpace = 15;
                productSpace = 25;
            }

            StringBuffer buffer = new StringBuffer();
            // Header labels are padded by column width minus a fixed allowance (2, 8 or 4), so
            // header spacing follows the same widths as the rows.
            buffer.append(getResourceString(R.string.pin_print_num) + padSpaces(2));
            buffer.append(getResourceString(R.string.pin_print_product_name) + padSpaces(productSpace - 8));

            buffer.append(getResourceString(R.string.pin_print_product_num) + padSpaces(fixedSpace - 4));

            buffer.append(getResourceString(R.string.pin_print_orignal_price) + padSpaces(fixedSpace - 4));

            buffer.append(getResourceString(R.string.pin_print_dst_price) + padSpaces(fixedSpace - 4));

            if (barcodeRecord) {
                buffer.append(getResourceString(R.string.barcode) + padSpaces(11));
            }

            if (unitRecord) {
                buffer.append(getResourceString(R.string.unit) + padSpaces(fixedSpace - 4));
            }

            buffer.append(getResourceString(R.string.pin_print_total_amount) + padSpaces(fixedSpace - 4) + printer.newlineStr);

            LogUtil2.printLong("testuser......" + buffer.toString());

            result.add(buffer.toString());

            // Reset here so that a second toPrintStrings call on the same job does not add onto
            // the earlier total.
            totalQty = BigDecimal.ZERO;
            for (int i = 0; i < products.size(); i++) {
                Product intemProduct = products.get(i);
                totalQty = totalQty.add(intemProduct.getQty());
                SdkProduct sdkProduct = intemProduct.getSdkProduct();
                String passPrice = NumberUtil.formatAmount(sdkProduct.getSellPrice());
                String buyPrice = "--".toString();
                // Shown unit price is amount divided by quantity; products that disable discounts
                // print "--" instead.
                if (!sdkProduct.isDisableDiscountProduct()) {
                    buyPrice = NumberUtil.formatAmount(NumberUtil.divide(intemProduct.getAmount(), intemProduct.getQty())).toString();
                }

                StringBuffer lineBuffer = new StringBuffer();

                lineBuffer.append(i + 1);
                // Row numbers plus padding take 6 columns: 1–9 get 5 spaces, 10–99 get 4, 100–999
                // get 3, and from 1000 no padding is added.
                if (i + 1 < 10) {
                    lineBuffer.append(padSpaces(5));
                } else if (10 <= i + 1 && i + 1 < 100) {
                    lineBuffer.append(padSpaces(4));
                } else if (100 <= i + 1 && i + 1 < 1000) {
                    lineBuffer.append(padSpaces(3));
                }

                String productName = sdkProduct.getName();
                // Width comes from getStringWidthDefault for this printer rather than char count.
                // A name that fits is padded to productSpace. A longer one ends its own line, and
                // the next line is indented productSpace + 6 (e.g. 26 + 6 = 32) so the quantity
                // lands under its column.
                int width = StringUtils.getStringWidthDefault(productName, printer);
                String extraSpaces = "";
                if (width <= productSpace) {
                    lineBuffer.append(productName + padSpaces(productSpace - width));
                } else {
                    lineBuffer.append(productName + printer.newlineStr);
                    extraSpaces = padSpaces(productSpace + 6);
                }

                String qty = NumberUtil.formatNumber(intemProduct.getQty());
                // padSpaces with a negative count returns an empty string, so a value wider than
                // fixedSpace pushes the later columns right instead of being cut.
                lineBuffer.append(extraSpaces + qty + padSpaces(fixedSpace - StringUtils.getStringWidthDefault(qty, printer)));
                lineBuffer.append(passPrice + padSpaces(fixedSpace - StringUtils.getStringWidthDefault(passPrice, printer)));
                lineBuffer.append(buyPrice + padSpaces(fixedSpace - StringUtils.getStringWidthDefault(buyPrice, printer)));

                extraSpaces = "";
                // Barcode column is 15 wide. A longer barcode ends the line, and the rest is
                // indented past all earlier columns: with both extra columns that is 20 + 6 + 13*3
                // + 15 = 80 spaces.
                if (barcodeRecord) {
                    String barcode = sdkProduct.getBarcode();
                    int width2 = StringUtils.getStringWidthDefault(barcode, printer);
                    if (width2 <= 15) {
                        lineBuffer.append(sdkProduct.getBarcode() + padSpaces(15 - width2));
                    } else {
                        lineBuffer.append(barcode + printer.newlineStr);
                        extraSpaces = padSpaces(productSpace + 6 + fixedSpace * 3 + 15);
                    }
                }

                // The unit column takes any pending indent and clears it, so the total column is
                // not indented twice; without the unit column the indent goes to the total.
                if (unitRecord) {
                    String unitName = getUnitName(sdkProduct);
                    lineBuffer.append(extraSpaces + unitName + padSpaces(fixedSpace - StringUtils.getStringWidthDefault(unitName, printer)));
                    extraSpaces = "";
                }

                String total = NumberUtil.formatAmount(intemProduct.getAmount());
                lineBuffer.append(extraSpaces + total + padSpaces(fixedSpace - StringUtils.getStringWidthDefault(total, printer)));
                lineBuffer.append(printer.newlineStr);

                LogUtil2.printLong("printpinjob......" + lineBuffer.toString());

                result.add(lineBuffer.toString());
            }

            result.add(lineFormatter.solidLine());

            StringBuffer invalidBuffer = new StringBuffer();
            // 6 + productSpace - 6 is just productSpace spaces. The gap before the amount is 100 -
            // productSpace - fixedSpace, e.g. 100 - 26 - 18 = 56 with no extra columns.
            invalidBuffer.append(getResourceString(R.string.pin_print_all_amount) + ":" + padSpaces(6 + productSpace - 6) + totalQty + padSpaces(100 - productSpace - fixedSpace));

            invalidBuffer.append("￥" + NumberUtil.formatAmount(sdkTicket.getTotalAmount()) + printer.newlineStr);

            result.add(invalidBuffer.toString());

            result.add(lineFormatter.solidLine());

            String takeMoney = (NumberUtil.formatAmount(ticket.getTakeMoney())).toString();

            // The payment text comes from describePayments, which reads the ticket's payment list
            // directly.
            result.add(getResourceString(R.string.pin_print_take_money) + ":￥" + takeMoney + "       " + getResourceString(R.string.pin_print_pay_type) + ":" + describePayments() + printer.newlineStr);

            result.add(lineFormatter.solidLine());

            // Unlike the upper customer block, this one runs for any non-null customer, including
            // uid 0.
            if (sdkCustomer != null) {

                String customerInfoStr = "";

                if (SettingsStore.shouldPrintCustomerBalance()) {
                    customerInfoStr += getResourceString(R.string.pin_print_customer_money) + ":￥" + NumberUtil.formatAmount(sdkCustomer.getMoney());
                }

                if (SettingsStore.shouldPrintCustomerPoint()) {
                    // Points print for sales (refund 0), and for refunds only when the ticket has
                    // no sell-ticket uid (0) and the customer's point is non-null.
                    if (sdkTicket.getRefund() == 0 || (ticket.getSellTicketUid() == 0 && sdkCustomer.getPoint() != null)) {
                        String point = NumberUtil.formatNumber(sdkCustomer.getPoint());

                        customerInfoStr += indentIfPresent(customerInfoStr) + getResourceString(R.string.pin_print_customer_point) + ":" + point;
                    }
                }

                if (SettingsStore.shouldPrintArrears()) {
                    BigDecimal arrerAmount = BigDecimal.ZERO;
                    // payment code -600 is credit: the taken money adds to the arrears
                    if (ticket.getSdkTicketpayments() != null && !ticket.getSdkTicketpayments().isEmpty()) {
                        // Only the first payment's code is checked. An empty payment list adds
                        // nothing here.
                        if (ticket.getSdkTicketpayments().get(0).getPayMethodCode() == SdkCustomerPayMethod.CODE_HANGING) {
                            arrerAmount = arrerAmount.add(ticket.getTakeMoney());
                        }
                    }

                    // A null arrears value on the customer counts as zero.
                    arrerAmount = arrerAmount.add(sdkCustomer.getAmountInArrear() == null ? BigDecimal.ZERO : sdkCustomer.getAmountInArrear());
                    customerInfoStr += indentIfPresent(customerInfoStr) + getResourceString(R.string.amount_arrear) + "￥" + NumberUtil.formatNumber(arrerAmount);
                }

                if (!StringUtils.isBlank(customerInfoStr)) {
                    result.add(customerInfoStr + printer.newlineStr);
                }
            }

            result.add("开单人：                配货员：              送货员：               收件人签名:                 " + printer.newlineStr);

            // Store phone and address need both a logged-in user and the store-info setting.
            if (GlobalState.loginUser != null && SettingsStore.shouldPrintStoreInfo()) {
                result.add((getResourceString(R.string.pin_print_store_phone) + ":" + GlobalState.loginUser.getTel() + "    "
                        + getResourceString(R.string.pin_print_store_address) + ":" + GlobalState.loginUser.getAddress()) + printer.newlineStr);
            }

            if (SettingsStore.shouldPrintReturnInstructions()) {
                result.add(getResourceString(R.string.pin_print_return_exchange_instructions) + ":" + SettingsStore.getReturnInstructions() + printer.newlineStr);
            }

            String orderNote = ticket.getRemark();
            // Only a non-null, non-empty remark prints.
            if (orderNote != null && !orderNote.equals("")) {
                result.add(getResourceString(R.string.remark) + ":" + ticket.getRemark() + printer.newlineStr);
            }

            // Added last so the feed bytes follow the whole receipt body.
            result.add(new String(lineBreakBytes));
        }

        return result;
    }


    /**
     * Returns an empty string for zero or negative counts, since the loop never runs.
     */
    private String padSpaces(int count) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < count; i++) {
            buffer.append(' ');
        }
        return buffer.toString();
    }

    /**
     * Gives the 10-space separator only when something is already in the line, so joined fields
     * never start with a gap.
     */
    private String indentIfPresent(String value) {
        return !StringUtils.isBlank(value) ? padSpaces(10) : "";
    }

    /**
     * Follows product → base unit → synced unit; any null along the way gives an empty name.
     */
    private String getUnitName(SdkProduct sdkProduct) {
        if (sdkProduct != null) {
            SdkProductUnit sdkBaseUnit = sdkProduct.getBaseUnit();
            if (sdkBaseUnit != null) {
                SyncProductUnit syncProductUnit = sdkBaseUnit.getSyncProductUnit();
                if (syncProductUnit != null) {
                    return syncProductUnit.getName();
                }
            }
        }
        return "";
    }


    /**
     * Each payment becomes "name:symbol amount", joined by commas. Four method strings map to
     * resource names, ignoring case. Other methods match their code against GlobalState.payMethods
     * and use the display-name resource when its id is nonzero, else the API name. With no match
     * the raw method string stays, and since the loop does not stop, the last matching entry wins.
     */
    public final String describePayments() {
        StringBuilder arrayBuilder = new StringBuilder(32);
        List<SdkTicketPayment> paymentList = ticket.getSdkTicketpayments();
        int size = paymentList.size();
        BigDecimal payAmountDecimal = BigDecimal.ZERO;
        for (int i = 0; i < size; i++) {
            SdkTicketPayment itemPayment = paymentList.get(i);
            String payAmountStr = itemPayment.getPayMethod();
            if (payAmountStr.equalsIgnoreCase("alipayInStore")) {
                payAmountStr = PosApplication.getInstance().getString(R.string.alipay);
            } else if (payAmountStr.equalsIgnoreCase("wxpayInStore")) {
                payAmountStr = PosApplication.getInstance().getString(R.string.wxpay);
            } else if (payAmountStr.equalsIgnoreCase("jdpayInStore")) {
                payAmountStr = PosApplication.getInstance().getString(R.string.jdpay);
            } else if (payAmountStr.equalsIgnoreCase("posScanJdPay")) {
                payAmountStr = PosApplication.getInstance().getString(R.string.jdpay);
            } else {
                Integer payMethodCode = itemPayment.getPayMethodCode();
                for (SdkCustomerPayMethod payMethod : GlobalState.payMethods) {
                    // getCode() is compared with equals, so a null code on a pay method would
                    // throw here.
                    if (payMethod.getCode().equals(payMethodCode)) {
                        int displayNameId = payMethod.getDisplayNameId();
                        LogUtil2.printLong("displayNameId = " + displayNameId);
                        if (displayNameId != 0) {
                            payAmountStr = PosApplication.getInstance().getString(displayNameId);
                        } else {
                            payAmountStr = payMethod.getApiName();
                        }
                    }
                }
            }

            payAmountDecimal = payAmountDecimal.add(itemPayment.getAmount());
            arrayBuilder.append(payAmountStr + ":" + Constants.currencySymbol + NumberUtil.formatAmount(itemPayment.getAmount()));
            if (i != size - 1) {
                arrayBuilder.append(",");
            }
        }

        // Money taken from customer points is added after a comma only when above zero, printed
        // with BigDecimal's own text rather than formatAmount.
        BigDecimal prepaid = ticket.getAppliedMoneyFromCustomerPoint();
        if (prepaid != null && prepaid.compareTo(BigDecimal.ZERO) > 0) {
            arrayBuilder.append(",");
            arrayBuilder.append(getResourceString(R.string.point_ex_money_str) + Constants.currencySymbol + prepaid);
        }

        return arrayBuilder.toString();
    }

    public Ticket getTicket() {
        return ticket;
    }
}
