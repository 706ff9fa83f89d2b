/*
 * Turns a ticket and a list of dishes into the text lines a kitchen printer prints, driven by the
 * kitchen template stored in AppSettings. buildPrintLines picks up the printer, then buildTemplate
 * chooses the template for the line width and derives the column layout and the per-item template.
 * fillHeader then fills the header placeholders and calls appendItems, which renders each dish
 * through appendItemLine, before the text is split into printer lines. The layout fields written
 * by buildTemplate (itemTemplate, priceColumnWidth, nameSpacePad) and the group state in
 * lastGroupBatchUid are shared by these methods, so buildTemplate must run before fillHeader.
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
import cn.valririo.www.database.PromotionComboGroupTable;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.hardware.printer.PrinterDriver;
import cn.valririo.www.hardware.printer.ReceiptFormatter;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.LocalUserPrinter;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.resource.R;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkCashier;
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
import java.util.List;

/**
 * 后厨小票：按模板生成打印行
 */

public class ReceiptTextBuilder extends PrintJob {
    /**
     * Created afresh for each build in buildPrintLines and used for name splitting, remark
     * wrapping, framed descriptions and dotted separator lines, so it is null until
     * buildPrintLines runs.
     */
    private ReceiptFormatter printHelper;
    private Ticket ticket;
    private List<Product> products;
    private List<SdkTicketItem> sdkTicketItems;
    /**
     * Values 0 to 3 are built-in printer positions; any other value is matched against the uid of
     * a configured user printer in fillHeader.
     */
    private long index;
    private boolean showDelivery;
    /**
     * Numeric receipt kind set through setReceiptType; fillHeader maps 9, 1, 8 and 11 to a title
     * suffix, and buildPrintLines maps 1, 2, 6, 3, 8 and 11 to a framed description.
     */
    private int receiptType = 0;
    /**
     * When equal to 5, a wait title and a framed wait description are added; null or any other
     * value adds nothing.
     */
    private Integer flag;
    private String template;
    /**
     * Template for one dish, cut from the main template between the #item markers or taken from a
     * width-based default; set only by buildTemplate.
     */
    private String itemTemplate = null;
    /**
     * Number of spaces that follow the name placeholder in the item template, or a fixed count per
     * line width; a name may run into that many extra columns before it is wrapped.
     */
    private int nameSpacePad = 0;
    /**
     * Width in columns reserved for the dish name; the 13 is only kept when maxLineLen is not 32,
     * 42 or 48.
     */
    private int priceColumnWidth = 13;
    private SdkCashier cashier;

    /**
     * Right-alignment widths in columns for every money placeholder and for the quantity
     * placeholder in appendItemLine.
     */
    private int priceWidth = 6;
    private int quantityWidth = 5;
    /**
     * Sum of the quantities of every dish rendered by appendSdkItem or appendProductItem on this
     * instance.
     */
    private BigDecimal totalQuantity = BigDecimal.ZERO;
    /**
     * Batch uid of the package group whose items are currently being printed, or 0 outside any
     * group; appendGroupHeader sets it and appendItemLine reads it.
     */
    private long lastGroupBatchUid = 0;

    @Override
    public List toPrintStrings(PrinterDriver printer) {
        return buildPrintLines(printer);
    }

    /**
     * 按商品列表打印
     *
     * @param printTicket 需打印的Ticket
     * @param index       打印机位置
     * @param products    需打印的菜品
     */
    public ReceiptTextBuilder(Ticket printTicket, List<Product> products, long index) {
        this.ticket = printTicket;
        // Dishes that isAllSameProduct treats as identical are merged into one line before
        // anything is printed.
        this.products = mergeProducts(products);
        this.index = index;
        // The cashier printed under #{收银员} comes from the ticket, falling back to the logged-in
        // cashier when the ticket has none.
        SdkCashier sdkCashier = printTicket.getSdkTicket().getSdkCashier();
        if (sdkCashier != null) {
            this.cashier = sdkCashier.deepCopy();
        } else {
            this.cashier = GlobalState.cashierData.getLoginCashier().deepCopy();
        }
    }

    /**
     * 按小票明细打印
     *
     * @param printTicket    需打印的Ticket
     * @param sdkTicketItems 需打印的菜品
     * @param index          打印机位置
     * @param showDelivery   是否显示点送方式
     */
    public ReceiptTextBuilder(Ticket printTicket, List<SdkTicketItem> sdkTicketItems, long index, boolean showDelivery) {
        this.ticket = printTicket;
        // Equal ticket items are merged into one entry whose quantity is their sum; products stays
        // null on this path, which is what makes appendItems use sdkTicketItems.
        this.sdkTicketItems = cloneTicketItems(sdkTicketItems);
        this.index = index;
        this.showDelivery = showDelivery;
        SdkCashier sdkCashier = printTicket.getSdkTicket().getSdkCashier();
        if (sdkCashier != null) {
            this.cashier = sdkCashier.deepCopy();
        } else {
            this.cashier = GlobalState.cashierData.getLoginCashier().deepCopy();
        }
    }


    /**
     * Must be set before buildPrintLines, since both the header title and the framed description
     * are read from it during the build.
     */
    public void setReceiptType(int type) {
        this.receiptType = type;
    }

    public void setFlag(Integer flag) {
        this.flag = flag;
    }

