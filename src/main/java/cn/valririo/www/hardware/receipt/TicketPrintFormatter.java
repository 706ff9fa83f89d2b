/*
 * Turns one sales ticket into a list of printer-ready lines by filling a text template that has
 * "#{...}" placeholders. buildPrintLines picks the template for the printer's line width and swaps
 * the template's font markers for printer codes. It then fills the header placeholders from the
 * ticket, cashier, tables and customer, and expands the item block once per product or ticket item
 * through appendProductLine or appendTicketItem, both of which end in fillTemplate. While items
 * are rendered, quantity and sell totals and per-rate tax buckets build up in fields, which later
 * fill the totals and the tax summary table, so items must be rendered before those are read.
 * Finally the text is split into lines, and banners, delivery details, a feedback line and an
 * optional coupon block are added around it.
 */
package cn.valririo.www.hardware.receipt;

import android.text.TextUtils;

import cn.garravan.valririo.checkout.vo.Coupon;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.sync.entity.SyncProductTagExt;
import cn.garravan.valririo.sync.entity.SyncProductUnit;
import cn.valririo.www.cart.SellingManager;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.Constants;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.customer.OnlinePaymentService;
import cn.valririo.www.database.ProductNutrientDao;
import cn.valririo.www.database.ProductTagExtDao;
import cn.valririo.www.database.ProductTagMappingDao;
import cn.valririo.www.database.RestaurantAreaDao;
import cn.valririo.www.hardware.printer.PrinterBase;
import cn.valririo.www.hardware.printer.PrinterDriver;
import cn.valririo.www.hardware.printer.ReceiptFormatter;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkProductNutrient;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.res.R;
import cn.valririo.www.util.CityUtils;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.PrepaidCardCost;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkProductTagMapping;
import cn.valririo.www.vo.SdkProductUnit;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketDeliveryType;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.ShoppingCardCost;
import cn.valririo.www.vo.TicketItemPackage;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Renders one ticket into printer lines by filling the receipt template chosen for the printer's
 * line width. Type 0 prints a Product list; types 1, 2, 3 and 6 print an SdkTicketItem list.
 * buildPrintLines resets the running totals, the tax maps, lastCategoryName and
 * lastGroupBatchUid on each call, but not groupByCategory.
 */
public class TicketPrintFormatter extends PrintJob {

    /**
     * Constructor for callers with no stall number, so archiveNo stays "". type is assigned before
     * setItems because setItems picks its cast by type. For a type outside 0, 1, 2, 3 and 6,
     * neither item list is set.
     */
    public TicketPrintFormatter(Ticket ticket, Object items, int type, Coupon coupon) {
        super();

        this.type = type;
        this.ticket = ticket;
        this.coupon = coupon;
        this.uid = ticket.getSdkTicket().getUid();

        setItems(items);
    }

    /**
     * Same as the four-argument constructor, but also stores archiveNo, which buildPrintLines
     * prints in big font in place of "#{档口}".
     */
    public TicketPrintFormatter(Ticket ticket, Object items, int type, Coupon coupon, String archiveNo) {
        super();

        this.type = type;
        this.ticket = ticket;
        this.coupon = coupon;
        this.uid = ticket.getSdkTicket().getUid();
        this.archiveNo = archiveNo;

        setItems(items);
    }

    /**
     * The casts are unchecked, so items must be a List<Product> for type 0 and a
     * List<SdkTicketItem> for types 1, 2, 3 and 6. A wrong element type only fails when an element
     * is read as that type.
     */
    private void setItems(Object items) {
        if (type == 0) {
            // Type 0 builds its own LinkedList from the deepCopy() results, so the category sort
            // in buildPrintLines reorders this list and not the caller's.
            List<Product> productList = new LinkedList<>();
            for (Product p : (List<Product>) items) {
                productList.add(p.deepCopy());
            }
            products = productList;
        } else if (type == 1 || type == 3 || type == 2 || type == 6) {
            // Ticket item types keep the caller's list reference, so the category sort in
            // buildPrintLines reorders the caller's list in place.
            sdkTicketItems = (List<SdkTicketItem>) items;
        }
    }

    /**
     * 真正的模板
     */
    private String template;
    /**
     * 商品名称列宽
     */
    private int nameWidth = 13;
    /**
     * 单价列宽
     */
    private int priceWidth = 6;
    /**
     * 数量列宽
     */
    private int quantityWidth = 4;
    /**
     * Besides choosing which item list is read, type picks the extra output: 3 adds a dashed
     * header, and 2 adds a dashed header plus delivery details after the body.
     */
    private int type = 0;
    //商品名称占位符后的空格数
    private int nameSpaceLength = 0;
    //商品名称列的最大宽度
    private int lineWidthLimit = 17;
    /**
     * 档口号
     */
    private String archiveNo = "";
    //税控汇总左侧（税率+金额）宽度
    private int taxSummaryLeftWidth = 20;
    //税控汇总右侧（税额）宽度
    private int taxSummaryRightWidth = 12;

    /**
     * Filled only for types 1, 2, 3 and 6, while products is filled only for type 0.
     * getProductNutrient and the render loop read whichever of the two is set.
     */
    private List<SdkTicketItem> sdkTicketItems;
    private List<Product> products;
    private Ticket ticket;
    /**
     * Recreated for the current printer on every buildPrintLines call. fillTemplate, the group
     * header and the summary builders all use it, so they only work once buildPrintLines has set
     * it.
     */
    private ReceiptFormatter formatter;
    /**
     * Sum of every rendered item's quantity, reset on each buildPrintLines call and printed for
     * "#{总数}".
     */
    private BigDecimal totalQuantity = BigDecimal.ZERO;
    /**
     * Sum of sell price × quantity for every item, plus original tag value × quantity for priced
     * tags. It is printed for "#{总计}" and is the starting point of the "#{节省金额}" figure.
     */
    private BigDecimal totalSellAmount = BigDecimal.ZERO;

    /**
     * Sum of each priced tag's current attribute value × quantity, reset on each buildPrintLines
     * call.
     */
    private BigDecimal totalAttributeAmount = BigDecimal.ZERO;
    private Coupon coupon;
    /**
     * Batch uid of the package whose header was printed last. 0 means the previous product was not
     * part of a package, so the next package header gets no dotted line before it.
     */
    private long lastGroupBatchUid = 0;
    /**
     * Per-item text block taken from the template in buildPrintLines before any item is rendered.
     * fillTemplate and both append methods read it, so they must not run before it is set.
     */
    private String itemTemplate = null;
    private boolean groupByCategory = false;
    /**
     * Category whose header line was printed last. A header is only emitted when an item's
     * category differs from this value, which gives one header per category only because the items
     * were sorted by category first.
     */
    private String lastCategoryName = "";
    /**
     * Set when the template contains "#{整单税控}". Each append method only feeds accumulateTax while
     * it is true.
     */
    boolean taxSummaryEnabled = false;
    /**
     * Maps a tax rate at scale 2 to its summed taxable base. Every key is set to scale 2 because
     * BigDecimal.equals compares scale, so 6 and 6.00 would otherwise land in two separate
     * buckets.
     */
    HashMap<BigDecimal, BigDecimal> taxBaseByRate = new HashMap<>(4);
    /**
     * Maps the same scale-2 rate keys to their summed tax. An entry is always put together with
     * the matching taxBaseByRate entry.
     */
    HashMap<BigDecimal, BigDecimal> taxAmountByRate = new HashMap<>(4);
    /**
     * Store-wide rate, read again in each append method just before accumulateTax, which uses it
     * to choose the service fee bucket.
     */
    private BigDecimal taxFeeRate;

    /**
     * PrintJob entry point. Each call rebuilds every line from scratch through buildPrintLines.
     */
    @Override
    public List toPrintStrings(PrinterDriver printer) {
        return buildPrintLines(printer);
    }

    private void chooseTemplate() {
        LogUtil2.printLong("DDDDDD maxLineLen:" + maxLineLen);
        // Widths 32, 48 and 64 map to their own template settings. Any other width, for example
        // 42, falls back to the 80 template.
        switch (maxLineLen) {
            case 32:
                template = AppSettings.ticketPrinterTemplate;
                break;
            case 48:
                template = AppSettings.ticketPrinterTemplate80;
                break;
            case 64:
                template = AppSettings.ticketPrinterTemplate110;
                break;
            default:
                template = AppSettings.ticketPrinterTemplate80;
                break;
        }

        // applyColumnWidths checks the chosen template for "#item", so it has to run after
        // template is assigned.
        applyColumnWidths();
    }

