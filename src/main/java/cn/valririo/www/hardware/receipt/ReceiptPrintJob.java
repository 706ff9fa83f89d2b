/*
 * Builds a customer receipt as a list of printer lines by filling the placeholders of a text
 * template. The data comes either from a checked-out Ticket with its product list or from a
 * HangTicket, whose socket order items are first turned into Products. buildPrintStrings, reached
 * through toPrintStrings, binds the printer, picks the template for the line width, resets the
 * running totals and pulls out the per-item template. It then sorts the products by promotion and
 * hands off to buildTicketReceipt or buildHangReceipt according to type. Both builders render
 * every product through appendGroupPackage and appendProduct, and those calls fill the totals that
 * the later summary placeholders read, so the product loop must run first.
 */
package cn.valririo.www.hardware.receipt;

import android.text.TextUtils;

import cn.garravan.valririo.sync.entity.SyncProductUnit;
import cn.valririo.www.cart.SellingManager;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.Constants;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.database.CashierDao;
import cn.valririo.www.database.GuiderDao;
import cn.valririo.www.database.RestaurantAreaDao;
import cn.valririo.www.hang.ManagerHangReceipt;
import cn.valririo.www.hardware.printer.PrinterDriver;
import cn.valririo.www.hardware.printer.ReceiptFormatter;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.HangTicket;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.mo.SocketHangOrder;
import cn.valririo.www.mo.SocketHangOrderItem;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.res.R;
import cn.valririo.www.util.CityUtils;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkProductUnit;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketDeliveryType;
import cn.valririo.www.vo.TicketItemPackage;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds per-print mutable state in fields: column widths, running totals, group tracking and the
 * item template. buildPrintStrings therefore resets these fields before every run and is
 * synchronized on the instance.
 */
public class ReceiptPrintJob extends PrintJob {

    /**
     * Full receipt template, chosen by line width in initTemplate and read by updateColumnWidths
     * and buildPrintStrings.
     */
    private String template;

    /**
     * Products printed in list order after sortByPromotion has sorted this list in place; the hang
     * constructor builds it as a LinkedList.
     */
    private List<Product> products;
    /**
     * Either a deep copy of the ticket's cashier or of the login cashier; buildTicketReceipt reads
     * its name and job number, while buildHangReceipt does its own lookup.
     */
    private SdkCashier cashier;
    /**
     * Set only by the ticket constructor; the hang constructor leaves it null.
     */
    private Ticket ticket;
    /**
     * Set only by the hang constructor; the ticket constructor leaves it null.
     */
    private HangTicket hangTicket;

    private ReceiptFormatter formatter;
    /**
     * Column widths in printer columns. updateColumnWidths overwrites them for line widths 32, 42,
     * 48 and 64, and appendProductLine uses them to pad the name, price and quantity fields.
     */
    private int nameWidth = 13;
    private int priceWidth = 6;
    private int qtyWidth = 5;

    /**
     * 0 for a hang receipt and 1 for a ticket receipt, set by the constructors. buildPrintStrings
     * sends type 1 to buildTicketReceipt and any other value to buildHangReceipt, and both
     * builders add a dashed centred header for 2 or 3.
     */
    private int type = 1;
    /**
     * Number of spaces after the product-name placeholder in itemTemplate, less one. It is
     * recomputed for every product line and lets a long name spill into that gap.
     */
    private int productNameSpaces = 0;
    /**
     * Upper bound for the padded name width: 17 when the item template holds all four numeric
     * fields, 19 otherwise. It is reset for every product line.
     */
    private int maxNameWidth = 17;

    /**
     * Batch uid of the last group package header printed. 0 means the previous product belonged to
     * no group, which appendGroupPackage uses to decide whether a dotted line is needed.
     */
    private long lastGroupBatchUid = 0;

    /**
     * Running totals summed by appendProduct and reset in buildPrintStrings. totalQty sums
     * quantities, originalTotal sums sell price times quantity plus each nonzero original
     * attribute value times quantity, and attributeTotal sums current attribute values times
     * quantity.
     */
    private BigDecimal totalQty = BigDecimal.ZERO;
    private BigDecimal originalTotal = BigDecimal.ZERO;
    private BigDecimal attributeTotal = BigDecimal.ZERO;

    /**
     * Set in buildPrintStrings, from the text between the two #item markers or from a width-based
     * default, and it must be set before any product is rendered.
     */
    private String itemTemplate = null;//每个单品格式化字符串

    @Override
    public List toPrintStrings(PrinterDriver printer) {

        // Delegates straight to buildPrintStrings, which needs the printer for widths, font codes
        // and newline codes.
        return buildPrintStrings(printer);
    }

    /**
     * Converts each socket order item with ManagerHangReceipt.toProduct, keeping item order. The
     * cashier is looked up by the order's cashier uid and falls back to a deep copy of the login
     * cashier when the query returns null or no rows.
     */
    public ReceiptPrintJob(HangTicket hangTicket) {
        this.type = 0;
        this.hangTicket = hangTicket;
        List<Product> products = new LinkedList<>();
        List<SocketHangOrderItem> items = hangTicket.getSdkSocketOrder().getItems();
        for (SocketHangOrderItem item : items) {
            Product product = ManagerHangReceipt.toProduct(item);
            products.add(product);
        }
        this.products = products;

        long cashierUid = hangTicket.getSdkSocketOrder().getCashierUid();
        List<SdkCashier> cashierList = CashierDao.getInstance().query("uid=?", new String[] { String.valueOf(cashierUid) });
        if (cashierList != null && cashierList.size() > 0) {
            this.cashier = cashierList.get(0);
        } else {
            this.cashier = GlobalState.cashierData.getLoginCashier().deepCopy();
        }
    }

    /**
     * Keeps the caller's product list as is, so sortByPromotion later reorders the caller's list.
     * The cashier is a deep copy of the ticket's cashier, or of the login cashier when the ticket
     * carries none.
     */
    public ReceiptPrintJob(Ticket ticket, List<Product> products) {
        this.type = 1;
        this.ticket = ticket;
        this.products = products;
        SdkTicket sdkTicket = ticket.getSdkTicket();
        SdkCashier sdkCashier = sdkTicket.getSdkCashier();
        if (sdkCashier != null) {
            this.cashier = sdkCashier.deepCopy();
        } else {
            this.cashier = GlobalState.cashierData.getLoginCashier().deepCopy();
        }

        LogUtil2.printLong("XXXXXXX TableReceiptJobNew");
    }

    /**
     * 初始化打印模板
     */
    private void initTemplate() {

        // Line width 32 selects the narrow template; every other width uses the 80 template.
        // Column widths are then derived from the chosen template, so this must run after printer
        // and maxLineLen are known.
        LogUtil2.printLong("DDDDDD maxLineLen:" + maxLineLen);
        this.template = (maxLineLen == 32) ? AppSettings.chitPrinterTemplateText : AppSettings.chitPrinterTemplate80;
        updateColumnWidths();
    }

