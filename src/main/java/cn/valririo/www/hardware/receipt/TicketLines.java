/*
 * Builds the kitchen-slip text for one order as a list of print strings, with one slip per ordered
 * item. renderLines binds the printer driver and a fresh ReceiptFormatter, then builds the header
 * once with getHeaderLines. buildBodyLines then repeats that header before each item's lines, adds
 * the mode notes, and puts a cut command between slips. The constructor used and fromSdkItems
 * decide whether items come from the Product list or the SdkTicketItem list. printType and flag
 * must be set before rendering, because the header banner and the closing notes read them.
 */
package cn.valririo.www.hardware.receipt;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.hardware.printer.PrinterDriver;
import cn.valririo.www.hardware.printer.ReceiptFormatter;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.LocalUserPrinter;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.resource.R;
import cn.valririo.www.util.HalfWidthConverter;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicketItem;

import java.util.ArrayList;
import java.util.List;

public class TicketLines extends PrintJob {
    // GS V 66 3: feed and cut the paper between items
    private final byte[] separatorBytes = {0x1d, 0x56, 0x42, 0x03};
    private final String separator = new String(separatorBytes);
    private Ticket ticket;
    private List<Product> products;
    private List<SdkTicketItem> sdkItems;
    private ReceiptFormatter wrapper;
    /**
     * In the header, values 0 to 3 are fixed printer slots. Any other value is matched against the
     * uid of a configured user printer.
     */
    private long index;
    /**
     * A value of 5 adds the wait label to the header banner and the wait note to each slip.
     */
    private Integer flag;
    //是否是sdkTicket格式的订单信息
    private boolean fromSdkItems = false;
    /**
     * Mode code read by both the header and the notes. The header labels 9 (add), 1 (return), 8
     * (reprint) and 11 (wake up). The notes handle 1, 2, 6, 3, 8 and 11. Code 6 also forces item
     * amounts to print.
     */
    private int printType = 0;

    @Override
    public List toPrintStrings(PrinterDriver printer) {
        // Returns the full rendered list, with the header copied into every slip.
        return renderLines(printer);
    }

    /**
     * sdkItems stays null here, so buildBodyLines prints slips only when products is non-null and
     * non-empty.
     */
    public TicketLines(Ticket ticket, List<Product> products, long index) {
        this.ticket = ticket;
        this.products = products;
        this.index = index;
        this.fromSdkItems = false;
    }

    /**
     * If fromSdkItems is false, products is null on this path, so no item slips are produced at
     * all.
     */
    public TicketLines(Ticket ticket, List<SdkTicketItem> sdkItems, long index, boolean fromSdkItems) {
        this.ticket = ticket;
        this.sdkItems = sdkItems;
        this.index = index;
        this.fromSdkItems = fromSdkItems;
    }

    public void setPrintType(int printType) {
        this.printType = printType;
    }

    public void setFlag(Integer flag) {
        this.flag = flag;
    }