    /**
     * Appends one item to sb. Package items (isPackage) print blanks in every numeric column.
     * A null taxFee prints "Z" as the taxed flag. lineWidthLimit is 17
     * when exactly four numeric columns are present, and 19 otherwise.
     */
    private void fillTemplate(boolean isPackage, StringBuilder sb, String sellPrice, String amount, String quantity,
                              String productName, String productBcode, String discountPrice, String productDescription,
                              String guiderStr, BigDecimal taxFee, String promotionDiscount, String priceWithoutTax, String unitName, String originalAmount
            , String categoryStr, String productionDate, int shelfLife) {
        // A null barcode prints as an empty string instead of the text "null".
        String productBcodeStr = productBcode == null ? "" : productBcode;
        // For example "#{商品名称}  #{单价}#{数量}#{小计}" has three numeric columns, which gives a name
        // width limit of 19.
        int itemFieldCnt = countItemFields(itemTemplate);
        if (itemFieldCnt == 4) {
            lineWidthLimit = 17;
        } else {
            lineWidthLimit = 19;
        }
        // Remark placeholders are removed from the item block because the remark text is added
        // after the block as productDescription lines. The form with the trailing newline is
        // removed first, so no blank line is left behind.
        String itemTemplateRemarkReplaced = itemTemplate.replace("#{备注}\n", "").replace("#{备注}", "")
                .replace("#{备注-换行}\n", "").replace("#{备注-换行}", "");
        // The color and size placeholder always prints empty on this receipt.
        String itemStr = itemTemplateRemarkReplaced.replace("#{条码}", productBcodeStr).replace("#{颜色尺码}", "");

        // Numeric columns are right-aligned to priceWidth or quantityWidth. Package items get a
        // single space padded to the width instead of a money value. The original subtotal column
        // is one character wider than the other price columns.
        itemStr = itemStr.replace("#{单价}", StringUtils.flushRight(' ', priceWidth, isPackage ? " " : sellPrice, printer))
                .replace("#{数量}", StringUtils.flushRight(' ', quantityWidth, quantity, printer))
                .replace("#{小计}", StringUtils.flushRight(' ', priceWidth, isPackage ? " " : amount, printer))
                .replace("#{折后价}", StringUtils.flushRight(' ', priceWidth, isPackage ? " " : discountPrice, printer))
                .replace("#{导购员}", guiderStr == null ? getResourceString(R.string.null_str) : guiderStr)
                .replace("#{单位}", unitName)
                .replace("#{税费}", StringUtils.flushRight(' ', priceWidth, isPackage ? " " : NumberUtil.formatMoney(taxFee), printer))
                .replace("#{折扣}", StringUtils.flushRight(' ', priceWidth, isPackage ? " " : promotionDiscount, printer))
                .replace("#{税后单价}", StringUtils.flushRight(' ', priceWidth, isPackage ? " " : priceWithoutTax, printer))
                .replace("#{商品原价小计}", StringUtils.flushRight(' ', priceWidth + 1, isPackage ? " " : originalAmount, printer))
                .replace("#{商品含税标记}", taxFee != null && taxFee.compareTo(BigDecimal.ZERO) > 0 ? "S" : "Z");
        //品类
        if (TextUtils.isEmpty(categoryStr)) {
            // With no category header, the placeholder is only removed when a newline follows it.
            // A bare "#{品类}" stays here and is cleared by buildPrintLines after all items are
            // rendered.
            itemStr = itemStr.replace("#{品类}\n", "");
        } else {
            // A non-empty categoryStr only comes from the first item of each category run, so
            // later items of that category print no header.
            itemStr = itemStr.replace("#{品类}", categoryStr);
        }
        //生产日期、保质期
        if (!TextUtils.isEmpty(productionDate) && !productionDate.equalsIgnoreCase("null")) {
            // A production date that is empty or the literal text "null", in any case, counts as
            // missing, and its line is removed.
            itemStr = itemStr.replace("#{生产日期}", productionDate);
        } else {
            itemStr = itemStr.replace("#{生产日期}\n", "").replace("#{生产日期}", "");
        }
        // A shelf life of zero or less counts as missing, and its placeholder line is removed.
        if (shelfLife > 0) {
            itemStr = itemStr.replace("#{保质期}", "" + shelfLife);
        } else {
            itemStr = itemStr.replace("#{保质期}\n", "").replace("#{保质期}", "");
        }
        // Counts the spaces that directly follow the name placeholder in the raw item block. These
        // spaces are merged into the name column. For example, two spaces give 2, which the next
        // step lowers to 1.
        nameSpaceLength = 0;
        int nameStrIdx = itemTemplate.indexOf("#{商品名称}") + "#{商品名称}".length();
        int pLen = itemTemplate.length();
        while (nameStrIdx < pLen) {
            if (itemTemplate.charAt(nameStrIdx) == ' ') {
                nameSpaceLength++;
            } else {
                break;
            }
            nameStrIdx++;
        }

        if (nameSpaceLength > 1) {
            //最后会默认空一个
            nameSpaceLength = nameSpaceLength - 1;
        }
        LogUtil2.logError("chl", "productNameSpaceLenth===" + nameSpaceLength);
        // Name width is measured with the printer's width rule, so it can differ from the
        // character count.
        int productNameLength = StringUtils.getStringWidthDefault(productName, printer);
        // When the name placeholder ends its own line, the name gets the whole line and is never
        // wrapped.
        boolean productNewLine = itemStr.contains("#{商品名称}\n");
        LogUtil2.logError("chl", "needNewLine===" + productNewLine);
        // This branch pads the name to nameWidth plus the merged spaces and replaces the
        // placeholder together with those spaces, so the columns to its right keep their
        // positions.
        if (productNewLine || productNameLength <= nameWidth) {
            //商品名称单独成行，或名称未超出列宽
            int totalNameWidth = nameWidth + nameSpaceLength;
            StringBuffer spaceBuf = new StringBuffer();
            for (int i = 0; i < nameSpaceLength; i++) {
                spaceBuf.append(' ');
            }
            // For example, nameWidth 16 with 5 merged spaces gives 21, which is capped to 17 when
            // four numeric columns are present.
            if (totalNameWidth > lineWidthLimit) {
                totalNameWidth = lineWidthLimit;
            }
            LogUtil2.printLong("PPPPPP spaceBuf = " + spaceBuf);
            // Only nameSpaceLength spaces are consumed. With two template spaces, one is consumed
            // and one stays as a gap before the next column.
            itemStr = itemStr.replace("#{商品名称}" + spaceBuf, StringUtils.flushLeft(' ', totalNameWidth, productName, printer));
        } else {
            // Reached when the name is wider than nameWidth. Names wider than the name column plus
            // its merged spaces are wrapped; narrower ones use the padding branch further down.
            if (productNameLength > (nameWidth + nameSpaceLength)) {
                //名称超出列宽及其后空格，需要折行
                int splitWidth = nameWidth + nameSpaceLength;
                // The wrap width is capped by lineWidthLimit, just like the single-line width
                // above.
                if (splitWidth > lineWidthLimit) {
                    splitWidth = lineWidthLimit;
                }
                // Every line of the filled block is written to sb here, converting "\n" to the
                // printer's newline, which is why itemStr is cleared once the name line is
                // written.
                for (String line : itemStr.split("\n")) {
                    if (line.contains("#{商品名称}")) {
                        StringBuilder _sb = new StringBuilder();
                        // The text before the name placeholder, with font codes removed, is
                        // measured so that wrapped name lines are indented to start under the name
                        // column.
                        String head = line.substring(0, line.indexOf("#{商品名称}"));
                        if (head.contains(printer.bigFontStr)) {
                            head = head.replace(printer.bigFontStr, "");
                        }
                        if (head.contains(printer.mediumFontStr)) {
                            head = head.replace(printer.mediumFontStr, "");
                        }
                        if (head.contains(printer.normalFontStr)) {
                            head = head.replace(printer.normalFontStr, "");
                        }
                        int headLen = StringUtils.getStringWidth(head, false, printer);
                        for (int i = 0; i < headLen; i++) {
                            _sb.append(' ');
                        }
                        List<String> wrapProductName;
                        //只有一个数值列时，名称可占两倍列宽
                        if (itemFieldCnt == 1) {
                            // With only one numeric column, the wrap width becomes twice
                            // nameWidth, for example 24 for a nameWidth of 12.
                            splitWidth = nameWidth * 2;
                        }
                        // splitLinesPlain cuts the name into pieces no wider than splitWidth. The
                        // first piece replaces the placeholder, and each further piece gets its
                        // own line.
                        wrapProductName = formatter.splitLinesPlain(productName, splitWidth);
                        for (int i = 0; i < wrapProductName.size(); i++) {
                            if (i == 0) {
                                String firstProductName = wrapProductName.get(0);
                                // A first piece narrower than the column gets one space appended,
                                // so it does not run into the next column.
                                if (StringUtils.getStringWidthDefault(firstProductName, printer) < splitWidth) {
                                    firstProductName += " ";
                                }
                                // When spaces follow the placeholder, the placeholder and those
                                // spaces are replaced together, keeping the numeric columns
                                // aligned as in the single-line case.
                                if (nameSpaceLength > 0) {
                                    StringBuilder spaceStr = new StringBuilder();
                                    spaceStr.append("#{商品名称}");
                                    for (int k = 0; k < nameSpaceLength; k++) {
                                        spaceStr.append(' ');
                                    }
                                    LogUtil2.logError("chl", "====" + spaceStr + "====");
                                    line = line.replace(
                                            spaceStr.toString(),
                                            StringUtils.flushLeft(' ', splitWidth, firstProductName, printer));
                                } else {
                                    line = line.replace("#{商品名称}", StringUtils.flushLeft(' ', splitWidth, firstProductName, printer));
                                }
                                sb.append(line + printer.newlineStr);
                                // Clearing itemStr makes the sb.append(itemStr) after this branch
                                // add nothing, because these lines have already been written to
                                // sb.
                                itemStr = "";
                            } else {
                                // Wrapped lines repeat the big or medium font of the line that
                                // holds the name, then switch back to normal font, so every piece
                                // of the name prints in the same size. Each is padded to
                                // maxLineLen - 2.
                                if (StringUtils.isValidString(printer.bigFontStr) && line.contains(printer.bigFontStr)) {
                                    String lineStr = printer.bigFontStr + wrapProductName.get(i) + printer.normalFontStr;
                                    String normal = _sb.toString() + StringUtils.flushLeft(' ', maxLineLen - 2, lineStr, printer);
                                    sb.append(normal + printer.newlineStr);
                                } else if (StringUtils.isValidString(printer.mediumFontStr) && line.contains(printer.mediumFontStr)) {
                                    String lineStr = printer.mediumFontStr + wrapProductName.get(i) + printer.normalFontStr;
                                    String normal = _sb.toString() + StringUtils.flushLeft(' ', maxLineLen - 2, lineStr, printer);
                                    sb.append(normal + printer.newlineStr);
                                } else {
                                    // Lines with no font code in use get the same indent and
                                    // padding, without font codes.
                                    String normal = _sb.toString() + StringUtils.flushLeft(' ', maxLineLen - 2, wrapProductName.get(i), printer);
                                    sb.append(normal + printer.newlineStr);
                                }
                            }
                        }
                    } else {
                        // Lines of the block that do not hold the name are copied unchanged.
                        sb.append(line + printer.newlineStr);
                    }
                }
            } else {
                //名称超出列宽，但未超出列宽及其后空格
                StringBuffer spaceBuf = new StringBuffer();
                for (int i = 0; i < nameSpaceLength; i++) {
                    spaceBuf.append(' ');
                }
                // Here the name is wider than nameWidth but fits within the merged spaces. It is
                // padded only to nameWidth, or to lineWidthLimit if the sum is larger, and the
                // spaces are consumed.
                int totalNameWidth = nameWidth;
                if (nameWidth + nameSpaceLength > lineWidthLimit) {
                    totalNameWidth = lineWidthLimit;
                }
                LogUtil2.printLong("PPPPPP spaceBuf = " + spaceBuf);
                itemStr = itemStr.replace("#{商品名称}" + spaceBuf, StringUtils.flushLeft(' ', totalNameWidth, productName, printer));
            }
        }

        sb.append(itemStr);

        // The description is wrapped to the printer width, and each wrapped line is added below
        // the item's block.
        if (productDescription != null && !productDescription.equals("")) {
            for (String item : formatter.wrapText(productDescription)) {
                sb.append(item + printer.newlineStr);
            }
        }
    }


    /**
     * Adds one Product to the running totals, builds its description and display strings, and
     * passes them to fillTemplate. products is the whole sorted list, used only to total the
     * amount of the category whose header is being printed.
     */
    private void appendProductLine(Product product, StringBuilder sb, List<Product> products) {
        SdkProduct sdkProduct = product.getSdkProduct();

        BigDecimal quantity = product.getQty();
        BigDecimal amount = product.getAmount();

        // This local totalSellAmount hides the field of the same name. It holds list price ×
        // quantity, for example 12.50 × 2 = 25.00, and is added to the field and used for
        // "#{商品原价小计}".
        BigDecimal totalSellAmount = sdkProduct.getSellPrice().multiply(quantity);
        this.totalSellAmount = this.totalSellAmount.add(totalSellAmount);
        this.totalQuantity = this.totalQuantity.add(quantity);

        String categoryStr = "";
        // With sorted items A, A, B, the first A prints a header with the sum of both A amounts,
        // the second A prints none, and B prints its own. Combo products never start a header and
        // are left out of the sums.
        if (groupByCategory) {
            if (!product.getDiscountTypes().contains(DiscountType.PROMOTION_COMBO) && sdkProduct.getSdkCategory() != null && !lastCategoryName.equals(sdkProduct.getSdkCategory().getName())) {
                //有品类改变
                lastCategoryName = sdkProduct.getSdkCategory().getName();
                BigDecimal categoryAmount = BigDecimal.ZERO;
                for (Product protmp : products) {
                    if (!protmp.getDiscountTypes().contains(DiscountType.PROMOTION_COMBO) && protmp.getSdkProduct().getSdkCategory() != null
                            && lastCategoryName.equals(protmp.getSdkProduct().getSdkCategory().getName())) {
                        categoryAmount = categoryAmount.add(protmp.getAmount());
                    }
                }
                // The header is ">>", the category name, and the amount formatted by the
                // sell_print_amount resource.
                String finalAmountStr = PosApplication.getInstance().getString(R.string.sell_print_amount, NumberUtil.formatMoney(categoryAmount));
                categoryStr = ">>" + lastCategoryName + finalAmountStr;
            }
        }

        // The spec description is the base of the item's description lines.
        String productDescription = SellingManager.getSpecDescription(sdkProduct);
        BigDecimal tagsAmountTmp = BigDecimal.ZERO;


        // When the template has "#{备注-换行}", each part of the description goes on its own line.
        // Otherwise the parts are joined with commas.
        String newSplitTagSymbol = itemTemplate.contains("#{备注-换行}") ? printer.newlineStr : ",";
        List<SdkProductAttribute> sdkProductAttributes = product.getTags();

        // The description is only rebuilt when there is a remark or at least one tag. Otherwise
        // the spec description is printed as it is.
        if ((product.getRemarks() != null && !product.getRemarks().equals("")) || (product.getTags() != null && product.getTags().size() > 0)) {
            if (ListUtil.isNotEmpty(sdkProductAttributes)) {
                for (SdkProductAttribute sdkProductAttribute : sdkProductAttributes) {
                    BigDecimal currentTagAttr = NumberUtil.parseDecimal(sdkProductAttribute.getOriginalAttributeValue());
                    // Only tags with a non-zero original value are counted. Original value ×
                    // quantity goes into the sell total, for example 2 × 3 = 6, and current value
                    // × quantity goes into the attribute total.
                    if (currentTagAttr.compareTo(BigDecimal.ZERO) != 0) {
                        //标签附加属性总金额
                        BigDecimal tagsAmount = new BigDecimal(sdkProductAttribute.getAttributeValue()).multiply(product.getQty());
                        BigDecimal currentTagAmount = currentTagAttr.multiply(product.getQty());
                        this.totalSellAmount = this.totalSellAmount.add(currentTagAmount);
                        this.totalAttributeAmount = this.totalAttributeAmount.add(tagsAmount);
                    }
                }
            }
            StringBuffer attributesText = GlobalState.buildAttributeText(sdkProductAttributes, true, newSplitTagSymbol);
            String remark = product.getRemarks();
            String currentOrderSource = ticket.getOrderSource();
            // The spec description is dropped for orders whose source differs from the
            // self-operated source resource. A null source keeps it.
            if (currentOrderSource != null && !currentOrderSource.equals(getResourceString(R.string.order_source_ziying))) {
                productDescription = "";
            }
            // With spec "L", remark "no ice", attribute text "sugar" and a comma separator, the
            // result is "L,no ice,sugar". With no remark, the spec alone comes before the
            // attributes.
            if (remark != null && !remark.equals("")) {
                if (!productDescription.equals("")) {
                    remark = productDescription + newSplitTagSymbol + remark;
                }
            } else {
                remark = productDescription;
            }
            if (attributesText.length() > 0) {
                productDescription = remark.length() > 0 ? remark + newSplitTagSymbol + attributesText : attributesText.toString();
            } else {
                productDescription = remark;
            }
        }

        BigDecimal sellPrice = product.getSdkProduct().getSellPrice();
        String unitPriceStr = NumberUtil.formatMoney(sellPrice);

        String goodPriceStr = NumberUtil.formatMoney(amount);
        // A quantity that the item can express as a time length prints in that form. Otherwise the
        // number itself is printed.
        String cntStr = product.covertQty2Time();
        if (cntStr == null) {
            cntStr = NumberUtil.formatNumber(quantity);
        }
        String productName = product.getSdkProduct().getName();
        String productBcode = product.getSdkProduct().getBarcode();


        BigDecimal taxFee = product.getTaxFee();
        BigDecimal originalAmount;
        BigDecimal tagsAmount = product.getTagsAmount();
        product.getOriginalTagsAmount();

        // When the cash-and-card setting is on, the quantity is positive and the tax is non-zero,
        // the unit price column shows the price without tax and originalAmount becomes the
        // per-unit net amount at scale 3 HALF_UP, for example (23.00 - 2.00 - 1.00) / 2 = 10.000.
        // Otherwise originalAmount is the line amount.
        if (AppSettings.enableCashAndCard && quantity.compareTo(BigDecimal.ZERO) > 0 && taxFee != null && taxFee.compareTo(BigDecimal.ZERO) != 0) {
            sellPrice = sdkProduct.getSellPriceWithoutTax();
            originalAmount = amount.subtract(tagsAmount).subtract(taxFee).divide(quantity, 3, 4);
        } else {
            originalAmount = amount;
        }

        if (taxSummaryEnabled) {
            //整单税控
            BigDecimal serviceFee = product.getServiceFee();
            // taxFeeRate is refreshed before accumulateTax because accumulateTax reads it when
            // filing the service fee.
            taxFeeRate = GlobalState.userOption.getTaxFeeRate();
            BigDecimal serviceFeeTax = BigDecimal.ZERO;
            if (AppSettings.enableCrossShop && serviceFee != null && serviceFee.compareTo(BigDecimal.ZERO) != 0 && taxFeeRate != null && taxFeeRate.compareTo(BigDecimal.ZERO) != 0) {

                // Service fee tax is service fee × rate / 100 at scale 5 HALF_EVEN, for example 10
                // × 6 / 100 = 0.60000. It is only computed when the cross-shop setting is on and
                // both values are non-zero.
                serviceFeeTax = serviceFee.multiply(taxFeeRate).divide(NumberUtil.HUNDRED, 5, 6);
            }

            // When tax is split out and the product has a non-zero rate, the tags amount is added
            // back to the base passed to accumulateTax.
            if (AppSettings.enableCashAndCard && sdkProduct.getTaxFeeRate().compareTo(BigDecimal.ZERO) != 0) {
                accumulateTax(sdkProduct, taxFee, originalAmount.add(tagsAmount), serviceFee, serviceFeeTax);
            } else {
                accumulateTax(sdkProduct, taxFee, originalAmount, serviceFee, serviceFeeTax);
            }
        }

        // Products that cannot be discounted show "--". Otherwise the column shows amount /
        // quantity, the price actually paid per unit.
        String manualDiscountStr = sdkProduct.isDisableDiscountProduct() ? "--" : NumberUtil.formatMoney(NumberUtil.divide(amount, quantity));
        String guiderStr = null;
        List<SdkGuider> productGuiders = product.getSdkGuiders();
        if (ListUtil.isNotEmpty(productGuiders)) {
            StringBuilder guidersBuilder = new StringBuilder(32);
            // Guider names are joined with commas and the last comma is removed. The list is
            // non-empty here, so there is always a comma to remove.
            for (SdkGuider guider : productGuiders) {
                guidersBuilder.append(guider.getName()).append(",");
            }
            guidersBuilder.deleteCharAt(guidersBuilder.length() - 1);

            guiderStr = guidersBuilder.toString();
        }

        // The stored promotion discount is converted by KeyboardUtil.convertDiscount before it is
        // formatted for "#{折扣}".
        String promotionDiscountStr = NumberUtil.formatNumber(KeyboardUtil.convertDiscount(product.getPromotionDiscount()));

        // A line counts as free when both its amount and its manual discount are zero, and the
        // name then gets the free label in brackets as a prefix.
        if (product.getAmount().floatValue() == 0 && product.getManualDiscount().floatValue() == 0) {
            productName = "[" + getResourceString(R.string.product_print_free) + "]" + productName;
        }

        // Falls back to the default unit resource when the product has no synced base unit.
        String unitName = getUnitName(product.getSdkProduct());


        // discountAmount is the local list price × quantity, since tagsAmountTmp stays zero in
        // this method.
        String discountAmount = NumberUtil.formatMoney(totalSellAmount.add(tagsAmountTmp));

        String productionDate = sdkProduct.getProductionDate();
        int shelfLife = sdkProduct.getShelfLife();
        // A product counts as part of a package when its group uid is positive, and fillTemplate
        // then blanks its money columns. sellPrice, which is net of tax when tax is split out,
        // fills "#{税后单价}".
        fillTemplate(product.getGroupUid() > 0, sb, unitPriceStr, goodPriceStr, cntStr, productName, productBcode,
                manualDiscountStr, productDescription, guiderStr, taxFee, promotionDiscountStr, NumberUtil.formatMoney(sellPrice), unitName, discountAmount, categoryStr, productionDate, shelfLife);
    }

