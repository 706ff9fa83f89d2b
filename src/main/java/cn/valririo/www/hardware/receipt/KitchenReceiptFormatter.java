/*
 * Builds the lines of kitchen slips for a printer driver from a ticket plus either a product list
 * or a ticket-item list. Both constructors first merge duplicates into private copies.
 * buildPrintLines then does the work. It picks and prepares a template for the printer's line
 * width and fills its header placeholders once from the ticket. For each item it renders an item
 * block and appends a full copy of the filled template around it, so every item prints as its own
 * slip. A cut command separates slips, but none follows the last. Column widths, the item
 * template, the wrapper and the package-group state are fields written during buildPrintLines and
 * read by the item methods, so those methods only work inside that call. setPrintType and setFlag
 * must be called before building because they change the header text and the hint boxes.
 */
package cn.valririo.www.hardware.receipt;

import android.text.TextUtils;

import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.sync.entity.SyncProductUnit;
import cn.valririo.www.cart.SellingManager;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.Constants;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.config2.R;
import cn.valririo.www.database.PromotionComboGroupTable;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.hardware.printer.PrinterBase;
import cn.valririo.www.hardware.printer.PrinterDriver;
import cn.valririo.www.hardware.printer.ReceiptFormatter;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.LocalUserPrinter;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.CharUtil;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductUnit;
import cn.valririo.www.vo.SdkPromotionComboGroup;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicketDeliveryType;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.TicketItemPackage;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 打印任务
 *
 */
public class KitchenReceiptFormatter extends PrintJob {

    /**
     * Source of the header values, the ticket remark, the order source and the ticket-level
     * guider.
     */
    private Ticket ticket;
    /**
     * Merged copies from the product constructor; when non-empty they are printed in preference to
     * sdkTicketItems.
     */
    private List<Product> products;
    /**
     * Merged clones from the ticket-item constructor; stays null when the product constructor is
     * used.
     */
    private List<SdkTicketItem> sdkTicketItems;
    /**
     * 9, 1, 8 and 11 add a suffix to the device name; 1, 2, 6, 3, 8 and 11 add a framed hint after
     * each slip; the default 0 adds neither.
     */
    private int printType = 0;

    /**
     * When true, the delivery-type placeholder is filled even if both related settings are off.
     */
    private boolean isOnlineOrder;

    /**
     * Set by prepareTemplate to the item-row text found between the two #item markers (or a
     * width-based default); appendLines searches for this exact text to swap in the rendered item.
     */
    private String itemTemplate = null;
    private String template;
    /**
     * Extra width a name may take beyond nameColumnWidth before it has to wrap, taken from the
     * spaces after the name placeholder.
     */
    private int nameSpacePadding = 0;
    /**
     * Display width reserved for the item name; prepareTemplate overwrites it for line lengths 32,
     * 42 and 48 and leaves it unchanged for any other length.
     */
    private int nameColumnWidth = 13;
    /**
     * Width that price-like values are right-aligned to; quantities use quantityColumnWidth.
     */
    private int priceColumnWidth = 6;
    private int quantityColumnWidth = 5;

    /**
     * Batch uid of the package group whose header was last printed; 0 means no group is open.
     */
    private long lastGroupBatchUid = 0;
    /**
     * Value 5 marks a deferred slip: it adds the wait label to the header and a framed wait hint
     * to each slip.
     */
    private Integer flag;
    /**
     * Recreated on every buildPrintLines call for the current printer; used for wrapping, framing
     * and dotted separator lines.
     */
    private ReceiptFormatter lineWrapper;
    /**
     * Chooses the device-name text: 0 gives the all-kitchens label, 1 to 3 give the
     * kitchen-printer label plus the number, and any other value is matched against the uid of the
     * configured user printers.
     */
    private long index;

    /**
     * Delegates to buildPrintLines, which stores the driver before anything reads it.
     */
    @Override
    public List toPrintStrings(PrinterDriver printer) {
        return buildPrintLines(printer);
    }

    /**
     * Merges equal products by quantity so each distinct product prints once; sdkTicketItems stays
     * null.
     */
    public KitchenReceiptFormatter(Ticket ticket, List<Product> products, long index) {
        this.ticket = ticket;
        this.products = mergeProducts(products);
        this.index = index;
    }

    /**
     * Sums the quantities of equal ticket items into clones; products stays null, so
     * buildPrintLines takes the ticket-item path.
     */
    public KitchenReceiptFormatter(Ticket ticket, List<SdkTicketItem> sdkTicketItems, long index, boolean isOnlineOrder) {
        this.ticket = ticket;
        this.sdkTicketItems = cloneTicketItems(sdkTicketItems);
        this.index = index;
        this.isOnlineOrder = isOnlineOrder;
    }

    public void setPrintType(int printType) {
        this.printType = printType;
    }

    public void setFlag(Integer flag) {
        this.flag = flag;
    }

