/*
 * Turns one ticket and its item list into the printable lines of a delivery receipt.
 * buildPrintLines picks a template by the inherited maxLineLen and swaps the font markers for the
 * driver's control strings. It then replaces each #{...} placeholder with store, order, payment,
 * fee, item, remark and invoice text, and drops whole template lines for values that are empty or
 * zero. Item rows come from add and appendItemRow, which share the running totals, column widths
 * and item header kept in fields, so buildPrintLines resets or recomputes those fields on every
 * build. Banner lines for company, reprint, reversal or refund go before the template lines in the
 * returned list.
 */
package cn.valririo.www.hardware.receipt;

import android.text.TextUtils;

import cn.valririo.www.cart.SellingManager;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.Constants;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.customer.OnlinePaymentService;
import cn.valririo.www.hardware.printer.PrinterDriver;
import cn.valririo.www.hardware.printer.ReceiptFormatter;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.resource.R;
import cn.valririo.www.util.CityUtils;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.SerializeUtils;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.ShoppingCardCost;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Instance fields are per-build scratch state shared by buildPrintLines, add and appendItemRow, so
 * one builder should not run two builds at once; buildPrintLines is synchronized for that reason.
 */
public class TicketReceiptBuilder extends PrintJob {
    private Ticket ticketInfo;
    /**
     * When this is 1, buildPrintLines adds the add_print_receipt banner; other values add no
     * banner.
     */
    private int type = 0;
    /**
     * The three running totals are reset to zero at the start of each build, so calling
     * buildPrintLines twice does not double them.
     */
    private BigDecimal totalQuantity = BigDecimal.ZERO;
    private BigDecimal totalAmount = BigDecimal.ZERO;
    private BigDecimal totalAttributeAmount = BigDecimal.ZERO;
    /**
     * itemLineTemplate and itemHeader are only assigned in appendItemRow, so with an empty item
     * list itemHeader keeps its previous value (initially "").
     */
    private String itemLineTemplate = null;
    /**
     * These column widths are defaults; applyColumnWidths overwrites them only when maxLineLen is
     * 32 or 48.
     */
    private int nameColumnWidth = 13;
    private int priceColumnWidth = 6;
    private int quantityColumnWidth = 4;
    String itemHeader = "";
    private String template;
    private List<SdkTicketItem> items;
    private ReceiptFormatter layout;


    /**
     * Delegates to buildPrintLines, which does all the work and returns the finished line list.
     */
    @Override
    /**
     * 构建打印字符串
     *
     * @param printer 打印机驱动
     * @return 打印字符串列表
     */
    public List toPrintStrings(PrinterDriver printer) {
        return buildPrintLines(printer);
    }

    /**
     * The item argument is cast unchecked to a list of SdkTicketItem, so a different type fails
     * only when buildPrintLines iterates it; uid is taken from the ticket's SdkTicket.
     */
    public TicketReceiptBuilder(Ticket ticketInfo, Object item, int type) {
        this.type = type;
        this.ticketInfo = ticketInfo;
        uid = ticketInfo.getSdkTicket().getUid();
        this.items = (List<SdkTicketItem>) item;
    }

