/*
 * Builds the text lines of a kitchen ticket for one kitchen printer. The output is a header block,
 * one framed block per item separated by solid lines, then the ticket remark and a footer
 * describing the mode. The header holds a mode/flag banner, the printer name, a refund mark,
 * tables, the queue number, the delivery type, the time, the cashier and the member. Both
 * constructors merge duplicate entries first, so equal items print once with their quantities
 * summed. renderLines stores the driver in the inherited printer field and creates the
 * ReceiptFormatter in lines. buildHeaderLines, buildItemLines and the per-item builders all use
 * those two fields, so they depend on renderLines having run on the same instance.
 */
package cn.valririo.www.hardware.receipt;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config2.R;
import cn.valririo.www.hardware.printer.PrinterDriver;
import cn.valririo.www.hardware.printer.ReceiptFormatter;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.LocalUserPrinter;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.HalfWidthConverter;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicketItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 厨房打印小票的打印类
 */
public class KitchenTicketPrinter extends PrintJob {
    /**
     * tricket对象
     */
    private Ticket ticket;

    /**
     * 打印的商品列表，不同类型的商品可能会具有相同的厨打打印机
     */
    private List<Product> products;

    /**
     * 打印的商品列表，不同类型的商品可能会具有相同的厨打打印机
     */
    private List<SdkTicketItem> sdkItems;

    /**
     * Only the second constructor sets this. buildItemLines picks a list by which one is
     * non-empty, so here the flag only affects whether the delivery-type line can appear.
     */
    private boolean useSdkItems;

    /**
     * 对应的厨房打印机id
     */
    private long index;

    /**
     * 打印模式，1表示退菜
     */
    private int mode = 0;

    /**
     * 单据标记，5 表示等待中的单据
     */
    private Integer flag;

    /**
     * A new formatter is created on every renderLines call. It is bound to the driver passed in,
     * and all framing, centering and solid lines go through it.
     */
    private ReceiptFormatter lines;

    /**
     * 默认构造函数，相同的商品会合并数量
     *
     * @param ticket   本次打印的相关Ticket对象
     * @param products 将要打印的产品列表
     * @param index    本次打印对应的厨房打印机id
     */
    public KitchenTicketPrinter(Ticket ticket, List<Product> products, long index) {
        this.ticket = ticket;
        // Entries that isAllSameProduct treats as equal collapse into one entry. For example, two
        // entries with quantities 1 and 2 become one entry with quantity 3.
        this.products = mergeProducts(products);
        this.index = index;

    }

    public KitchenTicketPrinter(Ticket ticket, List<SdkTicketItem> sdkItems, long index, boolean useSdkItems) {
        this.ticket = ticket;
        // Entries that are equal by equals collapse into one clone whose quantity is the sum of
        // theirs.
        this.sdkItems = copySdkItems(sdkItems);
        this.index = index;
        this.useSdkItems = useSdkItems;
    }

    /**
     * Delegates to renderLines so the shared printer and formatter fields are set before any
     * builder runs.
     */
    @Override
    public List toPrintStrings(PrinterDriver printer) {
        return renderLines(printer);
    }

    /**
     * 设置当前打印的pos的模式<br><br>
     *
     * @param mode 模式数值
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * 设置标志符，正常点单为null
     *
     * @param flag 标志
     */
    public void setFlag(Integer flag) {
        this.flag = flag;
    }

