/*
 * Builds the plain-text lines for goods labels, one or more labels per qualifying item, from
 * either a product list or an order's items. render stores the printer driver and creates the
 * ReceiptFormatter used for wrapping and two-column lines, then calls buildTicketLines, so
 * buildTicketLines needs render to have run first. buildTicketLines assembles a shared header
 * (company name and table or mark number), then a body for each item. It hands each body to
 * addLabelLines, which appends the label message and a "finish" marker and repeats the label for
 * its quantity. Finally every "/##" count placeholder is replaced by the total label count.
 */
package cn.valririo.www.hardware.receipt;

import android.text.TextUtils;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.config2.R;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.database.RestaurantAreaDao;
import cn.valririo.www.hardware.printer.PrinterDriver;
import cn.valririo.www.hardware.printer.ReceiptFormatter;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.ProductOrderItem;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicketDeliveryType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class TicketPrintStrings extends PrintFormatter {

    private boolean socketMode;
    private Ticket ticket;
    private List<Product> products;
    private List<ProductOrderItem> sdkSocketOrderItems;
    private String socketRemark;
    private String daySeq;
    /**
     * Created anew in each render call from the current printer; null until render runs.
     */
    private ReceiptFormatter lineWrapper;

    @Override
    public List toPrintStrings(PrinterDriver printer) {
        // Same output as render, returned as a raw List.
        return render(printer);
    }

    /**
     * 从Product传入构造标签数据
     */
    public TicketPrintStrings(Ticket ticket, List<Product> products) {
        this.ticket = ticket;
        this.products = products;
        // 传统的条码打印方式
        socketMode = false;
        // Width used for centering and wrapping; both constructors set 24.
        maxLineLen = 24;
    }

    /**
     * 从Ticket传入构造标签数据
     */
    public TicketPrintStrings(Ticket ticket, List<ProductOrderItem> sdkSocketOrderItems, String socketRemark, String daySeq) {
        this.ticket = ticket;
        this.sdkSocketOrderItems = sdkSocketOrderItems;
        // 从某个订单打印条形码
        socketMode = true;
        this.socketRemark = socketRemark;
        maxLineLen = 24;
        // A null daySeq becomes "" so the day-sequence line never shows "null".
        this.daySeq = daySeq == null ? "" : daySeq;
    }

    /**
     * Requires render to have set printer and lineWrapper. goodsStrings holds the header shared by
     * every label and is copied into each label's own list, so lines added for one label never
     * leak into another.
     */
    public List<String> buildTicketLines(int maxLineLen) {
        List<String> allStr = new LinkedList<String>();
        List<String> goodsStrings = new LinkedList<String>();
        String sn = ticket.getSdkTicket().getSn();

        String companyName = "";
        if (GlobalState.loginUser != null) {
            companyName = GlobalState.loginUser.getCompany();
        }

        int i, j;

        // The company name comes from the logged-in user; a missing or empty name skips this
        // header.
        if (companyName != null && !companyName.equals("")) {
            int strLen = StringUtils.getStringWidthDefault(companyName, printer);

            // 长度过长则另起一行
            if (strLen > maxLineLen) {
                // Names wider than the line are wrapped instead of centered.
                List<String> lines = lineWrapper.splitLinesPlain(companyName, maxLineLen);
                goodsStrings.addAll(lines);
            } else {
                // 算出首空格数量
                int prefixSpaceNum = (maxLineLen - strLen) / 2;

                StringBuffer stringBuffer = new StringBuffer(maxLineLen);

                for (j = 0; j < prefixSpaceNum; j++) {
                    stringBuffer.append(" ");
                }
                goodsStrings.add(stringBuffer.append(companyName).toString());
            }
        }

        String markNO = ticket.getMarkNO();

        List<SdkRestaurantTable> sdkRestaurantTables = ticket.getSdkRestaurantTables();

        // Table names override the ticket's mark number, and sorting happens in place on the
        // ticket's own list. Area names are written only when they change from the previous table,
        // so tables 1 and 2 in area Hall and table 5 in Patio give "Hall1,2,Patio5".
        if (sdkRestaurantTables != null && sdkRestaurantTables.size() > 0) {
            Collections.sort(sdkRestaurantTables);
            String areaName = "";
            StringBuilder sb = new StringBuilder(32);

            //t.areaName + t.name
            for (int k = 0; k < sdkRestaurantTables.size(); k++) {
                SdkRestaurantTable table = sdkRestaurantTables.get(k);
                String tmpAreaName = table.getRestaurantAreaName();
                // A blank area name on the table is looked up by area uid; if nothing matches, the
                // area name stays empty.
                if (tmpAreaName == null || tmpAreaName.equals("")) {
                    long areaUid = table.getRestaurantAreaUid();

                    List<SdkRestaurantArea> sdkRestaurantAreas = RestaurantAreaDao.getInstance().query("uid=?", new String[]{areaUid + ""});
                    if (sdkRestaurantAreas != null && sdkRestaurantAreas.size() > 0) {
                        tmpAreaName = sdkRestaurantAreas.get(0).getName();
                    } else {
                        tmpAreaName = "";
                    }
                }

                // 区域名与上一桌不同时才输出
                if (k == 0 || !areaName.equals(tmpAreaName)) {
                    sb.append(tmpAreaName);
                    areaName = tmpAreaName;
                }
                sb.append(table.getName() + ",");
            }

            // Drops the trailing comma left after the last table.
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            LogUtil2.printLong("SBSBSBSBSSB:" + sb);

            markNO = sb.toString();
        } else if (markNO != null && !markNO.equals("") && !markNO.equals("0")) {
        } else {
            // Otherwise the ticket serial number, run through StringUtils.alignRight with 4,
            // serves as the mark.
            markNO = StringUtils.alignRight(sn, 4);
        }

        ticket.getSdkTicket().getSdkCustomer();
        // The label message defaults to a string resource and is replaced by the user option's
        // label message when that is non-empty; addLabelLines prints it only when
        // enableWeightCheck is set.
        String lableMsg = getResourceString(R.string.table_receipt_msg);
        if (GlobalState.userOption != null) {
            String lableStr = GlobalState.userOption.getLabelMessage();
            LogUtil2.printLong("XXXXX lableStr = " + lableStr);
            if (lableStr != null && !lableStr.equals("")) {
                lableMsg = lableStr;
            }
        }
        LogUtil2.printLong("XXXXX lableMsg = " + lableMsg);
        // cnt sums the labels produced across all items and later replaces every "/##"
        // placeholder.
        int cnt = 0;
        if (socketMode) {
            if (sdkSocketOrderItems != null && sdkSocketOrderItems.size() > 0) {
                int length = sdkSocketOrderItems.size();

                for (i = 0; i < length; i++) {
                    ProductOrderItem sdkOrderItem = sdkSocketOrderItems.get(i);
                    List<String> goodsStringsCopies = new LinkedList<String>();
                    // Each order item is matched to a stored product by barcode; the two branches
                    // below differ in which source supplies the name and barcode.
                    SdkProduct sdkProduct = ProductDao.getInstance().queryOneProduct("barcode=?", new String[]{sdkOrderItem.getProductBarcode()});
                    if (sdkProduct != null) {
                        String isWeighing = sdkProduct.getAttribute1();
                        // Only products whose attribute1 is "y" in either case get labels; all
                        // others are skipped entirely.
                        if (isWeighing == null || !isWeighing.equalsIgnoreCase("y")) {
                            continue;
                        }

                        BigDecimal amount = sdkOrderItem.getProductTotalAmount();
                        BigDecimal qty = sdkOrderItem.getProductQuantity();

                        goodsStringsCopies.addAll(goodsStrings);

                        // The number line always reads 1/## here; addLabelLines renumbers the
                        // extra copies and the final pass fills in the total.
                        goodsStringsCopies.addAll(lineWrapper.twoColumns(getResourceString(R.string.table_receipt_num) + markNO, (1) + "/##"));
                        if (AppSettings.enableSplitPayment) {
                            goodsStringsCopies.add(getResourceString(R.string.table_receipt_dayseq) + daySeq);
                        }

                        if (AppSettings.enableW58Pack) {
                            goodsStringsCopies.add("BR###" + sdkProduct.getBarcode() + "###");
                        }

                        String goodsName = getResourceString(R.string.table_receipt_name) + sdkProduct.getName();
                        List<String> lines = lineWrapper.splitLinesPlain(goodsName, maxLineLen);
                        goodsStringsCopies.addAll(lines);

                        // The price line is NumberUtil.divide of the item's total amount by its
                        // quantity.
                        goodsStringsCopies.add(getResourceString(R.string.table_receipt_price) + NumberUtil.toAmountString(NumberUtil.divide(amount, qty)));

                        goodsStringsCopies.add(getResourceString(R.string.table_receipt_remarks) + (sdkOrderItem.getComment() == null ? "" : sdkOrderItem.getComment()));

                        if (AppSettings.enableW58Label) {
                            goodsStringsCopies.add(socketRemark);
                        }

                        if (AppSettings.enableTicketCut) {
                            goodsStringsCopies.add(PosApplication.getInstance().getString(R.string.shelf_life, sdkProduct.getShelfLife()));
                        }

                        if (AppSettings.enableBeepAlarm) {
                            SdkTicketDeliveryType sdkTicketDeliveryType = ticket.getSdkTicket().getSdkTicketDeliveryType();
                            if (sdkTicketDeliveryType != null) {
                                goodsStringsCopies.add(PosApplication.getInstance().getString(R.string.table_receipt_delivery_type) + sdkTicketDeliveryType.getName());
                            }
                        }

                        // Quantity is truncated: 3.7 gives 3 labels, while 0.4 or 0 still counts
                        // one, matching the single label addLabelLines prints when times is below
                        // 2.
                        cnt += Math.max(1, qty.intValue());
                        addLabelLines(lableMsg, goodsStringsCopies, allStr, qty.intValue(), 0, markNO);
                    } else {
                        // Items with no stored product are labeled only when enableTableOrder is
                        // set, using the order item's own name and barcode and without a
                        // shelf-life line.
                        if (AppSettings.enableTableOrder) {
                            BigDecimal amount = sdkOrderItem.getProductTotalAmount();
                            BigDecimal qty = sdkOrderItem.getProductQuantity();

                            goodsStringsCopies.addAll(goodsStrings);

                            goodsStringsCopies.addAll(lineWrapper.twoColumns(getResourceString(R.string.table_receipt_num) + markNO, (1) + "/##"));
                            if (AppSettings.enableSplitPayment) {
                                goodsStringsCopies.add(getResourceString(R.string.table_receipt_dayseq) + daySeq);
                            }

                            // The barcode line is left out here when the order item has no
                            // barcode.
                            if (AppSettings.enableW58Pack && !TextUtils.isEmpty(sdkOrderItem.getProductBarcode())) {
                                goodsStringsCopies.add("BR###" + sdkOrderItem.getProductBarcode() + "###");
                            }

                            String goodsName = getResourceString(R.string.table_receipt_name) + sdkOrderItem.getProductName();
                            List<String> lines = lineWrapper.splitLinesPlain(goodsName, maxLineLen);
                            goodsStringsCopies.addAll(lines);

                            goodsStringsCopies.add(getResourceString(R.string.table_receipt_price) + NumberUtil.toAmountString(NumberUtil.divide(amount, qty)));

                            goodsStringsCopies.add(getResourceString(R.string.table_receipt_remarks) + (sdkOrderItem.getComment() == null ? "" : sdkOrderItem.getComment()));

                            if (AppSettings.enableW58Label) {
                                goodsStringsCopies.add(socketRemark);
                            }

                            if (AppSettings.enableBeepAlarm) {
                                SdkTicketDeliveryType sdkTicketDeliveryType = ticket.getSdkTicket().getSdkTicketDeliveryType();
                                if (sdkTicketDeliveryType != null) {
                                    goodsStringsCopies.add(PosApplication.getInstance().getString(R.string.table_receipt_delivery_type) + sdkTicketDeliveryType.getName());
                                }
                            }

                            cnt += Math.max(1, qty.intValue());
                            addLabelLines(lableMsg, goodsStringsCopies, allStr, qty.intValue(), 0, markNO);

                        }
                    }
                }
            }
        } else {
            LogUtil2.printLong("KKKKKKK");

            if (products != null && products.size() > 0) {
                LogUtil2.printLong("KKKKKKK Products = " + products);

                int length = products.size();

                for (i = 0; i < length; i++) {
                    Product product = products.get(i);
                    List<String> goodsStringsCopies = new LinkedList<String>();
                    SdkProduct sdkProduct = product.getSdkProduct();
                    goodsStringsCopies.addAll(goodsStrings);

                    goodsStringsCopies.addAll(lineWrapper.twoColumns(getResourceString(R.string.table_receipt_num) + markNO, (1) + "/##"));

                    // The barcode line is added before the attribute1 check, but a skipped
                    // product's list is discarded, so nothing from it is printed.
                    if (AppSettings.enableW58Pack) {
                        goodsStringsCopies.add("BR###" + sdkProduct.getBarcode() + "###");
                    }

                    String isWeighing = sdkProduct.getAttribute1();
                    LogUtil2.printLong("sdkProduct.getAttribute1() = " + isWeighing);
                    if (isWeighing == null || !isWeighing.equalsIgnoreCase("y")) {
                        continue;
                    }

                    String goodsName = getResourceString(R.string.table_receipt_name) + sdkProduct.getName();
                    List<String> lines = lineWrapper.splitLinesPlain(goodsName, maxLineLen);
                    goodsStringsCopies.addAll(lines);

                    BigDecimal qty = product.getQty();
                    BigDecimal discount = product.getManualDiscount();
                    BigDecimal realPrice;
                    // manualDiscount is applied as a fraction of NumberUtil.HUNDRED; a null
                    // discount, or one exactly equal to HUNDRED, keeps the plain sell price.
                    if (discount != null && discount.compareTo(NumberUtil.HUNDRED) != 0) {
                        realPrice = sdkProduct.getSellPrice().multiply(discount).divide(NumberUtil.HUNDRED);
                    } else {
                        realPrice = sdkProduct.getSellPrice();
                    }
                    goodsStringsCopies.add(getResourceString(R.string.table_receipt_price) + NumberUtil.toAmountString(realPrice));

                    LogUtil2.printLong("goodsStrings = " + goodsStringsCopies);

                    // Remarks and tags share one wrapped group of lines: the remarks come first,
                    // followed by a full-width comma, then the tag text from
                    // GlobalState.getAttributeText.
                    if ((product.getRemarks() != null && !product.getRemarks().equals("")) || (product.getTags() != null && product.getTags().size() > 0)) {
                        StringBuffer tagsMsg = GlobalState.getAttributeText(product.getTags());
                        String remarks = product.getRemarks();
                        String remarksStr = "";

                        if (remarks != null && !remarks.equals("")) {
                            remarksStr = remarks + "，";
                        }

                        String remarksTagStr = remarksStr + tagsMsg;
                        if (!remarksTagStr.equals("")) {
                            goodsStringsCopies.addAll(lineWrapper.splitLinesPlain(getResourceString(R.string.table_receipt_remarks) + remarksTagStr, maxLineLen));
                        }
                    }

                    // cnt counts the labels printed: the integer part of each printed product's
                    // quantity, and at least one.
                    cnt += Math.max(1, qty.intValue());

                    if (AppSettings.enableMemberPrint) {
                        goodsStringsCopies.add(DateUtils.getNowDateTimeString());
                    }

                    if (AppSettings.enableTicketCut) {
                        goodsStringsCopies.add(PosApplication.getInstance().getString(R.string.shelf_life, sdkProduct.getShelfLife()));
                    }

                    if (AppSettings.enableBeepAlarm) {
                        SdkTicketDeliveryType sdkTicketDeliveryType = ticket.getSdkTicket().getSdkTicketDeliveryType();
                        if (sdkTicketDeliveryType != null) {
                            String deliveryName = getResourceString(R.string.table_receipt_delivery_type) + "  " + sdkTicketDeliveryType.getName();
                            LogUtil2.printLong("deliveryName = " + deliveryName);
                            goodsStringsCopies.add(deliveryName);
                        }
                    }

                    // The product's quantity sets the number of copies, the same truncated value
                    // counted in cnt.
                    addLabelLines(lableMsg, goodsStringsCopies, allStr, product.getQty().intValue(), 0, markNO);
                }
            }
        }


        // 将序号占位符 "/##" 替换为 "/总数"
        if (allStr.size() > 0) {
            String allStr1;
            int length = allStr.size();
            for (i = 0; i < length; i++) {
                allStr1 = allStr.get(i);
                LogUtil2.printLong("KKKKKK111 allStr = " + allStr1);

                // Only lines ending in "/##" plus the printer's newline are changed, so with cnt 5
                // a number column of "2/##" ends up as "2/5".
                if (allStr1 != null && allStr1.endsWith("/##" + printer.newlineStr)) {
                    String replaceStr = "";
                    String replaceStr1 = "/##" + printer.newlineStr;
                    String replaceStr2 = "/" + cnt;
                    replaceStr = allStr1.replace(replaceStr1, replaceStr2);
                    allStr.set(i, replaceStr);
                }
            }
        }

        return allStr;
    }

    /**
     * Synchronized because it replaces the printer and lineWrapper fields that buildTicketLines
     * reads; the result is a fresh ArrayList holding the built lines.
     */
    public synchronized ArrayList<String> render(PrinterDriver printer) {
        this.printer = printer;

        lineWrapper = new ReceiptFormatter(printer);
        ArrayList<String> render = new ArrayList<String>();
        render.addAll(buildTicketLines(maxLineLen));
        return render;
    }

    /**
     * Appends one label for an item to allStr, then times - 1 more copies. goodsStringsCopies is
     * changed in place: the label message lines (when enableWeightCheck is set) and the "finish"
     * marker are added first, so every copy carries them too.
     */
    private synchronized void addLabelLines(String lableMsg, List<String> goodsStringsCopies, List<String> allStr, int times, int n, String markNO) {
        if (AppSettings.enableWeightCheck) {
            // Each line of a multi-line message is wrapped separately, so its newlines become
            // separate label lines.
            if (lableMsg.contains("\n")) {
                String[] strArr = lableMsg.split("\\n"); //记住要用双斜杠,要不然用不了
                for (String str : strArr) {
                    if (str != null) {
                        List<String> lines = lineWrapper.splitLinesPlain(str, maxLineLen);
                        goodsStringsCopies.addAll(lines);
                    }
                }
            } else {
                List<String> lines = lineWrapper.splitLinesPlain(lableMsg, maxLineLen);
                goodsStringsCopies.addAll(lines);
            }
        }

        // Marks the end of each label in the output list.
        goodsStringsCopies.add("finish");

        allStr.addAll(goodsStringsCopies);

        // 按数量复制剩余的标签, 序号逐张递增
        for (int i1 = 0, n1 = n + 1; i1 < times - 1; i1++) {
            List<String> list = new LinkedList<String>();
            for (String str : goodsStringsCopies) {
                // The number line is recognised by its "/##" ending plus newline and rebuilt with
                // the new index; all other lines, including the message and "finish", are copied
                // unchanged.
                if (str.endsWith("/##" + printer.newlineStr)) {
                    n1++;
                    list.addAll(lineWrapper.twoColumns(getResourceString(R.string.table_receipt_num) + markNO, n1 + "/##"));
                } else {
                    list.add(str);
                    if (list.equals("finish")) {
                        break;
                    }
                }
            }
            allStr.addAll(list);
        }
    }
}