    /**
     * Uses the printer and wrapper fields, so it only works after renderLines has assigned them.
     */
    public ArrayList<String> getHeaderLines(){
        ArrayList<String> ret = new ArrayList<>();
        if (AppSettings.enableStockCheck){
            ret.add(printer.beepCmdStr);
        }
        String classification = null;
        if (printType == 9) {
            classification = getResourceString(R.string.kitchen_receipt_add);
        } else if (printType == 1) {
            classification = getResourceString(R.string.kitchen_receipt_return);
        } else if (printType == 8) {
            classification = getResourceString(R.string.kitchen_receipt_reprint);
        } else if (printType == 11) {
            classification = getResourceString(R.string.kitchen_receipt_wake_up);
        }

        // The wait label goes in front of any mode label. For example, printType 9 with flag 5
        // gives the wait text, two spaces, then the add text.
        if (flag != null && flag == 5) {
            if (classification == null) {
                classification = getResourceString(R.string.kitchen_receipt_wait);
            } else {
                classification = getResourceString(R.string.kitchen_receipt_wait) + "  " + classification;
            }
        }

        if (StringUtils.isValidString(classification)) {
            ret.addAll(wrapper.centerTextInFrame(classification));
        }

        // 多打印机分类
        boolean flag = false;
        // Index 0 prints the all-categories label. Index 1 to 3 appends the number to the printer
        // label, so index 2 prints that label followed by "2".
        if (index >= 0 && index < 4) {
            if (index == 0) {
                // the printer for all categories
                ret.addAll(wrapper.wrapInFrame(getResourceString(R.string.kichen_all)));
                flag = true;
            } else {
                ret.addAll(wrapper.wrapInFrame(getResourceString(R.string.kichen_printer) + index));
                flag = true;
            }
        }
        // Negative indexes and indexes of 4 or more are looked up by uid. If no printer matches,
        // no printer line is printed.
        if (!flag) {
            for (LocalUserPrinter printer : GlobalState.localUserPrinters) {
                long uid = printer.getSyncUserPrinter().getUid();
                if (uid == index) {
                    String printerName = printer.getSyncUserPrinter().getName();
                    ret.addAll(wrapper.wrapInFrame(printerName));
                    break;
                }
            }
        }

        // 退货
        if (ticket.getSdkTicket().getRefund() == 1) {
            ret.addAll(wrapper.wrapInFrame(getResourceString(R.string.return_goods)));
        }

        // 桌台
        if (GlobalState.sdkRestaurantAreas.size() > 0) {
            StringBuffer strRestaurantTables = new StringBuffer(32);
            List<SdkRestaurantTable> sdkRestaurantTables = ticket.getSdkRestaurantTables();
            if (sdkRestaurantTables != null && sdkRestaurantTables.size() > 0) {
                strRestaurantTables.append(getResourceString(R.string.table_num));
                strRestaurantTables.append(sdkRestaurantTables.get(0).getRestaurantAreaName());
                for (SdkRestaurantTable restaurantTable : sdkRestaurantTables) {
                    strRestaurantTables.append(restaurantTable.getName());
                    strRestaurantTables.append(",");
                }
                // Removes the comma left after the last table name. For example, tables A1 and A2
                // become the label, the area, then "A1,A2".
                strRestaurantTables.deleteCharAt(strRestaurantTables.length() - 1);
                strRestaurantTables.append(printer.newlineStr);
                ret.addAll(wrapper.wrapInFrame(strRestaurantTables.toString()));
            }
        }

        // 排号
        String tableNO = ticket.getMarkNO();
        // A mark number of "0" is treated like an empty one and is not printed.
        if ((tableNO != null) && !tableNO.equals("") && !tableNO.equals("0")) {
            ret.addAll(wrapper.wrapInFrame(getResourceString(R.string.paihao_str) + ": " + tableNO + printer.newlineStr));
        }

        // 外卖标签 or 全体标签
        if ((AppSettings.enableCashDrawer || fromSdkItems || SettingsStore.showDeliveryType()) && ticket.getSdkTicket().getSdkTicketDeliveryType() != null
                && ticket.getSdkTicket().getSdkTicketDeliveryType() != SdkTicketDeliveryTypeEnum.NULL.getSdkTicketDeliveryType()) {
            ret.addAll(wrapper.wrapInFrame(getResourceString(R.string.type_str) + ticket.getSdkTicket().getSdkTicketDeliveryType().getName()));
        }
        // 时间戳
        ret.addAll(wrapper.wrapInAltFrame(ticket.getSdkTicket().getDatetime() + printer.newlineStr));
        // 操作员名；
        ret.addAll(wrapper.wrapInAltFrame(getResourceString(R.string.cashier_str) + ticket.getSdkTicket().getSdkCashier().getName()));

        // 计算会员是否有打印的权限并且获取会员信息
        SdkCustomer SdkCustomer = ticket.getSdkTicket().getSdkCustomer();
        // A customer with uid 0 counts as no customer, so no customer line is printed.
        if (AppSettings.enableMemberPrice && SdkCustomer != null && SdkCustomer.getUid() != 0) {
            String customerName = SdkCustomer.getName();
            ret.addAll(wrapper.wrapInAltFrame(getResourceString(R.string.customer_str) + customerName + printer.newlineStr));
        }
        // 分隔线
        ret.add(wrapper.solidLine());
        return ret;
    }

    /**
     * The same header list is added before every item. An order with three items therefore prints
     * the header three times.
     */
    public ArrayList<String> buildBodyLines(List<String> headerLines) {
        ArrayList<String> ret = new ArrayList<>();
        // 商品列表的每一项；
        if (fromSdkItems || products == null || products.size() <= 0) {
            if (fromSdkItems && sdkItems != null && sdkItems.size() > 0) {
                // This local shadows the field index. It only counts item positions for the split
                // label.
                int index = 0;
                for (SdkTicketItem item : sdkItems) {
                    ret.addAll(headerLines);
                    // 商品信息
                    ArrayList<String> productLines = itemLines(item, index);
                    ret.addAll(productLines);
                    index++;
                    //添加说明
                    addModeNotes(ret);
                    // index has already been incremented here, so the cut goes only between slips.
                    // With 3 items, cuts follow the first and second slips but not the last.
                    if (index < sdkItems.size()) {
                        ret.add(separator);
                    }
                }
            }
        } else {
            for (int i = 0; i < products.size(); i++) {
                Product product = products.get(i);
                //每个商品添加头部打印信息
                ret.addAll(headerLines);
                // 商品信息
                ArrayList<String> productLines = productLines(product, i);
                ret.addAll(productLines);
                //添加说明
                addModeNotes(ret);
                // Same rule as the SDK branch: no cut command after the final product slip.
                if (i < products.size() - 1) {
                    ret.add(separator);
                }
            }
        }
        // Adds an extra trailing newline only when the company setting equals "JR2", ignoring
        // case.
        if (AppSettings.company.equalsIgnoreCase("JR2")) {
            ret.add(printer.newlineStr);
        }
        return ret;
    }