    /**
     * 构造小票即将打印的内容集合
     *
     * @return 小票即将打印的内容集合
     */
    public ArrayList<String> buildHeaderLines() {
        LogUtil2.printLong("DDDDDDD 厨房打印机");
        ArrayList<String> as = new ArrayList<>();
        String s;

        // The printer's beep command becomes the very first line when enableStockCheck is on.
        if (AppSettings.enableStockCheck) {
            as.add(printer.beepCmdStr);
        }

        s = null;
        // 如果是加菜，增加加单字样
        if (mode == 9) {
            s = getResourceString(R.string.kitchen_receipt_add);
        } else if (mode == 1) {
            s = getResourceString(R.string.kitchen_receipt_return);
        } else if (mode == 8) {
            s = getResourceString(R.string.kitchen_receipt_reprint);
        } else if (mode == 11) {
            s = getResourceString(R.string.kitchen_receipt_wake_up);
        }

        // Flag 5 puts the wait text before any mode banner. For example, mode 1 with flag 5 gives
        // the wait text, two spaces, then the return text, as one centered line.
        if (flag != null && flag == 5) {
            if (s == null) {
                s = getResourceString(R.string.kitchen_receipt_wait);
            } else {
                s = getResourceString(R.string.kitchen_receipt_wait) + "  " + s;
            }
        }

        if (StringUtils.isValidString(s)) {
            as.addAll(lines.centerTextInFrame(s));
        }

        // 打印机名称：自定义打印机按 uid 查找，未找到则不打印
        printerName:
        do {
            // Id 0 prints the kichen_all string, and ids 1 to 3 print the kichen_printer string
            // followed by the id, e.g. id 2. Negative ids and ids from 4 up print the name of the
            // configured printer with that uid.
            if (index < 0 || index >= 4) {
                Iterator<LocalUserPrinter> iterator = GlobalState.localUserPrinters.iterator();

                LocalUserPrinter localUserPrinter;
                // Stops at the first uid match. If nothing matches, the labeled break skips the
                // printer-name line entirely.
                do {
                    if (!iterator.hasNext()) {
                        break printerName;
                    }
                    localUserPrinter = iterator.next();
                } while (localUserPrinter.getSyncUserPrinter().getUid() != index);

                s = localUserPrinter.getSyncUserPrinter().getName();
                as.addAll(lines.wrapInFrame(s));
            } else if (index == 0) {
                as.addAll(lines.wrapInFrame(getResourceString(R.string.kichen_all)));
            } else {
                as.addAll(lines.wrapInFrame(getResourceString(R.string.kichen_printer) + index));
            }

        } while (false);

        // //退货订单的，增加退货标志
        if (ticket.getSdkTicket().getRefund() == 1) {
            as.addAll(lines.wrapInFrame(getResourceString(R.string.return_goods)));
        }


        //如果是有餐位的模块的话
        int j = GlobalState.sdkRestaurantAreas.size();
        // A table line is added only when restaurant areas are configured and the ticket has
        // tables. Only the first table's area name is used. For example, area A with tables 1 and
        // 2 gives the table_num string, then "A1,2", after the trailing comma is deleted.
        if (j > 0) {
            StringBuffer stringbuffer1 = new StringBuffer(32);
            List<SdkRestaurantTable> list1 = ticket.getSdkRestaurantTables();


            if (list1 != null && list1.size() > 0) {
                stringbuffer1.append(getResourceString(R.string.table_num));
                //添加桌台的区域名称
                stringbuffer1.append(list1.get(0).getRestaurantAreaName());

                for (SdkRestaurantTable table : list1) {
                    stringbuffer1.append(table.getName());
                    stringbuffer1.append(",");
                }

                stringbuffer1.deleteCharAt(stringbuffer1.length() - 1);
                StringBuffer stringbuffer5 = stringbuffer1.append(printer.newlineStr);
                as.addAll(lines.wrapInFrame(stringbuffer5.toString()));
            }
        }

        // 添加排号标识
        String pai = ticket.getMarkNO();
        // A null, empty or "0" mark number means the ticket has no queue number, so no line is
        // printed.
        if (pai != null && !pai.equals("") && !pai.equals("0")) {
            as.addAll(lines.wrapInFrame(getResourceString(R.string.paihao_str) + ": " + pai));
        }
        // 添加类别标识
        if ((AppSettings.enableCashDrawer || useSdkItems) && ticket.getSdkTicket().getSdkTicketDeliveryType() != null
                && ticket.getSdkTicket().getSdkTicketDeliveryType() != SdkTicketDeliveryTypeEnum.NULL.getSdkTicketDeliveryType()) {
            String type = ticket.getSdkTicket().getSdkTicketDeliveryType().getName();
            as.addAll(lines.wrapInFrame(getResourceString(R.string.type_str) + type));
        }

        String s8 = ticket.getSdkTicket().getDatetime();
        // The time, cashier and member lines use the alternate frame instead of wrapInFrame.
        as.addAll(lines.wrapInAltFrame(getResourceString(R.string.time_str) + ": " + s8));

        //是否支持收银员模块
        if (ticket.getSdkTicket().getSdkCashier() != null) {
            as.addAll(lines.wrapInAltFrame(getResourceString(R.string.cashier_str) + ticket.getSdkTicket().getSdkCashier().getName()));
        }

        SdkCustomer sdkCustomer = ticket.getSdkTicket().getSdkCustomer();
        // A member line needs enableMemberPrice and a customer whose uid is not 0.
        if (AppSettings.enableMemberPrice && sdkCustomer != null && sdkCustomer.getUid() != 0) {
            String customername = sdkCustomer.getName();
            as.addAll(lines.wrapInAltFrame(getResourceString(R.string.customer_str) + customername + printer.newlineStr));
        }

        // A solid line closes the header so the item blocks start below it.
        as.add(lines.solidLine());
        return as;
    }