    /**
     * Fills the header placeholders of the built template, inserts the item lines, and returns the
     * result split into lines, each ending in printer.newlineStr.
     */
    public ArrayList<String> fillHeader(String s) {
        // Builds the title suffix appended to the printer name: types 9, 1, 8 and 11 each select a
        // resource string, and any other type leaves it null until the wait check below.
        String receiptType = null;
        if (this.receiptType == 9) {
            receiptType = getResourceString(R.string.kitchen_receipt_add);
        } else if (this.receiptType == 1) {
            receiptType = getResourceString(R.string.kitchen_receipt_return);
        } else if (this.receiptType == 8) {
            receiptType = getResourceString(R.string.kitchen_receipt_reprint);
        } else if (this.receiptType == 11) {
            receiptType = getResourceString(R.string.kitchen_receipt_wake_up);
        }

        // With flag 5 the wait text leads the title, separated from any type text by two spaces,
        // so type 8 with flag 5 gives the wait string, two spaces, then the reprint string.
        if (flag != null && flag == 5) {
            if (receiptType == null) {
                receiptType = getResourceString(R.string.kitchen_receipt_wait);
            } else {
                receiptType = getResourceString(R.string.kitchen_receipt_wait) + "  " + receiptType;
            }
        }

        if (receiptType == null) {
            receiptType = "";
        }

        // Positions 0 to 3 get a generated name, e.g. index 2 yields the kichen_printer string
        // followed by "2" and the suffix; a uid with no matching user printer leaves #{设备名} in the
        // output unreplaced.
        if (index >= 0 && index < 4) {
            if (index == 0) {
                s = s.replace("#{设备名}", getResourceString(R.string.kichen_all) + receiptType);
            } else {
                s = s.replace("#{设备名}", getResourceString(R.string.kichen_printer) + index + receiptType);
            }
        } else {
            for (LocalUserPrinter lup : GlobalState.localUserPrinters) {
                if (lup.getSyncUserPrinter().getUid() == index) {
                    s = s.replace("#{设备名}", lup.getSyncUserPrinter().getName() + receiptType);
                    break;
                }
            }
        }


        String mark = ticket.getMarkNO();
        // A missing mark, an empty mark and "0" are all treated as no mark, and the dining tables
        // are printed instead when restaurant areas are configured.
        if (mark == null || mark.equals("") || mark.equals("0")) {
            //默认本身的桌号
            if (GlobalState.sdkRestaurantAreas.size() > 0) {
                // The area name is taken from the first table only and the tables follow it
                // comma-separated; e.g. area "A" with tables "1" (shown name "x") and "2" gives
                // "A1(x),2" once the trailing comma is removed.
                StringBuffer markStringBf = new StringBuffer(32);
                List<SdkRestaurantTable> sdkRestaurantTables = ticket.getSdkRestaurantTables();
                if (ListUtil.isNotEmpty(sdkRestaurantTables)) {
                    markStringBf.append(sdkRestaurantTables.get(0).getRestaurantAreaName());
                    for (SdkRestaurantTable restaurantTable : sdkRestaurantTables) {
                        if (!TextUtils.isEmpty(restaurantTable.getShowName())) {
                            markStringBf.append(restaurantTable.getName());
                            markStringBf.append("(");
                            markStringBf.append(restaurantTable.getShowName());
                            markStringBf.append("),");
                        } else {
                            markStringBf.append(restaurantTable.getName());
                            markStringBf.append(",");
                        }
                    }
                    markStringBf.deleteCharAt(markStringBf.length() - 1);
                    s = s.replace("#{牌号}", markStringBf.toString());
                    // The table text is wrapped in fixed marker strings for #{牌号条形码}, the same way
                    // the explicit mark is wrapped below.
                    s = s.replace("#{牌号条形码}", "####ABCD" + markStringBf.toString() + "DCBA####");
                } else {
                    s = s.replace("#{牌号}", getResourceString(R.string.null_str));
                    s = s.replace("#{牌号条形码}", "");
                }

            } else {
                s = s.replace("#{牌号}", getResourceString(R.string.null_str));
                s = s.replace("#{牌号条形码}", "");
            }
        } else {
            s = s.replace("#{牌号}", mark);
            //处理牌号条形码
            if (s.contains("#{牌号条形码}")) {
                s = s.replace("#{牌号条形码}", "####ABCD" + mark + "DCBA####");
            }
        }

        // Missing sequence, reservation time and order source each become an empty string rather
        // than the null_str placeholder text.
        s = s.replace("#{派单序号}", ticket.getDaySeq() == null ? "" : ticket.getDaySeq());
        s = s.replace("#{预约时间}", ticket.getReservationTime() == null ? "" : ticket.getReservationTime());
        s = s.replace("#{外卖平台}", ticket.getOrderSource() == null ? "" : ticket.getOrderSource());
        Integer peopleNum = ticket.getSdkTicket().getPeopleNum();
        // A null, zero or negative people count prints as null_str.
        if (peopleNum != null && peopleNum > 0) {
            s = s.replace("#{人数}", "" + peopleNum);
        } else {
            s = s.replace("#{人数}", getResourceString(R.string.null_str));
        }

        // The delivery method is shown if any one of the cash drawer setting, the showDelivery
        // argument or the delivery-type setting is on; otherwise it is printed as null_str.
        if (!AppSettings.enableCashDrawer && !showDelivery && !SettingsStore.isDeliveryTypeEnabled()) {
            s = s.replace("#{点送方式}", getResourceString(R.string.null_str));
        } else {
            SdkTicketDeliveryType sdkTicketDeliveryType = ticket.getSdkTicket().getSdkTicketDeliveryType();
            // The NULL enum entry counts the same as a missing delivery type.
            if (sdkTicketDeliveryType == null || sdkTicketDeliveryType == SdkTicketDeliveryTypeEnum.NULL.getSdkTicketDeliveryType()) {
                s = s.replace("#{点送方式}", getResourceString(R.string.null_str));
            } else {
                s = s.replace("#{点送方式}", sdkTicketDeliveryType.getName());
            }
        }

        s = s.replace("#{时间}", ticket.getSdkTicket().getDatetime());

        s = s.replace("#{收银员}", cashier.getName());
        String sn = ticket.getSdkTicket().getSn();
        // Only the last four characters of the serial number are printed, e.g. "12345678" prints
        // "5678"; a blank serial or one shorter than four prints null_str.
        if (StringUtils.isBlank(sn) || sn.length() < 4) {
            s = s.replace("#{单号}", getResourceString(R.string.null_str));
        } else {
            s = s.replace("#{单号}", sn.substring(sn.length() - 4, sn.length()));
        }

        StringBuilder prodStr = new StringBuilder(320);
        // All dish lines are rendered into prodStr in a single pass, which also advances
        // totalQuantity and the group state.
        appendItems(prodStr);

        String prodListStr = prodStr.toString();
        // With #item markers, the item template text between them is swapped for all rendered
        // dishes and the markers are then removed; without markers, the #{商品信息} line is replaced
        // instead.
        if (s.contains("#item")) {
            s = s.replace(itemTemplate, prodListStr);
            s = s.replace("#item\n", "");
            s = s.replace("#item", "");
        } else {
            s = s.replace("#{商品信息}\n", prodListStr);
        }

        LogUtil2.printLong("FFFFFF printStr = " + s);


        String remarks = ticket.getRemark();
        // The placeholder is removed together with its trailing newline first, so an empty remark
        // leaves no blank line behind.
        if (remarks == null || remarks.equals("")) {
            s = s.replace("#{备注}\n", "");
            s = s.replace("#{备注}", "");
        } else {
            s = s.replace("#{备注}", getResourceString(R.string.mark_str) + remarks);
            s = s.replace("#{备注}\n", getResourceString(R.string.mark_str) + remarks + "\n");
        }

        SdkCustomer sdkCustomer = ticket.getSdkTicket().getSdkCustomer();
        // Customer fields are only filled when the customer has a non-zero uid and a valid
        // address; in every other case all customer placeholders are erased, newline included
        // where the template has one.
        if (sdkCustomer != null && sdkCustomer.getUid() != 0) {
            s = s.replace("#{会员姓名}", sdkCustomer.getName());
            s = s.replace("#{会员号}", getResourceString(R.string.customer_num_str) + sdkCustomer.getNumber());
            s = s.replace("#{会员电话}", getResourceString(R.string.tel_str) + sdkCustomer.getTel());
            s = s.replace("#{电话}", getResourceString(R.string.tel_str) + sdkCustomer.getTel());

            String address = sdkCustomer.getAddress();
            if (StringUtils.isValidString(address)) {
                s = s.replace("#{地址}", address);
            } else {
                s = s.replace("#{会员姓名}\n", "");
                s = s.replace("#{会员姓名}", "");
                s = s.replace("#{会员号}\n", "");
                s = s.replace("#{会员号}", "");
                s = s.replace("#{地址\n}", "");
                s = s.replace("#{地址}", "");
                s = s.replace("#{会员电话}", "");
                s = s.replace("#{电话}", "");
            }
        } else {
            s = s.replace("#{会员姓名}\n", "");
            s = s.replace("#{会员姓名}", "");
            s = s.replace("#{会员号}\n", "");
            s = s.replace("#{会员号}", "");
            s = s.replace("#{地址\n}", "");
            s = s.replace("#{地址}", "");
            s = s.replace("#{会员电话}", "");
            s = s.replace("#{电话}", "");
        }


        SdkGuider sdkGuider = ticket.getSdkGuider();
        LogUtil2.printLong("sdkGuider = " + sdkGuider);
        // A guider with uid 0 counts as no guider and prints null_str; otherwise the name and job
        // number are joined by a slash.
        if (sdkGuider == null || sdkGuider.getUid() == 0) {
            s = s.replace("#{导购员}", getResourceString(R.string.null_str));
        } else {
            s = s.replace("#{导购员}", sdkGuider.getName() + "/" + sdkGuider.getJobNumber());
        }

        // String.split drops trailing empty strings, so this extra final line keeps any blank
        // lines at the end of the template from being lost; it is the entry removed after the
        // loop.
        s += "\nGSKDL";
        ArrayList<String> splitLines = new ArrayList<>();
        // Each template line becomes one list entry ending in the printer's own newline sequence
        // instead of a bare newline.
        String[] lines = s.split("\\n");
        for (String line : lines) {
            if (line != null) {
                splitLines.add(line + printer.newlineStr);
            }
        }

        // Drops the sentinel entry added above. Every remaining line already ends with
        // printer.newlineStr.
        splitLines.remove(splitLines.size() - 1);
        return splitLines;
    }