    /**
     * 生成简单的打印行
     *
     * @param driver 打印机驱动
     */
    public synchronized ArrayList<String> buildPrintLines(PrinterDriver driver) {
        LogUtil2.printLong("FFFFFF template = " + template);
        // printer and layout must be set before initTemplate and every replacement below, because
        // they read the driver's font and newline strings and its line measurements.
        this.printer=driver;
        layout=new ReceiptFormatter(printer);
        initTemplate();
        totalQuantity = BigDecimal.ZERO;
        totalAmount = BigDecimal.ZERO;
        totalAttributeAmount = BigDecimal.ZERO;


        // "[[" switches to medium font, "[%" to big font, and both "]]" and "%]" switch back to
        // normal font.
        String printStr = template.replace("[[", printer.mediumFontStr).replace("]]", printer.normalFontStr).replace("[%", printer.bigFontStr).replace("%]", printer.normalFontStr);
        LogUtil2.printLong("FFFFFF printStr = " + printStr);
        // Removing carriage returns lets the later split on "\n" produce clean lines from
        // templates saved with CRLF endings.
        printStr = printStr.replace("\r", "");
        String companyName = "";
        if (GlobalState.loginUser != null) {
            companyName = GlobalState.loginUser.getCompany();
        }
        if (!TextUtils.isEmpty(companyName)) {
            printStr = printStr.replace("#{店名}", companyName);
        } else {
            printStr = printStr.replace("#{店名}", "");
        }

        printStr = printStr.replace("#{店址}", (GlobalState.loginUser != null && GlobalState.loginUser.getAddress() != null) ? CityUtils.normalizeCityName(GlobalState.loginUser.getAddress()) : "");
        printStr = printStr.replace("#{联系电话}", (GlobalState.loginUser != null && !TextUtils.isEmpty(GlobalState.loginUser.getTel())) ? GlobalState.loginUser.getTel() : "");
        printStr = printStr.replace("#{派单序号}", !TextUtils.isEmpty(ticketInfo.getDaySeq()) ? ticketInfo.getDaySeq() : "");

        SdkTicket ticket = ticketInfo.getSdkTicket();
        SdkCashier cashier = ticket.getSdkCashier();
        printStr = printStr.replace("#{收银员}", cashier == null ? "" : cashier.getName());

        printStr = printStr.replace("#{流水号}", ticket.getWebOrderNo());
        printStr = printStr.replace("#{收货人}", ticketInfo.getOrderName());
        printStr = printStr.replace("#{外卖平台}", ticketInfo.getOrderSource());

        String orderSourceSn = ticketInfo.getOrderSourceSn();
        // When there is no platform order number, the placeholder is removed together with its
        // newline, so no blank line is printed.
        if (TextUtils.isEmpty(orderSourceSn)) {
            printStr = printStr.replace("#{外卖单号}\n", "");
        } else {
            printStr = printStr.replace("#{外卖单号}", orderSourceSn);
        }

        String reservationTime = "";
        if (!TextUtils.isEmpty(ticketInfo.getReservationTime())) {
            reservationTime = ticketInfo.getReservationTime();
        }
        String deliveryTime = "";
        if (ticket.getDeliveryTime() != null) {
            deliveryTime = DateUtils.formatDefault(ticket.getDeliveryTime());
            LogUtil2.printLong("deliveryTime---->" + deliveryTime);
        }
        printStr = printStr.replace("#{预约时间}", reservationTime);
        printStr = printStr.replace("#{送达时间}", deliveryTime);


        printStr = printStr.replace("#{打印时间}", DateUtils.getNowDateTimeString());
        printStr = printStr.replace("#{付款方式}", buildPaymentText());
        printStr = printStr.replace("#{客户电话}", ticketInfo.getOrderTel());


        String orderAddress = ticketInfo.getOrderAddress();
        // The customer address is wrapped to the printer width, and the pieces are joined with the
        // driver's newline with no trailing newline. For example, a 70-column address on a
        // 32-column printer becomes three pieces separated by two newlines.
        ArrayList<String> orderAddressLines =layout.splitLines(orderAddress,maxLineLen,true);
        StringBuilder orderAddressBuilder = new StringBuilder();
        for (int i = 0; i < orderAddressLines.size(); i++) {
            if (i == (orderAddressLines.size() - 1)) {
                orderAddressBuilder.append(orderAddressLines.get(i));
            } else {
                orderAddressBuilder.append(orderAddressLines.get(i));
                orderAddressBuilder.append(printer.newlineStr);
            }
        }
        orderAddress = orderAddressBuilder.toString();

        LogUtil2.printLong("xxx--->orderAddress ===" + orderAddress);
        printStr = printStr.replace("#{客户地址}", orderAddress);

        printStr = printStr.replace("#{分割线}", layout.dottedLine());

        // add accumulates the quantity and amount totals and appends one or more formatted rows
        // per item; the totals are read only after this loop.
        StringBuilder sbProducts = new StringBuilder(320);
        for (SdkTicketItem item : items) {
            add(sbProducts, item);
        }
        // The product block is framed by dotted lines and begins with the header chosen for the
        // current width.
        printStr = printStr.replace("#{商品信息}", layout.dottedLine() + itemHeader + sbProducts.toString() + layout.dottedLine());

        String tv = NumberUtil.formatAmount(totalAmount);
        String ticketAmount = NumberUtil.formatAmount(ticket.getTotalAmount());
        tv = NumberUtil.formatQuantity(totalQuantity);
        ticketAmount = NumberUtil.formatAmount(ticketInfo.getTakeMoney());
        // The received-goods amount comes from poiReceive and falls back to zero when it is null.
        BigDecimal singlePrice = BigDecimal.ZERO;
        if (ticket.getPoiReceive() != null) {
            singlePrice = ticket.getPoiReceive();
        }
        printStr = printStr.replace("#{总数量}", tv);
        printStr = printStr.replace("#{商品实收}", NumberUtil.formatQuantity(singlePrice));
        printStr = printStr.replace("#{顾客实付}", ticketAmount);
        // Both customer paid and total amount show ticketInfo's take money.
        printStr = printStr.replace("#{合计金额=总金额}", ticketAmount);

        BigDecimal deliveryFee = ticket.getShippingFee();
        // compareTo is used so that a fee of 0.00 also counts as zero; a zero or null fee removes
        // the whole fee line.
        if (deliveryFee == null || deliveryFee.compareTo(BigDecimal.ZERO) == 0) {
            printStr = printStr.replace("#{配送费}\n", "");
        } else {
            printStr = printStr.replace("#{配送费}", "配送费：" + NumberUtil.formatAmount(deliveryFee));
        }

        BigDecimal packingFee = ticket.getPackageFee();
        if (packingFee == null || packingFee.compareTo(BigDecimal.ZERO) == 0) {
            printStr = printStr.replace("#{打包费}\n", "");
        } else {

            printStr = printStr.replace("#{打包费}", "打包费：" + NumberUtil.formatAmount(packingFee));
        }
        BigDecimal otherFee = ticket.getServiceFee();
        if (otherFee == null || otherFee.compareTo(BigDecimal.ZERO) == 0) {
            printStr = printStr.replace("#{其他费用}\n", "");
        } else {
            printStr = printStr.replace("#{其他费用}", "其他费用:" + NumberUtil.formatAmount(otherFee));
        }

        String consumePoint = "";
        String moneyCount = "";
        BigDecimal consumePointDb = ticket.getUsedPoint();
        if (consumePointDb != null && consumePointDb.compareTo(BigDecimal.ZERO) > 0) {
            consumePoint = NumberUtil.formatQuantity(consumePointDb);
        }

        BigDecimal pointMoneyCountDb = ticket.getPointToMoney();
        if (pointMoneyCountDb != null && pointMoneyCountDb.compareTo(BigDecimal.ZERO) > 0) {
            moneyCount = NumberUtil.formatQuantity(pointMoneyCountDb);
        }
        // The points deduction line is printed only when both the points used and the money they
        // convert to are positive; otherwise the line is removed.
        if (TextUtils.isEmpty(consumePoint) || TextUtils.isEmpty(moneyCount)) {
            printStr = printStr.replace("#{积分抵扣}\n", "");
        } else {
            String usePoint = getResourceString(R.string.use_point_to_money, consumePoint, moneyCount);
            printStr = printStr.replace("#{积分抵扣}", usePoint);
        }


        LogUtil2.printLong("FFFFFF printStr = " + printStr);
        // Banner lines collected here come before every template line in the result.
        ArrayList<String> lines = new ArrayList<>();
        if (!TextUtils.isEmpty(companyName)) {
            // The framed company title is added only when the login user has a company name.
            List<String> centerLineList=layout.centerTextInFrame( companyName + getResourceString(R.string.delivery_receipt));
            lines.addAll(centerLineList);

        }
        if (type == 1) {
            List<String> centerList = layout.centerTextDashed( getResourceString(R.string.add_print_receipt));
            lines.addAll(centerList);
        }
        // A reversed sale prints del_sale_receipt, a reversed refund prints del_return_receipt,
        // and a refund that is not reversed prints return_receipt, each followed by a solid line.
        if (ticket.getReversed() == 1) {
            if (ticket.getRefund() == 0) {
                List<String> centerList = layout.centerText(getResourceString(R.string.del_sale_receipt));
                lines.addAll(centerList);
                lines.add(layout.solidLine());
            } else {
                List<String> centerList = layout.centerText(getResourceString(R.string.del_return_receipt));
                lines.addAll(centerList);
                lines.add(layout.solidLine());
            }
        } else if (ticket.getRefund() == 1) {
            List<String> centerList = layout.centerText(getResourceString(R.string.return_receipt));
            lines.addAll(centerList);
            lines.add(layout.solidLine());
        }

        //备注信息
        String remark = ticketInfo.getRemark();
        String remarkStr = "";
        // Shopping-card text is always appended to the remark, so card details print even when
        // there is no remark.
        String scCards = buildShoppingCardText();
        if (!TextUtils.isEmpty(remark)) {
            remarkStr += getResourceString(R.string.mark_str) + remark + printer.newlineStr + scCards;
        } else {
            remarkStr += scCards;
        }
        // The combined remark and card text is wrapped to the printer width before it fills #{备注}.
        String remarkText = layout.joinWrappedText(remarkStr, maxLineLen);
        printStr = printStr.replace("#{备注}", remarkText);
        SdkGuider guider = ticketInfo.getSdkGuider();
        LogUtil2.printLong("sdkGuider = " + guider);

        // A guider with uid 0 is treated as no guider. The placeholder is first replaced together
        // with its newline and then bare, so both template forms are filled.
        if (guider != null && guider.getUid() != 0) {
            String guiderText = guider.getName() + "/" + guider.getJobNumber();
            printStr = printStr.replace("#{导购员}\n", guiderText + "\n").replace("#{导购员}", guiderText);
        } else {
            printStr = printStr.replace("#{导购员}", getResourceString(R.string.guider_null));
        }

        if (printStr.contains("#{电子发票}")) {
            // The invoice marker is produced only for a positive take money on a ticket that is
            // neither refunded nor reversed; otherwise the placeholder and its line are removed.
            if (BigDecimal.ZERO.compareTo(ticketInfo.getTakeMoney()) < 0
                    && ticket.getRefund() != 1 && ticket.getReversed() != 1) {
                String invoiceApiUri = buildInvoiceUrl();
                LogUtil2.printLong("invoiceApiUri = " + invoiceApiUri);
                // The URL is left in the text wrapped as #INVOICE{...}, not as plain text.
                printStr = printStr.replace("#{电子发票}", "#INVOICE{" + invoiceApiUri + "}");
            } else {
                printStr = printStr.replace("#{电子发票}\n", "").replace("#{电子发票}", "");
            }
        }

        if (printStr.contains("#{开票信息}")) {
            // When both the invoice title and the taxpayer id are empty, the placeholder is
            // replaced with nothing; otherwise each present value gets its own line.
            if (TextUtils.isEmpty(ticketInfo.getInvoiceTitle()) && TextUtils.isEmpty(ticketInfo.getTaxpayerId())) {
                printStr = printStr.replace("#{开票信息}", "");
            } else {
                StringBuilder sbInvoice = new StringBuilder();
                if (!TextUtils.isEmpty(ticketInfo.getInvoiceTitle())) {
                    sbInvoice.append("抬头: ").append(ticketInfo.getInvoiceTitle()).append(printer.newlineStr);
                }

                if (!TextUtils.isEmpty(ticketInfo.getTaxpayerId())) {
                    sbInvoice.append("税号: ").append(ticketInfo.getTaxpayerId()).append(printer.newlineStr);
                }
                printStr = printStr.replace("#{开票信息}", sbInvoice.toString());
            }
        }
        // String.split drops trailing empty strings, so a sentinel line is appended and later
        // removed to keep the template's trailing blank lines. For example, "A\nB\n\n" plus the
        // sentinel splits into A, B, "", "", sentinel, and removing the last entry leaves four
        // lines.
        printStr = printStr + "\n" + "GSKDL";
        String[] lineArray = printStr.split("\\n");

        for (String chs : lineArray) {
            if (chs != null) {
                // Each line gets the driver's newline string, because the raw "\n" separators were
                // consumed by the split.
                lines.add(chs + printer.newlineStr);
            }
        }
        // Removes the sentinel line added before the split.
        lines.remove(lines.size() - 1);
        return lines;

    }