    /**
     * 增加单个商品行，跟格式有关
     *
     * @param sb              字符串拼接
     * @param price           单价
     * @param amount          小计
     * @param qty             数量
     * @param name            名称
     * @param barcode         条码
     * @param discountedPrice 折后价（小计/数量）
     * @param tag             附加
     * @param guiderStr       导购员
     * @param unitName        单位
     * @param taxFeeStr       税费
     */
    private void appendProductLine(boolean isGroup, StringBuilder sb, String price, String amount,
                                   String qty, String name, String barcode, String discountedPrice, String tag, String guiderStr, String taxFeeStr, String disStr, String taxedPrice, String unitName) {
        // Renders one product into sb. It fills the numeric and text placeholders first and then
        // lays out the name in one of three ways: padded in place, padded into the spare spaces
        // after the placeholder, or wrapped over several lines with the later lines indented under
        // the name column. Group members (isGroup) show a single blank in every price-like column,
        // so only quantity and text fields appear. disStr fills the discount field and taxedPrice
        // the after-tax unit price field. A non-empty tag is wrapped to the full line width and
        // printed below the product.
        if (barcode == null) {
            barcode = "";
        }
        // Example: an item template with quantity, discounted price, unit price and subtotal gives
        // 4 and a cap of 17. Each width-based default template has three of these fields, so it
        // gets 19.
        int itemFieldCount = countItemFields(itemTemplate);//商品要显示的信息条目数量
        if (itemFieldCount == 4) {
            maxNameWidth = 17;
        } else {
            maxNameWidth = 19;
        }
        // Remark placeholders are dropped from the item line because remarks travel in tag.
        // Price-like values are right-aligned to priceWidth and quantity to qtyWidth, and a null
        // guider shows the null_str resource. The name placeholder is left in place for the layout
        // steps below.
        String line = itemTemplate
                .replace("#{备注}\n", "")
                .replace("#{备注}", "")
                .replace("#{备注-换行}\n", "")
                .replace("#{备注-换行}", "")
                .replace("#{条码}", barcode)
                .replace("#{单价}", StringUtils.flushRight(' ', priceWidth, isGroup ? " " : price, printer))
                .replace("#{数量}", StringUtils.flushRight(' ', qtyWidth, qty, printer))
                .replace("#{小计}", StringUtils.flushRight(' ', priceWidth, isGroup ? " " : amount, printer))
                .replace("#{折后价}", StringUtils.flushRight(' ', priceWidth, isGroup ? " " : discountedPrice, printer))
                .replace("#{导购员}", guiderStr == null ? getResourceString(R.string.null_str) : guiderStr)
                .replace("#{单位}", unitName)
                .replace("#{税费}", StringUtils.flushRight(' ', priceWidth, isGroup ? " " : taxFeeStr, printer))
                .replace("#{折扣}", StringUtils.flushRight(' ', priceWidth, isGroup ? " " : disStr, printer))
                .replace("#{税后单价}", StringUtils.flushRight(' ', priceWidth, isGroup ? " " : taxedPrice, printer));

        //商品名称占位符后面的空格数（去掉一个）
        productNameSpaces = 0;
        // Counts the spaces that directly follow the name placeholder in the raw item template.
        // Example: the 32-column default has two spaces before the unit price, so the count is 2,
        // and after keeping one as a separator productNameSpaces becomes 1.
        int symbal = itemTemplate.indexOf("#{商品名称}") + "#{商品名称}".length();
        int length = itemTemplate.length();
        while (symbal < length) {
            char charAt = itemTemplate.charAt(symbal);
            if (charAt == ' ') {
                ++productNameSpaces;
                ++symbal;
            } else {
                break;
            }
        }
        // With no trailing spaces the value stays 0 instead of going negative.
        if (productNameSpaces < 1) {
            productNameSpaces = 0;
        } else {
            --productNameSpaces;
        }
        LogUtil2.logError("dev", "productNameSpaceLenth===" + productNameSpaces);

        // Printed width of the name as measured by StringUtils, compared against the column widths
        // below.
        int strWidth = StringUtils.getStringWidthDefault(name, printer);
        // True when the name placeholder ends its line in the filled template. The name then has
        // the line to itself and is only padded, never wrapped.
        boolean needNewLine = line.contains("#{商品名称}\n");
        LogUtil2.logError("dev", "needNewLine===" + needNewLine);
        // Wrapping is considered only for a name wider than nameWidth on a line it shares with
        // other columns.
        if (!needNewLine && strWidth > nameWidth) {
            // Wrap only when even the spare spaces after the placeholder cannot hold the name.
            if (strWidth > nameWidth + productNameSpaces) {
                //商品名称超出可用宽度，拆分为多行
                String prefix;
                StringBuilder prefixSb;

                // Each template line is handled separately and ends with the printer's newline
                // code. Only the line holding the name placeholder is rewritten.
                for (String lineItem : line.split("\n")) {
                    if (lineItem.contains("#{商品名称}")) {
                        prefixSb = new StringBuilder();
                        // Text before the placeholder, with big, medium and normal font codes
                        // removed so that only visible characters count. prefixSb becomes that
                        // many spaces and indents the wrapped name lines under the name column.
                        prefix = lineItem.substring(0, lineItem.indexOf("#{商品名称}"));
                        if (prefix.contains(printer.bigFontStr)) {
                            prefix = prefix.replace(printer.bigFontStr, "");
                        }
                        if (prefix.contains(printer.mediumFontStr)) {
                            prefix = prefix.replace(printer.mediumFontStr, "");
                        }
                        if (prefix.contains(printer.normalFontStr)) {
                            prefix = prefix.replace(printer.normalFontStr, "");
                        }
                        int blankLen = StringUtils.getStringWidth(prefix, false, printer);
                        for (int k = 0; k < blankLen; k++) {
                            prefixSb.append(' ');
                        }
                        // Example with 32 columns and the default template: nameWidth 12 plus 1
                        // spare space gives 13, under the cap of 19, so 13 is used. A template
                        // with a single numeric field allows twice nameWidth instead.
                        int width = nameWidth + productNameSpaces;
                        if (itemFieldCount == 1) {
                            width = nameWidth * 2;
                        } else if (width > maxNameWidth) {
                            width = maxNameWidth;
                        }
                        // Splits the name into chunks that each fit within width printer columns.
                        List<String> namelines = formatter.splitLinesPlain(name, width);
                        for (int j = 0; j < namelines.size(); j++) {
                            String namej = namelines.get(j);
                            if (j == 0) {
                                String namelineStr = namelines.get(0);
                                // A first chunk narrower than width gets a trailing space so it
                                // stays apart from the next column.
                                if (StringUtils.getStringWidthDefault(namelineStr, printer) < width) {
                                    namelineStr += " ";
                                }
                                // When spare spaces exist, the placeholder and those spaces are
                                // replaced together by the padded chunk. This keeps the following
                                // columns where the template put them.
                                if (productNameSpaces > 0) {
                                    StringBuilder spaceBuf = new StringBuilder();
                                    spaceBuf.append("#{商品名称}");
                                    for (int k = 0; k < productNameSpaces; k++) {
                                        spaceBuf.append(' ');
                                    }
                                    LogUtil2.logError("dev", "====" + spaceBuf + "====");
                                    lineItem = lineItem.replace(spaceBuf.toString(), StringUtils.flushLeft(' ', width, namelineStr, printer));
                                } else {
                                    lineItem = lineItem.replace("#{商品名称}", StringUtils.flushLeft(' ', width, namelineStr, printer));
                                }
                                // The first chunk line is written directly. line is cleared so the
                                // final sb.append(line) below adds nothing twice.
                                sb.append(lineItem + printer.newlineStr);
                                line = "";
                            } else {
                                // Continuation chunks reuse the big or medium font of the template
                                // line and then switch back to normal font. Each chunk is indented
                                // by prefixSb and padded to two columns short of the full line
                                // width.
                                if (StringUtils.isValidString(printer.bigFontStr) && lineItem.contains(printer.bigFontStr)) {
                                    namej = printer.bigFontStr + namej + printer.normalFontStr;
                                    namej = prefixSb.toString() + StringUtils.flushLeft(' ', maxLineLen - 2, namej, printer);
                                    sb.append(namej + printer.newlineStr);
                                } else if (StringUtils.isValidString(printer.mediumFontStr) && lineItem.contains(printer.mediumFontStr)) {
                                    namej = printer.mediumFontStr + namej + printer.normalFontStr;
                                    namej = prefixSb.toString() + StringUtils.flushLeft(' ', maxLineLen - 2, namej, printer);
                                    sb.append(namej + printer.newlineStr);
                                } else {
                                    namej = prefixSb.toString() + StringUtils.flushLeft(' ', maxLineLen - 2, namej, printer);
                                    sb.append(namej + printer.newlineStr);
                                }
                            }
                        }
                    } else {
                        // Template lines without the name placeholder are copied unchanged.
                        sb.append(lineItem + printer.newlineStr);
                    }
                }
            } else {
                StringBuffer spaceBuf = new StringBuffer();
                for (int k = 0; k < productNameSpaces; k++) {
                    spaceBuf.append(' ');
                }
                // In this branch the name is wider than nameWidth but no wider than nameWidth +
                // productNameSpaces. The placeholder and its trailing spaces are replaced by the
                // name padded to nameWidth + productNameSpaces, or to maxNameWidth when the sum
                // exceeds that cap.
                int width = nameWidth + productNameSpaces > maxNameWidth ? maxNameWidth : nameWidth + productNameSpaces;
                LogUtil2.printLong("PPPPPP spaceBuf = " + spaceBuf);
                line = line.replace("#{商品名称}" + spaceBuf, StringUtils.flushLeft(' ', width, name, printer));
            }
        } else {
            // The name fits, or sits alone on its line. It is padded to nameWidth plus the spare
            // spaces, capped at maxNameWidth. In the alone-on-its-line case the placeholder is
            // followed by a newline, so productNameSpaces is 0 and only the bare placeholder is
            // replaced.
            int width = nameWidth + productNameSpaces;
            StringBuffer spaceBuf = new StringBuffer();
            for (int k = 0; k < productNameSpaces; k++) {
                spaceBuf.append(' ');
            }
            width = width > maxNameWidth ? maxNameWidth : width;
            LogUtil2.printLong("PPPPPP spaceBuf = " + spaceBuf);
            line = line.replace("#{商品名称}" + spaceBuf, StringUtils.flushLeft(' ', width, name, printer));
        }
        // Empty after the wrapping branch, otherwise the whole filled item line.
        sb.append(line);
        // Spec, remark and attribute text printed under the product, wrapped to maxLineLen.
        if (tag != null && !tag.equals("")) {

            List<String> taglines = formatter.splitLinesPlain(tag, maxLineLen);
            for (String tagline : taglines) {
                sb.append(tagline + printer.newlineStr);
            }
        }
    }