    /**
     * Renders one SdkTicketItem for types 1, 2, 3 and 6 with the same totals and tax handling as
     * appendProductLine, but never as a package and without group headers. A category header needs
     * non-empty discount types without combo, while the category sum also counts items whose
     * discount types are null.
     */
    public void appendTicketItem(StringBuilder sb, SdkTicketItem ticketItem) {
        String categoryStr = "";
        if (ticketItem.getSdkProduct().getSdkCategory() != null && groupByCategory) {
            if (ListUtil.isNotEmpty(ticketItem.getDiscountTypes()) && !ticketItem.getDiscountTypes().contains(DiscountType.PROMOTION_COMBO)
                    && !lastCategoryName.equals(ticketItem.getSdkProduct().getSdkCategory().getName())) {
                //有品类改变
                lastCategoryName = ticketItem.getSdkProduct().getSdkCategory().getName();
                BigDecimal categoryAmount = BigDecimal.ZERO;
                for (SdkTicketItem tmp : sdkTicketItems) {
                    if ((tmp.getDiscountTypes() == null || !tmp.getDiscountTypes().contains(DiscountType.PROMOTION_COMBO)) && tmp.getSdkProduct().getSdkCategory() != null
                            && lastCategoryName.equals(tmp.getSdkProduct().getSdkCategory().getName())) {
                        categoryAmount = categoryAmount.add(tmp.getTotalAmount());
                    }
                }
                // Unlike the product path, the category sum here is formatted with formatAmount
                // instead of formatMoney.
                String finalAmountStr = PosApplication.getInstance().getString(R.string.sell_print_amount, NumberUtil.formatAmount(categoryAmount));
                categoryStr = ">>" + lastCategoryName + finalAmountStr;
            }
        }

        BigDecimal quantity = ticketItem.getQuantity();
        BigDecimal amount = ticketItem.getTotalAmount();
        // Quantity is added before any other work, so every item counts toward "#{总数}", free items
        // included.
        totalQuantity = totalQuantity.add(quantity);


        BigDecimal sellPrice = ticketItem.getSellPrice();
        BigDecimal totalSellAmount = sellPrice.multiply(quantity);
        TicketPrintFormatter.this.totalSellAmount = TicketPrintFormatter.this.totalSellAmount.add(totalSellAmount);

        String unitPriceStr = NumberUtil.formatMoney(sellPrice);
        // goodPriceStr is the per-unit paid amount through safeDivide, for example 30.00 / 3 =
        // 10.00. It fills the discounted price column.
        String goodPriceStr = NumberUtil.formatMoney(NumberUtil.safeDivide(amount, quantity));
        String cntStr = ticketItem.covertQty2Time();
        if (cntStr == null) {
            cntStr = NumberUtil.formatNumber(quantity);
        }
        String productName = ticketItem.getName();
        String productBcode = ticketItem.getSdkProduct().getBarcode();
        BigDecimal taxFee = ticketItem.getTaxFee();
        BigDecimal tagsAmount = ticketItem.getTagsAmount();

        BigDecimal originalAmount;
        // Same net-of-tax rule as in appendProductLine: the price switches to the price without
        // tax and originalAmount becomes the per-unit net amount at scale 3.
        if (AppSettings.enableCashAndCard && quantity.compareTo(BigDecimal.ZERO) > 0 && taxFee != null && taxFee.compareTo(BigDecimal.ZERO) != 0) {
            sellPrice = ticketItem.getSdkProduct().getSellPriceWithoutTax();
            originalAmount = amount.subtract(tagsAmount).subtract(taxFee).divide(quantity, 3, 4);
        } else {
            originalAmount = amount;
        }

        // Tax accumulation follows the same steps as in appendProductLine, reading the item's own
        // service fee and taxFeeRate before accumulateTax.
        if (taxSummaryEnabled) {
            //整单税控
            BigDecimal serviceFee = ticketItem.getServiceFee();
            taxFeeRate = GlobalState.userOption.getTaxFeeRate();
            BigDecimal serviceFeeTax = BigDecimal.ZERO;
            if (AppSettings.enableCrossShop && serviceFee != null && serviceFee.compareTo(BigDecimal.ZERO) != 0 && taxFeeRate != null && taxFeeRate.compareTo(BigDecimal.ZERO) != 0) {
                serviceFeeTax = serviceFee.multiply(taxFeeRate).divide(NumberUtil.HUNDRED, 5, 6);
            }
            SdkProduct sdkProduct = ticketItem.getSdkProduct();
            if (AppSettings.enableCashAndCard && sdkProduct.getTaxFeeRate().compareTo(BigDecimal.ZERO) != 0) {
                accumulateTax(sdkProduct, taxFee, originalAmount.add(tagsAmount), serviceFee, serviceFeeTax);
            } else {
                accumulateTax(sdkProduct, taxFee, originalAmount, serviceFee, serviceFeeTax);
            }
        }

        // The description is built the same way as for products, from spec description, remark and
        // priced attribute text.
        String productDescription = SellingManager.getSpecDescription(ticketItem.getSdkProduct());
        BigDecimal tagsAmountTmp = BigDecimal.ZERO;


        String newSplitTagSymbol = itemTemplate.contains("#{备注-换行}") ? printer.newlineStr : ",";
        List<SdkProductAttribute> sdkProductAttributes = ticketItem.getSdkProductAttributes();
        if ((ticketItem.getRemarks() != null && !ticketItem.getRemarks().equals("")) || (sdkProductAttributes != null && sdkProductAttributes.size() > 0)) {

            if (ListUtil.isNotEmpty(sdkProductAttributes)) {
                for (SdkProductAttribute sdkProductAttribute : sdkProductAttributes) {
                    BigDecimal currentTagAttr = NumberUtil.parseDecimal(sdkProductAttribute.getOriginalAttributeValue());
                    if (currentTagAttr.compareTo(BigDecimal.ZERO) != 0) {
                        //标签附加属性总金额
                        BigDecimal tagsAmountTmpI3 = new BigDecimal(sdkProductAttribute.getAttributeValue()).multiply(ticketItem.getQuantity());
                        BigDecimal currentTagAmount = currentTagAttr.multiply(ticketItem.getQuantity());
                        this.totalSellAmount = this.totalSellAmount.add(currentTagAmount);
                        this.totalAttributeAmount = this.totalAttributeAmount.add(tagsAmountTmpI3);
                    }
                }
            }
            StringBuffer attributesText = GlobalState.buildAttributeText(sdkProductAttributes, true, newSplitTagSymbol);
            String sdkProductAttributesStr = attributesText.toString();
            String remark = ticketItem.getRemarks();
            String currentOrderSource = ticket.getOrderSource();
            if (currentOrderSource != null && !currentOrderSource.equals(getResourceString(R.string.order_source_ziying))) {
                productDescription = "";
            }
            if (remark != null && !remark.equals("")) {
                if (!productDescription.equals("")) {
                    remark = productDescription + newSplitTagSymbol + remark;
                }
            } else {
                remark = productDescription;
            }
            if (sdkProductAttributesStr.length() > 0) {
                productDescription = remark.length() > 0 ? remark + newSplitTagSymbol + sdkProductAttributesStr : sdkProductAttributesStr;
            } else {
                productDescription = remark;
            }
        }


        String goodAmountStr = NumberUtil.formatMoney(amount);
        // Despite its name, manualDiscountStr collects the guider names and fills the guider slot.
        // When there are no guiders it stays null and fillTemplate prints the null_str resource.
        String manualDiscountStr = null;
        List<SdkGuider> productGuiders = ticketItem.getSdkGuiders();
        if (ListUtil.isNotEmpty(productGuiders)) {
            StringBuilder guidersBuilder = new StringBuilder(32);
            for (SdkGuider guider : productGuiders) {
                guidersBuilder.append(guider.getName()).append(",");
            }
            guidersBuilder.deleteCharAt(guidersBuilder.length() - 1);

            manualDiscountStr = guidersBuilder.toString();
        }

        // The item's stored discount is converted by KeyboardUtil.convertDiscount for "#{折扣}".
        String promtionStr = NumberUtil.formatNumber(KeyboardUtil.convertDiscount(ticketItem.getDiscount()));
        String unitName = getUnitName(ticketItem.getSdkProduct());

        String discountAmount = NumberUtil.formatMoney(totalSellAmount.add(tagsAmountTmp));
        String productionDate = ticketItem.getProductionDate();
        int shelfLife = ticketItem.getShelfLife();
        // Argument mapping: unit sell price goes to "#{单价}", total amount to "#{小计}", and per-unit
        // amount to "#{折后价}"; isPackage is always false.
        fillTemplate(false, sb, unitPriceStr, goodAmountStr, cntStr, productName, productBcode, goodPriceStr,
                productDescription, manualDiscountStr, taxFee, promtionStr, NumberUtil.formatMoney(sellPrice), unitName, discountAmount, categoryStr, productionDate, shelfLife);
    }