    /**
     * 初始化模版
     */
    private void initTemplate() {
        LogUtil2.printLong("DDDDDD maxLineLen:" + maxLineLen);
        // A 32-column printer and any width other than 48 use the default delivery template; 48
        // columns use the 80 template. The column widths are applied after the template is chosen.
        switch (maxLineLen) {
            case 32: {
                template = AppSettings.deliveryPrinterTemplate;
                break;
            }
            case 48: {
                template = AppSettings.deliveryPrinterTemplate80;
                break;
            }
            default:
                template = AppSettings.deliveryPrinterTemplate;

        }
        applyColumnWidths();
    }

    /**
     * Adds quantity and sellPrice × quantity to the running totals, then builds the remark text
     * shown under the row. For example, 2 items at 3.50 add 2 to totalQuantity and 7.00 to
     * totalAmount.
     */
    private void add(StringBuilder sb, SdkTicketItem item) {
        BigDecimal qty = item.getQuantity();
        totalQuantity = totalQuantity.add(qty);
        BigDecimal unitPrice = item.getSellPrice();
        BigDecimal amount = unitPrice.multiply(qty);
        totalAmount = totalAmount.add(amount);
        String price = NumberUtil.formatAmount(unitPrice);
        // covertQty2Time may give a text form of the quantity; when it returns null, the plain
        // formatted quantity is used.
        String quantityStr = item.covertQty2Time();
        if (quantityStr == null) {
            quantityStr = NumberUtil.formatQuantity(qty);
        }
        String productName = item.getName();
        String description = SellingManager.getSpecDescription(item.getSdkProduct());

        List<SdkProductAttribute> attributes = item.getSdkProductAttributes();
        StringBuffer sb3 = null;
        String remarks;
        // The long branch runs only when the item has a remark or attributes. Without either, the
        // spec description alone is used, even for non-self-run order sources.
        if ((item.getRemarks() != null && !item.getRemarks().equals("")) || (attributes != null && attributes.size() > 0)) {
            if (ListUtil.isNotEmpty(attributes)) {
                for (SdkProductAttribute attribute : attributes) {
                    BigDecimal attrOriPrice = NumberUtil.parseDecimal(attribute.getOriginalAttributeValue());

                    // Attributes whose original value is zero add nothing. Others add original
                    // value × item quantity to totalAmount and attribute value × item quantity to
                    // totalAttributeAmount.
                    if (attrOriPrice.compareTo(BigDecimal.ZERO) != 0) {
                        BigDecimal attrQty = new BigDecimal(attribute.getAttributeValue()).multiply(item.getQuantity());
                        BigDecimal attrAmount = attrOriPrice.multiply(item.getQuantity());
                        totalAmount = totalAmount.add(attrAmount);
                        totalAttributeAmount = totalAttributeAmount.add(attrQty);
                    }
                }
            }
            sb3 = GlobalState.getAttributeText(attributes);
            remarks = item.getRemarks();
            String orderSource = ticketInfo.getOrderSource();
            // Within this branch, the spec description is dropped for any order source other than
            // order_source_ziying.
            if (orderSource != null && !orderSource.equals(getResourceString(R.string.order_source_ziying))) {
                description = "";
            }
            // Description, remark and attribute text are joined with commas, skipping empty parts.
            // For example, spec "L", remark "no ice" and attribute text "sugar" give "L,no
            // ice,sugar".
            if (remarks != null && !remarks.equals("")) {
                if (!description.equals("")) {
                    remarks = description + "," + remarks;
                }
            } else {
                remarks = description;
            }
            if (sb3.length() > 0) {
                if (remarks.length() > 0) {
                    remarks += "," + sb3;
                } else {
                    remarks = sb3.toString();
                }
            }
        } else {
            remarks = description;
        }
        appendItemRow(sb, price, quantityStr, productName, remarks);
    }