    /**
     * 添加商品
     *
     * @param product
     * @param sb
     */
    private void appendProduct(Product product, StringBuilder sb) {
        // Gathers the figures for one product, adds to the running totals and builds the tag text
        // before calling appendProductLine. Example: sell price 12 and quantity 2 add 24 to
        // originalTotal and 2 to totalQty.
        SdkProduct sdkProduct = product.getSdkProduct();
        BigDecimal qty = product.getQty();
        BigDecimal amount = product.getAmount();
        BigDecimal origAmount = sdkProduct.getSellPrice().multiply(qty);
        originalTotal = originalTotal.add(origAmount);
        totalQty = totalQty.add(qty);

        // The spec description starts the tag. It must not be null, because tag.equals and
        // tag.length are called on it below.
        String tag = SellingManager.getSpecDescription(sdkProduct);
        // Parts of the tag are joined by a comma, or by the printer newline when the item template
        // uses the remark-with-newline placeholder.
        String enter = ",";
        if (itemTemplate.contains("#{备注-换行}")) {
            enter = printer.newlineStr;
        }
        List<SdkProductAttribute> sdkProductAttributes = product.getTags();
        // Because && binds tighter than ||, this block runs when the product has a non-empty
        // remark or at least one attribute.
        if(product.getRemarks() != null && !product.getRemarks().equals("")
                || sdkProductAttributes != null && sdkProductAttributes.size() > 0) {
            if (ListUtil.isNotEmpty(sdkProductAttributes)) {
                for (SdkProductAttribute attribute : sdkProductAttributes) {
                    // Only attributes with a nonzero original value count. Example: original value
                    // 3, current value 2 and quantity 2 add 6 to originalTotal and 4 to
                    // attributeTotal.
                    BigDecimal bdOriAttributeValue = NumberUtil.parseDecimal(attribute.getOriginalAttributeValue());
                    if (bdOriAttributeValue.compareTo(BigDecimal.ZERO) != 0) {
                        BigDecimal attributeTotalTemp = new BigDecimal(attribute.getAttributeValue()).multiply(product.getQty());
                        BigDecimal attributeAmountTemp = bdOriAttributeValue.multiply(product.getQty());
                        originalTotal = originalTotal.add(attributeAmountTemp);
                        attributeTotal = attributeTotal.add(attributeTotalTemp);
                    }
                }
            }
            StringBuffer description = GlobalState.buildAttributeText(sdkProductAttributes, true, enter);

            // The resulting tag order is spec description, then remark, then attribute text, each
            // joined by enter and with no leading separator when earlier parts are empty.
            String remarkStr = product.getRemarks();
            if (remarkStr != null && !remarkStr.equals("")) {
                if (tag.equals("")) {
                    tag = remarkStr;
                } else {
                    tag += enter + remarkStr;
                }
            }
            if (description.length() > 0) {
                if (tag.length() > 0) {
                    tag += enter + description;
                } else {
                    tag = description.toString();
                }
            }
        }
        // priceStr keeps the untaxed sell price; only the later after-tax column uses the adjusted
        // value.
        BigDecimal sellPrice = product.getSdkProduct().getSellPrice();
        String priceStr = NumberUtil.formatAmount(sellPrice);
        String amountStr = NumberUtil.formatAmount(amount);
        String qtyStr = NumberUtil.formatNumber(qty);
        String name = product.getSdkProduct().getName();
        String barcode = product.getSdkProduct().getBarcode();

        //税费
        BigDecimal tax = product.getTaxFee();
        // The tax fee is formatted for the tax column of the item line.
        String taxFeeStr = NumberUtil.formatAmount(tax);

        //税后单价需要减去单个税费
        if (AppSettings.enableCashAndCard && qty.compareTo(BigDecimal.ZERO) > 0
                && tax != null && tax.compareTo(BigDecimal.ZERO) != 0) {
            // When the cash-and-card setting is on and quantity is positive, the per-unit tax
            // (three decimals, half up) is taken off the price. Example: price 10, tax 1.5 and
            // quantity 2 give 0.750 per unit and an after-tax price of 9.250.
            sellPrice = sellPrice.subtract(tax.divide(qty, 3, BigDecimal.ROUND_HALF_UP));
        }

        //折后单价   商品小计/数量
        BigDecimal discountedPriceBd = NumberUtil.divide(amount, qty);
        // Discounted unit price is subtotal divided by quantity through NumberUtil.divide.
        // Example: subtotal 18 and quantity 2 give 9.
        String discountedPrice = NumberUtil.formatAmount(discountedPriceBd);
        //导购员名字
        String guiderStr = null;
        // Guider names are joined with commas and the trailing comma is removed. guiderStr stays
        // null when there are none, and appendProductLine then prints null_str.
        List<SdkGuider> sdkGuiders = product.getSdkGuiders();
        if (ListUtil.isNotEmpty(sdkGuiders)) {
            StringBuilder guiderSb = new StringBuilder(32);
            for (SdkGuider guider : sdkGuiders) {
                guiderSb.append(guider.getName()).append(",");
            }
            //去掉,号
            guiderSb.deleteCharAt(guiderSb.length() - 1);
            guiderStr = guiderSb.toString();
        }

        //商品个体打折
        BigDecimal itemDis = KeyboardUtil.convertDiscount(product.getPromotionDiscount());
        // The product's promotion discount is converted by KeyboardUtil before formatting.
        String itemDisStr = NumberUtil.formatNumber(itemDis);

        String unitName = unitName(product.getSdkProduct());
        // A positive group uid marks a member of a package, and its price columns print blank.
        boolean isGroup = product.getGroupUid() > 0;
        String disCountPriceStr = NumberUtil.formatAmount(sellPrice);

        appendProductLine(isGroup, sb, priceStr, amountStr, qtyStr, name, barcode, discountedPrice, tag, guiderStr
                , taxFeeStr, itemDisStr, disCountPriceStr, unitName);
    }