    /**
     * Appends the closing notes of one slip. When flag is 5, the wait note comes before the mode
     * note. printType 9 has a header label but no note here.
     */
    private void addModeNotes(ArrayList<String> ret) {
        String printNotice = null;
        if (printType == 1) {
            printNotice = getResourceString(R.string.receipt_undo_str);
        } else if (printType == 2) {
            printNotice = getResourceString(R.string.receipt_mdf_str);
        } else if (printType == 6) {
            printNotice = getResourceString(R.string.receipt_mdf_price_str);
        } else if (printType == 3) {
            printNotice = getResourceString(R.string.receipt_quick_str);
        } else if (printType == 8) {
            printNotice = getResourceString(R.string.kitchen_receipt_reprint_desc);
        } else if (printType == 11) {
            printNotice = getResourceString(R.string.kitchen_receipt_wake_up_desc);
        }

        if (flag != null && flag == 5) {
            ret.addAll(wrapper.wrapInFrame(getResourceString(R.string.kitchen_receipt_wait_desc)));
        }

        if (StringUtils.isValidString(printNotice)) {
            ret.addAll(wrapper.wrapInFrame(printNotice));
        }
    }


    /**
     * 根据订单信息，格式化订单vo信息
     *
     * @return 格式化后的订单Strings
     */
    private ArrayList<String> itemLines(SdkTicketItem sdkTicketItem, int currentIndex) {
        LogUtil2.printLong("JJJJJ product = " + sdkTicketItem.getName());
        ArrayList<String> ret = new ArrayList<>();
        // 商品行；
        String qtyStr = NumberUtil.formatNumber(sdkTicketItem.getQuantity()) + "";
        String tempStr = HalfWidthConverter.toHalfWidth(qtyStr) + getResourceString(R.string.cnt_fen);
        String productNameStr = sdkTicketItem.getName();
        tempStr += productNameStr;
        String productHeaderSubString;
        // The item total is shown when auto receipt printing is enabled or when printType is 6.
        // The SDK path joins it with "," and no space.
        if (AppSettings.enablePrintReceiptAuto || printType == 6) {
            String moneyStr = getResourceString(R.string.all_money_str) + NumberUtil.formatNumber(sdkTicketItem.getTotalAmount());
            tempStr += "," + moneyStr;
        }
        productHeaderSubString = tempStr;
        ret.addAll(wrapper.wrapInFrame(productHeaderSubString));
        // 商品属性
        String attr1 = sdkTicketItem.getProductAttribute1();
        String attr2 = sdkTicketItem.getProductAttribute2();
        StringBuffer attrStr = new StringBuffer(maxLineLen);
        // 商品属性若有；
        if (attr1 != null && !attr1.equals("") && !attr1.equalsIgnoreCase("y") && !attr1.equalsIgnoreCase("n")) {
            attrStr.append(attr1);
        }
        if (attr2 != null && !attr2.equals("") && !attr2.equalsIgnoreCase("y") && !attr2.equalsIgnoreCase("n")) {
            if (attrStr.length() == 0) {
                attrStr.append(attr2);
            } else {
                attrStr.append(",");
                attrStr.append(attr2);
            }
        }
        if (attrStr != null && attrStr.length() > 0) {
            // 防止超过行宽出现多出来一行；
            if (attrStr.length() <= maxLineLen) {
                ret.add(attrStr + printer.newlineStr);
            } else {
                ret.add(attrStr.substring(0, maxLineLen - 1) + printer.newlineStr);
            }
        }
        // 加入备注/标签的打印；
        String remarks = sdkTicketItem.getRemarks();
        List<SdkProductAttribute> tags = sdkTicketItem.getSdkProductAttributes();
        // Prints the remark first, followed by ", " and then the tag text from GlobalState. The
        // line is skipped if the combined text is empty.
        if (remarks != null && !remarks.equals("") || tags != null && tags.size() > 0) {
            String markStr = (remarks == null || remarks.equals("")) ? "" : remarks + ", ";
            markStr += GlobalState.getAttributeText(tags);
            if (!markStr.equals("")) {
                ret.addAll(wrapper.wrapInFrame(getResourceString(R.string.mark_str) + markStr));
            }
        }
        // 加入订单备注
        String keyRemark = ticket.getRemark();
        // The order-level remark is repeated on every item slip, set off by a solid line.
        if (!StringUtils.isBlank(keyRemark)) {
            ret.add(wrapper.solidLine());
            ret.addAll(wrapper.wrapInFrame(keyRemark));

        }
        // 加入商品分割项 如第1份商品（1-3） 第2份商品（2-3）
        String splitStr = currentIndex + 1 + "-" + sdkItems.size();
        ret.addAll(wrapper.centerText(splitStr));
        return ret;
    }