    /**
     * 填充表头占位符，包含单据类型和桌号
     */
    public String fillHeaderPlaceholders(String printStr) {
        // Suffix appended to the device name; it stays null for print types without a header
        // label.
        String replaceStr = null;
        if (printType == 9) {
            replaceStr = getResourceString(R.string.kitchen_receipt_add);
        } else if (printType == 1) {
            replaceStr = getResourceString(R.string.kitchen_receipt_return);
        } else if (printType == 8) {
            replaceStr = getResourceString(R.string.kitchen_receipt_reprint);
        } else if (printType == 11) {
            replaceStr = getResourceString(R.string.kitchen_receipt_wake_up);
        }

        //如果是暂缓签单，在单据类型前面加上暂缓单
        if (flag != null && flag == 5) {
            // For a deferred slip the wait label comes first, so a deferred reprint reads as the
            // wait label, two spaces, then the reprint label.
            if (replaceStr == null) {
                replaceStr = getResourceString(R.string.kitchen_receipt_wait);
            } else {
                replaceStr = getResourceString(R.string.kitchen_receipt_wait) + "  " + replaceStr;
            }
        }

        // Normalised to empty so the string concatenations below never print the text "null".
        if (replaceStr == null) {
            replaceStr = "";
        }

        // Example: index 2 gives the kitchen-printer label followed by "2"; index 7 uses the name
        // of the user printer whose uid is 7. If no uid matches, the device-name placeholder is
        // left in the text.
        if (index < 0 || index >= 4) {
            for (LocalUserPrinter localUserPrinter : GlobalState.localUserPrinters) {
                if (localUserPrinter.getSyncUserPrinter().getUid() == index) {
                    printStr = printStr.replace("#{设备名}", localUserPrinter.getSyncUserPrinter().getName() + replaceStr);
                    break;
                }
            }
        } else if (index == 0) {
            printStr = printStr.replace("#{设备名}", getResourceString(R.string.kichen_all) + replaceStr);
        } else {
            printStr = printStr.replace("#{设备名}", getResourceString(R.string.kichen_printer) + index + replaceStr);
        }

        // A mark number other than empty or "0" wins; the barcode placeholder is filled (value
        // wrapped in the fixed marker strings) only when the text has no Chinese characters,
        // otherwise it is left as is.
        String markNO = ticket.getMarkNO();
        if (markNO != null && !markNO.equals("") && !markNO.equals("0")) {
            printStr = printStr.replace("#{牌号}", markNO);
            if (!CharUtil.containsChinese(markNO)) {
                printStr = printStr.replace("#{牌号条形码}", "####ABCD" + markNO + "DCBA####");
            }
        } else if (GlobalState.sdkRestaurantAreas.size() > 0) {
            StringBuffer sb = new StringBuffer(32);
            List<SdkRestaurantTable> tables = ticket.getSdkRestaurantTables();
            if (ListUtil.isNotEmpty(tables)) {
                sb.append(tables.get(0).getRestaurantAreaName());
                for (SdkRestaurantTable table : tables) {
                    if (!TextUtils.isEmpty(table.getShowName())) {
                        sb.append(table.getName());
                        sb.append("(");
                        sb.append(table.getShowName());
                        sb.append("),");
                    } else {
                        sb.append(table.getName());
                        sb.append(",");
                    }
                }

                // Drops the trailing comma; safe because the non-empty table list guarantees at
                // least one comma was appended.
                sb.deleteCharAt(sb.length() - 1);

                printStr = printStr.replace("#{牌号}", sb.toString());
                if (!CharUtil.containsChinese(sb.toString())) {
                    printStr = printStr.replace("#{牌号条形码}", "####ABCD" + sb.toString() + "DCBA####");
                }
            } else {
                printStr = printStr.replace("#{牌号}", getResourceString(R.string.null_str));
                printStr = printStr.replace("#{牌号条形码}", "");
            }
        } else {
            printStr = printStr.replace("#{牌号}", getResourceString(R.string.null_str));
            printStr = printStr.replace("#{牌号条形码}", "");
        }

        // Day sequence, reservation time and order source each print as empty text when null.
        printStr = printStr.replace("#{派单序号}", ticket.getDaySeq() == null
                ? "" : ticket.getDaySeq());

        printStr = printStr.replace("#{预约时间}", ticket.getReservationTime() == null
                ? "" : ticket.getReservationTime());

        printStr = printStr.replace("#{外卖平台}", ticket.getOrderSource() == null
                ? "" : ticket.getOrderSource());

        // Null or non-positive head counts print the null placeholder text instead of a number.
        Integer peopleNum = ticket.getSdkTicket().getPeopleNum();
        if (peopleNum == null || peopleNum <= 0) {
            printStr = printStr.replace("#{人数}", getResourceString(R.string.null_str));
        } else {
            printStr = printStr.replace("#{人数}", peopleNum + "");
        }

        // The delivery type is shown only when the cash-drawer setting, the online-order flag or
        // the delivery-type setting is on, and only when the type is set and not the NULL enum
        // entry.
        if (AppSettings.enableCashDrawer || isOnlineOrder || SettingsStore.isDeliveryTypeEnabled()) {
            SdkTicketDeliveryType sdkTicketDeliveryType = ticket.getSdkTicket().getSdkTicketDeliveryType();
            if (sdkTicketDeliveryType == null || sdkTicketDeliveryType == SdkTicketDeliveryTypeEnum.NULL.getSdkTicketDeliveryType()) {
                printStr = printStr.replace("#{点送方式}", getResourceString(R.string.null_str));
            } else {
                printStr = printStr.replace("#{点送方式}", sdkTicketDeliveryType.getName());
            }
        } else {
            printStr = printStr.replace("#{点送方式}", getResourceString(R.string.null_str));
        }

        // Time and cashier name are read without null checks, so the ticket must carry a cashier.
        printStr = printStr.replace("#{时间}", ticket.getSdkTicket().getDatetime());
        printStr = printStr.replace("#{收银员}", ticket.getSdkTicket().getSdkCashier().getName());

        // Prints only the last four characters of the serial number, e.g. "A00012345" gives
        // "2345"; blank or shorter serials print the null placeholder text.
        String sn = ticket.getSdkTicket().getSn();
        if (StringUtils.isBlank(sn) || sn.length() < 4) {
            printStr = printStr.replace("#{单号}", getResourceString(R.string.null_str));
        } else {
            printStr = printStr.replace("#{单号}", sn.substring(sn.length() - 4, sn.length()));
        }


        // With no real customer (null, uid 0 or no name), each placeholder's newline variant is
        // removed before the bare one so no blank lines remain; reversing the order would leave
        // empty lines.
        SdkCustomer sdkCustomer = ticket.getSdkTicket().getSdkCustomer();
        if (sdkCustomer == null || sdkCustomer.getUid() == 0 || sdkCustomer.getName() == null) {
            printStr = printStr.replace("#{会员姓名}\n", "");
            printStr = printStr.replace("#{会员姓名}", "");
            printStr = printStr.replace("#{会员号}\n", "");
            printStr = printStr.replace("#{会员号}", "");
            printStr = printStr.replace("#{地址}\n", "");

            printStr = printStr.replace("#{地址}", "");
            printStr = printStr.replace("#{会员电话}", "");
            printStr = printStr.replace("#{电话}", "");
        } else {
            printStr = printStr.replace("#{会员姓名}", sdkCustomer.getName());
            printStr = printStr.replace("#{会员号}", getResourceString(R.string.customer_num_str) + sdkCustomer.getNumber());

            //会员电话和电话占位符都填充会员电话
            String telStr = getResourceString(R.string.tel_str) + sdkCustomer.getTel();
            printStr = printStr.replace("#{会员电话}", telStr);
            printStr = printStr.replace("#{电话}", telStr);

            // An invalid or empty address prints the null placeholder text rather than
            // disappearing.
            String address = sdkCustomer.getAddress();
            if (StringUtils.isValidString(address)) {
                printStr = printStr.replace("#{地址}", address);
            } else {
                printStr = printStr.replace("#{地址}", getResourceString(R.string.null_str));
            }
        }

        return printStr;
    }