    /**
     * Adds one item's base and tax to the bucket of its rate, then files the item's service fee in
     * a second bucket. The rate is the highest tax percent among the tag extras of all tags mapped
     * to the product, or the store rate when none exist, or zero, rounded to scale 2 HALF_UP (mode
     * 4).
     */
    private void accumulateTax(SdkProduct sdkProduct, BigDecimal taxFee,
                               BigDecimal originalAmount, BigDecimal serviceFee, BigDecimal serviceFeeTax) {

        // A null tax counts as zero, so the item still adds its base to a bucket.
        BigDecimal taxFeeTmp = taxFee == null ? BigDecimal.ZERO : taxFee;
        // If Tag taxMapping exist,summary by tag
        ProductTagMappingDao productTagMappingDao = ProductTagMappingDao.getInstance();
        ArrayList<SdkProductTagMapping> sdkProductTagMappings = productTagMappingDao.queryProductTagMappings("productUid=?", new String[]{"" + sdkProduct.getUid()});
        BigDecimal taxPrice = null;
        if (ListUtil.isNotEmpty(sdkProductTagMappings)) {
            List<Long> productTagUids = new ArrayList<>(sdkProductTagMappings.size());
            for (SdkProductTagMapping sdkProductTagMapping : sdkProductTagMappings) {
                productTagUids.add(sdkProductTagMapping.getProductTagUid());
                ArrayList<SyncProductTagExt> productTagExtList = ProductTagExtDao.getInstance().queryProductTagExts("productTagUid=?", new String[]{"" + sdkProductTagMapping.getProductTagUid()});
                if (ListUtil.isNotEmpty(productTagExtList)) {
                    //取最高税率
                    for (SyncProductTagExt productTagExt : productTagExtList) {
                        BigDecimal taxPercent = productTagExt.getTaxPercent();
                        // For tags carrying 5 and 13 percent, the bucket is 13.
                        if (taxPrice == null || taxPrice.compareTo(taxPercent) < 0) {
                            taxPrice = taxPercent;
                        }
                    }
                }
            }
        }
        //commodity taxrate
        if (taxPrice == null) {
            // Without tag extras the store-wide option rate is used, and a null there becomes
            // zero.
            taxPrice = GlobalState.userOption.getTaxFeeRate();
        }
        // For example 6 becomes 6.00, matching the scale of every other key.
        taxPrice = (taxPrice == null ? BigDecimal.ZERO : taxPrice).setScale(2, 4);

        // The first item at a rate creates both entries, and later items add to them.
        BigDecimal currentSellAmount = taxBaseByRate.get(taxPrice);
        if (currentSellAmount == null) {
            taxBaseByRate.put(taxPrice, originalAmount);
            taxAmountByRate.put(taxPrice, taxFeeTmp);
        } else {
            taxBaseByRate.put(taxPrice, currentSellAmount.add(originalAmount));
            taxAmountByRate.put(taxPrice, taxAmountByRate.get(taxPrice).add(taxFeeTmp));
        }

        // A non-zero service fee tax is filed under the store rate at scale 2, which is non-null
        // here because the callers only compute that tax when the rate is non-zero.
        if (serviceFeeTax != null && serviceFeeTax.compareTo(BigDecimal.ZERO) != 0) {
            taxPrice = taxFeeRate.setScale(2, 4);
            currentSellAmount = taxBaseByRate.get(taxPrice);
            if (currentSellAmount == null) {
                taxBaseByRate.put(taxPrice, serviceFee);
                taxAmountByRate.put(taxPrice, serviceFeeTax);
            } else {
                taxBaseByRate.put(taxPrice, currentSellAmount.add(serviceFee));
                taxAmountByRate.put(taxPrice, taxAmountByRate.get(taxPrice).add(serviceFeeTax));
            }
        } else {
            // Otherwise the service fee is filed as base in the 0.00 bucket, with its tax counted
            // as zero when null.
            BigDecimal serviceFeeTaxTmp = serviceFeeTax == null ? BigDecimal.ZERO : serviceFeeTax;
            taxPrice = BigDecimal.ZERO.setScale(2, 4);
            currentSellAmount = taxBaseByRate.get(taxPrice);
            if (currentSellAmount == null) {
                taxBaseByRate.put(taxPrice, serviceFee);
                taxAmountByRate.put(taxPrice, serviceFeeTaxTmp);
            } else {
                taxBaseByRate.put(taxPrice, currentSellAmount.add(serviceFee));
                taxAmountByRate.put(taxPrice, taxAmountByRate.get(taxPrice).add(serviceFeeTaxTmp));
            }
        }
    }

    /**
     * Fills "#{牌号}" with the ticket or table number.
     */
    private final String replaceTicketNo(String str, String ticketNo) {
        // With function mode 4 and the customer screen on, the number always prints in big font.
        // Any big or medium font the template put around the placeholder is stripped first, but
        // only when a normal-font code follows it.
        if (AppSettings.managerCommFunction == 4 && AppSettings.enableCustomerScreen) {
            if (str.contains(printer.mediumFontStr + "#{牌号}") || str.contains(printer.bigFontStr + "#{牌号}")) {
                if (str.contains("#{牌号}" + printer.normalFontStr)) {
                    str = str.replace(printer.bigFontStr + "#{牌号}" + printer.normalFontStr, "#{牌号}");
                    str = str.replace(printer.mediumFontStr + "#{牌号}" + printer.normalFontStr, "#{牌号}");
                }
            }
            str = str.replace("#{牌号}", printer.bigFontStr + ticketNo + printer.normalFontStr);
        } else {
            str = str.replace("#{牌号}", ticketNo);
        }

        return str;
    }

    /**
     * Builds one "method:" + currency symbol + amount entry per payment, joined by commas with
     * none trailing, then adds the customer point exchange.
     */
    public final String buildPaymentString() {
        StringBuilder resultBuilder = new StringBuilder(32);
        String payMethodStr;
        List<SdkTicketPayment> sdkTicketpayments = ticket.getSdkTicketpayments();
        int tmpi = 0;
        int sdkTicketpaymentsSize = sdkTicketpayments.size();

        BigDecimal totalPaid = BigDecimal.ZERO;

        SdkTicketPayment sdkTicketPayment;
        BigDecimal amount;
        for (; tmpi < sdkTicketpaymentsSize; ++tmpi) {
            sdkTicketPayment = sdkTicketpayments.get(tmpi);
            payMethodStr = sdkTicketPayment.getPayMethod();
            // Four in-store wallet method keys map to three display resources, with two keys
            // sharing one name.
            if (payMethodStr.equalsIgnoreCase("alipayInStore")) {
                payMethodStr = PosApplication.getInstance().getString(R.string.alipay);
            } else if (payMethodStr.equalsIgnoreCase("wxpayInStore")) {
                payMethodStr = PosApplication.getInstance().getString(R.string.wxpay);
            } else if (payMethodStr.equalsIgnoreCase("jdpayInStore")) {
                payMethodStr = PosApplication.getInstance().getString(R.string.jdpay);
            } else if (payMethodStr.equalsIgnoreCase("posScanJdPay")) {
                payMethodStr = PosApplication.getInstance().getString(R.string.jdpay);
            } else {
                // ERP-style pay method codes keep the payment's own method text.
                Integer sdkTicketPaymentCode = sdkTicketPayment.getPayMethodCode();
                if (OnlinePaymentService.isVellerelErpPayMethod(sdkTicketPaymentCode)) {
                    payMethodStr = sdkTicketPayment.getPayMethod();
                } else {
                    // The loop over pay methods has no break, so if several methods share a code
                    // the last one wins. Code 1 uses the cash resource, a zero displayNameId falls
                    // back to the API name, and an unmatched code keeps the raw method text.
                    for (SdkCustomerPayMethod spm : GlobalState.payMethods) {
                        if (spm.getCode().equals(sdkTicketPaymentCode)) {
                            if (sdkTicketPaymentCode.intValue() == 1) {
                                payMethodStr = PosApplication.getInstance().getString(R.string.pay_type_cash_space);
                            } else {
                                int displayNameId = spm.getDisplayNameId();
                                LogUtil2.printLong("displayNameId = " + displayNameId);
                                if (displayNameId != 0) {
                                    payMethodStr = PosApplication.getInstance().getString(displayNameId);
                                } else {
                                    payMethodStr = spm.getApiName();
                                }
                            }
                        }
                    }
                }
            }

            amount = sdkTicketPayment.getAmount();
            totalPaid = totalPaid.add(amount);


            resultBuilder.append(payMethodStr + ":" + Constants.currencySymbol + NumberUtil.formatMoney(amount));
            if (tmpi != sdkTicketpaymentsSize - 1) {
                resultBuilder.append(",");
            }
        }
        // 积分抵现
        BigDecimal customerPointExchange = ticket.getAppliedMoneyFromCustomerPoint();
        // The point exchange is only added when positive, after a comma. Its amount is printed
        // through BigDecimal's own text form, not formatMoney.
        if (customerPointExchange != null && customerPointExchange.compareTo(BigDecimal.ZERO) > 0) {
            resultBuilder.append(",");
            resultBuilder.append(getResourceString(R.string.point_ex_money_str) + Constants.currencySymbol + customerPointExchange);
        }
        return resultBuilder.toString();
    }

    /**
     * 组套第一行打印
     */
    private void appendGroupHeader(Product product, StringBuilder sb) {
        // Prints package headers for type 0 products, and must run before appendProductLine so the
        // header comes above the package's first product.
        LogUtil2.printLong("XXXX lastGroupBatchUid = " + lastGroupBatchUid);
        // A new package batch prints a dotted line when another package came right before it, but
        // not when it is the first package.
        if (product.getGroupUid() > 0) {
            if (lastGroupBatchUid != product.getGroupBatchUId()) {
                if (lastGroupBatchUid != 0) {
                    sb.append(formatter.dottedLine());
                }
                lastGroupBatchUid = product.getGroupBatchUId();

                // When the product has no package details, no header line is printed, but the
                // batch uid is still recorded.
                TicketItemPackage tip = product.getTicketItemPackage();
                if (tip != null) {
                    BigDecimal qty = tip.getQty();
                    BigDecimal price = tip.getPrice();

                    String packageStr = "* " + tip.getName() + "(" + Constants.currencySymbol + NumberUtil.formatMoney(price)
                            + ")   X " + NumberUtil.formatNumber(qty) + printer.newlineStr;
                    sb.append(packageStr);
                }
            }
        } else {
            // A product outside a package closes an open package with a dotted line. Resetting to
            // 0 keeps a later package from printing a second dotted line.
            if (lastGroupBatchUid != 0) {
                sb.append(formatter.dottedLine());
            }
            lastGroupBatchUid = 0;
        }
    }