    /**
     * 根据订单信息，格式化订单vo信息
     *
     * @return 格式化后的订单Strings
     */
    private ArrayList<String> productLines(Product product, int currentIndex) {
        LogUtil2.printLong("JJJJJ product = " + product.getSdkProduct().getName());
        ArrayList<String> ret = new ArrayList<>();
        // 商品行；
        String qtyStr = NumberUtil.formatNumber(product.getQty()) + "";
        String tempStr = HalfWidthConverter.toHalfWidth(qtyStr) + getResourceString(R.string.cnt_fen);
        String productNameStr = product.getSdkProduct().getName();
        tempStr += productNameStr;
        String productHeaderSubString;
        // Same amount rule as the SDK path, but this path joins the total with ", " including a
        // space.
        if (AppSettings.enablePrintReceiptAuto || printType == 6) {
            String moneyStr = getResourceString(R.string.all_money_str) + NumberUtil.formatNumber(product.getAmount());
            tempStr += ", " + moneyStr;
        }
        productHeaderSubString = tempStr;
        ret.addAll(wrapper.wrapInFrame(productHeaderSubString));

        StringBuffer qtyAndAttr = new StringBuffer(32);
        SdkProduct sProduct = product.getSdkProduct();
        // 商品属性
        String attr1 = sProduct.getAttribute1();
        String attr2 = sProduct.getAttribute2();
        StringBuffer attrStr = new StringBuffer(maxLineLen);
        // 商品属性若有；
        if (attr1 != null && !attr1.equals("") && !attr1.equalsIgnoreCase("y") && !attr1.equalsIgnoreCase("n")) {
            attrStr.append(attr1);
        }
        if (attr2 != null && !attr2.equals("") && !attr2.equalsIgnoreCase("y") && !attr2.equalsIgnoreCase("n")) {
            if (attrStr.length() == 0) {
                attrStr.append(attr2);
            } else {
                attrStr.append(",");
                attrStr.append(attr2);
            }
        }
        if (attrStr != null && attrStr.length() > 0) {
            // 防止超过行宽出现多出来一行；
            if (attrStr.length() <= maxLineLen) {
                ret.add(attrStr + printer.newlineStr);
            } else {
                // Same truncation as itemLines, keeping maxLineLen - 1 chars of an over-long
                // attribute line.
                ret.add(attrStr.substring(0, maxLineLen - 1) + printer.newlineStr);
            }
        }
        // 加入备注/标签的打印；
        String remarks = product.getRemarks();
        // Tags come from the Product itself, not from its SdkProduct.
        List<SdkProductAttribute> tags = product.getTags();
        if (remarks != null && !remarks.equals("") || tags != null && tags.size() > 0) {
            String markStr = (remarks == null || remarks.equals("")) ? "" : remarks + ", ";
            markStr += GlobalState.getAttributeText(tags);
            if (!markStr.equals("")) {
                ret.addAll(wrapper.wrapInFrame(getResourceString(R.string.mark_str) + markStr));
            }
        }
        // 加入订单备注
        String keyRemark = ticket.getRemark();
        if (!StringUtils.isBlank(keyRemark)) {
            ret.add(wrapper.solidLine());
            ret.addAll(wrapper.wrapInFrame(keyRemark));

        }
        // 加入商品分割项 如第1份商品（1-3） 第2份商品（2-3）
        String splitStr = currentIndex + 1 + "-" + products.size();
        ret.addAll(wrapper.centerText(splitStr));
        return ret;
    }

    /**
     * Synchronized because it replaces the shared printer and wrapper fields before rendering. It
     * returns only the body lines, since the header is already copied into each slip.
     */
    public synchronized ArrayList<String> renderLines(PrinterDriver senderService) {
        this.printer = senderService;
        wrapper = new ReceiptFormatter(senderService);
        ArrayList<String> ret = new ArrayList<>();

        LogUtil2.printLong("XXXXXXX maxLineLen = " + maxLineLen);

        ArrayList<String> headLines = getHeaderLines();
        ArrayList<String> bodyLines = buildBodyLines(headLines);
        ret.addAll(bodyLines);
        return ret;
    }
}