    /**
     * 返回字体标记替换过的template
     */
    private String prepareTemplate() {
        // maxLineLen comes from the parent job; 32 selects the narrow template, and every other
        // value uses the wide one.
        LogUtil2.printLong("DDDDDD maxLineLen:" + maxLineLen);
        template = new String(maxLineLen == 32 ? AppSettings.kitchenPrinterTemplate : AppSettings.kitchenPrinterTemplate80);
        nameSpacePadding = 0;
        // With an item block, the padding is the run of spaces right after the name placeholder.
        // Example: "#{商品名称}   #{单价}" gives 3.
        if (template.contains("#item")) {
            int i = template.indexOf("#{商品名称}") + "#{商品名称}".length();
            for (int j = i, len = template.length(); j < len && template.charAt(j) == ' '; j++) {
                nameSpacePadding++;
            }

            if (maxLineLen == 32) {
                nameColumnWidth = 12;
            } else if (maxLineLen == 42) {
                nameColumnWidth = 13;
            } else if (maxLineLen == 48) {
                nameColumnWidth = 15;
            }
        } else {
            // Without an item block, the default item rows below are used, so the padding is fixed
            // to match their spacing.
            if (maxLineLen == 32) {
                nameColumnWidth = 12;
                nameSpacePadding = 2;
            } else if (maxLineLen == 42) {
                nameColumnWidth = 13;
                nameSpacePadding = 5;
            } else if (maxLineLen == 48) {
                nameColumnWidth = 15;
                nameSpacePadding = 7;
            }
        }

        // Turns the template's font markers into the driver's command strings; this must happen
        // before the item template is cut out so that it matches the text searched in appendLines.
        String printStr = template.replace("[[", printer.mediumFontStr)
                .replace("]]", printer.normalFontStr)
                .replace("[%", printer.bigFontStr)
                .replace("%]", printer.normalFontStr);

        LogUtil2.printLong("FFFFFF printStr = " + printStr);

        // Carriage returns are stripped so splitting on newlines and the exact item-template match
        // both work.
        printStr = printStr.replace("\r", "");

        //没有商品行模板时使用默认的商品行模板
        if (printStr.contains("#item")) {
            // firstIdx + 6 skips the five-character marker plus the one character after it,
            // normally the newline, so the item template starts at the next row.
            int firstIdx = printStr.indexOf("#item");
            int lastIdx = printStr.lastIndexOf("#item");
            if (firstIdx < lastIdx) {
                itemTemplate = printStr.substring(firstIdx + 6, lastIdx);
            } else {
                // A single #item marker gives no block, so a default row sized to the line length
                // is used, like the no-marker case.
                if (maxLineLen <= 32) {
                    itemTemplate = "#{商品名称}  #{单价}#{数量}#{小计}\n";
                } else if (maxLineLen <= 42) {
                    itemTemplate = "#{商品名称}     #{单价}     #{数量}    #{小计}\n";
                } else {
                    itemTemplate = "#{商品名称}       #{单价}       #{数量}      #{小计}\n";
                }
            }
        } else {
            if (maxLineLen <= 32) {
                itemTemplate = "#{商品名称}  #{单价}#{数量}#{小计}\n";
            } else if (maxLineLen <= 42) {
                itemTemplate = "#{商品名称}     #{单价}     #{数量}    #{小计}\n";
            } else {
                itemTemplate = "#{商品名称}       #{单价}       #{数量}      #{小计}\n";
            }
        }

        return printStr;
    }