    /**
     * 替换#{牌号}
     *
     * @param printStr
     * @param markNO
     * @return
     */
    private final String replaceMarkNo(String printStr, String markNO) {
        // When managerCommFunction is 4 and the customer screen is enabled, the mark number is
        // always printed in big font. Any big or medium wrapper around the placeholder is removed
        // first so the font codes are not doubled. In every other case the placeholder gets the
        // plain value.
        if (AppSettings.managerCommFunction == 4 && AppSettings.enableCustomerScreen) {
            // The wrapper is removed only when the template has the placeholder both after a big
            // or medium code and before a normal code.
            if ((printStr.contains(printer.mediumFontStr + "#{牌号}") || printStr.contains(printer.bigFontStr + "#{牌号}"))
                    && printStr.contains("#{牌号}" + printer.normalFontStr)) {
                printStr = printStr
                        .replace(printer.bigFontStr + "#{牌号}" + printer.normalFontStr, "#{牌号}")
                        .replace(printer.mediumFontStr + "#{牌号}" + printer.normalFontStr, "#{牌号}");
            }
            printStr = printStr.replace("#{牌号}", printer.bigFontStr + markNO + printer.normalFontStr);
        } else {
            printStr = printStr.replace("#{牌号}", markNO);
        }

        return printStr;
    }

    /**
     * 添加商品数组包
     *
     * @param product
     * @param sb
     */
    private void appendGroupPackage(Product product, StringBuilder sb) {
        // A package header is printed when a group product starts a new batch. A dotted line
        // separates two consecutive batches and also closes a group when a non-group product
        // follows. Example: batches 7, 7, 9 and then a non-group product give header 7, two items,
        // a dotted line, header 9, one item, a dotted line and then the plain product.
        LogUtil2.printLong("XXXX lastGroupBatchUid = " + lastGroupBatchUid);
        if (product.getGroupUid() > 0) {
            if (lastGroupBatchUid != product.getGroupBatchUId()) {
                if (lastGroupBatchUid != 0) {
                    sb.append(formatter.dottedLine());
                }
                lastGroupBatchUid = product.getGroupBatchUId();
                TicketItemPackage groupPackage = product.getTicketItemPackage();
                // The header line is the package name, its formatted price with the currency
                // symbol in parentheses, then X and the formatted package quantity. The batch is
                // recorded even when the package object is null, so no header prints for that
                // batch.
                if (groupPackage != null) {
                    BigDecimal packageQty = groupPackage.getQty();
                    BigDecimal packagePrice = groupPackage.getPrice();
                    sb.append("* " + groupPackage.getName() + "(" + Constants.currencySymbol + NumberUtil.formatAmount(packagePrice)
                            + ")" + "   X " + NumberUtil.formatNumber(packageQty) + printer.newlineStr);
                }
            }
        } else {
            if (lastGroupBatchUid != 0) {
                sb.append(formatter.dottedLine());
            }
            lastGroupBatchUid = 0;
        }

    }