    public ArrayList<String> buildItemLines() {
        ArrayList<String> as = new ArrayList<>();
        BigDecimal bigDecimal = BigDecimal.ZERO;
        // The Product list takes priority, and the SDK items are used only when it is null or
        // empty. Each item block is followed by a solid line.
        if (products != null && products.size() > 0) {
            LogUtil2.printLong("DDDDDDD products != null && products.size() > 0");
            for (Product currProduct : products) {
                bigDecimal = bigDecimal.add(currProduct.getQty());
                ArrayList<String> currentProductLines = buildProductLines(currProduct);
                as.addAll(currentProductLines);
                as.add(lines.solidLine());
            }
        } else if (sdkItems != null && sdkItems.size() > 0) {
            LogUtil2.printLong("DDDDDDD sdkTicketItems != null && sdkTicketItems.size() > 0");
            for (SdkTicketItem sdkTicketItem : sdkItems) {
                bigDecimal = bigDecimal.add(sdkTicketItem.getQuantity());
                ArrayList<String> currentProductLines = buildSdkItemLines(sdkTicketItem);
                as.addAll(currentProductLines);
                as.add(lines.solidLine());
            }
        }
        return as;
    }

    private ArrayList<String> buildSdkItemLines(SdkTicketItem currProduct) {
        ArrayList<String> as = new ArrayList<>();
        String s;

        // The formatted quantity is converted to half-width and followed by the cnt_fen string and
        // the item name. For example, quantity 2 gives "2", then cnt_fen, then the name.
        s = HalfWidthConverter.toHalfWidth("" + NumberUtil.formatNumber(currProduct.getQuantity())) + getResourceString(R.string.cnt_fen) + currProduct.getName();

        // The total amount is appended when enablePrintReceiptAuto is on or the mode is 6. Here
        // the separator is a bare comma, while buildProductLines uses a comma and a space.
        if (AppSettings.enablePrintReceiptAuto || mode == 6) {
            s = s + "," + getResourceString(R.string.all_money_str) + NumberUtil.formatNumber(currProduct.getTotalAmount());
        }
        as.addAll(lines.wrapInFrame(s));

        String attribute1 = currProduct.getProductAttribute1();
        String attribute2 = currProduct.getProductAttribute2();
        StringBuffer sb = new StringBuffer(maxLineLen);
        // Attribute values that are empty, "y" or "n" (in any case) are skipped. The rest are
        // joined with a comma on a single line.
        if (attribute1 != null && !attribute1.equals("") && !attribute1.equalsIgnoreCase("y") && !attribute1.equalsIgnoreCase("n")) {
            sb.append(attribute1);
        }
        if (attribute2 != null && !attribute2.equals("") && !attribute2.equalsIgnoreCase("y") && !attribute2.equalsIgnoreCase("n")) {
            if (sb.length() == 0) {
                sb.append(attribute2);
            } else {
                sb.append(",");
                sb.append(attribute2);
            }
        }

        if (sb != null && sb.length() > 0) {
            // A longer text is cut to maxLineLen - 1 characters. For example, a 40-character text
            // on a 32-column printer keeps its first 31 characters.
            if (sb.length() <= maxLineLen) {
                as.add(sb + printer.newlineStr);
            } else {
                as.add(sb.substring(0, maxLineLen - 1) + printer.newlineStr);
            }
        }

        String remarks = currProduct.getRemarks();
        List<SdkProductAttribute> sdkTagsList = currProduct.getSdkProductAttributes();
        // The note text is the remarks followed by ", ", then the attribute text built from the
        // item's attribute list, all printed after the mark_str string.
        if ((remarks != null && !remarks.equals("")) || (sdkTagsList != null && sdkTagsList.size() > 0)) {
            String remarkText = (remarks != null && !remarks.equals("")) ? remarks + ", " : "";
            remarkText = remarkText + GlobalState.getAttributeText(sdkTagsList);
            if (!remarkText.equals("")) {
                as.addAll(lines.wrapInFrame(getResourceString(R.string.mark_str) + remarkText));
            }
        }
        return as;
    }