    /**
     * Synchronized because each call resets and then fills shared fields (totals, tax maps,
     * itemTemplate, category and group state). Two overlapping calls on one instance would
     * otherwise mix their totals.
     */
    public synchronized ArrayList<String> buildPrintLines(PrinterDriver printer) {
        LogUtil2.printLong("FFFFFF template = " + template);

        // printer and formatter are set first because the template choice, every width measurement
        // and every font code below come from them.
        this.printer = printer;
        this.formatter = new ReceiptFormatter(this.printer);

        chooseTemplate();
        // Totals and tracking state are reset so that repeated calls on one instance print the
        // same totals instead of adding to earlier ones.
        totalQuantity = BigDecimal.ZERO;
        totalSellAmount = BigDecimal.ZERO;
        totalAttributeAmount = BigDecimal.ZERO;
        lastCategoryName = "";
        lastGroupBatchUid = 0;
        String printStr = this.template;
        // "[[" opens medium font, "[%" opens big font, and both "]]" and "%]" go back to normal
        // font.
        printStr = printStr.replace("[[", printer.mediumFontStr);
        printStr = printStr.replace("]]", printer.normalFontStr);
        printStr = printStr.replace("[%", printer.bigFontStr);
        printStr = printStr.replace("%]", printer.normalFontStr);
        LogUtil2.printLong("FFFFFF printStr = " + printStr);

        // Carriage returns are removed so every later split and every placeholder + "\n" match
        // work on plain "\n" line ends.
        printStr = printStr.replace("\r", "");

        // The tax flag and empty maps must be ready before any item is rendered, because the
        // append methods check the flag and fill the maps.
        taxSummaryEnabled = printStr.contains("#{整单税控}");
        taxBaseByRate.clear();
        taxAmountByRate.clear();

        String userCompany = "";
        //初始化登录用户所属公司
        if (GlobalState.loginUser != null) {
            userCompany = GlobalState.loginUser.getCompany();
        }
        // The shop name comes from the logged-in user's company, and is blank when it is missing
        // or empty.
        if (userCompany != null && !userCompany.equals("")) {
            printStr = printStr.replace("#{店名}", userCompany);
        } else {
            printStr = printStr.replace("#{店名}", "");
        }

        SdkTicket sdkTicket = ticket.getSdkTicket();
        SdkCashier sdkCashier = sdkTicket.getSdkCashier();

        // A missing cashier prints blank name and job number fields.
        printStr = printStr.replace("#{收银员姓名}", sdkCashier == null ? "" : sdkCashier.getName())
                .replace("#{收银员工号}", sdkCashier == null ? "" : sdkCashier.getJobNumber())
                .replace("#{单据号}", sdkTicket.getSn())
                .replace("#{仓库}", ticket.getWarehouseUserName() == null ? "" : ticket.getWarehouseUserName());

        String stockFlowType = "";
        // Stock flow 1 and 2 have their own labels, and any other value prints blank.
        if (1 == ticket.getStockFlowType()) {
            stockFlowType = PosApplication.getInstance().getString(R.string.normal_billing);
        } else if (2 == ticket.getStockFlowType()) {
            stockFlowType = PosApplication.getInstance().getString(R.string.picking_billing);
        }

        printStr = printStr.replace("#{出库方式}", stockFlowType);

        // The whole store address is printed with its newlines flattened. Any text before the
        // placeholder on the same line, such as "Addr: ", is wrapped together with the address so
        // the wrap width counts it.
        int a = printStr.indexOf("#{店址}");
        if (a > -1) {//模板中有该字段
            String address = GlobalState.loginUser.getAddress();
            //模板中要展示店址时，需要将店址统统展示
            if (address != null) {
                address = address.replace("\n", " ").trim();
                // The prefix starts after the previous newline. When the placeholder starts its
                // line, _a equals a and there is no prefix.
                int _a = printStr.lastIndexOf("\n", a) + 1;
                String perfix = null;
                if (_a != a) {
                    perfix = printStr.substring(_a, a);
                }
                if (!address.equals("")) {
                    StringBuilder addressBuf = new StringBuilder(maxLineLen * 2);
                    String tmpStr = perfix != null ? perfix + address : address;
                    tmpStr = CityUtils.normalizeCityName(tmpStr);
                    ArrayList<String> addresss = formatter.wrapText(tmpStr);
                    for (int i2 = 0; i2 < addresss.size(); i2++) {
                        String address_tmp = addresss.get(i2);
                        if (i2 == addresss.size() - 1) {
                            address_tmp = address_tmp.replace(printer.newlineStr, "");
                        }
                        addressBuf.append(address_tmp);

                    }
                    // The prefix and placeholder are replaced together, so the prefix is not
                    // printed twice. The last wrapped line loses its printer newline because the
                    // template's own newline follows.
                    printStr = printStr.replace(perfix == null ? "#{店址}" : perfix + "#{店址}", addressBuf.toString());
                } else {
                    printStr = printStr.replace("#{店址}", getResourceString(R.string.null_str));
                }
            } else {
                printStr = printStr.replace("#{店址}", getResourceString(R.string.null_str));
            }
        }
        // The stall number is always wrapped in big font, even when it is empty.
        printStr = printStr.replace("#{档口}", printer.bigFontStr + archiveNo + printer.normalFontStr);
        List<SdkRestaurantTable> sdkRestaurantTables = ticket.getSdkRestaurantTables();
        // Tables are sorted, and the area name is written only where it changes. For example A1
        // and A2 in area "Hall" and B1 in "Room" give "HallA1,A2,RoomB1", and a display name adds
        // "(name)" after the table.
        if (ListUtil.isNotEmpty(sdkRestaurantTables)) {
            Collections.sort(sdkRestaurantTables);
            StringBuilder tableTmp = new StringBuilder(32);
            String restaurantAreaCompare = "";
            for (int cursor = 0; cursor < sdkRestaurantTables.size(); cursor++) {
                SdkRestaurantTable sdkRestaurantTable = sdkRestaurantTables.get(cursor);
                String restaurantAreaName = sdkRestaurantTable.getRestaurantAreaName();
                if (restaurantAreaName == null || restaurantAreaName.equals("")) {
                    long restaurantAreaUid = sdkRestaurantTable.getRestaurantAreaUid();
                    // A missing area name is looked up by area uid, and an unknown area prints as
                    // "".
                    List<SdkRestaurantArea> restaurantAreas = RestaurantAreaDao.getInstance().query("uid=?", new String[]{"" + restaurantAreaUid});
                    if (restaurantAreas != null && restaurantAreas.size() > 0) {
                        restaurantAreaName = (restaurantAreas.get(0)).getName();
                    } else {
                        restaurantAreaName = "";
                    }
                }
                // Because of the sort above, one area name per run of tables is enough.
                if (cursor == 0 || !restaurantAreaCompare.equals(restaurantAreaName)) {
                    tableTmp.append(restaurantAreaName);
                    restaurantAreaCompare = restaurantAreaName;
                }
                if (!TextUtils.isEmpty(sdkRestaurantTable.getShowName())) {
                    tableTmp.append(sdkRestaurantTable.getName()).append("(").append(sdkRestaurantTable.getShowName()).append("),");
                } else {
                    tableTmp.append(sdkRestaurantTable.getName()).append(",");
                }
            }
            // Every table adds a trailing comma, so the last one is removed.
            if (tableTmp.length() > 0) {
                tableTmp.deleteCharAt(tableTmp.length() - 1);
            }
            LogUtil2.printLong("SBSBSBSBSSB:" + tableTmp);
            String tableTmpStr = tableTmp.toString();
            printStr = replaceTicketNo(printStr, tableTmpStr);
        } else {
            // Without tables, the mark number is used unless it is null, empty or "0". Otherwise
            // ticket preview uses the ticket SN aligned to 4, and failing that the null_str
            // resource.
            String ticketNo = ticket.getMarkNO();
            LogUtil2.printLong("markNo = " + ticketNo);
            if (ticketNo != null && !ticketNo.equals("") && !ticketNo.equals("0")) {
                printStr = replaceTicketNo(printStr, ticketNo);
            } else if (AppSettings.enableTicketPreview) {
                printStr = replaceTicketNo(printStr, StringUtils.alignRight(sdkTicket.getSn(), 4));
            } else {
                printStr = replaceTicketNo(printStr, getResourceString(R.string.null_str));
            }

        }

        // Pickup type 1 and 2 print fixed labels, and any other positive value prints null_str.
        // Zero or less uses the delivery type name.
        int otherMeal = ticket.getPickupType();
        if (otherMeal > 0) {
            String mealStr = getResourceString(R.string.null_str);
            switch (otherMeal) {
                case 1:
                    mealStr = "自提";
                    break;
                case 2:
                    mealStr = "配送";
                    break;
            }
            printStr = printStr.replace("#{点送方式}", mealStr);
        } else {
            SdkTicketDeliveryType sdkTicketDeliveryType = sdkTicket.getSdkTicketDeliveryType();
            printStr = printStr.replace(
                    "#{点送方式}",
                    (sdkTicketDeliveryType == null ? getResourceString(R.string.null_str) : sdkTicketDeliveryType.getName()));
        }

        // Payment, reservation, print time and order time are filled. A missing reservation time
        // prints blank.
        printStr = printStr.replace("#{支付方式}", buildPaymentString())
                .replace("#{预约时间}", ticket.getReservationTime() == null ? "" : ticket.getReservationTime())
                .replace("#{打印时间}", DateUtils.getNowDateTimeString())
                .replace("#{下单时间}", sdkTicket.getDatetime());

        // Zero, negative or missing guest counts print null_str.
        Integer customerNumber = sdkTicket.getPeopleNum();
        if (customerNumber != null && customerNumber > 0) {
            printStr = printStr.replace("#{就餐人数}", "" + customerNumber);
        } else {
            printStr = printStr.replace("#{就餐人数}", getResourceString(R.string.null_str));
        }
        // Prepaid cards are filled before the item block is found, so the "#item" markers of the
        // prepaid block are already gone and cannot be mistaken for the item block.
        printStr = fillPrepaidCards(printStr);
        if (ticket != null) {
            // The last four SN characters fill "#{单号}", for example "100023456" gives "3456". A
            // blank SN or one shorter than four characters prints null_str.
            String sn = ticket.getSdkTicket().getSn();
            if (!StringUtils.isBlank(sn) && sn.length() >= 4) {
                printStr = printStr.replace("#{单号}", sn.substring(sn.length() - 4, sn.length()));
            } else {
                printStr = printStr.replace("#{单号}", getResourceString(R.string.null_str));
            }
        }

        // The item block is the text between the first and last "#item". Adding 6 skips "#item"
        // and the newline after it. A single marker or none falls back to a one-line default sized
        // for the printer width.
        if (printStr.contains("#item")) {
            int firstIndex = printStr.indexOf("#item");
            int lastIndex = printStr.lastIndexOf("#item");
            // A single "#item" gives equal first and last positions, so the default layout is
            // used.
            if (firstIndex < lastIndex) {
                //跳过"#item"及其后的换行符
                itemTemplate = printStr.substring(firstIndex + 6, lastIndex);
            } else {
                if (maxLineLen <= 32) {
                    itemTemplate = "#{商品名称}  #{单价}#{数量}#{小计}" + "\n";
                } else if (maxLineLen <= 42) {
                    itemTemplate = "#{商品名称}     #{单价}     #{数量}    #{小计}" + "\n";
                } else if (maxLineLen <= 48) {
                    itemTemplate = "#{商品名称}       #{单价}       #{数量}      #{小计}" + "\n";
                } else if (maxLineLen <= 64) {
                    itemTemplate = "#{商品名称}         #{单价}         #{数量}        #{小计}" + "\n";
                }
            }
        } else {
            if (maxLineLen <= 32) {
                itemTemplate = "#{商品名称}  #{单价}#{数量}#{小计}" + "\n";
            } else if (maxLineLen <= 42) {
                itemTemplate = "#{商品名称}     #{单价}     #{数量}    #{小计}" + "\n";
            } else if (maxLineLen <= 48) {
                itemTemplate = "#{商品名称}       #{单价}       #{数量}      #{小计}" + "\n";
            } else if (maxLineLen <= 64) {
                itemTemplate = "#{商品名称}         #{单价}         #{数量}        #{小计}" + "\n";
            }
        }
        // A "#{品类}" in the item template turns on category headers, and items are sorted by
        // category name so that each category forms one run. Items that are combo items or lack a
        // category (and ticket items without discount types) sort first.
        if (itemTemplate.contains("#{品类}")) {
            groupByCategory = true;
            if (type == 0) {
                // Raw Comparator: entries with no sortable category come first, and names compare
                // with String.compareTo. Collections.sort is stable, so items within one category
                // keep their original order.
                Collections.sort(products, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareProducts((Product) o1, (Product) o2);
                    }

                    public int compareProducts(Product o1, Product o2) {
                        String name1 = sortCategoryName(o1);
                        String name2 = sortCategoryName(o2);
                        if (name1 == null || name2 == null) {
                            return name1 == null ? (name2 == null ? 0 : -1) : 1;
                        }
                        // Plain character order, so category names sort by code point, not by
                        // locale.
                        int n = name1.compareTo(name2);
                        LogUtil2.printLong("numnum....." + name1 + "-" + name2 + "=" + n);
                        return n;
                    }
                });
            } else if (type == 1 || type == 3 || type == 2 || type == 6) {
                // The same ordering applied to ticket items, which sorts the caller's list in
                // place.
                Collections.sort(sdkTicketItems, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareItems((SdkTicketItem) o1, (SdkTicketItem) o2);
                    }

                    public int compareItems(SdkTicketItem o1, SdkTicketItem o2) {
                        String name1 = sortCategoryName(o1);
                        String name2 = sortCategoryName(o2);
                        if (name1 == null || name2 == null) {
                            return name1 == null ? (name2 == null ? 0 : -1) : 1;
                        }
                        return name1.compareTo(name2);
                    }
                });
            }
        }
        StringBuilder productInfoSb = new StringBuilder(32 * 10);
        int productsSize;

        // For products, each package header is written before the product's own lines.
        if (type == 0) {
            productsSize = products.size();

            Product p;
            int tmpi = 0;


            for (; tmpi < productsSize; ++tmpi) {
                p = products.get(tmpi);

                appendGroupHeader(p, productInfoSb);
                appendProductLine(p, productInfoSb, products);
            }

        } else if (type == 1 || type == 3 || type == 2 || type == 6) {
            // Ticket items are rendered in list order, with no package headers.
            productsSize = sdkTicketItems.size();
            SdkTicketItem i;
            for (int tmpi = 0; tmpi < productsSize; ++tmpi) {
                i = sdkTicketItems.get(tmpi);
                appendTicketItem(productInfoSb, i);
            }
        }

        String productStr = productInfoSb.toString();

        //#item
        if (printStr.contains("#item")) {
            // printStr is not changed between taking out the block and this point, so the exact
            // block text still matches and is swapped for all rendered item lines. The markers are
            // then removed.
            printStr = printStr.replace(itemTemplate, productStr);
            printStr = printStr.replace("#item\n", "");
            printStr = printStr.replace("#item", "");
        } else {
            // Templates without item markers take the rendered lines in place of the "#{商品信息}"
            // line.
            printStr = printStr.replace("#{商品信息}\n", productStr);
        }

        // Any category placeholder left outside the item block, or left bare by fillTemplate, is
        // cleared here.
        if (printStr.contains("#{品类}")) {
            printStr = printStr.replace("#{品类}\n", "");
            printStr = printStr.replace("#{品类}", "");
        }

        String sellAmountStr = NumberUtil.formatMoney(totalSellAmount);
        String totalQuantityStr = NumberUtil.formatNumber(totalQuantity);
        BigDecimal totalAmount = sdkTicket.getTotalAmount();
        String totalAmountStr = NumberUtil.formatMoney(totalAmount);
        String takeoutStr = NumberUtil.formatMoney(ticket.getTakeMoney());
        String change = NumberUtil.formatMoney(ticket.getChangeMoney());
        String changeSave = NumberUtil.formatMoney(ticket.getChangeSave());

        // The totals come from the running fields filled while rendering items, so this must
        // follow the item loop.
        printStr = printStr.replace("#{总计}", sellAmountStr);
        printStr = printStr.replace("#{总数}", totalQuantityStr);
        printStr = printStr.replace("#{应收}", totalAmountStr);
        printStr = printStr.replace("#{实收}", takeoutStr);
        printStr = printStr.replace("#{找零}", change);
        // "#{已付}" always prints 0 and "#{尾款}" the full receivable amount.
        printStr = printStr.replace("#{已付}", "0");
        printStr = printStr.replace("#{尾款}", totalAmountStr);

        printStr = printStr.replace("#{存零}", changeSave);
        // The ticket discount is converted by KeyboardUtil.convertDiscount for "#{整单折扣}".
        String manualDiscountStr = NumberUtil.formatNumber(KeyboardUtil.convertDiscount(sdkTicket.getDiscount()));
        printStr = printStr.replace("#{整单折扣}", manualDiscountStr);
        SdkCustomer sdkCustomer = sdkTicket.getSdkCustomer();
        // The do/while runs exactly once, and each branch leaves it with break.
        do {
            if (sdkCustomer == null || sdkCustomer.getUid() == 0) {
                // With no customer, or a customer with uid 0, every customer placeholder is
                // removed together with its newline where one follows. "#{本次积分}" prints 0, and the
                // phone placeholders become empty without removing their line.
                printStr = printStr.replace("#{会员姓名}\n", "").replace("#{会员姓名}", "")
                        .replace("#{会员号}\n", "").replace("#{会员号}", "")
                        .replace("#{余额}\n", "").replace("#{余额}", "")
                        .replace("#{积分}\n", "").replace("#{积分}", "")
                        .replace("#{地址}\n", "").replace("#{地址}", "")
                        .replace("#{本次积分}", "0")
                        .replace("#{电话}", "")
                        .replace("#{模糊手机号}", "")
                        .replace("#{欠款金额}\n", "").replace("#{欠款金额}", "")
                        .replace("#{预付款余额}\n", "").replace("#{预付款余额}", "")
                        .replace("#{会员电话}\n", "").replace("#{会员电话}", "")
                        .replace("#{客户姓名}\n", "").replace("#{客户姓名}", "")
                        .replace("#{本单欠款}\n", "").replace("#{本单欠款}", "")
                ;
                break;
            } else {
                printStr = printStr.replace("#{会员姓名}",
                        getResourceString(R.string.customer_str) + sdkCustomer.getName())
                        .replace("#{客户姓名}",
                                getResourceString(R.string.the_customer) + sdkCustomer.getName())
                        .replace("#{会员号}", getResourceString(R.string.customer_num_str) + sdkCustomer.getNumber());
                // The masked phone keeps the first three and last four digits, for example
                // 12345678901 becomes 123****8901. Without a phone number the phone placeholders
                // stay unfilled here.
                String tel = sdkCustomer.getTel();
                if (tel != null) {
                    printStr = printStr.replace("#{会员电话}", getResourceString(R.string.tel_str) + tel).replace("#{电话}", getResourceString(R.string.tel_str) + tel).
                            replace("#{模糊手机号}", getResourceString(R.string.tel_str) + tel.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
                }

                // If the first payment is a hanging payment, the amount taken counts as new debt
                // on top of the customer's arrears, for example 30 + 50 = 80.
                BigDecimal tmp = BigDecimal.ZERO;
                //欠款支付时，本单实收计入欠款
                if (ticket.getSdkTicketpayments() != null && !ticket.getSdkTicketpayments().isEmpty() && ticket.getSdkTicketpayments().get(0).getPayMethodCode().intValue() == SdkCustomerPayMethod.CODE_HANGING) {
                    BigDecimal payAcc = tmp.add(ticket.getTakeMoney());
                    tmp = payAcc;
                }
                tmp = tmp.add(sdkCustomer.getAmountInArrear() == null ? BigDecimal.ZERO : sdkCustomer.getAmountInArrear());
                String debtMoney = getResourceString(R.string.amount_arrear) + NumberUtil.formatMoney(tmp);
                printStr = printStr.replace("#{欠款金额}", debtMoney);
                BigDecimal money = sdkCustomer.getMoney();

                BigDecimal point = sdkCustomer.getPoint();
                // Stored-value card payments, matched by the method name "储值卡", adjust the printed
                // balance on tickets that are not reversed: refunds other than type 2 add the
                // amount back, and sales and type 2 subtract it.
                for (SdkTicketPayment payment : ticket.getSdkTicketpayments()) {
                    if (payment.getPayMethod().equals("储值卡") && sdkTicket.getReversed() == 0) {
                        if (sdkTicket.getRefund() != 0 && sdkTicket.getRefund() != 2) {
                            money = money.add(payment.getAmount());
                        } else {
                            money = money.subtract(payment.getAmount());
                        }

                    }
                }
                // orderAdd is (not reversed) XOR (not refunded): a normal sale gives 1^1 = 0, an
                // unreversed refund 1^0 = 1, a reversed sale 0^1 = 1, and a reversed refund 0^0 =
                // 0.
                int orderAdd = (sdkTicket.getReversed() == 0 ? 1 : 0) ^ (sdkTicket.getRefund() == 0 ? 1 : 0);
                BigDecimal customerPointTmp = ticket.getCustomerRewardPoint();
                // A customer with null points gets "--" for this ticket's points, and no points
                // line is computed.
                if (point != null) {

                    //退货消单不处理积分
                    if (sdkTicket.getRefund() != 0 && ticket.getSellTicketUid() != 0) {
                        printStr = printStr.replace("#{本次积分}", "--");
                        point = point.add(ticket.getCustomerPoint()).subtract(customerPointTmp == null ? BigDecimal.ZERO : customerPointTmp);
                    } else {

                        // With orderAdd 0, the balance drops by points spent and gains the reward,
                        // and the reward prints as earned. With orderAdd 1 the changes are
                        // reversed and the reward prints negated.
                        if (customerPointTmp == null) {
                            customerPointTmp = BigDecimal.ZERO;
                        }

                        if (orderAdd == 0) {
                            point = point.subtract(ticket.getCustomerPoint()).add(customerPointTmp);
                        } else {
                            point = point.add(ticket.getCustomerPoint()).subtract(customerPointTmp);
                        }
                        if (orderAdd == 0) {
                            printStr = printStr.replace("#{本次积分}", NumberUtil.formatNumber(customerPointTmp));
                        } else {
                            printStr = printStr.replace("#{本次积分}", NumberUtil.formatNumber(customerPointTmp.negate()));
                        }
                    }
                } else {
                    printStr = printStr.replace("#{本次积分}", "--");
                }

                String moneyStr = NumberUtil.formatMoney(money);

                printStr = printStr.replace("#{余额}", getResourceString(R.string.balance_str) + moneyStr);
                printStr = printStr.replace("#{预付款余额}", getResourceString(R.string.advance_balance) + moneyStr);

                // The points line is removed for refunds that are linked to a sale ticket or whose
                // customer has null points.
                boolean refundPoint = sdkTicket.getRefund() != 0 ? (ticket.getSellTicketUid() != 0 ? true : (point == null ? true : false)) : false;
                if (refundPoint) {
                    printStr = printStr.replace("#{积分}\n", "").replace("#{积分}", "");
                } else {
                    String pointStr = NumberUtil.formatNumber(point);
                    printStr = printStr.replace("#{积分}", getResourceString(R.string.point_str) + pointStr);
                }
                BigDecimal creditAmount = sdkTicket.getCreditAmount();
                //退货时不显示欠款

                if (sdkTicket.getReversed() == 1 || sdkTicket.getRefund() == 1) {

                    // Reversed or refunded tickets show "-" for this ticket's debt instead of the
                    // credit amount.
                    printStr = printStr.replace("#{本单欠款}", getResourceString(R.string.credit_amount) + "-");
                } else {

                    printStr = printStr.replace("#{本单欠款}", getResourceString(R.string.credit_amount) + NumberUtil.formatMoney(creditAmount));
                }

                // The customer address is filled the same way as the store address, flattened and
                // wrapped with its line prefix, but without city name normalization.
                int pp = printStr.indexOf("#{地址}");
                if (pp > -1) {//模板中有该字段
                    String address = sdkCustomer.getAddress();
                    if (address != null) {
                        address = address.replace("\n", " ").trim();
                        int _a = printStr.lastIndexOf("\n", pp) + 1;
                        String perfix = null;
                        if (_a != pp) {
                            perfix = printStr.substring(_a, pp);
                        }

                        if (!address.equals("")) {
                            StringBuilder addressBuf = new StringBuilder(maxLineLen * 2);
                            String tmpStr = perfix != null ? perfix + address : address;
                            ArrayList<String> addresss = formatter.wrapText(tmpStr);
                            for (int i = 0; i < addresss.size(); i++) {
                                String address_tmp = addresss.get(i);
                                if (i == addresss.size() - 1) {
                                    address_tmp = address_tmp.replace(printer.newlineStr, "");
                                }
                                addressBuf.append(address_tmp);
                            }
                            printStr = printStr.replace(perfix == null ? "#{地址}" : perfix + "#{地址}", addressBuf.toString());

                        } else {
                            printStr = printStr.replace("#{地址}", getResourceString(R.string.null_str));
                        }
                    } else {
                        printStr = printStr.replace("#{地址}", getResourceString(R.string.null_str));
                    }
                }
                break;
            }
        } while (true);
        LogUtil2.printLong("FFFFFF printStr = " + printStr);
        //拼接结果

        ArrayList<String> results = new ArrayList();

        // Types 3 and 2 open with a dashed, centered banner.
        if (type == 3) {
            results.addAll(formatter.centerTextDashed(getResourceString(R.string.add_print_receipt)));
        }


        if (type == 2) {
            results.addAll(formatter.centerTextDashed(getResourceString(R.string.send_receipt)));
        }
        // Reversed tickets get a reversed sale or reversed return banner depending on the refund
        // flag. Unreversed refunds with refund flag 1 get a return banner.
        if (sdkTicket.getReversed() == 1) {
            if (sdkTicket.getRefund() == 0) {
                results.addAll(formatter.centerText(getResourceString(R.string.del_sale_receipt)));
                results.add(formatter.solidLine());
            } else {

                results.addAll(formatter.centerText(getResourceString(R.string.del_return_receipt)));
                results.add(formatter.solidLine());
            }

        } else if (sdkTicket.getRefund() == 1) {
            results.addAll(formatter.centerText(getResourceString(R.string.return_receipt)));
            results.add(formatter.solidLine());
        }

        // The shopping card text always follows the ticket remark, and prints alone when there is
        // no remark.
        String remarkStr = ticket.getRemark();
        String cardCost = buildShoppingCardText();
        if ((remarkStr != null) && (!remarkStr.equals(""))) {
            remarkStr = getResourceString(R.string.mark_str) + remarkStr + printer.newlineStr + cardCost;
        } else {
            remarkStr = cardCost;
        }
        // The remark is wrapped to the line width before it fills "#{备注}".
        printStr = printStr.replace("#{备注}", formatter.joinWrappedText(remarkStr, this.maxLineLen));
        //导购员
        SdkGuider sdkGuider = ticket.getSdkGuider();
        LogUtil2.printLong("sdkGuider = " + sdkGuider);
        // A guider with a non-zero uid prints as name/job number. Otherwise the guider_null
        // resource fills the placeholder.
        if (sdkGuider != null && sdkGuider.getUid() != 0) {
            String guiderStr = sdkGuider.getName() + "/" + sdkGuider.getJobNumber();
            printStr = printStr.replace("#{导购员}\n", guiderStr + "\n");
            printStr = printStr.replace("#{导购员}", guiderStr);
        } else {
            printStr = printStr.replace("#{导购员}", getResourceString(R.string.guider_null));
        }

        BigDecimal taxFee = sdkTicket.getTaxFee();
        BigDecimal serviceFee = sdkTicket.getServiceFee();
        BigDecimal surcharge = ticket.getSurchargeAmount();
        BigDecimal gratuity = sdkTicket.getGratuity();
        // Ticket-level fees fill the item-level "#{税费}" name too, but any such placeholder inside
        // the item block was already filled by fillTemplate.
        printStr = printStr.replace("#{税费}", NumberUtil.formatMoney(taxFee))
                .replace("#{服务费}", NumberUtil.formatMoney(serviceFee))
                .replace("#{附加费}", NumberUtil.formatMoney(surcharge))
                .replace("#{小费}", NumberUtil.formatMoney(gratuity));
        // Savings are list total minus receivable, plus fees that raised the receivable. For
        // example 100 - 90 + 5 service fee = 15. Tax is only added back when it is not split out.
        if (printStr.contains("#{节省金额}")) {
            //计算省钱金额
            BigDecimal saved = totalSellAmount.subtract(totalAmount);
            if (!AppSettings.enableCashAndCard && NumberUtil.isNotZero(taxFee)) {
                saved = saved.add(taxFee);
            }
            if (NumberUtil.isNotZero(serviceFee)) {
                saved = saved.add(serviceFee);
            }
            if (NumberUtil.isNotZero(surcharge)) {
                saved = saved.add(surcharge);
            }

            printStr = printStr.replace("#{节省金额}", NumberUtil.formatMoney(saved));
        }

        if (printStr.contains("#{电子发票}")) {
            // The invoice code is only printed when money was taken and the ticket is neither
            // refunded nor reversed. The URL is wrapped in "#INVOICE{...}" for the printer layer.
            if (BigDecimal.ZERO.compareTo(ticket.getTakeMoney()) < 0 && sdkTicket.getRefund() != 1 && sdkTicket.getReversed() != 1) {
                String invoiceApiUri = buildInvoiceUrl();
                LogUtil2.printLong("invoiceApiUri = " + invoiceApiUri);

                printStr = printStr.replace("#{电子发票}", "#INVOICE{" + invoiceApiUri + "}");
            } else {
                printStr = printStr.replace("#{电子发票}\n", "").replace("#{电子发票}", "");
            }
        }

        // The rounding amount is printed with formatAmount.
        printStr = printStr.replace("#{整单抹零}", NumberUtil.formatAmount(sdkTicket.getRounding()));

        ArrayList<String> taxSummaryPrintLines = new ArrayList<>(10);
        // A 0.00 row is always added, then the rows are sorted from the highest rate down. The
        // header is built before the rows because it sets the column widths the rows use.
        if (taxSummaryEnabled && taxBaseByRate.size() > 0) {
            BigDecimal zeroSellAmount = taxBaseByRate.get(BigDecimal.ZERO.setScale(2, 4));
            if (zeroSellAmount == null) {
                taxBaseByRate.put(BigDecimal.ZERO.setScale(2, 4), BigDecimal.ZERO);
                taxAmountByRate.put(BigDecimal.ZERO.setScale(2, 4), BigDecimal.ZERO);
            }

            // The entries are copied into a list so that they can be sorted, since HashMap
            // iteration order is not defined.
            ArrayList<Map.Entry<BigDecimal, BigDecimal>> list = new ArrayList<Map.Entry<BigDecimal, BigDecimal>>(taxBaseByRate.entrySet());
            Collections.sort(list, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareEntries((Map.Entry) o1, (Map.Entry) o2);
                }

                public int compareEntries(Map.Entry<BigDecimal, BigDecimal> o1,
                                          Map.Entry<BigDecimal, BigDecimal> o2) {
                    //降序排序
                    return o2.getKey().compareTo(o1.getKey());
                }
            });

            // The table ends with a solid line and stays in memory until the placeholder line is
            // reached in the line loop.
            taxSummaryPrintLines.add(buildTaxSummaryHeader());
            taxSummaryPrintLines.addAll(buildTaxSummaryLines(list));

            taxSummaryPrintLines.add(formatter.solidLine());
        }

        String nutrientStr = null;
        // The nutrient table is only built for normal sales, neither refunded nor reversed.
        if (printStr.contains("#{营养成分}") && sdkTicket.getRefund() == 0 && sdkTicket.getReversed() == 0) {
            nutrientStr = getProductNutrient();
        }

        // String.split drops trailing empty strings, so a final non-empty line is appended to keep
        // any trailing blank lines. That final entry is removed again after the loop.
        printStr += "\nGSKDL";

        // Lines are split on "\n" only, which is enough because carriage returns were removed
        // earlier.
        String[] lines = printStr.split("\\n");

        for (String line : lines) {
            if (line == null) {
                continue;
            }
            // A line holding the tax placeholder is replaced as a whole by the summary table, and
            // any other text on that line is dropped.
            if (line.contains("#{整单税控}")) {
                for (String s : taxSummaryPrintLines) {
                    results.add(s);
                }
            } else if (line.contains("#{营养成分}")) {
                // The nutrient table prints after feed lines and a cut command, so it comes out as
                // a separate slip. Feed lines are only added for PrinterBase printers.
                if (!TextUtils.isEmpty(nutrientStr)) {
                    if (this.printer instanceof PrinterBase) {
                        int rp = ((PrinterBase) this.printer).getCutFeedLines();
                        for (int n = 0; n < rp; n++) {
                            results.add(this.printer.newlineStr);
                        }
                    }
                    results.add(this.printer.cutCmdStr);
                    results.add(nutrientStr);
                }
            } else {
                // Only for one fixed company setting: trailing carriage returns are cut and each
                // line is rewrapped to the line width.
                if (AppSettings.company.equals("vellerelERP")) {
                    if (line.endsWith("\r")) {
                        line = line.substring(0, line.indexOf("\r"));
                    }
                    line = formatter.joinWrappedText(line, this.maxLineLen);
                }
                results.add(line + printer.newlineStr);
            }

        }
        // Removes the appended final line.
        results.remove(results.size() - 1);


        // Type 2 adds delivery details after a solid line. Each field is skipped when empty, and
        // most are printed in big font.
        if (type == 2) {
            results.add(formatter.solidLine());

            if (!TextUtils.isEmpty(ticket.getDaySeq())) {
                results.add(getResourceString(R.string.table_receipt_dayseq) + printer.bigFontStr + ticket.getDaySeq() + printer.normalFontStr + printer.newlineStr);
            }
            if (!TextUtils.isEmpty(ticket.getOrderSource())) {
                results.add(getResourceString(R.string.takeout_source_name) + printer.bigFontStr + ticket.getOrderSource() + printer.normalFontStr + printer.newlineStr);
            }
            if (!TextUtils.isEmpty(ticket.getOrderSourceSn())) {
                results.add(getResourceString(R.string.takeout_order_no) + ticket.getOrderSourceSn() + printer.newlineStr);
            }
            if (!TextUtils.isEmpty(ticket.getOrderName())) {
                results.add(getResourceString(R.string.name_str) + printer.bigFontStr + ticket.getOrderName() + printer.normalFontStr + printer.newlineStr);
            }
            if (!TextUtils.isEmpty(ticket.getOrderTel())) {
                results.add(getResourceString(R.string.tel_str) + printer.bigFontStr + ticket.getOrderTel() + printer.normalFontStr + printer.newlineStr);
            }
            if (!TextUtils.isEmpty(ticket.getOrderAddress())) {
                // The address is measured in big-font width against the label width.
                boolean wrap = false;
                String addrStr = ticket.getOrderAddress();
                String addrStr2 = getResourceString(R.string.addr_str);
                int len = StringUtils.getStringWidth(addrStr2, false, printer);
                int len2 = StringUtils.getStringWidth(addrStr, true, printer);
                // If label plus address is wider than the line, the label gets its own line and
                // the address is wrapped in big font below it.
                if (len + len2 > maxLineLen) {
                    wrap = true;
                }
                if (wrap) {
                    results.add(getResourceString(R.string.addr_str) + printer.newlineStr);
                    results.add(printer.bigFontStr);

                    results.addAll(formatter.wrapLines(addrStr, true));
                    results.add(printer.normalFontStr);
                } else {
                    results.add(addrStr2 + printer.bigFontStr + addrStr + printer.normalFontStr + printer.newlineStr);
                }
            }
        }
        // The feedback line carries the account and ticket SN inside "##FEEDBACK##...##" markers
        // for the printer layer, followed by the scan prompt line.
        if (AppSettings.enableScanPay) {
            String feedbackLink = "http://shop.example/l?a=##ACCOUNT##&sn=##SN##";
            feedbackLink = feedbackLink.replace("##ACCOUNT##", GlobalState.valririoAccount.getAccount());
            feedbackLink = feedbackLink.replace("##SN##", ticket.getSdkTicket().getSn());

            String linkStr = "##FEEDBACK##" + feedbackLink + "##" + printer.newlineStr;
            results.add(linkStr);
            results.add(getResourceString(R.string.scan_feedback) + printer.newlineStr);
        }

        // A coupon adds a framed title and its template. A coupon without a template of its own
        // uses the built-in text.
        if (coupon != null) {
            String temple = coupon.getPromotionCoupon().getCouponTemplate();
            // The built-in coupon text uses "\r\n" line ends, which are reduced to "\n" below.
            if (temple == null) {
                temple = "--------------------------------\r\n"
                        + "请妥善保管、及时使用，遗失不补\r\n"
                        + "#{优惠券条码}\r\n"
                        + "优惠券码：#{优惠券码}\r\n"
                        + "如有任何问题请联系门店服务台\r\n"
                        + "优惠券使用规则：\r\n"
                        + "该券只能在有效期内购买商品时使用\r\n"
                        + "该券不可分次使用";
            }
            // The coupon section starts with a solid line and a framed coupon title.
            results.add(formatter.solidLine());
            results.addAll(formatter.centerTextInFrame(getResourceString(R.string.coupon)));
            String codeNumber = coupon.getCode();

            // Carriage returns are removed and the same final-line method as the main body keeps
            // trailing blank lines through the split.
            temple = temple.replace("\r", "");
            temple += printer.newlineStr;
            temple += "GSKDL";
            // The barcode placeholder takes the coupon code between fixed marker strings, which
            // the printer layer receives unchanged.
            temple = temple.replace("#{优惠券条码}", "####" + "ABCD" + codeNumber + "DCBA" + "####");
            temple = temple.replace("#{优惠券码}", codeNumber);

            // Each coupon line gets the printer newline, and the appended final line is removed
            // below.
            lines = temple.split("\n");
            for (String line : lines) {
                results.add(line + printer.newlineStr);
            }
            // Removes the coupon's appended final line.
            results.remove(results.size() - 1);

        }

        return results;
    }




    /**
     * Merges amounts per card uid, then prints one line per card. Merged amounts are kept in a
     * separate map keyed by the first entry object of each card, so entries are not modified. Dates are cut
     * to their first 10 characters, so non-blank dates must be at least that long.
     */
    private String buildShoppingCardText() {
        // An empty or missing card list gives "", so the ticket remark prints without card
        // details.
        String cardCost = "";
        List<ShoppingCardCost> shoppingCardCostList = ticket.getShoppingCardCostList();
        if (shoppingCardCostList != null && shoppingCardCostList.size() > 0) {
            List<ShoppingCardCost> _shoppingCardCostList = new ArrayList<>(shoppingCardCostList.size());
            // IdentityHashMap keys on the kept entry objects themselves, so merging works even if
            // ShoppingCardCost defines its own equals.
            Map<ShoppingCardCost, BigDecimal> mergedAmounts = new IdentityHashMap<>();
            Iterator<ShoppingCardCost> iterator = shoppingCardCostList.iterator();
            //合并同一张购物卡的使用金额
            while (true) {
                boolean bl = iterator.hasNext();
                if (!bl) break;
                ShoppingCardCost cardCost1 = iterator.next();
                boolean add = true;
                Iterator<ShoppingCardCost> iterator2 = _shoppingCardCostList.iterator();
                while (true) {
                    boolean bl2 = iterator2.hasNext();
                    if (!bl2) break;
                    ShoppingCardCost cardCost2 = iterator2.next();
                    // Cards are matched by uid, for example two uses of card 7 worth 5 and 3
                    // become one line showing 8.
                    if (cardCost2.getUid() != cardCost1.getUid()) continue;
                    mergedAmounts.put(cardCost2, mergedAmounts.get(cardCost2).add(cardCost1.getAmount()));
                    add = false;
                    break;
                }

                if (add) {
                    _shoppingCardCostList.add(cardCost1);
                    // The first entry of each card starts its merged amount with its own amount.
                    mergedAmounts.put(cardCost1, cardCost1.getAmount());
                }
            }
            Iterator<ShoppingCardCost> cardIterator = _shoppingCardCostList.iterator();
            while (true) {
                boolean bl = cardIterator.hasNext();
                if (!bl) break;
                ShoppingCardCost shoppingCardCost = cardIterator.next();
                // The validity text covers four cases: both dates, start only, end only, or
                // neither, which prints as permanent.
                String time = shoppingCardCost.getStartUseDateTime();
                String expireTime = shoppingCardCost.getExpireDateTime();
                String timeText = null;
                if (!StringUtils.isBlank(time)) {
                    if (!StringUtils.isBlank(expireTime)) {
                        timeText = "此卡有效期:[" + time.substring(0, 10)
                                + "至" + expireTime.substring(0, 10) + "]";
                    } else {
                        timeText = "此卡有效期:" + time.substring(0, 10) + "起";
                    }
                } else {
                    if (!StringUtils.isBlank(expireTime)) {
                        timeText = "此卡有效期:" + "至" + expireTime.substring(0, 10);
                    } else {
                        timeText = "此卡有效期:" + "永久有效";
                    }
                }
                BigDecimal amount = mergedAmounts.get(shoppingCardCost);

                // Reversed or refunded tickets print the used amount negated.
                boolean flag = ticket.getSdkTicket().getReversed() == 1;
                int i = flag ? 1 : 0;
                flag = ticket.getSdkTicket().getRefund() == 1;
                int j = flag ? 1 : 0;
                if (i != 0 || j != 0) {
                    amount = amount.negate();
                }
                String amountStr = "本次使用：" + NumberUtil.formatNumber(amount) + ",";

                String name = shoppingCardCost.getName() == null ? "" : shoppingCardCost.getName();
                BigDecimal balance = shoppingCardCost.getBalance();
                // The available balance is only shown for normal tickets with a known balance, as
                // balance minus used amount, for example 100 - 8 = 92.
                if (i != 0 || j != 0 || balance == null) {
                    cardCost = cardCost + "[" + name + "]" + amountStr + timeText + "\n";
                } else {
                    cardCost += "[" + name + "]" + "可用余额：" + NumberUtil.formatNumber(balance.subtract(amount)) + "," + amountStr + timeText + "\n";
                }
            }
        }
        if (!StringUtils.isBlank(cardCost)) {
            // The card section title is only added when there is at least one card line.
            cardCost = "* 购物卡信息:\n" + cardCost;
        }
        LogUtil2.printLong("shoppingCardCost......str=" + cardCost);
        return cardCost;
    }

    /**
     * Returns the synced base unit name, or the default unit resource when the product, its base
     * unit or the synced unit is missing.
     */
    private String getUnitName(SdkProduct sdkProduct) {
        if (sdkProduct != null) {
            SdkProductUnit baseUnit = sdkProduct.getBaseUnit();
            if (baseUnit != null) {
                SyncProductUnit syncProductUnit = baseUnit.getSyncProductUnit();

                if (syncProductUnit != null) {
                    return syncProductUnit.getName();
                } else {
                    return getResourceString(R.string.cnt_fen);
                }
            } else {
                return getResourceString(R.string.cnt_fen);
            }
        } else {
            return getResourceString(R.string.cnt_fen);
        }

    }

    /**
     * Builds the invoice address from the ticket SN, or from the web order number when the SN is
     * blank, plus the account name.
     */
    private String buildInvoiceUrl() {
        String sn = ticket.getSdkTicket().getSn();
        String param = "&ticketSn=" + sn;
        if (StringUtils.isBlank(sn)) {
            param = "&webOrderNo=" + ticket.getSdkTicket().getWebOrderNo();
        }

        return ApiUrlConfig.URL_INVOICE + "invoice/Home/MyInvoice?account=" + GlobalState.valririoAccount.getAccount() + param;
    }

    /**
     * Builds the tax summary header and sets the two column widths that buildTaxSummaryLines uses,
     * so it must run first.
     */
    private final String buildTaxSummaryHeader() {
        StringBuffer sb = new StringBuffer(maxLineLen);

        String summaryLine = getResourceString(R.string.tax_summary) + getResourceString(R.string.amount)
                + getResourceString(R.string.tax);
        // 70 percent of the free space goes between the first two labels. For example, on a
        // 32-wide line with three labels of width 4, (32 - 12) × 7 / 10 = 14, the left width is
        // 22, the right width is 10, and 6 spaces come before the tax label.
        int leftSplitLen = (maxLineLen - StringUtils.getStringWidthDefault(summaryLine, printer)) * 7 / 10;
        taxSummaryLeftWidth = StringUtils.getStringWidthDefault(
                getResourceString(R.string.tax_summary) + getResourceString(R.string.amount), printer)
                + leftSplitLen;
        taxSummaryRightWidth = maxLineLen - taxSummaryLeftWidth;
        int rightSplitLen = taxSummaryRightWidth
                - StringUtils.getStringWidthDefault(getResourceString(R.string.tax), printer);
        sb.append(getResourceString(R.string.tax_summary));
        for (int i = 0; i < leftSplitLen; i++) {
            sb.append(" ");
        }
        sb.append(getResourceString(R.string.amount));
        for (int i = 0; i < rightSplitLen; i++) {
            sb.append(" ");
        }
        sb.append(getResourceString(R.string.tax));
        sb.append(printer.newlineStr);
        return sb.toString();
    }

    /**
     * Builds one row per rate, in the order given: rate label, base right-aligned to end at the
     * left width, and tax right-aligned to end at the line end. Space counts that work out
     * negative add no spaces.
     */
    private ArrayList<String> buildTaxSummaryLines(List<Map.Entry<BigDecimal, BigDecimal>> list) {
        ArrayList<String> summaryLines = new ArrayList<>(8);
        for (Map.Entry<BigDecimal, BigDecimal> mapping : list) {
            StringBuffer sb = new StringBuffer(maxLineLen);
            BigDecimal rate = mapping.getKey();

            // Positive rates print as "S=" plus the rate and "%", and zero prints as "Z=0%",
            // matching the S and Z item flags.
            String rateStr = rate.compareTo(BigDecimal.ZERO) > 0 ? ("S=" + NumberUtil.formatNumber(rate) + "%") : "Z=0%";

            sb.append(rateStr);
            String taxBase = NumberUtil.formatMoney(mapping.getValue());
            // The base is placed right after enough spaces for its last character to land at
            // taxSummaryLeftWidth.
            int spaceCnt = taxSummaryLeftWidth - StringUtils.getStringWidthDefault(rateStr, printer)
                    - StringUtils.getStringWidthDefault(taxBase, printer);
            for (int i = 0; i < spaceCnt; i++) {
                sb.append(" ");
            }
            sb.append(taxBase);
            BigDecimal taxAmount = taxAmountByRate.get(rate);

            String taxAmountStr = NumberUtil.formatMoney(taxAmount);
            // The tax for the rate comes from the parallel map. Both maps always hold the same
            // keys, so this lookup finds a value.
            spaceCnt = taxSummaryRightWidth - StringUtils.getStringWidthDefault(taxAmountStr, printer);
            for (int i = 0; i < spaceCnt; i++) {
                sb.append(" ");
            }
            sb.append(taxAmountStr);
            LogUtil2.printLong("DDDDD printProducInfo = " + sb);
            sb.append(printer.newlineStr);
            summaryLines.add(sb.toString());
        }
        return summaryLines;
    }

    /**
     * 汇总所售商品的营养成分，生成营养成分表
     */
    private String getProductNutrient() {

        // Product lists take priority. Ticket items are only read when there are no products.
        if (ListUtil.isNotEmpty(products) || ListUtil.isNotEmpty(sdkTicketItems)) {
            List<SdkProductNutrient> productNutrients = new ArrayList<>();
            if (ListUtil.isNotEmpty(products)) {
                for (Product product : products) {
                    // The item quantity is passed to the query, so the returned amounts already
                    // match what was sold.
                    List<SdkProductNutrient> sdkProductNutrients = ProductNutrientDao.getInstance().getNutrientsByProductUid(product.getSdkProduct().getUid(), product.getQty());
                    if (sdkProductNutrients.size() > 0) {
                        productNutrients.addAll(sdkProductNutrients);
                    }
                }
            } else {

                for (SdkTicketItem sdkTicketItem : sdkTicketItems) {
                    List<SdkProductNutrient> sdkProductNutrients = ProductNutrientDao.getInstance().getNutrientsByProductUid(sdkTicketItem.getSdkProduct().getUid(), sdkTicketItem.getQuantity());
                    if (sdkProductNutrients.size() > 0) {
                        productNutrients.addAll(sdkProductNutrients);
                    }
                }
            }

            if (productNutrients.size() > 0) {
                mergeNutrients(productNutrients);
                StringBuilder nutrientInfoStr = new StringBuilder();
                String title = null;
                String template = null;
                int rightLen = 12;
                int centerLen = 8;
                // Narrow printers use the 32-column layout and up to 48 columns use the wider one.
                // The beauty industry gets a different title row.
                if (maxLineLen <= 32) {
                    title = "项目             含量 每日摄入量\n";
                    if (GlobalState.isBeautyIndustry()) {
                        title = "用品成份             数值   单位\n";
                    }
                    template = "#{项目} #{含量} #{每日摄入量}\n";
                } else if (maxLineLen <= 48) {
                    title = "项目                            含量  每日摄入量\n";
                    if (GlobalState.isBeautyIndustry()) {
                        title = "用品成份                            数值    单位\n";
                    }
                    template = "#{项目}  #{含量}  #{每日摄入量}\n";
                    rightLen = 22;
                    centerLen = 12;
                }
                nutrientInfoStr.append(title);
                String qtyStr;
                String qtyDayStr;
                for (SdkProductNutrient productNutrient : productNutrients) {
                    qtyStr = StringUtils.flushLeft(' ', rightLen, productNutrient.getNutrientName(), printer);
                    qtyDayStr = StringUtils.flushRight(' ', centerLen, NumberUtil.formatNumber(productNutrient.getQuantity()) + productNutrient.getNutrientUnitName(), printer);
                    String qtyPer = "";
                    BigDecimal standardQuantity = productNutrient.getStandardQuantity();
                    if (standardQuantity != null && standardQuantity.compareTo(BigDecimal.ZERO) > 0) {
                        // The daily share is quantity / standard at scale 2 HALF_UP times 100, for
                        // example 3 / 10 = 0.30 × 100 = 30. It is left empty when the standard is
                        // missing or zero.
                        qtyPer = StringUtils.flushRight(' ', 10, NumberUtil.formatNumber(productNutrient.getQuantity().divide(standardQuantity, 2, RoundingMode.HALF_UP).multiply(NumberUtil.HUNDRED)) + "%", printer);
                        LogUtil2.logError("chl", "=====qtyDayStr ===" + qtyPer);
                    }
                    nutrientInfoStr.append(template.replace("#{项目}", qtyStr).replace("#{含量}", qtyDayStr).replace("#{每日摄入量}", qtyPer));
                }
                return nutrientInfoStr.toString();
            }
        }
        return null;
    }

    /**
     * 合并相同营养成分的含量
     */
    private void mergeNutrients(List<SdkProductNutrient> sdkProductNutrients) {
        // Merges nutrients by uid, for example protein 3 and 4 become one entry of 7.
        HashMap<Long, SdkProductNutrient> tmp = new HashMap<>();
        for (SdkProductNutrient productNutrient : sdkProductNutrients) {
            // The later entry gets the running sum and replaces the earlier one in the map, so the
            // last entry of each nutrient is kept and changed in place.
            if (tmp.containsKey(productNutrient.getNutrientUid())) {
                productNutrient.setQuantity(tmp.get(productNutrient.getNutrientUid()).getQuantity().add(productNutrient.getQuantity()));
            }
            tmp.put(productNutrient.getNutrientUid(), productNutrient);
        }
        // The list is rebuilt from HashMap values, so the printed nutrient order is not the order
        // the items were sold in.
        sdkProductNutrients.clear();
        sdkProductNutrients.addAll(tmp.values());
    }

    /**
     * 预付卡，消费明细打印逻辑
     */
    private String fillPrepaidCards(String str) {
        // Works in one of two ways, depending on whether the template has a repeated prepaid block
        // or only a single balance placeholder.
        List<PrepaidCardCost> prepaidCardCostList = ticket.getPrepaidCardCostList();
        if (str.contains("#item-预付卡")) {
            int startPosition = str.indexOf("#item-预付卡");
            // The search for the closing "#item" starts one character in, skipping the opening
            // marker. If none is found, indexOf gives -1, so the end lands before the start and
            // the block is left as it is.
            int lastPosition = str.substring(startPosition, str.length()).indexOf("#item", 1) + startPosition;

            if (lastPosition > startPosition) {//找到
                String itemPrepaidTemplateStr = str.substring(
                        startPosition,
                        lastPosition + "#item".length());
                LogUtil2.printLong("jcs---->itemPrepaidTemplateStr=" + itemPrepaidTemplateStr);
                String productStr = "";
                if (ListUtil.isNotEmpty(prepaidCardCostList)) {
                    // The block, with its markers removed, is repeated once per card. With no
                    // cards the whole block is removed.
                    for (PrepaidCardCost prepaidCardCost : prepaidCardCostList) {
                        productStr += itemPrepaidTemplateStr.replace("#item-预付卡\n", "").replace("#item-预付卡", "")
                                .replace("#{预付卡卡号}", prepaidCardCost.getCardNumber())
                                .replace("#{预付卡余额}", NumberUtil.formatNumber(prepaidCardCost.getBalance()))
                                .replace("#{预付卡消费}", NumberUtil.formatNumber(prepaidCardCost.getAmount()))
                                .replace("#item\n", "").replace("#item", "");
                    }
                }
                str = str.replace(itemPrepaidTemplateStr, productStr);
            }
        } else {
            // Without a block, the first card with a positive balance is shown. If no card has
            // one, the balance prints as 0, and with no cards at all as null_str.
            if (ListUtil.isNotEmpty(prepaidCardCostList)) {
                BigDecimal balance = BigDecimal.ZERO;
                for (PrepaidCardCost prepaidCardCost : prepaidCardCostList) {
                    if (BigDecimal.ZERO.compareTo(prepaidCardCost.getBalance()) < 0) {
                        balance = prepaidCardCost.getBalance();
                        break;
                    }
                }
                str = str.replace("#{预付卡余额}", NumberUtil.formatNumber(balance));
            } else {
                str = str.replace("#{预付卡余额}", getResourceString(R.string.null_str));
            }
        }
        return str;
    }

    /**
     * Sets the column widths by company setting, line width and whether the template has an item
     * block. Widths not listed, such as those of a 42-column template without an item block, keep
     * their current values.
     */
    private void applyColumnWidths() {
        nameSpaceLength = 0;
        // Only the name width changes for templates without an item block.
        if ("vellerelERP".equals(AppSettings.company)) {
            if (template.contains("#item")) {
                if (maxLineLen == 32) {
                    nameWidth = 12;
                    priceWidth = 6;
                    quantityWidth = 4;
                } else if (maxLineLen == 42) {
                    nameWidth = 14;
                    priceWidth = 6;
                    quantityWidth = 4;
                } else if (maxLineLen == 48) {
                    nameWidth = 16;
                    priceWidth = 7;
                    quantityWidth = 5;
                } else if (maxLineLen == 64) {
                    nameWidth = 16;
                    priceWidth = 7;
                    quantityWidth = 5;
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
            if (template.contains("#item")) {
                if (maxLineLen == 32) {
                    nameWidth = 12;
                    priceWidth = 4;
                    quantityWidth = 4;
                } else if (maxLineLen == 42) {
                    nameWidth = 14;
                    priceWidth = 4;
                    quantityWidth = 4;
                } else if (maxLineLen == 48) {
                    nameWidth = 14;
                    priceWidth = 4;
                    quantityWidth = 4;
                } else if (maxLineLen == 64) {
                    nameWidth = 16;
                    priceWidth = 4;
                    quantityWidth = 4;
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
        // The wholesale industry widens the name column after all other rules, for example to 20
        // at 48 columns, and to 30 for any width not listed.
        if (GlobalState.isWholesaleIndustry()) {
            if (maxLineLen == 32) {
                nameWidth = 16;
            } else if (maxLineLen == 48) {
                nameWidth = 20;
            } else if (maxLineLen == 64) {
                nameWidth = 36;
            } else {
                nameWidth = 30;
            }
        }
    }

    //统计商品行模板中数值列（数量、折后价、单价、小计）的个数
    private int countItemFields(String itemTemplate) {
        // Each of the four placeholders counts once however often it appears, so the result is 0
        // to 4.
        int itemCnt = 0;
        itemCnt = itemTemplate.contains("#{数量}") ? itemCnt + 1 : itemCnt;
        itemCnt = itemTemplate.contains("#{折后价}") ? itemCnt + 1 : itemCnt;
        itemCnt = itemTemplate.contains("#{单价}") ? itemCnt + 1 : itemCnt;
        itemCnt = itemTemplate.contains("#{小计}") ? itemCnt + 1 : itemCnt;
        LogUtil2.logError("chl", "isSimpleProductItem cnt ===" + itemCnt);
        return itemCnt;
    }

    /**
     * null marks a product that sorts before all named categories: combo products and products
     * with no category.
     */
    private static String sortCategoryName(Product p) {
        if (p.getDiscountTypes().contains(DiscountType.PROMOTION_COMBO) || p.getSdkProduct() == null
                || p.getSdkProduct().getSdkCategory() == null) {
            return null;
        }
        return p.getSdkProduct().getSdkCategory().getName();
    }

    /**
     * Ticket items with null or empty discount types also return null, matching the stricter
     * category header check in appendTicketItem.
     */
    private static String sortCategoryName(SdkTicketItem item) {
        if (!ListUtil.isNotEmpty(item.getDiscountTypes()) || item.getDiscountTypes().contains(DiscountType.PROMOTION_COMBO)
                || item.getSdkProduct() == null || item.getSdkProduct().getSdkCategory() == null) {
            return null;
        }
        return item.getSdkProduct().getSdkCategory().getName();
    }

    public Ticket getTicket() {
        return ticket;
    }

    public int getType() {
        return type;
    }

}