    /**
     * 结账时的格式化字符串
     */
    public ArrayList<String> buildTicketReceipt(String printstr) {
        // Fills the ticket template step by step. Table or mark number, times, people count and
        // the item block come first; the summary figures come only after the product loop has
        // filled the totals. The result is the status headers, then every template line with the
        // printer newline code appended, then an optional order contact block.
        SdkTicket sdkTicket = ticket.getSdkTicket();
        printstr = printstr.replace("#{收银员姓名}", cashier.getName()).replace("#{收银员工号}", cashier.getJobNumber());

        //单据号
        String ticketSn = "";
        printstr = printstr.replace("#{单据号}", ticketSn);


        // Tables are sorted in place by their natural order, and the area name is written only
        // when it differs from the previous table's. Example: tables A1 and A2 in area Hall and B1
        // in area Patio give HallA1,A2,PatioB1. A table with a show name prints as name(showName).
        List<SdkRestaurantTable> sdkRestaurantTables = ticket.getSdkRestaurantTables();
        if (ListUtil.isNotEmpty(sdkRestaurantTables)) {
            Collections.sort(sdkRestaurantTables);

            StringBuilder sb = new StringBuilder(32);
            String oldAreaName = "";
            for (int i = 0; i < sdkRestaurantTables.size(); i++) {
                SdkRestaurantTable sdkRestaurantTable = sdkRestaurantTables.get(i);
                String areaName = sdkRestaurantTable.getRestaurantAreaName();
                // A missing area name on the table falls back to a database lookup by area uid,
                // and then to an empty string.
                if (areaName == null || areaName.equals("")) {
                    long areaUid = sdkRestaurantTable.getRestaurantAreaUid();

                    List<SdkRestaurantArea> sdkRestaurantAreas = RestaurantAreaDao.getInstance().query("uid=?", new String[] {
                            areaUid + ""
                    });
                    if ((sdkRestaurantAreas != null) && (sdkRestaurantAreas.size() > 0)) {

                        areaName = sdkRestaurantAreas.get(0).getName();
                    } else {

                        areaName = "";
                    }
                }
                if ((i == 0) || (!oldAreaName.equals(areaName))) {

                    sb.append(areaName);
                    oldAreaName = areaName;
                }

                if (!TextUtils.isEmpty(sdkRestaurantTable.getShowName())) {
                    sb.append(sdkRestaurantTable.getName());
                    sb.append("(");
                    sb.append(sdkRestaurantTable.getShowName());
                    sb.append("),");
                } else {
                    sb.append(sdkRestaurantTable.getName());
                    sb.append(",");
                }
            }

            if (sb.length() > 0) {

                // Removes the trailing comma left by the last table.
                sb.deleteCharAt(sb.length() - 1);
            }
            String tableStr = sb.toString();
            LogUtil2.printLong("SBSBSBSBSSB:" + tableStr);
            printstr = replaceMarkNo(printstr, tableStr);
        } else {

            String markNo = ticket.getMarkNO();
            LogUtil2.printLong("markNo = " + markNo);
            // Without tables, the ticket's mark number is used. Null, empty or "0" count as no
            // mark and print null_str.
            if ((markNo != null) && (!markNo.equals("")) && (!markNo.equals("0"))) {

                printstr = replaceMarkNo(printstr, markNo);
            } else {
                printstr = replaceMarkNo(printstr, getResourceString(R.string.null_str));
            }
        }


        SdkTicketDeliveryType sdkTicketDeliveryType = sdkTicket.getSdkTicketDeliveryType();
        String ticketDeliveryTypeStr;
        // A null delivery type, or one equal to the NULL enum value, prints null_str.
        if (sdkTicketDeliveryType != null && !sdkTicketDeliveryType.equals(SdkTicketDeliveryTypeEnum.NULL)) {
            ticketDeliveryTypeStr = sdkTicketDeliveryType.getName();
        } else {
            ticketDeliveryTypeStr = getResourceString(R.string.null_str);
        }
        printstr = printstr.replace("#{点送方式}", ticketDeliveryTypeStr);

        //支付方式
        printstr = printstr.replace("#{支付方式}", "等待支付");
        //打印时间
        printstr = printstr.replace("#{打印时间}", DateUtils.getNowDateTimeString());
        //下单时间
        printstr = printstr.replace("#{下单时间}", sdkTicket.getDatetime());

        Integer peopleNum = sdkTicket.getPeopleNum();
        // A null, zero or negative people count prints null_str.
        if (peopleNum != null && peopleNum > 0) {

            printstr = printstr.replace("#{就餐人数}", "" + peopleNum);
        } else {

            printstr = printstr.replace("#{就餐人数}", getResourceString(R.string.null_str));
        }


        //就餐时长
        printstr = printstr.replace("#{就餐时长}", DateUtils.minutesSince(sdkTicket.getDatetime()) + getResourceString(R.string.minute));


        StringBuilder sb = new StringBuilder(10 * 32);
        //创造订单商品
        for (Product product : products) {

            // appendGroupPackage must run before appendProduct so that the package header appears
            // above its first member.
            appendGroupPackage(product, sb);
            appendProduct(product, sb);
        }

        String item = sb.toString();
        // With #item markers the extracted item template text is still in printstr, and the
        // rendered items replace it. This must happen before the ticket-level tax placeholder is
        // filled, or the item block would no longer match itemTemplate. Without markers the items
        // replace the product-info placeholder line.
        if (printstr.contains("#item")) {

            printstr = printstr.replace(itemTemplate, item);
            printstr = printstr.replace("#item\n", "");
            printstr = printstr.replace("#item", "");
        } else {

            printstr = printstr.replace("#{商品信息}\n", item);
        }


        BigDecimal taxFee = sdkTicket.getTaxFee();
        BigDecimal serviceFee = sdkTicket.getServiceFee();
        // Ticket-level tax and service fee, filled after the item block so that the item-level
        // placeholders of the same name were already handled per product.
        printstr = printstr.replace("#{税费}", NumberUtil.formatAmount(taxFee)).replace("#{服务费}", NumberUtil.formatAmount(serviceFee));

        String originalStr = NumberUtil.formatAmount(originalTotal);
        // Total, receivable and balance due all come from the ticket total, and the amount already
        // paid is always zero.
        printstr = printstr.replace("#{总计}", NumberUtil.formatAmount(sdkTicket.getTotalAmount()));
        printstr = printstr.replace("#{原价}", originalStr);

        String totalQtyStr = NumberUtil.formatNumber(totalQty);
        printstr = printstr.replace("#{总数}", totalQtyStr);
        //应收
        BigDecimal receivableMoney = sdkTicket.getTotalAmount();
        String receivableStr = NumberUtil.formatAmount(receivableMoney);
        printstr = printstr.replace("#{应收}", receivableStr);
        //实收
        String receiptStr = NumberUtil.formatAmount(ticket.getTakeMoney());
        // Amount received and change come from the ticket, not from the product sums.
        printstr = printstr.replace("#{实收}", receiptStr);
        //找零
        String changeMoneyStr = NumberUtil.formatAmount(ticket.getChangeMoney());
        printstr = printstr.replace("#{找零}", changeMoneyStr);
        //已付
        printstr = printstr.replace("#{已付}", NumberUtil.formatAmount(BigDecimal.ZERO));
        //尾款
        printstr = printstr.replace("#{尾款}", receivableStr);
        //整单折扣
        String discountStr = NumberUtil.formatNumber(KeyboardUtil.convertDiscount(sdkTicket.getDiscount()));
        // The whole-ticket discount is converted the same way as item discounts.
        printstr = printstr.replace("#{整单折扣}", discountStr);
        //节省金额
        if (printstr.contains("#{节省金额}")) {
            // Savings are originalTotal minus the normalized total. The tax is added back when the
            // cash-and-card setting is off, and the service fee is added back whenever it is
            // nonzero. Example: original 100, total 95, service fee 5 and no tax give savings of
            // 10.
            BigDecimal netAmount = NumberUtil.normalizeAmount(sdkTicket.getTotalAmount());
            BigDecimal saveAmount = originalTotal.subtract(netAmount);
            if(!AppSettings.enableCashAndCard && (taxFee != null && taxFee.compareTo(BigDecimal.ZERO) != 0)) {
                saveAmount = saveAmount.add(taxFee);
            }
            //加上服务费
            if(serviceFee != null && serviceFee.compareTo(BigDecimal.ZERO) != 0) {
                saveAmount = saveAmount.add(serviceFee);
            }
            printstr = printstr.replace("#{节省金额}", NumberUtil.formatAmount(saveAmount));
        }


        SdkCustomer sdkCustomer = sdkTicket.getSdkCustomer();


        // A customer counts only when present with a nonzero uid. Each member field gets its label
        // from the resources.
        if (sdkCustomer != null && sdkCustomer.getUid() != 0) {
            printstr = printstr.replace("#{会员姓名}", getResourceString(R.string.customer_str) + sdkCustomer.getName())
                    .replace("#{会员号}", getResourceString(R.string.customer_num_str) + sdkCustomer.getNumber())
                    .replace("#{会员电话}", getResourceString(R.string.tel_str) + sdkCustomer.getTel())
                    .replace("#{电话}", getResourceString(R.string.tel_str) + sdkCustomer.getTel());

            // Reward points print only for a ticket that is not reversed; a null value prints as
            // zero, and a reversed ticket prints 0.
            if (sdkTicket.getReversed() == 0) {

                BigDecimal customRewardPoint = ticket.getCustomerRewardPoint();
                if (customRewardPoint == null) {
                    customRewardPoint = BigDecimal.ZERO;
                }

                printstr = printstr.replace("#{本次积分}", NumberUtil.formatNumber(customRewardPoint));
            } else {

                printstr = printstr.replace("#{本次积分}", "0");
            }

            BigDecimal money = sdkCustomer.getMoney();
            String moneyStr = NumberUtil.formatAmount(money);
            printstr = printstr.replace("#{余额}", getResourceString(R.string.balance_str) + moneyStr);

            BigDecimal point = sdkCustomer.getPoint();
            if (point != null) {

                String pointStr = NumberUtil.formatNumber(point);
                printstr = printstr.replace("#{积分}", getResourceString(R.string.point_str) + pointStr);
            } else {

                // Without a point balance the points line is removed together with its newline.
                printstr = printstr.replace("#{积分}\n", "");
                printstr = printstr.replace("#{积分}", "");
            }

            String address = sdkCustomer.getAddress();
            if (StringUtils.isValidString(address)) {

                printstr = printstr.replace("#{地址}", address);
            } else {

                printstr = printstr.replace("#{地址}", getResourceString(R.string.null_str));
            }
        } else {

            // Without a customer the member lines are removed, each variant ending in a newline
            // first so that no empty line is left, and the points earned this time print 0.
            printstr = printstr.replace("#{会员姓名}\n", "").replace("#{会员姓名}", "");
            printstr = printstr.replace("#{会员号}\n", "").replace("#{会员号}", "");
            printstr = printstr.replace("#{余额}\n", "").replace("#{余额}", "");
            printstr = printstr.replace("#{积分}\n", "").replace("#{积分}", "");
            printstr = printstr.replace("#{地址}\n", "").replace("#{地址}", "");
            printstr = printstr.replace("#{本次积分}", "0");
            printstr = printstr.replace("#{会员电话}", "").replace("#{电话}", "");
        }

        LogUtil2.printLong("FFFFFF printStr = " + printstr);

        ArrayList<String> reps = new ArrayList<>();

        if (type == 3) {
            reps.addAll(formatter.centerTextDashed(getResourceString(R.string.add_print_receipt)));
        }

        if (type == 2) {
            reps.addAll(formatter.centerTextDashed(getResourceString(R.string.send_receipt)));
        }


        // A reversed ticket gets a deleted-sale or deleted-return header depending on its refund
        // flag. A non-reversed refund gets a return header. Each header is followed by a solid
        // line.
        if (sdkTicket.getReversed() == 1) {

            if (sdkTicket.getRefund() == 0) {
                reps.addAll(formatter.centerText(getResourceString(R.string.del_sale_receipt)));
                reps.add(formatter.solidLine());
            } else {
                reps.addAll(formatter.centerText(getResourceString(R.string.del_return_receipt)));
                reps.add(formatter.solidLine());
            }

        } else if (sdkTicket.getRefund() == 1) {

            reps.addAll(formatter.centerText(getResourceString(R.string.return_receipt)));
            reps.add(formatter.solidLine());
        }


        String remarkStr = ticket.getRemark();
        // With a remark the placeholder gets the remark label and text; otherwise the placeholder
        // and its newline are removed.
        if ((remarkStr != null) && (!remarkStr.equals(""))) {

            printstr = printstr.replace("#{备注}", getResourceString(R.string.mark_str) + remarkStr);
            printstr = printstr.replace("#{备注}\n", getResourceString(R.string.mark_str) + remarkStr + "\n");
        } else {

            printstr = printstr.replace("#{备注}\n", "");
            printstr = printstr.replace("#{备注}", "");
        }
        //导购员
        SdkGuider sdkGuider = ticket.getSdkGuider();
        LogUtil2.printLong("sdkGuider = " + sdkGuider);
        // The guider shows as name/job number only when present with a nonzero uid.
        if (sdkGuider != null && sdkGuider.getUid() != 0) {
            printstr = printstr.replace("#{导购员}", sdkGuider.getName() + "/" + sdkGuider.getJobNumber());
        } else {
            printstr = printstr.replace("#{导购员}", getResourceString(R.string.null_str));
        }

        //末尾追加一行，拆分后移除最后一行
        printstr += "\nGSKDL";
        // split drops trailing empty strings, so a sentinel line is appended first to keep the
        // template's trailing blank lines. The sentinel's own entry is then removed from the list.
        String[] lines = printstr.split("\\n");
        for (String line : lines) {
            if (line == null) {
                continue;
            }
            reps.add(line + printer.newlineStr);
        }
        reps.remove(reps.size() - 1);

        // The contact block is printed only when an order name, phone or address exists. The order
        // comment appears only inside that block.
        if ((ticket.getOrderName() != null && !ticket.getOrderName().equals(""))
                || (ticket.getOrderTel() != null && !ticket.getOrderTel().equals(""))
                || (ticket.getOrderAddress() != null && !ticket.getOrderAddress().equals(""))) {
            reps.add(formatter.solidLine());

            if (ticket.getOrderName() != null && !ticket.getOrderName().equals("")) {
                reps.add(getResourceString(R.string.name_str) + ticket.getOrderName() + printer.newlineStr);
            }

            if (ticket.getOrderTel() != null && !ticket.getOrderTel().equals("")) {
                reps.add(getResourceString(R.string.tel_str) + ticket.getOrderTel() + printer.newlineStr);
            }

            if (ticket.getOrderAddress() != null && !ticket.getOrderAddress().equals("")) {
                reps.add(getResourceString(R.string.addr_str) + ticket.getOrderAddress() + printer.newlineStr);
            }

            if (ticket.getOrderComment() != null && !ticket.getOrderComment().equals("")) {
                reps.add(getResourceString(R.string.customer_remarks_str) + ticket.getOrderComment() + printer.newlineStr);
            }
        }

        return reps;
    }