    /**
     * 按商品行模板生成一个商品的打印内容
     */
    private void appendItemLine(StringBuilder target, String priceStr, String subTotalStr, String quantityStr, String name,
                                String barcode, String afterDiscountSubtotalStr, String remarksStr,
                                String guider, String taxFee, String discount, String afterTaxPrice, String unit, String promotionCombo) {
        // 拼接每一项
        String contentStr = itemTemplate.replace("#{备注-换行}", remarksStr)
                .replace("#{备注}", remarksStr)
                .replace("#{条码}", barcode)
                .replace("#{单价}", StringUtils.flushRight(' ', priceColumnWidth, priceStr, printer))
                .replace("#{数量}", StringUtils.flushRight(' ', quantityColumnWidth, quantityStr, printer))
                .replace("#{小计}", StringUtils.flushRight(' ', priceColumnWidth, subTotalStr, printer))
                .replace("#{折后价}", StringUtils.flushRight(' ', priceColumnWidth, afterDiscountSubtotalStr, printer))
                .replace("#{导购员}", guider == null ? getResourceString(R.string.null_str) : guider)
                .replace("#{单位}", unit)
                .replace("#{税费}", StringUtils.flushRight(' ', priceColumnWidth, taxFee, printer))
                .replace("#{折扣}", StringUtils.flushRight(' ', priceColumnWidth, discount, printer))
                .replace("#{税后单价}", StringUtils.flushRight(' ', priceColumnWidth, afterTaxPrice, printer));


        // Name width is measured in printer display units, so wide characters count more than
        // ASCII.
        int nameWidth = StringUtils.getStringWidthDefault(name, printer);
        // A name placeholder followed directly by a newline is padded including that newline.
        boolean isNameCrtNewLine = contentStr.contains("#{商品名称}\n");

        // Three cases, e.g. with column 12 and padding 2: width 10 is padded to 12; width 13 eats
        // one following space; width 16 wraps onto several rows.
        if (nameWidth > nameColumnWidth) {
            // 商品名称很长，需要分多行进行打印
            if (nameWidth > nameColumnWidth + nameSpacePadding) {
                // Every template row is written out on its own here, so rows other than the name
                // row are copied unchanged.
                String[] lines = contentStr.split("\n");
                for (String line : lines) {
                    if (line.contains("#{商品名称}")) {
                        StringBuilder sb = new StringBuilder();
                        // The text before the name, with font commands stripped, sets how far
                        // continuation rows are indented so they line up under the first row.
                        String prefixStr = line.substring(0, line.indexOf("#{商品名称}"));

                        if (prefixStr.contains(printer.bigFontStr)) {
                            prefixStr = prefixStr.replace(printer.bigFontStr, "");
                        }

                        if (prefixStr.contains(printer.mediumFontStr)) {
                            prefixStr = prefixStr.replace(printer.mediumFontStr, "");
                        }

                        if (prefixStr.contains(printer.normalFontStr)) {
                            prefixStr = prefixStr.replace(printer.normalFontStr, "");
                        }

                        int prefixLen = StringUtils.getStringWidth(prefixStr, false, printer);
                        for (int i = 0; i < prefixLen; i++) {
                            sb.append(' ');
                        }

                        // Wraps one unit narrower than the column, and every wrapped piece is
                        // padded to that same width.
                        List<String> nameList = lineWrapper.splitLinesPlain(name, nameColumnWidth - 1);
                        for (int i = 0; i < nameList.size(); i++) {
                            if (i == 0) {
                                line = line.replace("#{商品名称}",
                                        StringUtils.flushLeft(' ', nameColumnWidth - 1, nameList.get(i), printer));

                                target.append(line + printer.newlineStr);
                                // The rows are already in target, so clearing contentStr makes the
                                // final append add nothing.
                                contentStr = "";
                            } else {
                                // 后续行沿用该行的大字体或中字体
                                if (StringUtils.isValidString(printer.bigFontStr) && line.contains(printer.bigFontStr)) {
                                    String tmpStr = printer.bigFontStr + nameList.get(i) + printer.normalFontStr;
                                    target.append(sb.toString() + StringUtils.flushLeft(' ', nameColumnWidth - 1, tmpStr, printer) + printer.newlineStr);
                                } else if (StringUtils.isValidString(printer.mediumFontStr) && line.contains(printer.mediumFontStr)) {
                                    String tmpStr = printer.mediumFontStr + nameList.get(i) + printer.normalFontStr;
                                    target.append(sb.toString() + StringUtils.flushLeft(' ', nameColumnWidth - 1, tmpStr, printer) + printer.newlineStr);
                                } else {
                                    target.append(sb.toString() + StringUtils.flushLeft(' ', nameColumnWidth - 1, nameList.get(i), printer) + printer.newlineStr);
                                }
                            }
                        }
                    } else {
                        target.append(line + printer.newlineStr);
                    }
                }
            } else {
                // 需要删掉spaceBuf中多余的空格，保证字对齐
                int count = nameWidth - nameColumnWidth;
                // Example: name width 13 in a 12-wide column gives count 1, so "#{商品名称} " is
                // replaced by the name and the following columns stay aligned.
                StringBuffer spaceBuf = new StringBuffer(16);
                for (int i = 0; i < count; i++) {
                    spaceBuf.append(' ');
                }

                LogUtil2.printLong("PPPPPP spaceBuf = " + spaceBuf);
                contentStr = contentStr.replace("#{商品名称}" + spaceBuf, name);
            }
        } else {
            // 将商品名称补齐
            contentStr = contentStr.replace(isNameCrtNewLine ? "#{商品名称}" + "\n" : "#{商品名称}",
                    StringUtils.flushLeft(' ', nameColumnWidth, name, printer));
        }

        // Appends the whole rendered row unless the wrapping branch already wrote it and cleared
        // it.
        target.append(contentStr);
    }