    /**
     * 构造单一产品的打印内容<br>
     *
     * @param currProduct 当前需要构建打印机内容的产品
     * @return 该产品的打印文字列表
     */
    private ArrayList<String> buildProductLines(Product currProduct) {
        ArrayList<String> as = new ArrayList<>();
        String s;

        // Same layout as the SDK item line, with the name taken from the linked SdkProduct and the
        // quantity from getQty.
        s = HalfWidthConverter.toHalfWidth("" + NumberUtil.formatNumber(currProduct.getQty())) + getResourceString(R.string.cnt_fen) + currProduct.getSdkProduct().getName();

        if (AppSettings.enablePrintReceiptAuto || mode == 6) {
            s = s + ", " + getResourceString(R.string.all_money_str) + NumberUtil.formatNumber(currProduct.getAmount());
        }
        as.addAll(lines.wrapInFrame(s));

        // Here the two attributes come from the catalogue product, not from the ticket line.
        SdkProduct product = currProduct.getSdkProduct();
        String attribute1 = product.getAttribute1();
        String attribute2 = product.getAttribute2();
        StringBuffer sb = new StringBuffer(maxLineLen);
        if (attribute1 != null && !attribute1.equals("") && !attribute1.equalsIgnoreCase("y") && !attribute1.equalsIgnoreCase("n")) {
            sb.append(attribute1);
        }
        if (attribute2 != null && !attribute2.equals("") && !attribute2.equalsIgnoreCase("y") && !attribute2.equalsIgnoreCase("n")) {
            if (sb.length() == 0) {
                sb.append(attribute2);
            } else {
                sb.append(",");
                sb.append(attribute2);
            }
        }

        if (sb != null && sb.length() > 0) {
            if (sb.length() <= maxLineLen) {
                as.add(sb + printer.newlineStr);
            } else {
                as.add(sb.substring(0, maxLineLen - 1) + printer.newlineStr);
            }
        }

        String remarks = currProduct.getRemarks();
        // The tags come from getTags. Otherwise the note is built the same way as for SDK items.
        List<SdkProductAttribute> sdkTagsList = currProduct.getTags();
        if ((remarks != null && !remarks.equals("")) || (sdkTagsList != null && sdkTagsList.size() > 0)) {
            String remarkText = (remarks != null && !remarks.equals("")) ? remarks + ", " : "";
            remarkText = remarkText + GlobalState.getAttributeText(sdkTagsList);
            if (!remarkText.equals("")) {
                as.addAll(lines.wrapInFrame(getResourceString(R.string.mark_str) + remarkText));
            }
        }


        return as;
    }