    private String nullToDefault(String str) {
        // Turns null into the null_str resource; empty strings pass through unchanged.
        return str == null ? getResourceString(R.string.null_str) : str;
    }

    /**
     * 创建挂单订单打印字符串
     *
     * @param printstr
     * @return
     */
    public ArrayList<String> buildHangReceipt(String printstr) {

        // Fills the hang template from the socket order in the same order as buildTicketReceipt.
        // The differences: the cashier is looked up again here and left blank when missing, the
        // order number is filled, amount received and balance equal the net amount, change and
        // paid are 0, and the tax and service fee placeholders are cleared.
        SocketHangOrder sdkSocketOrder = hangTicket.getSdkSocketOrder();

        long cashierUid = sdkSocketOrder.getCashierUid();
        ArrayList<SdkCashier> cashierList = CashierDao.getInstance().query("uid=?", new String[] { String.valueOf(cashierUid) });
        if (ListUtil.isNotEmpty(cashierList)) {
            SdkCashier cashier = cashierList.get(0);
            printstr = printstr.replace("#{收银员姓名}", cashier.getName()).replace("#{收银员工号}", cashier.getJobNumber());
        } else {
            printstr = printstr.replace("#{收银员姓名}", "").replace("#{收银员工号}", "");
        }
        //单据号
        printstr = printstr.replace("#{单据号}", sdkSocketOrder.getNumber() + "");

        SdkRestaurantArea sdkRestaurantArea = sdkSocketOrder.getSdkRestaurantArea();
        List<SdkRestaurantTable> sdkRestaurantTables = sdkSocketOrder.getSdkRestaurantTables();
        if (ListUtil.isNotEmpty(sdkRestaurantTables)) {
            Collections.sort(sdkRestaurantTables);

            StringBuilder sb = new StringBuilder(32);
            String oldAreaName = "";
            for (int i = 0; i < sdkRestaurantTables.size(); i++) {
                SdkRestaurantTable sdkRestaurantTable = sdkRestaurantTables.get(i);
                // The area name comes from the order's restaurant area for every table, so that
                // area must be non-null whenever tables exist. An empty name falls back to a
                // lookup by the table's area uid.
                String areaName = sdkRestaurantArea.getName();
                if (areaName == null || areaName.equals("")) {
                    long areaUid = sdkRestaurantTable.getRestaurantAreaUid();

                    List<SdkRestaurantArea> sdkRestaurantAreas = RestaurantAreaDao.getInstance().query("uid=?", new String[] {
                            areaUid + ""
                    });
                    if ((sdkRestaurantAreas != null) && (sdkRestaurantAreas.size() > 0)) {

                        areaName = sdkRestaurantAreas.get(0).getName();
                    } else {

                        areaName = "";
                    }
                }
                if ((i == 0) || (!oldAreaName.equals(areaName))) {

                    sb.append(areaName);
                    oldAreaName = areaName;
                }
                // Unlike the ticket receipt, only the table name is printed, without a show name.
                sb.append(sdkRestaurantTable.getName() + ",");
            }

            if (sb.length() > 0) {

                sb.deleteCharAt(sb.length() - 1);
            }
            String tableStr = sb.toString();
            LogUtil2.printLong("SBSBSBSBSSB:" + tableStr);
            printstr = replaceMarkNo(printstr, tableStr);
        } else {

            String markNo = sdkSocketOrder.getMarkNO();
            LogUtil2.printLong("markNo = " + markNo);
            if ((markNo != null) && (!markNo.equals("")) && (!markNo.equals("0"))) {

                printstr = replaceMarkNo(printstr, markNo);
            } else {
                printstr = replaceMarkNo(printstr, getResourceString(R.string.null_str));
            }
        }

        // Missing food type or payment prints null_str.
        printstr = printstr.replace("#{点送方式}", nullToDefault(sdkSocketOrder.getFoodType()))
                        .replace("#{支付方式}", nullToDefault(sdkSocketOrder.getPayment()))
                        .replace("#{打印时间}", DateUtils.getNowDateTimeString())
                        .replace("#{下单时间}", sdkSocketOrder.getDatetime());
        int count = hangTicket.getSdkSocketOrder().getCount();
        // A zero or negative count prints null_str.
        if (count > 0) {
            printstr = printstr.replace("#{就餐人数}", "" + count);
        } else {
            printstr = printstr.replace("#{就餐人数}", getResourceString(R.string.null_str));
        }
        // The order-number placeholder is filled only when a Ticket is set. It uses the last four
        // characters of the sn, for example "0123" for an sn ending in 0123, or null_str for a
        // blank sn or one shorter than four.
        if(ticket != null) {
            String sn = ticket.getSdkTicket().getSn();

            if(!StringUtils.isBlank(sn) && sn.length() >= 4 ) {
                printstr = printstr.replace("#{单号}", sn.substring(sn.length() - 4, sn.length()));
            } else {
                printstr = printstr.replace("#{单号}", getResourceString(R.string.null_str));
            }
        }

        StringBuilder sb = new StringBuilder(10 * 32);
        //创造订单商品
        for (Product product : products) {

            // Same rendering loop as for tickets; it fills totalQty and originalTotal for the
            // summary below.
            appendGroupPackage(product, sb);
            appendProduct(product, sb);
        }

        String item = sb.toString();
        if (printstr.contains("#item")) {

            // Replaces the extracted item template block before any later placeholder replacement
            // can change its text.
            printstr = printstr.replace(itemTemplate, item);
            printstr = printstr.replace("#item\n", "");
            printstr = printstr.replace("#item", "");
        } else {

            printstr = printstr.replace("#{商品信息}\n", item);
        }

        String originalStr = NumberUtil.formatAmount(originalTotal);
        // Total, receivable, received and balance all come from the order's net amount.
        printstr = printstr.replace("#{总计}", NumberUtil.formatAmount(sdkSocketOrder.getNetAmount()));
        printstr = printstr.replace("#{原价}", originalStr);

        String totalQtyStr = NumberUtil.formatNumber(totalQty);
        printstr = printstr.replace("#{总数}", totalQtyStr);
        //应收
        BigDecimal receivableMoney = sdkSocketOrder.getNetAmount();
        String receivableStr = NumberUtil.formatAmount(receivableMoney);
        printstr = printstr.replace("#{应收}", receivableStr);
        //实收
        String receiptStr = NumberUtil.formatAmount(sdkSocketOrder.getNetAmount());
        printstr = printstr.replace("#{实收}", receiptStr);
        //找零
        printstr = printstr.replace("#{找零}", "0");
        //已付
        printstr = printstr.replace("#{已付}", "0");
        //尾款
        printstr = printstr.replace("#{尾款}", receivableStr);
        //整单折扣
        String discountStr = NumberUtil.formatNumber(KeyboardUtil.convertDiscount(sdkSocketOrder.getDiscount()));
        printstr = printstr.replace("#{整单折扣}", discountStr);
        //节省金额
        if (printstr.contains("#{节省金额}")) {
            // Savings here are only originalTotal minus the normalized net amount, with no fee
            // adjustment.
            BigDecimal netAmount = NumberUtil.normalizeAmount(sdkSocketOrder.getNetAmount());
            BigDecimal saveAmount = originalTotal.subtract(netAmount);
            printstr = printstr.replace("#{节省金额}", NumberUtil.formatAmount(saveAmount));
        }

        SdkCustomer sdkCustomer = sdkSocketOrder.getSdkCustomer();
        // Same customer rule as for tickets: non-null with a nonzero uid.
        if (sdkCustomer != null && sdkCustomer.getUid() != 0) {
            printstr = printstr.replace("#{会员姓名}", getResourceString(R.string.customer_str) + sdkCustomer.getName())
                    .replace("#{会员号}", getResourceString(R.string.customer_num_str) + sdkCustomer.getNumber())
                    .replace("#{会员电话}", getResourceString(R.string.tel_str) + sdkCustomer.getTel())
                    .replace("#{电话}", getResourceString(R.string.tel_str) + sdkCustomer.getTel());


            String address = sdkCustomer.getAddress();
            if (StringUtils.isValidString(address)) {
                printstr = printstr.replace("#{地址}", address);
            } else {
                printstr = printstr.replace("#{地址}", getResourceString(R.string.null_str));
            }
        } else {
            printstr = printstr.replace("#{会员姓名}\n", "").replace("#{会员姓名}", "");
            printstr = printstr.replace("#{会员号}\n", "").replace("#{会员号}", "");
            printstr = printstr.replace("#{地址}\n", "").replace("#{地址}", "");
            printstr = printstr.replace("#{会员电话}", "").replace("#{电话}", "");
        }

        LogUtil2.printLong("FFFFFF printStr = " + printstr);

        ArrayList<String> reps = new ArrayList<>();

        if (type == 3) {
            reps.addAll(formatter.centerTextDashed(getResourceString(R.string.add_print_receipt)));
        }

        if (type == 2) {
            reps.addAll(formatter.centerTextDashed(getResourceString(R.string.send_receipt)));
        }


        // Same status header rules as the ticket receipt, read from the socket order's reversed
        // and refund flags.
        if (sdkSocketOrder.getReversed() == 1) {

            if (sdkSocketOrder.getRefund() == 0) {
                reps.addAll(formatter.centerText(getResourceString(R.string.del_sale_receipt)));
                reps.add(formatter.solidLine());
            } else {
                reps.addAll(formatter.centerText(getResourceString(R.string.del_return_receipt)));
                reps.add(formatter.solidLine());
            }

        } else if (sdkSocketOrder.getRefund() == 1) {

            reps.addAll(formatter.centerText(getResourceString(R.string.return_receipt)));
            reps.add(formatter.solidLine());
        }


        String remarkStr = sdkSocketOrder.getRemark();
        // With a remark the placeholder gets the remark label and text; otherwise the placeholder
        // and its newline are removed.
        if ((remarkStr != null) && (!remarkStr.equals(""))) {

            printstr = printstr.replace("#{备注}", getResourceString(R.string.mark_str) + remarkStr);
            printstr = printstr.replace("#{备注}\n", getResourceString(R.string.mark_str) + remarkStr + "\n");
        } else {

            printstr = printstr.replace("#{备注}\n", "");
            printstr = printstr.replace("#{备注}", "");
        }

        //导购员
        Long guiderUid = sdkSocketOrder.getGuiderUid();
        // The guider is looked up by the order's guider uid. When no row is found the placeholder
        // prints null_str.
        ArrayList<SdkGuider> guiderList = GuiderDao.getInstance().query("uid=?", new String[] { String.valueOf(guiderUid) });
        if (ListUtil.isNotEmpty(guiderList)) {

            SdkGuider guider = guiderList.get(0);
            LogUtil2.printLong("sdkGuider = " + guider);
            if (guider != null && guider.getUid() != 0) {
                String guiderStr = guider.getName() + "/" + guider.getJobNumber();
                String guiderName = "#{导购员}\n";
                printstr = printstr.replace(guiderName, guiderStr + "\n");
                printstr = printstr.replace("#{导购员}", guiderStr);
            }
        } else {
            printstr = printstr.replace("#{导购员}", getResourceString(R.string.null_str));
        }

        //挂单不打印税费和服务费
        printstr = printstr.replace("#{税费}", "").replace("#{服务费}", "");
        //末尾追加一行，拆分后移除最后一行
        printstr += "\nGSKDL";
        // Sentinel line handling as in buildTicketReceipt: it keeps trailing blank lines, and its
        // own entry is removed afterwards.
        String[] lines = printstr.split("\\n");
        for (String line : lines) {
            if (line == null) {
                continue;
            }
            reps.add(line + printer.newlineStr);
        }
        reps.remove(reps.size() - 1);

        return reps;
    }