    /**
     * 将SdkTicketItem 生成打印内容
     */
    private void appendSdkItem(SdkTicketItem item, StringBuilder target) {
        // Quantity, total and unit sell price come straight from the ticket item.
        BigDecimal quantity = item.getQuantity();
        BigDecimal totalAmount = item.getTotalAmount();
        BigDecimal sellPrice = item.getSellPrice();
        sellPrice.multiply(quantity);

        // 产品单价
        String priceStr = NumberUtil.formatAmount(sellPrice);

        // 折后价
        BigDecimal afterDiscountSubtotal = NumberUtil.divideByQuantity(totalAmount, quantity);
        // Per-unit price after discount, taken from the item total divided by quantity.
        String afterDiscountSubtotalStr = NumberUtil.formatAmount(afterDiscountSubtotal);

        String quantityStr = NumberUtil.formatNumber(quantity);
        String name = item.getName();
        // The barcode is read from the item's product, which must therefore be present.
        String barcode = item.getSdkProduct().getBarcode();

        // Tax fee of the whole line; it is formatted before the price is adjusted below.
        BigDecimal taxFee = item.getTaxFee();
        String taxFeeStr = NumberUtil.formatAmount(taxFee);
        // 税后单价
        if (AppSettings.enableCashAndCard && quantity.compareTo(BigDecimal.ZERO) > 0 && taxFee != null && taxFee.compareTo(BigDecimal.ZERO) != 0) {
            // Removes the per-unit share of tax, rounded half-up to 3 places. Example: price 10
            // with tax 1.5 on quantity 2 gives 10 - 0.750 = 9.250. The positive-quantity check
            // keeps this from dividing by zero.
            sellPrice = sellPrice.subtract(taxFee.divide(quantity, 3, BigDecimal.ROUND_HALF_UP));
        }

        String remarksStr = "";
        BigDecimal afterTaxPrice = BigDecimal.ZERO;

        // Joins remarks and attributes with a comma, e.g. "less ice" and "hot" give "less
        // ice,hot"; either may be absent.
        if ((item.getRemarks() != null && !item.getRemarks().equals(""))
                || (item.getSdkProductAttributes() != null && item.getSdkProductAttributes().size() > 0)) {
            StringBuffer attrBuf = GlobalState.getAttributeText(item.getSdkProductAttributes());
            String remarks = item.getRemarks();
            if (remarks != null && !remarks.equals("")) {
                remarksStr = remarks;
            }
            if (attrBuf.length() > 0) {
                if (remarksStr.length() > 0) {
                    remarksStr += "," + attrBuf.toString();
                } else {
                    remarksStr = attrBuf.toString();
                }
            }
        }

        // Wrapped to the full line length, since remarks normally take their own row in the
        // template.
        remarksStr = lineWrapper.joinWrappedText(remarksStr, maxLineLen);

        //非自营订单不显示规格
        String descriptionStr = SellingManager.getSpecDescription(item.getSdkProduct());
        // A null order source counts as the store's own channel, so the spec is kept.
        String orderSource = ticket.getOrderSource();
        if (orderSource != null && !orderSource.equals(getResourceString(R.string.order_source_ziying))) {
            descriptionStr = "";
        }

        // Appends the spec to the name, e.g. "Coffee" with spec "Large" gives "Coffee-Large".
        if (!TextUtils.isEmpty(descriptionStr)) {
            name = name + "-" + descriptionStr;
        }

        // 小计
        String subTotalStr = NumberUtil.formatAmount(totalAmount);

        //导购员
        String guiderStr = null;
        // Guider names are comma-joined and the trailing comma is dropped; with no guiders the
        // value stays null and prints the null placeholder text.
        List<SdkGuider> sdkGuiders = item.getSdkGuiders();
        if (ListUtil.isNotEmpty(sdkGuiders)) {
            StringBuilder sb = new StringBuilder(32);
            for (SdkGuider sdkGuider : sdkGuiders) {
                sb.append(sdkGuider.getName());
                sb.append(",");
            }
            sb.deleteCharAt(sb.length() - 1);
            guiderStr = sb.toString();
        }

        //折扣
        BigDecimal discount = KeyboardUtil.convertDiscount(item.getDiscount());
        // Converted by KeyboardUtil before formatting, so the printed discount is in the form that
        // helper returns.
        String discountStr = NumberUtil.formatNumber(discount);

        // Falls back to the default count-unit label when the product has no base unit.
        String unit = unitName(item.getSdkProduct());

        // Ticket items have no combo label, so null is passed for it.
        appendItemLine(target, priceStr, subTotalStr, quantityStr, name, barcode, afterDiscountSubtotalStr,
                remarksStr, guiderStr, taxFeeStr, discountStr, NumberUtil.formatAmount(sellPrice), unit, null);
    }