    /**
     * 添加商品一行 自动换行
     */
    private void appendItemRow(StringBuilder sb, String price, String quantity, String productName, String description) {

        // Widths up to 32 get the narrow row template and header; any wider printer gets the wide
        // ones.
        if (maxLineLen <= 32) {
            itemLineTemplate = "#{商品名称}  #{单价}  #{数量}";
            itemHeader = "商品名称      单价  数量\n";
        } else {
            itemLineTemplate = "#{商品名称}      #{单价}      #{数量}";
            itemHeader = "商品名称              单价        数量\n";
        }

        // Price and quantity are right-aligned within their column widths using the driver's
        // character widths, so wide characters count correctly.
        String itemLine = itemLineTemplate.replace("#{单价}", StringUtils.flushRight(' ', priceColumnWidth, price, printer)).replace("#{数量}", StringUtils.flushRight(' ', quantityColumnWidth, quantity, printer));
        // A name wider than its column is split. Only the first piece shares the row with price
        // and quantity; later pieces get their own lines, padded to maxLineLen - 2.
        if (StringUtils.getStringWidthDefault(productName, printer) > nameColumnWidth) {
            List<String> items = layout.splitLinesPlain( productName, nameColumnWidth);
            for (int i = 0; i < items.size(); i++) {
                if (i == 0) {
                    String fstr = items.get(0);
                    // A first piece narrower than the column gets one extra space before it is
                    // padded to the column width.
                    if (StringUtils.getStringWidthDefault(fstr, printer) < nameColumnWidth) {
                        fstr += " ";
                    }

                    fstr = StringUtils.flushLeft(' ', nameColumnWidth, fstr, printer);
                    // The name is wrapped in the medium-font and normal-font strings, so only the
                    // name prints in medium font.
                    itemLine = itemLine.replace("#{商品名称}", printer.mediumFontStr + fstr + printer.normalFontStr);
                    sb.append(itemLine);
                    sb.append(printer.newlineStr);
                } else {
                    String fstr = StringUtils.flushLeft(' ', maxLineLen - 2, items.get(i), printer);
                    sb.append(printer.mediumFontStr + fstr + printer.normalFontStr);
                    sb.append(printer.newlineStr);
                }
            }
        } else {
            String name = StringUtils.flushLeft(' ', nameColumnWidth, productName, printer);
            itemLine = itemLine.replace("#{商品名称}", printer.mediumFontStr + name + printer.normalFontStr);
            sb.append(itemLine);
            sb.append(printer.newlineStr);
        }

        // A non-empty description is wrapped to the full printer width and printed on lines below
        // the row.
        if (!TextUtils.isEmpty(description)) {
            List<String> items = layout.splitLinesPlain( description, maxLineLen);
            for (String item : items) {
                sb.append(item + printer.newlineStr);
            }
        }
    }