    public ArrayList<String> appendItems(StringBuilder itemStrBuilder) {
        ArrayList<String> itemList = new ArrayList<>();
        // Group state is reset here so that a package group left open by an earlier build does not
        // affect the first dish of this one.
        lastGroupBatchUid = 0;
        // The product list takes precedence; each constructor fills only one of the two lists, so
        // in practice exactly one branch runs for a non-empty input.
        if (products != null && products.size() > 0) {
            LogUtil2.printLong("DDDDDDD products != null && products.size() > 0");
            for (Product product : products) {
                // The group header runs before the dish itself, so any separator or package title
                // is printed above the dish it belongs to.
                appendGroupHeader(product, itemStrBuilder);
                appendProductItem(product, itemStrBuilder);
            }
        } else if (sdkTicketItems != null && sdkTicketItems.size() > 0) {
            LogUtil2.printLong("DDDDDDD sdkTicketItems != null && sdkTicketItems.size() > 0");
            for (SdkTicketItem ticketItem : sdkTicketItems) {
                appendSdkItem(ticketItem, itemStrBuilder);
            }
        }
        return itemList;
    }

    /**
     * Prepares the main template and the item layout for the current printer width; it reads
     * maxLineLen and printer, so printer must already be set by buildPrintLines.
     */
    private String buildTemplate() {
        LogUtil2.printLong("DDDDDD maxLineLen:" + maxLineLen);
        // The kitchenPrinterTemplate setting is used only for a 32-column line; every other width
        // uses kitchenPrinterTemplate80.
        template = new String(maxLineLen == 32 ? AppSettings.kitchenPrinterTemplate : AppSettings.kitchenPrinterTemplate80);
        nameSpacePad = 0;
        // With #item markers the name padding is measured from the template itself: e.g. "#{商品名称}
        // #{单价}" counts the three spaces after the name, giving nameSpacePad 3.
        if (template.contains("#item")) {
            int pos = template.indexOf("#{商品名称}");
            int len = "#{商品名称}".length();
            int tLen = template.length();
            for (pos += len; pos < tLen && template.charAt(pos) == ' '; pos++) {
                nameSpacePad++;
            }
            // Name column widths per line width: 32 gives 12, 42 gives 13 and 48 gives 15; any
            // other width keeps the previous value.
            if (maxLineLen == 32) {
                priceColumnWidth = 12;
            } else if (maxLineLen == 42) {
                priceColumnWidth = 13;
            } else if (maxLineLen == 48) {
                priceColumnWidth = 15;
            }
        } else {
            if (maxLineLen == 32) {
                priceColumnWidth = 12;
                nameSpacePad = 2;
            } else if (maxLineLen == 42) {
                priceColumnWidth = 13;
                nameSpacePad = 5;
            } else if (maxLineLen == 48) {
                priceColumnWidth = 15;
                nameSpacePad = 7;
            }
        }

        // The template's bracket markers are converted into the printer's font commands, and each
        // closing marker restores the normal font.
        template = template.replace("[[", printer.mediumFontStr);
        template = template.replace("]]", printer.normalFontStr);
        template = template.replace("[%", printer.bigFontStr);
        template = template.replace("%]", printer.normalFontStr);

        String printStr = template;
        LogUtil2.printLong("FFFFFF printStr = " + printStr);

        // Carriage returns are removed so that lines split on "\n" alone and the character right
        // after the first #item marker is the newline.
        printStr = printStr.replace("\r", "");

        if (printStr.contains("#item")) {
            int pos = printStr.indexOf("#item");
            int pos2 = printStr.lastIndexOf("#item");
            if (pos < pos2) {
                // The offset of 6 skips the five-character marker and the newline that follows it,
                // so the item template starts at the next template line and ends just before the
                // last marker.
                itemTemplate = printStr.substring(pos + 6, pos2);
            } else {
                // A single #item marker, or no marker at all, falls back to a built-in item line
                // with wider gaps for 42- and 48-column paper.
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
     * Renders one dish from itemTemplate into stringBuilder: every value placeholder is filled,
     * then the name is placed in one of three ways depending on its printed width compared with
     * priceColumnWidth and nameSpacePad.
     */
    private void appendItemLine(StringBuilder stringBuilder, String unitPrice, String price, String quantity,
                                String name, String barcode, String after, String remarks, String guiderStr, String tax, String discount, String beforeTax, String quantityOfUnit, String promotionHint) {
        String itemLine = itemTemplate.replace("#{备注-换行}", remarks).replace("#{备注}", remarks);
        itemLine = itemLine.replace("#{条码}", barcode);
        // Numbers are right-aligned in fixed columns, six wide for money values and five wide for
        // quantity, so they line up across dishes.
        itemLine = itemLine.replace("#{单价}",
                StringUtils.flushRight(' ', priceWidth, unitPrice, printer));
        itemLine = itemLine.replace("#{数量}",
                StringUtils.flushRight(' ', quantityWidth, quantity, printer));
        itemLine = itemLine.replace("#{小计}",
                StringUtils.flushRight(' ', priceWidth, price, printer));
        itemLine = itemLine.replace("#{折后价}",
                StringUtils.flushRight(' ', priceWidth, after, printer));
        itemLine = itemLine.replace("#{导购员}", guiderStr == null ? getResourceString(R.string.null_str) : guiderStr);
        itemLine = itemLine.replace("#{单位}", quantityOfUnit);
        itemLine = itemLine.replace("#{税费}",
                StringUtils.flushRight(' ', priceWidth, tax, printer));
        itemLine = itemLine.replace("#{折扣}",
                StringUtils.flushRight(' ', priceWidth, discount, printer));
        itemLine = itemLine.replace("#{税后单价}",
                StringUtils.flushRight(' ', priceWidth, beforeTax, printer));

        // Inside a package group, a trailing line of four or more dashes is cut from the item
        // template, so group items are not separated from one another; appendGroupHeader adds the
        // separator when the group ends.
        if (lastGroupBatchUid != 0) {
            itemLine = itemLine.replaceAll("\n-{4,}\n$", "\n");
        }

        // Width is measured as printed by this printer, which can differ from the number of
        // characters.
        int nameLen = StringUtils.getStringWidthDefault(name, printer);
        boolean match = itemLine.contains("#{商品名称}\n");
        if (nameLen > priceColumnWidth) {
            // Names wider than the column plus its padding are wrapped: the template is rebuilt
            // line by line, and every line is appended directly to stringBuilder.
            if (nameLen > priceColumnWidth + nameSpacePad) {//多行打
                String[] lines = itemLine.split("\n");
                for (String line : lines) {
                    if (line.contains("#{商品名称}")) {
                        //生成空行字符串
                        StringBuilder blankStringBuilder = new StringBuilder();
                        // The indent for continuation lines equals the printed width of the text
                        // before the name placeholder, with font commands removed first so they
                        // don't add columns.
                        String beforeNameStr = line.substring(0, line.indexOf("#{商品名称}"));
                        if (beforeNameStr.contains(printer.bigFontStr)) {
                            beforeNameStr = beforeNameStr.replace(printer.bigFontStr, "");
                        }
                        if (beforeNameStr.contains(printer.mediumFontStr)) {
                            beforeNameStr = beforeNameStr.replace(printer.mediumFontStr, "");
                        }
                        if (beforeNameStr.contains(printer.normalFontStr)) {
                            beforeNameStr = beforeNameStr.replace(printer.normalFontStr, "");
                        }

                        int blankLen = StringUtils.getStringWidth(beforeNameStr, false, printer);

                        for (int i = 0; i < blankLen; i++) {
                            blankStringBuilder.append(' ');
                        }

                        // The name is cut into pieces for a column one narrower than
                        // priceColumnWidth; the first piece fills the placeholder, and each later
                        // piece gets its own indented line.
                        List<String> segs = printHelper.splitLinesPlain(name, priceColumnWidth - 1);
                        for (int i = 0; i < segs.size(); i++) {
                            if (i == 0) {
                                line = line.replace("#{商品名称}",
                                        StringUtils.flushLeft(' ', priceColumnWidth - 1, segs.get(i), printer));
                                stringBuilder.append(line + printer.newlineStr);
                                // itemLine is emptied because this branch has already appended all
                                // of its lines, so the final append adds nothing.
                                itemLine = "";
                            } else {
                                // Continuation pieces repeat the big or medium font of the
                                // placeholder's line and end with the normal font, so the wrapped
                                // name keeps one size.
                                if (StringUtils.isValidString(printer.bigFontStr) && line.contains(printer.bigFontStr)) {
                                    String newName = printer.bigFontStr + segs.get(i) + printer.normalFontStr;
                                    newName = StringUtils.flushLeft(' ', priceColumnWidth - 1, newName, printer);
                                    stringBuilder.append(blankStringBuilder.toString() + newName + printer.newlineStr);
                                } else if (StringUtils.isValidString(printer.mediumFontStr) && line.contains(printer.mediumFontStr)) {
                                    String newName = printer.mediumFontStr + segs.get(i) + printer.normalFontStr;
                                    newName = StringUtils.flushLeft(' ', priceColumnWidth - 1, newName, printer);
                                    stringBuilder.append(blankStringBuilder.toString() + newName + printer.newlineStr);
                                } else {
                                    stringBuilder.append(blankStringBuilder.toString() + StringUtils.flushLeft(' ', priceColumnWidth - 1, segs.get(i), printer) + printer.newlineStr);
                                }
                            }
                        }
                    } else {
                        // Template lines without the name, such as remark or guider lines, are
                        // copied unchanged after the name line's pieces.
                        stringBuilder.append(line + printer.newlineStr);
                    }
                }
            } else {
                //名称占用其后的空格
                int fillZeroSize = nameLen - priceColumnWidth;
                // A name only slightly too wide takes over as many of the following spaces as it
                // overflows by; e.g. column 12, padding 5 and name width 15 remove 3 spaces, so
                // the later columns stay aligned.
                StringBuffer buffer = new StringBuffer(16);
                for (int i = 0; i < fillZeroSize; i++) {
                    buffer.append(' ');
                }
                LogUtil2.printLong("PPPPPP spaceBuf = " + buffer);
                itemLine = itemLine.replace("#{商品名称}" + buffer, name);
            }
        } else {
            // A name that fits is padded to the full column; when the placeholder ends its
            // template line, that newline is replaced along with it.
            if (match) {
                itemLine = itemLine.replace("#{商品名称}\n",
                        StringUtils.flushLeft(' ', priceColumnWidth, name, printer));
            } else {
                itemLine = itemLine.replace("#{商品名称}",
                        StringUtils.flushLeft(' ', priceColumnWidth, name, printer));
            }
        }
        stringBuilder.append(itemLine);
    }

    /**
     * Renders one ticket item: it derives the unit, total, after-discount and tax-adjusted prices,
     * joins the remarks with the attribute text and collects guider names before passing
     * everything to appendItemLine.
     */
    private void appendSdkItem(SdkTicketItem item, StringBuilder stringBuilder) {
        BigDecimal quantity = item.getQuantity();
        // Every rendered item adds its quantity to the running total.
        totalQuantity = totalQuantity.add(quantity);
        BigDecimal priceAfter = item.getTotalAmount();

        BigDecimal unitPrice = item.getSellPrice();
        unitPrice.multiply(quantity);
        // The after-discount unit price is the item's total amount divided by its quantity, e.g.
        // total 18 over quantity 2 gives 9.
        String unitAfter = NumberUtil.formatMoney(NumberUtil.divide(priceAfter, quantity));
        // The printed unit price is formatted here, before the tax adjustment below, so #{单价}
        // shows the sell price while #{税后单价} receives the adjusted value.
        String unitPriceStr = NumberUtil.formatMoney(unitPrice);
        String quantityStr = NumberUtil.formatNumber(quantity);
        String name = item.getName();
        String barcode = item.getSdkProduct().getBarcode();
        BigDecimal tax = item.getTaxFee();
        String taxStr = NumberUtil.formatMoney(tax);
        // When the setting is on and both quantity and tax are non-zero, the per-unit tax is taken
        // off the unit price, rounded half-up to three places; e.g. price 10, tax 3, quantity 2
        // gives 10 - 1.500 = 8.500.
        if (AppSettings.enableCashAndCard) {
            if (quantity.compareTo(BigDecimal.ZERO) > 0 && tax != null && tax.compareTo(BigDecimal.ZERO) != 0) {
                unitPrice = unitPrice.subtract(tax.divide(quantity, 3, BigDecimal.ROUND_HALF_UP));
            }
        }
        String remarks = "";
        BigDecimal unPromotionTotalAmount = BigDecimal.ZERO;
        String separator = null;
        // The separator depends on which remark placeholder the item template uses: the printer
        // newline for the line-break form, a comma for the plain form, and with neither no remarks
        // are built at all.
        if (itemTemplate.contains("#{备注-换行}")) {
            separator = printer.newlineStr;
        } else if (itemTemplate.contains("#{备注}")) {
            separator = ",";
        }

        // Remarks are the item's own remark followed by the attribute text, joined by the
        // separator, and either part may be empty.
        if (separator != null) {
            if ((item.getRemarks() != null && !item.getRemarks().equals(""))
                    || (item.getSdkProductAttributes() != null && item.getSdkProductAttributes().size() > 0)) {
                StringBuffer buffer = GlobalState.buildAttributeText(item.getSdkProductAttributes(), true, separator);
                remarks = item.getRemarks();
                if (remarks == null || remarks.equals("")) {
                    remarks = "";
                }

                if (buffer.length() > 0) {
                    if (remarks.length() > 0) {
                        remarks += separator + buffer;
                    } else {
                        remarks = buffer.toString();
                    }
                }
            }
        }

        // The combined remark is wrapped to the full line width before it is inserted into the
        // item line.
        remarks = printHelper.joinWrappedText(remarks, maxLineLen);

        //构建辅助名称
        String auxiliary = SellingManager.getSpecDescription(item.getSdkProduct());
        String orderSource = ticket.getOrderSource();
        // The spec description is added only when the order source is null or equals the
        // order_source_ziying string, giving a name such as "name-spec".
        if (orderSource != null && !orderSource.equals(getResourceString(R.string.order_source_ziying))) {
            auxiliary = "";
        }
        if (!TextUtils.isEmpty(auxiliary)) {
            name = name += "-" + auxiliary;
        }

        String allPriceStr = NumberUtil.formatMoney(priceAfter);

        // Only guiders with a non-zero uid are listed, comma-joined; if none qualify guiderStr
        // stays null and appendItemLine prints null_str.
        List<SdkGuider> sdkGuiders = item.getSdkGuiders();
        String guiderStr = null;
        if (ListUtil.isNotEmpty(sdkGuiders)) {
            StringBuilder guiderStrBuilds = new StringBuilder(32);
            for (SdkGuider sdkGuider : sdkGuiders) {
                if (sdkGuider.getUid() != 0) {
                    guiderStrBuilds.append(sdkGuider.getName());
                    guiderStrBuilds.append(",");
                }
            }

            if (guiderStrBuilds.length() > 0) {
                guiderStrBuilds.deleteCharAt(guiderStrBuilds.length() - 1);
                guiderStr = guiderStrBuilds.toString();
            }
        }

        // The item discount goes through KeyboardUtil.convertDiscount before formatting, so the
        // printed value follows that conversion rather than the raw stored number.
        String discountStr = NumberUtil.formatNumber(KeyboardUtil.convertDiscount(item.getDiscount()));
        String unit = getUnitName(item.getSdkProduct());
        // The ticket-item path passes no promotion hint, unlike the product path.
        appendItemLine(stringBuilder, unitPriceStr, allPriceStr, quantityStr, name, barcode, unitAfter, remarks, guiderStr, taxStr, discountStr, NumberUtil.formatMoney(unitPrice), unit, null);
    }

    /**
     * Renders one merged product through the same steps as appendSdkItem, taking tags as
     * attributes and the promotion discount as the discount, and adding a combo description as the
     * promotion hint.
     */
    private void appendProductItem(Product printProduct, StringBuilder stringBuilder) {
        SdkProduct sdkProduct = printProduct.getSdkProduct();
        BigDecimal quantity = printProduct.getQty();
        BigDecimal amount = printProduct.getAmount();

        sdkProduct.getSellPrice().multiply(quantity);
        totalQuantity = totalQuantity.add(quantity);

        String remarks = "";
        BigDecimal unPromotionTotalAmount = BigDecimal.ZERO;
        String separator = null;
        if (itemTemplate.contains("#{备注-换行}")) {
            separator = printer.newlineStr;
        } else if (itemTemplate.contains("#{备注}")) {
            separator = ",";
        }


        if (separator != null) {
            if ((printProduct.getRemarks() != null && !printProduct.getRemarks().equals("")) ||
                    (printProduct.getTags() != null && printProduct.getTags().size() > 0)) {
                StringBuffer buffer = GlobalState.buildAttributeText(printProduct.getTags(), true, separator);
                remarks = printProduct.getRemarks();
                if (remarks == null || remarks.equals("")) {
                    remarks = "";
                }

                if (buffer.length() > 0) {
                    if (remarks.length() > 0) {
                        remarks += separator + buffer;
                    } else {
                        remarks = buffer.toString();
                    }
                }
            }
        }

        remarks = printHelper.joinWrappedText(remarks, maxLineLen);

        BigDecimal sellPrice = printProduct.getSdkProduct().getSellPrice();
        // The printed unit price is formatted from the sell price before the tax adjustment below,
        // so #{单价} and #{税后单价} can differ.
        String unitPriceStr = NumberUtil.formatMoney(sellPrice);

        String priceStr = NumberUtil.formatMoney(amount);
        String quantityStr = NumberUtil.formatNumber(quantity);
        String productName = printProduct.getSdkProduct().getName();
        //构建辅助名称

        String auxiliary = SellingManager.getSpecDescription(sdkProduct);
        String orderSource = ticket.getOrderSource();
        if (orderSource != null && !orderSource.equals(getResourceString(R.string.order_source_ziying))) {
            auxiliary = "";
        }

        if (!TextUtils.isEmpty(auxiliary)) {
            productName += "-" + auxiliary;
        }

        String barcode = printProduct.getSdkProduct().getBarcode();
        BigDecimal tax = printProduct.getTaxFee();
        String taxStr = NumberUtil.formatMoney(tax);
        // Same per-unit tax deduction as for ticket items: tax divided by quantity to three
        // places, rounded half-up, then subtracted from the sell price.
        if (AppSettings.enableCashAndCard) {
            if (quantity.compareTo(BigDecimal.ZERO) > 0 && tax != null && tax.compareTo(BigDecimal.ZERO) != 0) {
                sellPrice = sellPrice.subtract(tax.divide(printProduct.getQty(), 3, BigDecimal.ROUND_HALF_UP));
            }
        }

        // Here the after-discount unit price goes through safeDivide, not the plain divide used
        // for ticket items.
        String afterPriceStr = NumberUtil.formatMoney(NumberUtil.safeDivide(amount, quantity));
        List<SdkGuider> sdkGuiders = printProduct.getSdkGuiders();
        String guiderStr = null;
        if (ListUtil.isNotEmpty(sdkGuiders)) {
            StringBuilder guiderStrBuilds = new StringBuilder(32);
            for (SdkGuider sdkGuider : sdkGuiders) {
                if (sdkGuider.getUid() != 0) {
                    guiderStrBuilds.append(sdkGuider.getName());
                    guiderStrBuilds.append(",");
                }
            }

            if (guiderStrBuilds.length() > 0) {
                guiderStrBuilds.deleteCharAt(guiderStrBuilds.length() - 1);
                guiderStr = guiderStrBuilds.toString();
            }
        }

        String discountStr = NumberUtil.formatNumber(KeyboardUtil.convertDiscount(printProduct.getPromotionDiscount()));
        String unit = getUnitName(printProduct.getSdkProduct());
        // Null unless the product belongs to a combo promotion whose group can be found.
        String promotionHint = describeComboPromotion(printProduct);
        appendItemLine(stringBuilder, unitPriceStr, priceStr, quantityStr, productName, barcode, afterPriceStr, remarks, guiderStr, taxStr, discountStr, NumberUtil.formatMoney(sellPrice), unit, promotionHint);
    }


    /**
     * Synchronized on the instance, so concurrent builds cannot interleave their writes to
     * printer, printHelper and the layout fields; the result is an optional beep command, the
     * header and item lines, then any framed descriptions.
     */
    public synchronized ArrayList<String> buildPrintLines(PrinterDriver printer) {
        // printer must be assigned before buildTemplate and fillHeader run, because both read its
        // font and newline strings.
        this.printer = printer;
        printHelper = new ReceiptFormatter(printer);

        LogUtil2.printLong("XXXXXXX maxLineLen = " + maxLineLen);
        ArrayList<String> list = new ArrayList<>();
        // The beep command is the very first entry, so it goes out before any text.
        if (AppSettings.enableStockCheck) {
            list.add(printer.beepCmdStr);
        }

        // buildTemplate sets itemTemplate and the column widths that fillHeader and the item
        // methods rely on, so this order must be kept.
        String buildStr = buildTemplate();
        ArrayList<String> templateList = fillHeader(buildStr);
        list.addAll(templateList);

        String receiptDescription = null;
        // The description is chosen by receiptType; type 9 and any unlisted type get no
        // description.
        if (receiptType == 1) {
            receiptDescription = getResourceString(R.string.receipt_undo_str);
        } else if (receiptType == 2) {
            receiptDescription = getResourceString(R.string.receipt_mdf_str);
        } else if (receiptType == 6) {
            receiptDescription = getResourceString(R.string.receipt_mdf_price_str);
        } else if (receiptType == 3) {
            receiptDescription = getResourceString(R.string.receipt_quick_str);
        } else if (this.receiptType == 8) {
            receiptDescription = getResourceString(R.string.kitchen_receipt_reprint_desc);
        } else if (this.receiptType == 11) {
            receiptDescription = getResourceString(R.string.kitchen_receipt_wake_up_desc);
        }

        // The wait description is framed and added before any type description, so both appear
        // when flag 5 is combined with a described type.
        if (flag != null && flag == 5) {
            ArrayList<String> desc = printHelper.wrapInFrame(getResourceString(R.string.kitchen_receipt_wait_desc));
            list.addAll(desc);
        }
        if (StringUtils.isValidString(receiptDescription)) {
            ArrayList<String> desc = printHelper.wrapInFrame(receiptDescription);
            list.addAll(desc);
        }

        // One extra blank line is added at the end when the company setting matches this code,
        // ignoring case.
        if (AppSettings.company.equalsIgnoreCase("JR2")) {
            list.add(printer.newlineStr);
        }

        return list;
    }

    /**
     * Merges duplicates by equals: the first occurrence is cloned, and each later equal item only
     * adds its quantity to that clone, e.g. A with quantity 1 and A with quantity 2 become one A
     * with quantity 3.
     */
    private ArrayList<SdkTicketItem> cloneTicketItems(List<SdkTicketItem> sdkTicketItems) {
        ArrayList<SdkTicketItem> result = new ArrayList<>();
        for (SdkTicketItem sdkTicketItem : sdkTicketItems) {
            // contains and indexOf are linear searches, so merging n items costs on the order of n
            // squared comparisons.
            if (!result.contains(sdkTicketItem)) {
                try {
                    result.add((SdkTicketItem) sdkTicketItem.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            } else {
                SdkTicketItem tempTicketItem = result.get(result.indexOf(sdkTicketItem));
                tempTicketItem.setQuantity(tempTicketItem.getQuantity().add(sdkTicketItem.getQuantity()));
            }
        }

        return result;
    }


    /**
     * Merges products that isAllSameProduct treats as identical into one deep copy; only the
     * quantity is summed, and every other field, amount included, stays as on the first
     * occurrence.
     */
    private ArrayList<Product> mergeProducts(List<Product> products) {
        ArrayList<Product> result = new ArrayList<>();
        for (Product product : products) {
            boolean have = false;
            for (Product p : result) {
                if (p.isAllSameProduct(product)) {
                    // The quantity is added to the copy held in result, not to the product passed
                    // in.
                    p.setQty(p.getQty().add(product.getQty()));
                    have = true;
                    break;
                }
            }

            if (!have) {
                result.add(product.deepCopy());
            }
        }

        return result;
    }

    /**
     * Builds the combo hint line "[ combo-name(currency total) ]" for a product in a combo
     * promotion, or returns null when the product is not in a combo or its group cannot be found.
     */
    private String describeComboPromotion(Product product) {

        LogUtil2.printLong("XXXX printProduct.getDiscountTypes() = " + product.getDiscountTypes());
        String comboName = null;
        if (product.getDiscountTypes().contains(DiscountType.PROMOTION_COMBO)) {
            LogUtil2.printLong("XXXX printProduct.getPromotionUid() = " + product.getPromotionUid());
            long promotionUid = product.getPromotionUid();

            SdkPromotionComboGroup sdkPromotionComboGroup = null;
            // The combo group is looked up first in the checkout context's in-memory groups by
            // promotion rule uid, and only when it is not found there in the combo group table.
            for (SdkPromotionComboGroup temp : GlobalState.checkoutContext.comboGroups) {
                if (temp.getSdkPromotionRule().getUid() == promotionUid) {
                    sdkPromotionComboGroup = temp;
                    break;
                }
            }

            if (sdkPromotionComboGroup == null) {
                ArrayList<SdkPromotionComboGroup> sdkPromotionComboGroups = PromotionComboGroupTable.getInstance().queryComboGroups("promotionRuleUid=?", new String[]{"" + promotionUid});
                if (ListUtil.isNotEmpty(sdkPromotionComboGroups)) {
                    sdkPromotionComboGroup = sdkPromotionComboGroups.get(0);
                }
            }

            if (sdkPromotionComboGroup == null) {
                return null;
            } else {
                BigDecimal promotionPrice = BigDecimal.ZERO;
                // The price shown is the sum of the amounts of all merged products in the same
                // combo promotion, e.g. amounts 12 and 8 give 20.
                for (Product p : products) {
                    if (p.getDiscountTypes().contains(DiscountType.PROMOTION_COMBO) && p.getPromotionUid() == promotionUid) {
                        promotionPrice = promotionPrice.add(p.getAmount());
                    }
                }
                // The line ends with the printer newline so it can be inserted as a line of its
                // own.
                comboName = "[ " + PosApplication.getInstance().getString(R.string.combo) + sdkPromotionComboGroup.getComboName() + "(" + Constants.currencySymbol + NumberUtil.formatMoney(promotionPrice) + ")" + " ]" + printer.newlineStr;
            }
        }

        return comboName;
    }


    /**
     * Returns the name of the product's base unit, falling back to the cnt_fen resource string
     * when the product, its base unit or its synced unit is null.
     */
    private String getUnitName(SdkProduct sdkProduct) {
        if (sdkProduct != null) {
            SdkProductUnit sdkProductUnit = sdkProduct.getBaseUnit();
            if (sdkProductUnit != null) {
                SyncProductUnit syncProductUnit = sdkProductUnit.getSyncProductUnit();
                if (syncProductUnit != null) {
                    return syncProductUnit.getName();
                }
            }
        }

        return getResourceString(R.string.cnt_fen);
    }

    /**
     * Prints package boundaries while products are rendered in order: when a new group batch
     * starts, it closes the previous group with a dotted line and prints the package title; when
     * an ungrouped product follows a group, it prints a dotted line and clears the group state.
     */
    protected void appendGroupHeader(Product product, StringBuilder stringBuilder) {
        LogUtil2.printLong("XXXX lastGroupBatchUid = " + lastGroupBatchUid);
        if (product.getGroupUid() > 0) {
            // Only a change of batch uid triggers a header, so consecutive products from one batch
            // share a single title; the same batch appearing again after a different one gets its
            // title again.
            if (lastGroupBatchUid != product.getGroupBatchUId()) {
                // No dotted line is printed before the first group, since lastGroupBatchUid is
                // still 0 at that point.
                if (lastGroupBatchUid != 0) {
                    stringBuilder.append(printHelper.dottedLine());
                }
                lastGroupBatchUid = product.getGroupBatchUId();
                TicketItemPackage ticketItemPackage = product.getTicketItemPackage();
                if (ticketItemPackage != null) {
                    BigDecimal qty = ticketItemPackage.getQty();
                    BigDecimal price = ticketItemPackage.getPrice();
                    String name = ticketItemPackage.getName();
                    // The package title is printed in big font, followed by the package price and
                    // quantity, for example "* name(price)   X 2", and the normal font is restored
                    // before the newline.
                    stringBuilder.append(printer.bigFontStr + "* " + name + "(" + Constants.currencySymbol + NumberUtil.formatMoney(price) + ")" + "   X " + NumberUtil.formatNumber(qty) + printer.normalFontStr + printer.newlineStr);
                }
            }
        } else {
            // Leaving a group for an ungrouped product closes the group with a dotted line; after
            // that, items no longer have their trailing dashes removed.
            if (lastGroupBatchUid != 0) {
                stringBuilder.append(printHelper.dottedLine());
            }
            lastGroupBatchUid = 0;
        }
    }
}