    /**
     * 构造小票即将打印的内容集合
     *
     * @return 小票即将打印的内容集合
     */
    public synchronized ArrayList<String> renderLines(PrinterDriver printerDriver) {
        // Both fields are written before any builder reads them. The method is synchronized so
        // that concurrent calls on one instance cannot mix printers or formatters.
        printer = printerDriver;
        lines = new ReceiptFormatter(printer);
        ArrayList<String> as = new ArrayList<>();
        LogUtil2.printLong("XXXXXXX maxLineLen = " + maxLineLen);

        as.addAll(buildHeaderLines());
        as.addAll(buildItemLines());

        // A non-blank ticket-level remark prints after all items and before the footer.
        String remark = ticket.getRemark();
        if (!StringUtils.isBlank(remark)) {
            as.addAll(lines.wrapInFrame(remark));
        }

        // Modes 1, 2, 6, 3, 8 and 11 each add a footer string, and any other mode adds none.
        String s = null;
        // 退菜字样
        if (mode == 1) {
            s = getResourceString(R.string.receipt_undo_str);
        } else if (mode == 2) {
            s = getResourceString(R.string.receipt_mdf_str);
        } else if (mode == 6) {
            s = getResourceString(R.string.receipt_mdf_price_str);
        } else if (mode == 3) {
            s = getResourceString(R.string.receipt_quick_str);
        } else if (mode == 8) {
            s = getResourceString(R.string.kitchen_receipt_reprint_desc);
        } else if (mode == 11) {
            s = getResourceString(R.string.kitchen_receipt_wake_up_desc);
        }

        // 如果是等待中的加菜单，增加标识
        if (flag != null && flag == 5) {
            as.addAll(lines.wrapInFrame(getResourceString(R.string.kitchen_receipt_wait_desc)));
        }

        if (StringUtils.isValidString(s)) {
            as.addAll(lines.wrapInFrame(s));
        }

        // JR2 末尾多加一行换行
        if (AppSettings.company.equalsIgnoreCase("JR2")) {
            as.add(printer.newlineStr);
        }

        return as;
    }

    /**
     * Uses equals through contains and indexOf. The first occurrence is cloned, and each later
     * equal item adds its quantity to that clone. If a clone fails, the stack trace is printed and
     * that item is left out of the result.
     */
    private ArrayList<SdkTicketItem> copySdkItems(List<SdkTicketItem> shadow) {
        ArrayList<SdkTicketItem> sdkTicketItems = new ArrayList<>();
        for (SdkTicketItem p : shadow) {
            if (!sdkTicketItems.contains(p)) {
                try {
                    sdkTicketItems.add((SdkTicketItem) p.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            } else {
                SdkTicketItem ticketItem = sdkTicketItems.get(sdkTicketItems.indexOf(p));
                ticketItem.setQuantity(ticketItem.getQuantity().add(p.getQuantity()));
            }
        }

        return sdkTicketItems;
    }

    /**
     * Compares each entry with the merged entries via isAllSameProduct and adds its quantity to
     * the first match. An entry with no match is added as a deepCopy.
     */
    private ArrayList<Product> mergeProducts(List<Product> shadow) {
        ArrayList<Product> sdkTicketItems = new ArrayList<>();
        for (Product p : shadow) {
            boolean isMerged = false;
            for (Product merged : sdkTicketItems) {
                if (merged.isAllSameProduct(p)) {
                    merged.setQty(merged.getQty().add(p.getQty()));
                    isMerged = true;
                    break;
                }
            }

            if (!isMerged) {
                sdkTicketItems.add(p.deepCopy());
            }
        }

        return sdkTicketItems;
    }
}