    /**
     * Builds comma-separated "name:symbol amount" entries, for example "现金:¥10.00,微信:¥5.00". Known
     * in-store wallet names map to resource strings, and Vellerel ERP codes keep the raw method name.
     * Otherwise the code is looked up in GlobalState.payMethods, where code 1 always uses the cash
     * label and the last matching entry wins.
     */
    public final String buildPaymentText() {
        StringBuilder paymentStringBuilder = new StringBuilder(32);
        List<SdkTicketPayment> payments = ticketInfo.getSdkTicketpayments();
        int paySize = payments.size();
        BigDecimal paySum = BigDecimal.ZERO;
        for (int i = 0; i < paySize; i++) {
            SdkTicketPayment payment = payments.get(i);
            String payType = payment.getPayMethod();

            // The in-store wallet names are matched without regard to case; both jdpayInStore and
            // posScanJdPay print the jdpay label.
            if (payType.equalsIgnoreCase("alipayInStore")) {
                payType = PosApplication.getInstance().getString(R.string.alipay);
            } else if (payType.equalsIgnoreCase("wxpayInStore")) {
                payType = PosApplication.getInstance().getString(R.string.wxpay);
            } else if (payType.equalsIgnoreCase("jdpayInStore")) {
                payType = PosApplication.getInstance().getString(R.string.jdpay);
            } else if (payType.equalsIgnoreCase("posScanJdPay")) {
                payType = PosApplication.getInstance().getString(R.string.jdpay);
            } else {
                Integer code = payment.getPayMethodCode();
                if (OnlinePaymentService.isVellerelErpPayMethod(code)) {
                    payType = payment.getPayMethod();
                } else {
                    for (SdkCustomerPayMethod payMethod : GlobalState.payMethods) {
                        if (payMethod.getCode().equals(code)) {
                            if (code == SdkCustomerPayMethod.CODE_CASH) {
                                payType = PosApplication.getInstance().getString(R.string.pay_type_cash_space);
                            } else {
                                int displayNameId = payMethod.getDisplayNameId();
                                LogUtil2.printLong("displayNameId = " + displayNameId);
                                if (displayNameId != 0) {
                                    payType = PosApplication.getInstance().getString(displayNameId);
                                } else {
                                    payType = payMethod.getApiName();
                                }
                            }
                        }
                    }
                }
            }

            // Each entry is appended as label, colon, currency symbol and formatted amount, with a
            // comma before every entry except the first.
            paySum = paySum.add(payment.getAmount());
            paymentStringBuilder.append(payType + ":" + Constants.currencySymbol + NumberUtil.formatAmount(payment.getAmount()));
            if (i != paySize - 1) {
                paymentStringBuilder.append(",");
            }
        }

        BigDecimal appliedMoneyFromCustomerPoint = ticketInfo.getAppliedMoneyFromCustomerPoint();
        // A positive amount from customer points is appended after the payments as its raw
        // BigDecimal text, so 2.5 prints as "2.5" and not as a formatted amount.
        if (appliedMoneyFromCustomerPoint != null && appliedMoneyFromCustomerPoint.compareTo(BigDecimal.ZERO) > 0) {
            paymentStringBuilder.append(",").append(getResourceString(R.string.point_ex_money_str) + Constants.currencySymbol + appliedMoneyFromCustomerPoint);
        }

        return paymentStringBuilder.toString();
    }