    /**
     * Renders one product row like appendSdkItem, but takes the price from the catalog product,
     * the subtotal from the product amount, the discount from the promotion discount, and also
     * looks up a combo label.
     */
    private void appendProduct(Product printProduct, StringBuilder target) {
        SdkProduct sdkProduct = printProduct.getSdkProduct();
        BigDecimal qty = printProduct.getQty();
        BigDecimal amount = printProduct.getAmount();


        String remarksStr = "";
        // Same remark rule as for ticket items, with product tags in place of attributes.
        if ((printProduct.getRemarks() != null && !printProduct.getRemarks().equals(""))
                || (printProduct.getTags() != null && printProduct.getTags().size() > 0)) {
            StringBuffer tagsBuf = GlobalState.getAttributeText(printProduct.getTags());
            String remarks = printProduct.getRemarks();
            if (remarks != null && !remarks.equals("")) {
                remarksStr = remarks;
            }
            if (tagsBuf.length() > 0) {
                if (remarksStr.length() > 0) {
                    remarksStr += "," + tagsBuf.toString();
                } else {
                    remarksStr = tagsBuf.toString();
                }
            }
        }

        // Wrapped to the full line length before substitution.
        remarksStr = lineWrapper.joinWrappedText(remarksStr, maxLineLen);

        String descriptionStr = SellingManager.getSpecDescription(sdkProduct);

        // Specs are hidden for orders from any source other than the store's own channel; a null
        // source keeps them.
        String orderSource = ticket.getOrderSource();
        if (orderSource != null && !orderSource.equals(getResourceString(R.string.order_source_ziying))) {
            descriptionStr = "";
        }


        // Unit price is the catalog sell price, not a price derived from the line amount.
        BigDecimal price = printProduct.getSdkProduct().getSellPrice();
        String priceStr = NumberUtil.formatAmount(price);

        String amountStr = NumberUtil.formatAmount(amount);
        String quantityStr = NumberUtil.formatNumber(qty);
        String name = printProduct.getSdkProduct().getName();
        if (!TextUtils.isEmpty(descriptionStr)) {
            name = name + "-" + descriptionStr;
        }

        String barcode = printProduct.getSdkProduct().getBarcode();

        BigDecimal taxFee = printProduct.getTaxFee();
        String taxFeeStr = NumberUtil.formatAmount(taxFee);

        // 税后单价
        if (AppSettings.enableCashAndCard && qty.compareTo(BigDecimal.ZERO) > 0 && taxFee != null && taxFee.compareTo(BigDecimal.ZERO) != 0) {
            // Same per-unit tax deduction as for ticket items, applied only with the setting on, a
            // positive quantity and a non-zero tax.
            price = price.subtract(taxFee.divide(printProduct.getQty(), 3, BigDecimal.ROUND_HALF_UP));
        }

        // 折后价
        BigDecimal afterDiscountSubtotal = NumberUtil.divide(amount, qty);
        // Post-discount unit price is the amount divided by quantity.
        String afterDiscountSubtotalStr = NumberUtil.formatAmount(afterDiscountSubtotal);

        //导购员
        String guiderStr = null;
        // Guider names are comma-joined with the trailing comma removed.
        List<SdkGuider> sdkGuiders = printProduct.getSdkGuiders();
        if (ListUtil.isNotEmpty(sdkGuiders)) {
            StringBuilder sb = new StringBuilder(32);
            for (SdkGuider sdkGuider : sdkGuiders) {
                sb.append(sdkGuider.getName());
                sb.append(",");
            }
            sb.deleteCharAt(sb.length() - 1);
            guiderStr = sb.toString();
        }

        //折扣
        BigDecimal discount = KeyboardUtil.convertDiscount(printProduct.getPromotionDiscount());
        // Promotion discount is converted by KeyboardUtil and formatted like a quantity.
        String discountStr = NumberUtil.formatNumber(discount);

        //单位
        String unit = unitName(printProduct.getSdkProduct());

        //套餐名称
        String promotionCombo = promotionComboLabel(printProduct);

        // Subtotal here is the product amount, and the tax-adjusted price fills the after-tax
        // price column.
        appendItemLine(target, priceStr, amountStr, quantityStr, name, barcode, afterDiscountSubtotalStr,
                remarksStr, guiderStr, taxFeeStr, discountStr, NumberUtil.formatAmount(price), unit, promotionCombo);
    }

