/*
 * Builds the text lines for goods labels from the configured label template, one block for each
 * printed copy. Input is either a product list or a list of order items, and the choice is made by
 * which constructor ran. toPrintStrings stores the driver and reads the template. buildLines then
 * fills the ticket-wide placeholders once, fills the item placeholders for each eligible item, and
 * passes each filled block to appendLines, which splits it and repeats it once for each unit of
 * quantity. A final pass numbers the page placeholders across all copies. The line width is
 * derived from the template's spec type when the object is constructed.
 */
package cn.valririo.www.hardware.receipt;

import android.text.TextUtils;

import cn.garravan.valririo.sync.entity.SyncProductUnit;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.Constants;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config2.R;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.database.RestaurantAreaDao;
import cn.valririo.www.hardware.printer.PrinterDriver;
import cn.valririo.www.hardware.printer.ReceiptFormatter;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.ProductOrderItem;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductUnit;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicketDeliveryType;
import cn.valririo.www.vo.SdkTicketPayment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ReceiptTextBuilder2 extends PrintFormatter {
    private ReceiptFormatter printAdapter;
    //商品/销售信息
    private Ticket ticket;
    /**
     * Item source when the first constructor was used. It is read only while socketOrder is false.
     */
    private List<Product> products;
    /**
     * Item source when the second constructor was used. It is read only while socketOrder is true.
     */
    private List<ProductOrderItem> sdkSocketOrderItems;
    /**
     * Ticket-wide values that only the order-item path substitutes. The product path blanks the
     * matching placeholders instead.
     */
    private String saleTime, dailySerial, platformName, extraNote, orderRemark, reservationTime;
    private String template;
    /**
     * Selects which of the two item lists buildLines walks.
     */
    private boolean socketOrder;
    // 厨房小票类型: 1退菜  8重打
    private int receiptType = 0;
    private String cashierName;
    private long index;

    /**
     * Product-list form. socketOrder is false, so buildLines reads products and fills the sale
     * time with the current time.
     */
    public ReceiptTextBuilder2(Ticket ticket, List<Product> products, String cashierName, long index) {
        this.ticket = ticket;
        this.products = products;
        this.cashierName = cashierName;
        this.socketOrder = false;
        this.index = index;
        initLineLength();
    }

    /**
     * Order-item form. Four of the text fields are turned from null into an empty string, but
     * saleTime and platformName are stored exactly as passed.
     */
    public ReceiptTextBuilder2(Ticket ticket, List<ProductOrderItem> items, String saleTime, String dailySerial, String platformName,
                               String extraNote, String orderRemark, String reservationTime, String cashierName, long index) {
        this.ticket = ticket;
        this.sdkSocketOrderItems = items;
        this.socketOrder = true;
        this.saleTime = saleTime;
        this.dailySerial = dailySerial == null ? "" : dailySerial;
        this.platformName = platformName;
        this.extraNote = extraNote == null ? "" : extraNote;
        this.orderRemark = orderRemark == null ? "" : orderRemark;
        this.reservationTime = reservationTime == null ? "" : reservationTime;
        this.cashierName = cashierName;
        this.index = index;
        initLineLength();
    }


    // 厨房小票类型: 1退菜  8重打
    public void setReceiptType(int receiptType) {
        // Only the product path of buildLines reads this value. A value of 1 or 8 puts a kitchen
        // header line before every copy, and any other value adds nothing.
        this.receiptType = receiptType;
    }

    @Override
    public List<String> toPrintStrings(PrinterDriver driver) {
        // Sets the inherited printer field and builds a new adapter on every call, so each call
        // uses the driver that was passed in.
        printer = driver;
        printAdapter = new ReceiptFormatter(driver);

        // The template is re-read on every call and must be set before buildLines runs, because
        // every placeholder check there reads this field.
        template = AppSettings.goodsLabelTemplate.getTemplate();

        ArrayList<String> resp = new ArrayList<>();

        resp.addAll(buildLines());

        return resp;
    }

    /**
     * Resolves the ticket-level values first, then fills one template copy for each eligible item.
     * Page numbers are filled last, because the total is known only after every item has been
     * counted.
     */
    private List<String> buildLines() {
        ArrayList<String> lines = new ArrayList<>();
        String shopHeader = "";

        // The company name is fetched only when the template asks for the shop name. It stays
        // empty when no user is logged in.
        if (template.contains("#{店名}")) {
            if (GlobalState.loginUser != null) {
                shopHeader = GlobalState.loginUser.getCompany();
            }
        }

        String orderNo = "";
        // The mark number is read outside the order-number check because the #{牌号} placeholder
        // uses it in both paths.
        String markNO = ticket.getMarkNO();
        if (template.contains("#{单号}")) {
            String sn = ticket.getSdkTicket().getSn();

            List<SdkRestaurantTable> sdkRestaurantTables = ticket.getSdkRestaurantTables();

            // 把桌位信息裁出来
            if (sdkRestaurantTables != null && sdkRestaurantTables.size() > 0) {
                // Sorting lets tables of the same area sit next to each other, so the area name
                // prints once for each run of tables.
                Collections.sort(sdkRestaurantTables);

                StringBuilder sbTable = new StringBuilder(32);
                String lastAreaName = "";
                for (int p = 0; p < sdkRestaurantTables.size(); p++) {
                    SdkRestaurantTable sdkRestaurantTable = sdkRestaurantTables.get(p);
                    String areaName = sdkRestaurantTable.getRestaurantAreaName();

                    // When a table has no area name, the area is looked up by its uid and the
                    // first match is used. If there is no match, the table gets an empty prefix.
                    if (areaName == null || areaName.equals("")) {
                        long areaUid = sdkRestaurantTable.getRestaurantAreaUid();

                        List<SdkRestaurantArea> sdkRestaurantAreas = RestaurantAreaDao.getInstance().query("uid=?", new String[]{areaUid + ""});

                        if (sdkRestaurantAreas != null && sdkRestaurantAreas.size() > 0) {
                            areaName = sdkRestaurantAreas.get(0).getName();
                        } else {
                            areaName = "";
                        }
                    }

                    // The area name is written only when it differs from the previous table's
                    // area. For example, tables 1 and 2 in area A followed by table 3 in area B
                    // give "A1,2,B3".
                    if (p == 0 || !lastAreaName.equals(areaName)) {
                        sbTable.append(areaName);
                        lastAreaName = areaName;
                    }

                    sbTable.append(sdkRestaurantTable.getName() + ",");
                }

                // Every table name was followed by a comma, so removing the last character drops
                // the trailing separator.
                if (sbTable.length() > 0) {
                    sbTable.deleteCharAt(sbTable.length() - 1);
                }

                LogUtil2.printLong("SBSBSBSBSSB:" + sbTable);

                orderNo = sbTable.toString();
            } else {
                // With no tables, a mark number that is not null, empty or "0" is used. Otherwise
                // the ticket serial number is passed through alignRight with a width of 4.
                if (markNO != null && !markNO.equals("") && !markNO.equals("0")) {
                    orderNo = markNO;
                } else {
                    orderNo = StringUtils.alignRight(sn, 4);
                }
            }
        }

        String lableStr = "";
        // The footer defaults to the string resource and is replaced by the user option's label
        // message only when that message is not empty.
        if (template.contains("#{尾注}")) {
            lableStr = getResourceString(R.string.table_receipt_msg);

            if (GlobalState.userOption != null) {
                String tmpStr = GlobalState.userOption.getLabelMessage();

                LogUtil2.printLong("XXXXX lableStr = " + tmpStr);

                if (tmpStr != null && !tmpStr.equals("")) {
                    lableStr = tmpStr;
                }
            }
        }

        String deliveryTypeStr = "";
        // The delivery type name stays empty when the ticket has none.
        SdkTicketDeliveryType sdkTicketDeliveryType = ticket.getSdkTicket().getSdkTicketDeliveryType();
        if (sdkTicketDeliveryType != null) {
            deliveryTypeStr = sdkTicketDeliveryType.getName();
        }

        // pageSize counts the printed copies, at least one per printed item. pageIndex counts
        // placeholder lines in output order.
        int pageIndex = 1;
        int pageSize = 0;

        // 页码
        boolean needpageindex = template.contains("#{页码}");

        // Order-item path. Each item starts again from the raw template, so values from one item
        // never carry over to the next.
        if (socketOrder) {
            if (ListUtil.isNotEmpty(sdkSocketOrderItems)) {
                int size = sdkSocketOrderItems.size();
                String paymethodName = "";
                List<SdkTicketPayment> sdkTicketpayments = ticket.getSdkTicketpayments();
                if (ListUtil.isNotEmpty(sdkTicketpayments)) {
                    // Only the first payment's method fills #{支付方式} here.
                    paymethodName = sdkTicketpayments.get(0).getPayMethod();
                }

                for (int w = 0; w < size; w++) {
                    String logstr = template;

                    List<String> productSlbs = new LinkedList<>();

                    ProductOrderItem item = sdkSocketOrderItems.get(w);
                    BigDecimal totalAmount = item.getProductTotalAmount();
                    String totalStr = NumberUtil.formatAmount(totalAmount);

                    BigDecimal qty = item.getProductQuantity();

                    String barcode = item.getProductBarcode();
                    String pname = item.getProductName();
                    // These ticket-level values are the same for every item in the loop.
                    logstr = logstr.replace("#{店名}", shopHeader)
                            .replace("#{尾注}", lableStr)
                            .replace("#{支付方式}", paymethodName)
                            .replace("#{点送方式}", deliveryTypeStr)
                            .replace("#{单号}", orderNo)
                            .replace("#{牌号}", markNO == null ? "" : markNO)
                            .replace("#{每日序号}", dailySerial)
                            .replace("#{外卖平台}", platformName)
                            .replace("#{预约时间}", reservationTime)
                            .replace("#{订单备注}", orderRemark);

                    // Comment and priced attribute text are joined with a full-width comma. When
                    // both are empty, the placeholder is removed.
                    String attributeText = GlobalState.getItemAttributeTextPriced(item.getAttributes(), false).toString();
                    if (TextUtils.isEmpty(item.getComment()) && TextUtils.isEmpty(attributeText)) {
                        logstr = logstr.replace("#{口味}", "");
                        logstr = logstr.replace("#{口味}\n", "");
                    } else {
                        String comment = item.getComment();
                        logstr = logstr.replace("#{口味}", (TextUtils.isEmpty(comment) ? "" : comment + "，") + attributeText);
                    }

                    // #{备注} uses the attribute text without prices, unlike #{口味}, which uses the
                    // priced text.
                    String remark = GlobalState.getItemAttributeText(item.getAttributes()).toString();
                    if (TextUtils.isEmpty(item.getComment()) && TextUtils.isEmpty(remark)) {
                        logstr = logstr.replace("#{备注}", "");
                        logstr = logstr.replace("#{备注}\n", "");
                    } else {
                        String comment = item.getComment();
                        logstr = logstr.replace("#{备注}", (TextUtils.isEmpty(comment) ? "" : comment + "，") + remark);
                    }
                    logstr = logstr.replace("#{销售时间}", saleTime);

                    // A fallback that joins the names of all payments. In this branch #{支付方式} has
                    // already been replaced above with the first payment's method.
                    if (logstr.contains("#{支付方式}")) {
                        logstr = logstr.replace("#{支付方式}", getPayMethodName());
                    }

                    // The unit price, price and subtotal all come from total divided by quantity.
                    // For example, a total of 12.00 with quantity 3 gives 4.00 for all three,
                    // while the total price shows 12.00.
                    logstr = logstr.replace("#{收银员}", cashierName)
                            .replace("#{当前日期}", DateUtils.getToday())
                            .replace("#{导购员}", "")
                            .replace("#{价格}", Constants.currencySymbol + NumberUtil.formatAmount(NumberUtil.divide(totalAmount, qty)))
                            .replace("#{单价}", Constants.currencySymbol + NumberUtil.formatAmount(NumberUtil.divide(totalAmount, qty)))
                            .replace("#{数量}", NumberUtil.formatQuantity(item.getProductQuantity()))
                            .replace("#{小计}", Constants.currencySymbol + NumberUtil.formatAmount(NumberUtil.divide(totalAmount, qty)))
                            .replace("#{总价}", Constants.currencySymbol + totalStr);

                    // The local product is found by the order item's barcode. Its fields take
                    // precedence over the order item's name and barcode.
                    SdkProduct sdkProduct = ProductDao.getInstance().queryOneProduct("barcode=?", new String[]{barcode});
                    if (sdkProduct != null) {
                        String isWeighProduct = sdkProduct.getAttribute1();
                        // Only products whose attribute1 equals "y", ignoring case, are printed. A
                        // local product with any other value adds no lines and no pages.
                        if (isWeighProduct != null && isWeighProduct.equalsIgnoreCase("y")) {
                            // 保质期
                            logstr = logstr.replace("#{保质期}", sdkProduct.getShelfLife() + "");

                            // #{新保质期} is replaced only for a positive shelf life. Otherwise the
                            // placeholder text stays in the output.
                            if (sdkProduct.getShelfLife() > 0) {
                                logstr = logstr.replace("#{新保质期}", futureDate(sdkProduct.getShelfLife()));
                            }

                            logstr = logstr.replace("#{商品名称}", sdkProduct.getName() == null ? "" : sdkProduct.getName())
                                    .replace("#{货号}", sdkProduct.getAttribute4() == null ? "" : sdkProduct.getAttribute4())
                                    .replace("#{颜色}", sdkProduct.getAttribute1() == null ? "" : sdkProduct.getAttribute1())
                                    .replace("#{尺码}", sdkProduct.getAttribute2() == null ? "" : sdkProduct.getAttribute2())
                                    .replace("#{商品规格}", sdkProduct.getAttribute6() == null ? "" : sdkProduct.getAttribute6())
                                    .replace("#{单位}", unitName(sdkProduct))
                                    .replace("#{条码}", sdkProduct.getBarcode())
                                    .replace("#{商品条码}", sdkProduct.getBarcode())
                                    .replace("#{条形码}", "BR###" + sdkProduct.getBarcode() + "###");

                            // The quantity is cut to an int, so a quantity of 2.7 prints 2 copies,
                            // and 0 or less still prints one.
                            appendLines(logstr, productSlbs, lines, qty.intValue());

                            // This count matches appendLines, which always writes at least one
                            // copy. That keeps the page total equal to the number of copies
                            // written.
                            pageSize += Math.max(1, qty.intValue());
                        }

                    } else {
                        // 本地不存在该商品时，按订单中的名称和条码直接打印
                        if (AppSettings.enableTableOrder) {
                            // Only the name and barcode placeholders are filled here. Fields that
                            // need the local product stay as placeholder text.
                            logstr = logstr.replace("#{商品名称}", pname == null ? "" : pname)
                                    .replace("#{条码}", (barcode == null ? "" : barcode))
                                    .replace("#{商品条码}", (barcode == null ? "" : barcode));

                            appendLines(logstr, productSlbs, lines, qty.intValue());

                            pageSize += Math.max(1, qty.intValue());
                        }
                    }
                }
            }

        } else if (ListUtil.isNotEmpty(products)) {
            // Product path. It uses the same attribute1 filter as the order path, and the loop has
            // no null check on the product's SdkProduct.
            for (Product product : products) {
                String logstr = template;

                List<String> productSlbs = new LinkedList<>();

                BigDecimal qty = product.getQty();

                SdkProduct sdkProduct = product.getSdkProduct();
                // Products whose attribute1 is not "y" are skipped entirely and are left out of
                // the page count.
                String isWeighProduct = sdkProduct.getAttribute1();
                if (isWeighProduct != null && isWeighProduct.equalsIgnoreCase("y")) {
                    logstr = logstr.replace("#{店名}", shopHeader)
                            .replace("#{尾注}", lableStr)
                            .replace("#{点送方式}", deliveryTypeStr)
                            .replace("#{单号}", orderNo)
                            .replace("#{牌号}", markNO == null ? "" : markNO)
                            .replace("#{每日序号}", "")
                            .replace("#{外卖平台}", "")
                            .replace("#{预约时间}", "")
                            .replace("#{订单备注}", "");

                    String attributeText = GlobalState.getAttributeTextPriced(product.getTags(), false).toString();
                    // Unlike the order path, this fills #{口味} only with the priced tag text and
                    // leaves out the product's remarks.
                    logstr = logstr.replace("#{口味}", attributeText);

                    String remark = GlobalState.getAttributeText(product.getTags()).toString();
                    if (TextUtils.isEmpty(product.getRemarks()) && TextUtils.isEmpty(remark)) {
                        logstr = logstr.replace("#{备注}", "");
                        logstr = logstr.replace("#{备注}\n", "");
                    } else {
                        String comment = product.getRemarks();
                        logstr = logstr.replace("#{备注}", (TextUtils.isEmpty(comment) ? "" : comment + "，") + remark);
                    }
                    // Product-list labels use the time of printing as the sale time, because this
                    // path has no stored sale time.
                    logstr = logstr.replace("#{销售时间}", DateUtils.getNowDateTimeString());

                    // 保质期
                    logstr = logstr.replace("#{保质期}", sdkProduct.getShelfLife() + "");

                    if (sdkProduct.getShelfLife() > 0) {
                        logstr = logstr.replace("#{新保质期}", futureDate(sdkProduct.getShelfLife()));
                    }

                    if (logstr.contains("#{支付方式}")) {
                        logstr = logstr.replace("#{支付方式}", getPayMethodName());
                    }

                    logstr = logstr.replace("#{收银员}", cashierName)
                            .replace("#{当前日期}", DateUtils.getToday())
                            .replace("#{导购员}", guiderNames(product.getSdkGuiders()))
                            .replace("#{商品名称}", sdkProduct.getName() == null ? "" : sdkProduct.getName())
                            .replace("#{数量}", NumberUtil.formatQuantity(product.getQty()))
                            .replace("#{总价}", Constants.currencySymbol + NumberUtil.formatAmount(product.getAmount()))
                            .replace("#{价格}", Constants.currencySymbol + NumberUtil.formatAmount(sdkProduct.getSellPrice()))
                            .replace("#{单价}", Constants.currencySymbol + NumberUtil.formatAmount(sdkProduct.getSellPrice()))
                            .replace("#{小计}", Constants.currencySymbol + NumberUtil.formatAmount(NumberUtil.divide(product.getAmount(), qty)))
                            .replace("#{批发价}", Constants.currencySymbol + NumberUtil.formatAmount(sdkProduct.getSellPrice2()))
                            .replace("#{会员价}", Constants.currencySymbol + NumberUtil.formatAmount(sdkProduct.getCustomerPrice()))
                            .replace("#{折后价}", Constants.currencySymbol + NumberUtil.formatAmount(product.getPriceAfterDiscount()))
                            .replace("#{折扣}", NumberUtil.formatDiscount(product.getPromotionDiscount()))
                            .replace("#{货号}", sdkProduct.getAttribute4() == null ? "" : sdkProduct.getAttribute4())
                            .replace("#{颜色}", sdkProduct.getAttribute1() == null ? "" : sdkProduct.getAttribute1())
                            .replace("#{尺码}", sdkProduct.getAttribute2() == null ? "" : sdkProduct.getAttribute2())
                            .replace("#{商品规格}", sdkProduct.getAttribute6() == null ? "" : sdkProduct.getAttribute6())
                            .replace("#{单位}", unitName(sdkProduct))
                            .replace("#{条码}", sdkProduct.getBarcode())
                            .replace("#{条形码}", "BR###" + sdkProduct.getBarcode() + "###");

                    // The kitchen header is added to productSlbs before the template lines, so it
                    // leads every repeated copy.
                    if (receiptType == 1) {
                        productSlbs.add(getResourceString(R.string.kitchen_receipt_return));
                    } else if (receiptType == 8) {
                        productSlbs.add(getResourceString(R.string.kitchen_receipt_reprint));
                    }

                    // Copies follow the product's own quantity. Each one carries the header line,
                    // if any, and the "finish" marker.
                    appendLines(logstr, productSlbs, lines, product.getQty().intValue());

                    // This adds the same per-item copy count that appendLines writes.
                    pageSize += Math.max(1, qty.intValue());
                }
            }
        }

        // Numbering runs across all items in output order, so the Nth line that holds #{页码}
        // becomes N over the total.
        if (needpageindex && lines.size() > 0) {
            int size = lines.size();
            for (int g = 0; g < size; g++) {
                String productStr = lines.get(g);

                if (productStr != null && productStr.contains("#{页码}")) {
                    // For example, items with quantities 2 and 1 give a pageSize of 3, so the
                    // three copies with a page line read 1/3, 2/3 and 3/3.
                    String logstr = productStr.replace("#{页码}", pageIndex + "/" + pageSize);

                    pageIndex++;

                    lines.set(g, logstr);
                }
            }
        }

        return lines;
    }

    /**
     * Joins the names of all payments with commas. It returns an empty string when there is no
     * ticket or no payment.
     */
    private String getPayMethodName() {
        if (ticket != null) {
            List<SdkTicketPayment> sdkTicketpayments = ticket.getSdkTicketpayments();

            // 此处获取支付方式
            if (ListUtil.isNotEmpty(sdkTicketpayments)) {
                StringBuilder payNameSb = new StringBuilder();
                for (SdkTicketPayment payment : sdkTicketpayments) {
                    payNameSb.append(payment.getName());
                    payNameSb.append(",");
                }
                // Drops the comma added after the last payment. The list is not empty here, so the
                // length is at least 1.
                return payNameSb.substring(0, payNameSb.length() - 1);
            }
        }

        return "";
    }

    /**
     * Returns the name from the base unit's sync unit. It returns an empty string when any link in
     * that chain is null.
     */
    private String unitName(SdkProduct product) {
        if (product != null) {
            SdkProductUnit unit = product.getBaseUnit();

            if (unit != null) {
                SyncProductUnit syncProductUnit = unit.getSyncProductUnit();
                if (syncProductUnit != null) {
                    return syncProductUnit.getName();
                }
            }
        }
        return "";
    }

    /**
     * Maps spec type 0 to 40, 1 to 30 and 2 to 80. Any other spec type keeps the default of 40.
     */
    private void initLineLength() {
        // 获取模板规格
        int spectype = AppSettings.goodsLabelTemplate.getSpecType();

        int lin = 40;

        // The rounding formula below scales these values to 24, 18 and 48 characters, with 40 as
        // the 24-character base.
        switch (spectype) {
            case 0:
                lin = 40;
                break;
            case 1:
                lin = 30;
                break;
            case 2:
                lin = 80;
                break;
            default:
                break;
        }

        // 按 40 对应 24 个字符的比例换算每行最大字符数
        maxLineLen = (int) (lin / 40f * 24 + 0.5);

        // maxLineLen is an inherited field, and this log line shows the value chosen for the
        // current template.
        LogUtil2.logError("chl", " ============= maxLineLen ==== " + maxLineLen);
    }

    private String futureDate(int days) {
        // The long literal keeps the multiplication in long arithmetic. For example, 3 days adds
        // 259,200,000 ms to the current time before formatting.
        long l = System.currentTimeMillis() + 24 * 3600 * 1000L * days;

        String d = DateUtils.formatDateMillis(l);

        return d;
    }

    /**
     * Joins the guider names with commas and trims the final comma. It returns an empty string for
     * a null or empty list.
     */
    private String guiderNames(List<SdkGuider> guiders) {
        StringBuilder guiderNames = new StringBuilder();
        if (ListUtil.isNotEmpty(guiders)) {
            for (SdkGuider guider : guiders) {
                guiderNames.append(guider.getName());
                guiderNames.append(",");
            }
            return guiderNames.toString().substring(0, guiderNames.toString().length() - 1);
        }

        return "";
    }

    /**
     * Adds a filled template to the output as one block. Each non-empty line becomes its own
     * entry, the "finish" marker is added after them, and the block is written once plus once more
     * for each unit beyond the first.
     */
    private synchronized void appendLines(String logstr, List<String> productSlbs, ArrayList<String> lines, int qty) {
        // 有换行符则需要将分割
        if (logstr.contains("\n")) {
            // Blank lines are dropped, so placeholders that were replaced with nothing leave no
            // empty rows on the label.
            String[] _s = logstr.split("\\n");

            for (String s : _s) {
                if (!TextUtils.isEmpty(s)) {
                    productSlbs.add(s);
                }
            }
        } else {
            productSlbs.add(logstr);
        }

        // 每份内容结尾添加结束标记
        productSlbs.add("finish");

        // The first copy is always written, even when qty is 0 or negative.
        lines.addAll(productSlbs);

        // Writes qty minus 1 more copies. With qty 3 the block appears three times in lines, each
        // time ending in "finish".
        for (int e = 0; e < qty - 1; e++) {
            List<String> tempStrs = new LinkedList<>();

            // Each repeat copies every entry of productSlbs in order, the kitchen header included.
            for (String s : productSlbs) {
                tempStrs.add(s);
                if (tempStrs.equals("finish")) {
                    break;
                }
            }

            lines.addAll(tempStrs);
        }
    }
}