    /**
     * Entries with the same uid are merged by adding each later amount into a copy of the first
     * entry, so the ticket's own ShoppingCardCost is left unchanged. For example, two costs of
     * 20 and 10 on one card print as a single use of 30.
     */
    private String buildShoppingCardText() {
        String shoppingCardStr = "";

        List<ShoppingCardCost> shoppingCardCostList = ticketInfo.getShoppingCardCostList();
        // A null or empty cost list skips all card text, and the method returns "".
        if (shoppingCardCostList != null && shoppingCardCostList.size() > 0) {
            List<ShoppingCardCost> shoppingCardCosts = new ArrayList<ShoppingCardCost>(shoppingCardCostList.size());
            for (ShoppingCardCost shoppingCardCost : shoppingCardCostList) {
                boolean isAdd = false;
                for (ShoppingCardCost addedShoppingCardCost : shoppingCardCosts) {
                    if (addedShoppingCardCost.getUid() == shoppingCardCost.getUid()) {
                        addedShoppingCardCost.setAmount(addedShoppingCardCost.getAmount().add(shoppingCardCost.getAmount()));
                        isAdd = true;
                        break;
                    }
                }
                if (!isAdd) {
                    shoppingCardCosts.add(SerializeUtils.deepCopy(shoppingCardCost));
                }
            }

            for (ShoppingCardCost shoppingCardCost : shoppingCardCosts) {
                // Only the first 10 characters of the start and expiry strings are printed. Four
                // cases cover both dates, only a start, only an expiry, and neither, which prints
                // as permanently valid.
                String startTime = shoppingCardCost.getStartUseDateTime();
                String endTime = shoppingCardCost.getExpireDateTime();
                String rangTime = "";
                if (!StringUtils.isBlank(startTime)) {
                    if (!StringUtils.isBlank(endTime)) {
                        rangTime = "此卡有效期:[" + startTime.substring(0, 10) + "至" + endTime.substring(0, 10) + "]";
                    } else {
                        rangTime = "此卡有效期:" + startTime.substring(0, 10) + "起";
                    }
                } else {
                    if (!StringUtils.isBlank(endTime)) {
                        rangTime = "此卡有效期:至" + endTime.substring(0, 10);
                    } else {
                        rangTime = "此卡有效期:永久有效";
                    }
                }
                BigDecimal amount = shoppingCardCost.getAmount();
                boolean reversed = ticketInfo.getSdkTicket().getReversed() == 1;
                boolean refund = ticketInfo.getSdkTicket().getRefund() == 1;
                // On a reversed or refunded ticket the used amount is shown negated.
                if (reversed || refund) {
                    amount = amount.negate();
                }

                String consumeStr = "本次使用：" + NumberUtil.formatQuantity(amount) + ",";
                String shoppingCardCostName = shoppingCardCost.getName() == null ? "" : shoppingCardCost.getName();
                BigDecimal yuer = shoppingCardCost.getBalance();
                // The remaining balance is shown only on a normal sale with a known balance,
                // computed as balance minus this use. For example, a balance of 100 and a use of
                // 30 print 70.
                if (!reversed && !refund && yuer != null) {
                    shoppingCardStr += "[" + shoppingCardCostName + "]可用余额：" + NumberUtil.formatQuantity(yuer.subtract(amount)) + "," + consumeStr + rangTime + "\n";
                } else {
                    shoppingCardStr += "[" + shoppingCardCostName + "]" + consumeStr + rangTime + "\n";

                }

            }

        }

        // The card section heading is added only when at least one card line was produced.
        if (!StringUtils.isBlank(shoppingCardStr)) {
            shoppingCardStr = "* 购物卡信息:\n" + shoppingCardStr;
        }

        LogUtil2.printLong("shoppingCardCost......str=" + shoppingCardStr);
        return shoppingCardStr;
    }

    private String buildInvoiceUrl() {
        // The link is built from the URL_INVOICE base, the invoice page path, the logged-in
        // account and the ticket's sn.
        String params = "&ticketSn=" + ticketInfo.getSdkTicket().getSn();
        if (StringUtils.isBlank(params)) {
            params = "&webOrderNo=" + ticketInfo.getSdkTicket().getWebOrderNo();
        }
        return ApiUrlConfig.URL_INVOICE + "invoice/Home/MyInvoice?account=" + GlobalState.valririoAccount.getAccount() + params;
    }


    private void applyColumnWidths() {
        // A 32-column printer gets 12/4/4 for name, price and quantity, and a 48-column printer
        // gets 14/6/6; any other width keeps the current values.
        if (maxLineLen == 32) {
            nameColumnWidth = 12;
            priceColumnWidth = 4;
            quantityColumnWidth = 4;
        } else if (maxLineLen == 48) {
            nameColumnWidth = 14;
            priceColumnWidth = 6;
            quantityColumnWidth = 6;
        }
    }
}