    /**
     * The printer and formatter must be bound before initTemplate, because the template choice and
     * the column widths depend on the printer's line width. The totals and the group tracker are
     * reset so that a repeated call does not add to the previous sums.
     */
    public synchronized ArrayList<String> buildPrintStrings(PrinterDriver printer) {
        LogUtil2.printLong("FFFFFF template = " + template);
        this.printer = printer;
        this.formatter = new ReceiptFormatter(this.printer);
        initTemplate();

        totalQty = BigDecimal.ZERO;
        originalTotal = BigDecimal.ZERO;
        attributeTotal = BigDecimal.ZERO;
        lastGroupBatchUid = 0;
        // Template font markers become printer codes: [[ opens medium font, [% opens big font, and
        // both ]] and %] return to normal font.
        String printStr = template.replace("[[", printer.mediumFontStr)
                .replace("]]", printer.normalFontStr)
                .replace("[%", printer.bigFontStr)
                .replace("%]", printer.normalFontStr);
        LogUtil2.printLong("FFFFFF printStr = " + printStr);
        // Carriage returns are removed so that the later "\n" based replacements and splits match.
        printStr = printStr.replace("\r", "");//清除\r换行符

        //店名
        String company = "";
        // The store name comes from the login user's company and is blank when there is no user or
        // no company.
        if (GlobalState.loginUser != null) {
            company = GlobalState.loginUser.getCompany();
        }
        if (company != null && !company.equals("")) {

            printStr = printStr.replace("#{店名}", company);
        } else {

            printStr = printStr.replace("#{店名}", "");
        }

        //店址
        String address = "";
        // The store address is normalized by CityUtils and is blank when unavailable.
        if (GlobalState.loginUser != null && GlobalState.loginUser.getAddress() != null) {
            address = CityUtils.normalizeCityName(GlobalState.loginUser.getAddress());
        }
        printStr = printStr.replace("#{店址}", address);

        int startPos, endPos;
        if (printStr.contains("#item")) {

            // The item template is the text between the first and last #item marker. Adding 6
            // skips the marker and the character after it. Example: "#item\n#{商品名称} #{数量}\n#item"
            // yields "#{商品名称} #{数量}\n". A single marker, or no marker, falls back to a default for
            // 32, up to 42, or wider lines.
            startPos = printStr.indexOf("#item");
            endPos = printStr.lastIndexOf("#item");
            if (startPos < endPos) {

                startPos += 6;
                itemTemplate = (String) printStr.subSequence(startPos, endPos);
            } else {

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

        // The title resource switches when industryIndex is 5.
        String title = getResourceString(R.string.table_receipt);
        if (AppSettings.industryIndex == 5) {
            title = getResourceString(R.string.beauty_receipt);
        }

        ArrayList<String> reps = new ArrayList<>();
        // A hang receipt always gets the plain title. A ticket with refund flag 1 gets the title
        // followed by the delete label.
        if (type == 0) {

            reps.addAll(formatter.centerText(title));
        } else if (ticket.getSdkTicket().getRefund() == 1) {

            reps.addAll(formatter.centerText(title + " -- " + getResourceString(R.string.delete)));
        } else {

            reps.addAll(formatter.centerText(title));
        }

        reps.add(formatter.solidLine());

        // Sorting happens before either builder runs, so both render products in promotion order.
        sortByPromotion();
        if (type == 1) {
            reps.addAll(buildTicketReceipt(printStr));
        } else {
            reps.addAll(buildHangReceipt(printStr));
        }

        return reps;
    }

    /**
     * 获取商品单位（商品单位不存在则返回 份）
     *
     * @param product
     * @return
     */
    private String unitName(SdkProduct product) {
        // Returns the name of the base unit's sync unit. When the product, unit or sync unit is
        // missing, it returns the cnt_fen resource.
        if (product != null) {
            SdkProductUnit sdkProductUnit = product.getBaseUnit();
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
     * 按活动号从大到小排序
     */
    private void sortByPromotion() {
        // Sorts products in place by promotion uid, largest first. Collections.sort is stable, so
        // products with equal promotion uids keep their previous relative order.
        Collections.sort(products, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return comparePromotion((Product) lhs, (Product) rhs);
            }

            public int comparePromotion(Product p0, Product p1) {
                // Returning 1 when p1 has the larger uid puts p1 first. Example: uids 3, 7 and 0
                // sort to 7, 3, 0.
                if (p1.getPromotionUid() > p0.getPromotionUid()) {
                    return 1;
                } else if (p1.getPromotionUid() == p0.getPromotionUid()) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });
    }

    /**
     * Sets column widths for the known line widths 32, 42, 48 and 64. Any other width keeps the
     * previous values, starting from the field defaults 13/6/5. Without #item markers only
     * nameWidth changes. Example: 32 columns with #item gives name 12 and qty 4, with price 6
     * under "vellerelERP" and 4 otherwise.
     */
    private void updateColumnWidths() {
        // productNameSpaces is cleared here, but appendProductLine recomputes it for every product
        // line anyway.
        productNameSpaces = 0;
        if ("vellerelERP".equals(AppSettings.company)) {

            if (template.contains("#item")) {

                if (maxLineLen == 32) {

                    nameWidth = 12;
                    priceWidth = 6;
                    qtyWidth = 4;
                } else if (maxLineLen == 42) {

                    nameWidth = 14;
                    priceWidth = 6;
                    qtyWidth = 4;
                } else if (maxLineLen == 48) {

                    nameWidth = 16;
                    priceWidth = 7;
                    qtyWidth = 5;
                } else if (maxLineLen == 64) {

                    nameWidth = 16;
                    priceWidth = 7;
                    qtyWidth = 5;
                }
            } else {

                if (maxLineLen == 32) {

                    nameWidth = 12;
                } else if (maxLineLen == 42) {

                    nameWidth = 14;
                } else if (maxLineLen == 48) {

                    nameWidth = 16;
                } else if (maxLineLen == 64) {

                    nameWidth = 16;
                }
            }
        } else {

            // For any other company the price and quantity columns stay at 4, and 48-column lines
            // keep a 14-column name when #item markers exist.
            if (template.contains("#item")) {

                if (maxLineLen == 32) {

                    nameWidth = 12;
                    priceWidth = 4;
                    qtyWidth = 4;
                } else if (maxLineLen == 42) {

                    nameWidth = 14;
                    priceWidth = 4;
                    qtyWidth = 4;
                } else if (maxLineLen == 48) {

                    nameWidth = 14;
                    priceWidth = 4;
                    qtyWidth = 4;
                } else if (maxLineLen == 64) {

                    nameWidth = 16;
                    priceWidth = 4;
                    qtyWidth = 4;
                }
            } else {

                if (maxLineLen == 32) {

                    nameWidth = 12;
                } else if (maxLineLen == 42) {

                    nameWidth = 14;
                } else if (maxLineLen == 48) {

                    nameWidth = 16;
                } else if (maxLineLen == 64) {

                    nameWidth = 16;
                }
            }
        }
    }

    /**
     * Counts how many of the four numeric placeholders (quantity, discounted price, unit price,
     * subtotal) appear, so the result is 0 to 4. Repeats of one placeholder count once;
     * appendProductLine uses the count to choose maxNameWidth and the one-field wrap width.
     */
    private int countItemFields(String tmplt) {
        int cnt = 0;
        if (tmplt.contains("#{数量}")) {
            cnt++;
        }
        if (tmplt.contains("#{折后价}")) {
            cnt++;
        }
        if (tmplt.contains("#{单价}")) {
            cnt++;
        }
        if (tmplt.contains("#{小计}")) {
            cnt++;
        }
        LogUtil2.logError("dev", "isSimpleProductItem cnt ===" + cnt);
        return cnt;
    }
}