    /**
     * Emits one slip. It copies the filled template and swaps in this item's block, then fills the
     * ticket remark and guider and splits the text into printer lines. After that it adds the hint
     * boxes and trailing blank lines, plus the cut command when printCut is true.
     */
    private void appendLines(ArrayList<String> lines, String template, String itemStr, boolean printCut) {
        String printStr = new String(template);
        if (printStr.contains("#item")) {
            // The rendered item replaces the item-template text, then the markers go; the newline
            // variant is removed first so no empty rows are left.
            printStr = printStr.replace(itemTemplate, itemStr).replace("#item\n", "")
                    .replace("#item", "");
        } else {
            printStr = printStr.replace("#{商品信息}\n", itemStr);
        }

        String remark = ticket.getRemark();
        // With a remark, the remark label is prefixed; otherwise the placeholder is removed
        // together with its newline when it has one.
        if (remark != null && !remark.equals("")) {
            // 备注的文字
            printStr = printStr.replace("#{备注}", getResourceString(R.string.mark_str) + remark)
                    .replace("#{备注}\n", getResourceString(R.string.mark_str) + remark + "\n");
        } else {
            printStr = printStr.replace("#{备注}\n", "").replace("#{备注}", "");
        }

        SdkGuider sdkGuider = ticket.getSdkGuider();
        LogUtil2.printLong("sdkGuider = " + sdkGuider);
        // A guider with uid 0 counts as none; otherwise it prints as name/job number.
        if (sdkGuider == null || sdkGuider.getUid() == 0) {
            printStr = printStr.replace("#{导购员}", getResourceString(R.string.null_str));
        } else {
            printStr = printStr.replace("#{导购员}", sdkGuider.getName() + "/" + sdkGuider.getJobNumber());
        }

        printStr += "\nGSKDL";
        // Each piece gets the driver's newline string instead of the plain newline it was split
        // on.
        String[] strings = printStr.split("\\n");
        for (String str : strings) {
            // split会丢掉末尾的空行，printStr += "\nGSKDL"是为了保留这些空行
            if (str != null) {
                lines.add(str + printer.newlineStr);
            }
        }

        // 删除最后一行补充的"GSKDL"
        lines.remove(lines.size() - 1);

        List<String> hintList = null;
        String hintText = null;
        // Print type 9 has a header label but no hint text.
        if (printType == 1) {
            hintText = getResourceString(R.string.receipt_undo_str);
        } else if (printType == 2) {
            hintText = getResourceString(R.string.receipt_mdf_str);
        } else if (printType == 6) {
            hintText = getResourceString(R.string.receipt_mdf_price_str);
        } else if (printType == 3) {
            hintText = getResourceString(R.string.receipt_quick_str);
        } else if (printType == 8) {
            hintText = getResourceString(R.string.kitchen_receipt_reprint_desc);
        } else if (printType == 11) {
            hintText = getResourceString(R.string.kitchen_receipt_wake_up_desc);
        }

        // 暂缓签单的提示
        if (flag != null && flag == 5) {
            // The deferred-slip box is added before the print-type hint, so both can appear, wait
            // box first.
            List<String> hintBackList = null;
            hintBackList = lineWrapper.wrapInFrame(getResourceString(R.string.kitchen_receipt_wait_desc));
            lines.addAll(hintBackList);
        }

        if (StringUtils.isValidString(hintText)) {
            hintList = lineWrapper.wrapInFrame(hintText);
            lines.addAll(hintList);
        }


        // 在厨单末尾追加空行
        if (printer instanceof PrinterBase) {
            // Trailing blank lines are added only for PrinterBase drivers, using their configured
            // count.
            int repeatCount = ((PrinterBase) printer).getBlankLineCount();
            for (int i = 0; i < repeatCount; i++) {
                lines.add(printer.newlineStr);
            }
        }

        // 厨打切纸
        if (printCut) {
            // Requested only between slips, so the last slip gets no cut.
            lines.add(printer.cutCmdStr);
        }
    }

    /**
     * 构建打印字符串
     */
    public synchronized ArrayList<String> buildPrintLines(PrinterDriver printer) {
        // The driver must be stored and the wrapper built before prepareTemplate, which reads the
        // driver's font and newline strings.
        this.printer = printer;
        lineWrapper = new ReceiptFormatter(printer);

        LogUtil2.printLong("XXXXXXX maxLineLen = " + maxLineLen);

        final ArrayList<String> printedLines = new ArrayList<>(64);

        // 语音提醒
        if (AppSettings.enableStockCheck) {
            // The beep command is emitted once at the very start when AppSettings.enableStockCheck
            // is on.
            printedLines.add(printer.beepCmdStr);
        }

        // Header placeholders are filled once and the result is reused as the template for every
        // slip.
        String printStr = fillHeaderPlaceholders(prepareTemplate());

        StringBuilder itemSb;
        Product product;
        // Products take precedence over ticket items. Example: three products give three slips,
        // with cuts after the first two.
        if (ListUtil.isNotEmpty(products)) {
            LogUtil2.printLong("DDDDDDD products != null && products.size() > 0");
            for (int i = 0; i < products.size(); i++) {
                product = products.get(i);
                itemSb = new StringBuilder(32 * 10);
                // The package-group header, if any, goes into the same item block, above the
                // product row.
                appendGroupHeader(product, itemSb);
                appendProduct(product, itemSb);
                appendLines(printedLines, printStr, itemSb.toString(), i < products.size() - 1);
                // Resetting after each product means every grouped product opens a fresh header on
                // its own slip, and no dotted line is printed.
                lastGroupBatchUid = 0;
            }
        } else if (ListUtil.isNotEmpty(sdkTicketItems)) {
            LogUtil2.printLong("DDDDDDD sdkTicketItems != null && sdkTicketItems.size() > 0");
            for (int i = 0; i < sdkTicketItems.size(); i++) {
                SdkTicketItem sdkTicketItem = sdkTicketItems.get(i);
                itemSb = new StringBuilder(32 * 10);
                // Ticket items get no package-group headers.
                appendSdkItem(sdkTicketItem, itemSb);
                appendLines(printedLines, printStr, itemSb.toString(), i < sdkTicketItems.size() - 1);
            }
        }


        return printedLines;
    }

    /**
     * The first item of each equal set (by equals) is cloned into the result, and later equal
     * items add their quantity to that clone. Example: A×1, A×2, B×1 give A×3, B×1. An item whose
     * clone fails is left out.
     */
    private ArrayList<SdkTicketItem> cloneTicketItems(List<SdkTicketItem> originSdkTicketItems) {
        ArrayList<SdkTicketItem> result = new ArrayList<>();
        for (SdkTicketItem sdkTicketItem : originSdkTicketItems) {
            if (result.contains(sdkTicketItem)) {
                SdkTicketItem item = result.get(result.indexOf(sdkTicketItem));
                item.setQuantity(item.getQuantity().add(sdkTicketItem.getQuantity()));
            } else {
                try {
                    result.add((SdkTicketItem) sdkTicketItem.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * 合并产品，同样的产品需要合并qty
     */
    private ArrayList<Product> mergeProducts(List<Product> originProducts) {
        // Quadratic scan: each input product is compared with every merged entry using
        // isAllSameProduct.
        ArrayList<Product> products = new ArrayList<>();
        for (Product originProduct : originProducts) {
            boolean found = false;
            for (Product p : products) {
                if (p.isAllSameProduct(originProduct)) {
                    found = true;
                    // Only qty is accumulated; the other fields of the merged entry keep the
                    // values of the first matching product's copy.
                    p.setQty(p.getQty().add(originProduct.getQty()));
                    break;
                }
            }

            if (!found) {
                // A deep copy is stored, so adding quantities does not change the caller's
                // products.
                products.add(originProduct.deepCopy());
            }

        }

        return products;
    }

    /**
     * Returns a one-line combo label ending in the printer newline, or null when the product is
     * not in a combo promotion or no combo group is found.
     */
    private String promotionComboLabel(Product printProduct) {
        LogUtil2.printLong("XXXX printProduct.getDiscountTypes() = " + printProduct.getDiscountTypes());
        if (printProduct.getDiscountTypes().contains(DiscountType.PROMOTION_COMBO)) {
            LogUtil2.printLong("XXXX printProduct.getPromotionUid() = " + printProduct.getPromotionUid());

            long promotionUid = printProduct.getPromotionUid();

            SdkPromotionComboGroup group = null;
            // Looks in the checkout context's in-memory groups first, matching the promotion rule
            // uid, and queries the table only when none matches.
            for (SdkPromotionComboGroup g : GlobalState.checkoutContext.comboGroups) {
                if (g.getSdkPromotionRule().getUid() == promotionUid) {
                    group = g;
                    break;
                }
            }

            if (group == null) {
                String promotionRuleUid = promotionUid + "";
                ArrayList<SdkPromotionComboGroup> groups = PromotionComboGroupTable.getInstance()
                        .queryComboGroups("promotionRuleUid=?", new String[]{promotionRuleUid});
                if (ListUtil.isNotEmpty(groups)) {
                    group = groups.get(0);
                }
            }

            if (group == null) {
                return null;
            }

            // 这个组合的所有产品
            BigDecimal groupAmount = BigDecimal.ZERO;
            // Sums the amounts of every merged product in the same combo promotion. Example: two
            // parts at 12 and 8 give 20 in the label.
            for (Product saleProduct : products) {
                if (saleProduct.getDiscountTypes().contains(DiscountType.PROMOTION_COMBO) && saleProduct.getPromotionUid() == promotionUid) {
                    groupAmount = groupAmount.add(saleProduct.getAmount());
                }
            }

            // Format: "[ " + combo label + group name + "(" + currency symbol + formatted total +
            // ") ]".
            String comboName = "[ " + PosApplication.getInstance().getString(R.string.combo)
                    + group.getComboName() + "(" + Constants.currencySymbol + NumberUtil.formatAmount(groupAmount) + ") ]" + printer.newlineStr;

            return comboName;
        }

        return null;
    }

    /**
     * Uses the name of the base unit's synced unit; a missing product, base unit or synced unit
     * falls back to the default count-unit label.
     */
    private String unitName(SdkProduct sdkProduct) {
        if (sdkProduct != null) {
            SdkProductUnit baseUnit = sdkProduct.getBaseUnit();
            if (baseUnit != null) {
                SyncProductUnit syncProductUnit = baseUnit.getSyncProductUnit();
                if (syncProductUnit != null) {
                    return syncProductUnit.getName();
                }
            }
        }

        return getResourceString(R.string.cnt_fen);
    }

    protected void appendGroupHeader(Product p, StringBuilder builder) {
        LogUtil2.printLong("XXXX lastGroupBatchUid = " + lastGroupBatchUid);

        // A positive group uid marks a product that belongs to a package; the batch uid identifies
        // the particular package instance.
        long groupUid = p.getGroupUid();
        if (groupUid > 0) {
            long currGroupBatchUid = p.getGroupBatchUId();
            // On a change of batch, any open group is closed with a dotted line before the new
            // package header is written.
            if (lastGroupBatchUid != currGroupBatchUid) {
                if (lastGroupBatchUid != 0) {
                    builder.append(lineWrapper.dottedLine());
                }

                lastGroupBatchUid = currGroupBatchUid;

                TicketItemPackage itemPackage = p.getTicketItemPackage();
                if (itemPackage != null) {
                    BigDecimal qty = itemPackage.getQty();
                    BigDecimal amount = itemPackage.getPrice();
                    String mainProductName = itemPackage.getName();

                    // Printed in the big font as "* name(symbol price)   X qty" from the package,
                    // not from the product itself.
                    builder.append(printer.bigFontStr + "* " + mainProductName + "(" + Constants.currencySymbol + NumberUtil.formatAmount(amount) + ")"
                            + "   X " + NumberUtil.formatNumber(qty) + printer.normalFontStr + printer.newlineStr);
                }
            }
        } else {
            // A product outside any group closes an open group with a dotted line and marks none
            // as open.
            if (lastGroupBatchUid != 0) {
                builder.append(lineWrapper.dottedLine());
            }

            lastGroupBatchUid = 0;
        }
    }
}
