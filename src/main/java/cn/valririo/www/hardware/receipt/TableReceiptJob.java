/*
 * Builds a table-style receipt either for a completed ticket with its products or for a hang order
 * wrapped in a HangTicket; the constructor sets the type that picks the data source. buildReceipt
 * is the entry point: it stores the printer and a new ReceiptFormatter that the other builders
 * use, then appends the company header, ticket header, product table with totals, remark,
 * separator and closing text in that order. buildColumnTitle computes the column widths and gaps
 * and keeps them in fields that buildProductLines reads, so the title row must be built before any
 * product row. Hang order items are converted to Product objects so both sources share the same
 * row layout.
 */
package cn.valririo.www.hardware.receipt;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config2.R;
import cn.valririo.www.database.CashierDao;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.hardware.printer.PrinterDriver;
import cn.valririo.www.hardware.printer.ReceiptFormatter;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.HangTicket;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SocketHangOrder;
import cn.valririo.www.mo.SocketHangOrderItem;
import cn.valririo.www.mo.SocketHangOrderTicket;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkProductAttribute4Hang;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicket;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class TableReceiptJob extends PrintJob {
    /**
     * Created anew by each buildReceipt call for the printer passed in.
     */
    private ReceiptFormatter formatter;

    //  Params Begin --------------------------------------------------

    // 类型
    private final static int TYPE_GET_HANGE = 0;
    private final static int TYPE_CLEAR_CASH_TODAY = 1;

    //  定义左起始空格宽度
    private int fSpaceLen;
    //  定义空格宽度
    private int bSpaceLen;

    //  定义product名称宽度
    private int productNameStrLen;
    //  定义qty宽度
    private int qtyStrLen;
    //  定义price宽度
    private int priceStrLen;
    //  定义金额宽度
    private int amountStrLen;

    /**
     * Recomputed by buildReceipt from the title widths; these starting values hold only until
     * then.
     */
    private int leftWidth = 20;
    private int rightWidth = 12;

    /**
     * Chooses which source the builders read: ticket and products, or hangTicket; the source the
     * constructor does not fill stays null.
     */
    private int type = TYPE_CLEAR_CASH_TODAY;// 默认是实时消费

    /**
     * Used by toProductLines to look up the product of each hang order item by uid.
     */
    ProductDao productDao = ProductDao.getInstance();

    public TableReceiptJob(HangTicket hangTicket) {
        type = TYPE_GET_HANGE;
        this.hangTicket = hangTicket;

        // Looks up the order's cashier by uid and takes the first match; when none is found it
        // uses a copy of the logged-in cashier, which requires global cashier data to be loaded.
        long cashierId = hangTicket.getSdkSocketOrder().getCashierUid();
        List<SdkCashier> cashierList = CashierDao.getInstance().query("uid=?", new String[]{cashierId + ""});

        // 如果有收银员,就设置去,否则取全局的收银员信息
        if (cashierList != null && cashierList.size() > 0) {
            this.cashier = cashierList.get(0);
        } else {
            this.cashier = GlobalState.cashierData.getLoginCashier().deepCopy();
        }
    }

    public TableReceiptJob(Ticket ticket, List<Product> products) {
        type = TYPE_CLEAR_CASH_TODAY;
        this.ticket = ticket;
        this.products = products;

        // 优先使用订单上的收银员
        SdkCashier sdkCashier = ticket.getSdkTicket().getSdkCashier();
        // Without a cashier on the ticket it falls back to a copy of the logged-in cashier, so
        // GlobalState.cashierData must be set in that case.
        if (sdkCashier != null) {
            this.cashier = sdkCashier.deepCopy();
        } else {
            this.cashier = GlobalState.cashierData.getLoginCashier().deepCopy();
        }

        LogUtil2.printLong("XXXXXXX TableReceiptJob");
    }

    @Override
    public List toPrintStrings(PrinterDriver printer) {
        // Delegates to buildReceipt, which also sets the printer and formatter that every builder
        // needs.
        return buildReceipt(printer);
    }


    /**
     * 头部打印内容
     *
     * @return
     */
    public ArrayList<String> buildHeaderLines() {
        // Needs the formatter and printer that buildReceipt sets; it reads them for centring,
        // separators and two-column rows.
        ArrayList<String> lines = new ArrayList<String>();

        String strTitle = getResourceString(R.string.table_receipt);

        // Industry index 5 switches the title, adds the customer name line and relabels the number
        // field further down.
        if (AppSettings.industryIndex == 5) {
            strTitle = getResourceString(R.string.beauty_receipt);
        }

        if (type == TYPE_GET_HANGE) {
            lines.addAll(formatter.centerText(strTitle));
        } else {
            // 退单要显示成删单的样式
            if (ticket.getSdkTicket().getRefund() == 1) {
                // A ticket with refund flag 1 gets the delete label appended to its title; hang
                // orders never get it.
                lines.addAll(formatter.centerText(strTitle + " -- " + getResourceString(R.string.delete)));
            } else {
                lines.addAll(formatter.centerText(strTitle));
            }
        }

        lines.add(formatter.solidLine());

        // 顾客显示名称
        if (AppSettings.industryIndex == 5) {
            lines.addAll(buildShowNameLines());
        }

        String tmpTimeStr;
        String tmpNameStr;

        String guiderStr;

        // 首先填充第一行的数据
        if (type == TYPE_CLEAR_CASH_TODAY) {
            SdkTicket sdkTicket = ticket.getSdkTicket();

            tmpTimeStr = getResourceString(R.string.time_str) + ": " + sdkTicket.getDatetime();
            tmpNameStr = getResourceString(R.string.cashier_str) + cashier.getName();

            // With no guider on the ticket, the guider label is followed by the null text; hang
            // orders always print it that way.
            if (ticket.getSdkGuider() == null) {
                guiderStr = getResourceString(R.string.guider) + ":" + getResourceString(R.string.null_str);
            } else {
                guiderStr = getResourceString(R.string.guider) + ":" + ticket.getSdkGuider().getName();
            }
        } else {
            SocketHangOrder order = hangTicket.getSdkSocketOrder();
            tmpTimeStr = getResourceString(R.string.time_str) + ": " + order.getDatetime();
            tmpNameStr = getResourceString(R.string.cashier_str) + cashier.getName();
            guiderStr = getResourceString(R.string.guider) + ":" + getResourceString(R.string.null_str);
        }

        boolean hasAreaInfo;

        // Table numbering applies to a hang order only when its version type is the table type,
        // and to a ticket whenever at least one restaurant area is loaded globally.
        if (type == TYPE_GET_HANGE) {
            hasAreaInfo = hangTicket.getVersionType() == SocketHangOrderTicket.VERSIONTYPE_TABLE;
        } else {
            hasAreaInfo = GlobalState.sdkRestaurantAreas.size() > 0;
        }


        String numStr;
        if (!hasAreaInfo) {
            numStr = getResourceString(R.string.paihao_str);
        } else {
            numStr = getResourceString(R.string.table_num);
        }

        if (AppSettings.industryIndex == 5) {
            numStr = getResourceString(R.string.pin_print_num);
        }


        String numStr2;
        // Without area info, the number field shows the mark number after the label and ": "; the
        // initial "0" is replaced by the ticket's or the hang ticket's mark number.
        if (!hasAreaInfo) {
            String markNO = "0";

            if (type == TYPE_CLEAR_CASH_TODAY) {
                markNO = ticket.getMarkNO();
            } else if (type == TYPE_GET_HANGE) {
                markNO = hangTicket.getMarkNO();
            }

            numStr2 = numStr + ": " + markNO;
        } else {
            // Builds the label, then the first table's area name, then every table name followed
            // by a comma, and deletes the last comma; tables A1 and A2 in area Hall give label +
            // "HallA1,A2". With no tables the field stays empty.
            StringBuffer tableInfo = new StringBuffer(32);
            List<SdkRestaurantTable> tables;
            if (type == TYPE_GET_HANGE) {
                tables = hangTicket.getSdkSocketOrder().getSdkRestaurantTables();
            } else {
                tables = ticket.getSdkRestaurantTables();
            }
            if (tables != null && tables.size() > 0) {
                tableInfo.append(numStr);
                tableInfo.append(tables.get(0).getRestaurantAreaName());
                for (SdkRestaurantTable t : tables) {
                    tableInfo.append(t.getName());
                    tableInfo.append(",");
                }

                tableInfo.deleteCharAt(tableInfo.length() - 1);
            }

            numStr2 = tableInfo.toString();
        }

        // 左右两列打印
        lines.addAll(formatter.twoColumns(tmpTimeStr, numStr2));
        lines.addAll(formatter.twoColumns(tmpNameStr, guiderStr));

        return lines;
    }

    public ArrayList<String> buildFooterLines() {
        // The footer is a single solid separator line.
        ArrayList<String> lines = new ArrayList<String>();

        lines.add(formatter.solidLine());

        return lines;

    }

    public ArrayList<String> buildBodyLines() {
        // The column title must be built first, because that call sets the width and gap fields
        // that every product row reads.
        ArrayList<String> bodyLines = new ArrayList<String>();

        // 先打印列标题
        bodyLines.add(buildColumnTitle());

        // The quantity and amount totals gather here; the amount is printed rounded half-up to two
        // decimals (12.345 becomes 12.35), while the quantity is printed unscaled.
        BigDecimal bigAllQty = BigDecimal.ZERO;
        BigDecimal bigAmount = BigDecimal.ZERO;

        if (type == TYPE_GET_HANGE) {
            // 把挂单商品转成mo的Product再打印
            for (SocketHangOrderItem item : hangTicket.getSdkSocketOrder().getItems()) {
                ArrayList<String> tmpLines = toProductLines(item);
                bodyLines.addAll(tmpLines);

                // Hang order totals add up each item's quantity and net amount.
                bigAllQty = bigAllQty.add(item.getQuantity());
                bigAmount = bigAmount.add(item.getNetAmount());
            }
        } else if (type == TYPE_CLEAR_CASH_TODAY) {
            LogUtil2.printLong("XXXXXXX printGoods TYPE_GET_HANGE");

            for (Product p : products) {
                ArrayList<String> tmpLines = buildProductLines(p);
                bodyLines.addAll(tmpLines);

                // For a ticket, quantity is added up over the products, but the amount is taken
                // from the ticket's total amount rather than summed; with no products it stays
                // zero.
                bigAllQty = bigAllQty.add(p.getQty());
                bigAmount = ticket.getSdkTicket().getTotalAmount();

            }
        }

        // 打印分隔符
        bodyLines.add(formatter.solidLine());

        // 合计数量和金额
        bodyLines.addAll(formatter.twoColumns(getResourceString(R.string.all_qty_str) + bigAllQty,
                getResourceString(R.string.all_money_str) + bigAmount.setScale(2, RoundingMode.HALF_UP)));

        return bodyLines;
    }

    /**
     * 商品行信息
     *
     * @param product
     * @return
     */
    private ArrayList<String> buildProductLines(Product product) {
        // Lays out one product as optional wrapped name lines, then a row with price, quantity and
        // amount, then an optional attribute line and an optional remark and tag line. Quantity
        // and amount end under the end of their titles, and so does the price except in the
        // short-price, long-name case.
        ArrayList<String> lines = new ArrayList<String>();
        SdkProduct sdkProduct = product.getSdkProduct();
        // 第一行: 商品名称、单价、数量、金额

        String productName = sdkProduct.getName();
        // The name is measured with the printer's width function, while the price is measured by
        // plain character count.
        int productNameWCount = StringUtils.getStringWidthDefault(productName, printer);
        String priceStr = NumberUtil.formatNumber(sdkProduct.getSellPrice());
        int priceCount = priceStr.length();


        StringBuffer firstLineSb = new StringBuffer(maxLineLen);

        // 名称后的起始空格和其余各列之间的空格
        int spaceLen = fSpaceLen;
        // spaceLen is the gap after the name title, and leftFSpaceLen is the gap placed before
        // quantity and before amount.
        int leftFSpaceLen = bSpaceLen;
        // 单价列预留宽度
        int prePriceLen = 6;


        LogUtil2.printLong("TableReceiptJob fSpaceLen =" + fSpaceLen + ", bSpaceLen = " + bSpaceLen + ", prePriceLen = " + 6);
        LogUtil2.printLong("TableReceiptJob productNameStrLen =" + productNameStrLen + ", priceStrLen = " + priceStrLen);
        LogUtil2.printLong("TableReceiptJob productName =" + productName + ", priceStr = " + priceStr);


        // 名称超出名称列宽度时需要换行
        if (productNameWCount > spaceLen + productNameStrLen - 1) {
            LogUtil2.printLong("TableReceiptJob 111");

            if (priceCount <= 4) {// 单价较短时尝试与名称同行
                int leftLineSpaceWidth;

                LogUtil2.printLong("TableReceiptJob 222");

                // With a price of at most 4 characters, a name wider than spaceLen + 3 goes onto
                // its own wrapped lines and the price row starts with spaceLen + 2 spaces;
                // otherwise the name stays on the price row and the price gets a 4-wide slot.
                if (productNameWCount > spaceLen + 4 - 1) {
                    List<String> naLines = formatter.splitLinesPlain(productName, maxLineLen);
                    for (String nal : naLines) {
                        lines.add(nal + printer.newlineStr);
                    }

                    leftLineSpaceWidth = spaceLen + 2;

                    for (int i = 0; i < leftLineSpaceWidth; i++) {
                        firstLineSb.append(" ");
                    }
                } else {
                    firstLineSb.append(productName);

                    prePriceLen = 4;
                }
            } else {
                List<String> naLines = formatter.splitLinesPlain(productName, maxLineLen);
                for (String nal : naLines) {
                    lines.add(nal + printer.newlineStr);
                }

                // A price longer than 4 characters always moves the name onto its own lines; this
                // padding plus the 6 - priceCount spaces below makes the price end at spaceLen +
                // productNameStrLen + priceStrLen, under the end of its title.
                int leftLineSpaceWidth = spaceLen + productNameStrLen - prePriceLen + priceStrLen;
                for (int i = 0; i < leftLineSpaceWidth; i++) {
                    firstLineSb.append(" ");
                }
            }
        } else {// 名称宽度足够 添加足够空间以分割
            LogUtil2.printLong("TableReceiptJob 333");

            firstLineSb.append(productName);

            // Pads so the price ends under its title; for example, with fSpaceLen 8, title widths
            // 4, a name of width 6 and price "12": 8+4-6-6+4 = 4 spaces, then 6-2 = 4 more, so the
            // price ends at column 6+4+4+2 = 16 = 8+4+4.
            int leftLineSpaceWidth = spaceLen + productNameStrLen - productNameWCount - prePriceLen + priceStrLen;

            for (int i = 0; i < leftLineSpaceWidth; i++) {
                firstLineSb.append(" ");
            }
        }

        // 追加单价、数量、金额
        for (int i = 0; i < prePriceLen - priceCount; i++) {
            firstLineSb.append(" ");
        }

        firstLineSb.append(priceStr);

        // The quantity gets gap + title width - its own length spaces, so it ends under the
        // quantity title; the amount is aligned the same way, and a negative count adds no spaces.
        String qtyStr = NumberUtil.formatNumber(product.getQty());
        // qty
        for (int i = 0; i < (leftFSpaceLen + qtyStrLen - qtyStr.length()); i++) {
            firstLineSb.append(" ");
        }
        firstLineSb.append(qtyStr);

        String amountStr = NumberUtil.formatNumber(product.getAmount());
        // item total
        for (int i = 0; i < (leftFSpaceLen + amountStrLen - amountStr.length()); i++) {
            firstLineSb.append(" ");
        }
        firstLineSb.append(amountStr);

        LogUtil2.printLong("TableReceiptJob qtyStrLen = " + qtyStrLen + ", amountStrLen = " + amountStrLen);
        LogUtil2.printLong("TableReceiptJob qtyStr = " + qtyStr + ", amountStr = " + amountStr);

        // The assembled row is wrapped at maxLineLen, so an over-wide row continues on a further
        // line.
        List<String> firstNaLines = formatter.splitLinesPlain(firstLineSb.toString(), maxLineLen);
        for (String fnal : firstNaLines) {
            lines.add(fnal + printer.newlineStr);
        }

        // 第二行: attr1 / attr2
        String attribute1 = sdkProduct.getAttribute1();
        String attribute2 = sdkProduct.getAttribute2();

        // Attribute values that are empty, or just y or n in any case, are skipped; when both
        // remain they are joined with a comma.
        StringBuffer secondLineSb = new StringBuffer(maxLineLen);
        // 注意可能2个属性都存在
        if (attribute1 != null && !attribute1.equals("") && !attribute1.equalsIgnoreCase("y") && !attribute1.equalsIgnoreCase("n")) {
            secondLineSb.append(attribute1);
        }

        // attribute2
        if (attribute2 != null && !attribute2.equals("") && !attribute2.equalsIgnoreCase("y") && !attribute2.equalsIgnoreCase("n")) {
            if (secondLineSb.length() == 0) {
                secondLineSb.append(attribute2);
            } else {
                secondLineSb.append(",");
                secondLineSb.append(attribute2);
            }
        }

        // 有属性的话则追加
        if (secondLineSb != null && secondLineSb.length() > 0) {
            if (secondLineSb.length() <= maxLineLen) {
                lines.add(secondLineSb + printer.newlineStr);
            } else {
                lines.add(secondLineSb.substring(0, maxLineLen - 1) + printer.newlineStr);
            }
        }

        // 备注和口味属性
        if ((product.getRemarks() != null && !product.getRemarks().equals("")) || (product.getTags() != null && product.getTags().size() > 0)) {
            // The line is the remark followed by ", " and then the tag text from
            // GlobalState.getAttributeText; with no remark only the tag text prints, and an empty
            // result adds no line.
            StringBuffer remarSb = GlobalState.getAttributeText(product.getTags());

            String attStr = (product.getRemarks() != null && !product.getRemarks().equals("")) ? (product.getRemarks() + ", ") : "";
            attStr += remarSb;
            if (!attStr.equals("")) {
                lines.add(attStr + printer.newlineStr);
            }
        }

        return lines;
    }

    private ArrayList<String> toProductLines(SocketHangOrderItem item) {
        // 挂单商品转成 Product
        SdkProduct sdkProduction = productDao.queryOneProduct("uid=?", new String[]{item.getProductUid() + ""});// 从商品中查询商品信息
        // An item whose product uid is not in the local database gets a placeholder product named
        // with the no-code text, using the item's selling price as both sell and buy price, with
        // an empty barcode, no points and a stock of one.
        if (sdkProduction == null) {
            //  无代码的,防止不存在的情况
            sdkProduction = new SdkProduct(item.getProductUid());
            sdkProduction.setName(getResourceString(R.string.no_code_product));
            BigDecimal sellPrice = item.getProductSellingPrice();
            sdkProduction.setSellPrice(sellPrice);
            sdkProduction.setBuyPrice(sellPrice);

            sdkProduction.setBarcode("");
            sdkProduction.setIsPoint(0);
            sdkProduction.setStock(BigDecimal.ONE);

        }

        // Quantity and amount come from the hang item, and setAmount makes the printed amount the
        // item's net amount.
        Product product = new Product(sdkProduction, item.getQuantity());  // 临时转换下
        product.setAmount(item.getNetAmount());

        // 加备注
        product.setRemarks(item.getRemark());


        List<SdkProductAttribute> attributes = new ArrayList<SdkProductAttribute>();
        // Each existing remark on the item becomes a product attribute with its id, name and
        // price, so buildProductLines prints it like a tag on a normal product.
        List<SdkProductAttribute4Hang> attributes4Hanges = item.getExistingRemarks();
        if (attributes4Hanges != null && attributes4Hanges.size() > 0) {
            for (SdkProductAttribute4Hang attributes4Hange : attributes4Hanges) {
                SdkProductAttribute attribute = new SdkProductAttribute();
                attribute.setUid(attributes4Hange.getId());
                attribute.setAttributeName(attributes4Hange.getName());
                attribute.setAttributeValue(attributes4Hange.getPrice());
                attributes.add(attribute);
            }
        }

        product.setTags(attributes);// 属性也变下

        return buildProductLines(product);
    }


    /**
     * 商品列表的列标题
     *
     * @return
     */
    private String buildColumnTitle() {

        // Measures the four titles with the printer's width function and stores their widths and
        // gaps in fields that the product rows read later. Five ninths of the leftover width, by
        // integer division, go after the name, and half of the rest goes before quantity and
        // before amount. For example, a 32-column line with titles of width 4 leaves 16: fSpaceLen
        // is 80/9 = 8 and bSpaceLen is (16-8)/2 = 4, so the title row fills 32 columns.
        StringBuffer sb = new StringBuffer(maxLineLen);

        // 需要判定字符串宽度
        String productNameTitle = getResourceString(R.string.product_name);
        String priceTitle = getResourceString(R.string.price);
        String qtyTitle = getResourceString(R.string.qty);
        String amountTitle = getResourceString(R.string.money);

        // 利用函数计算出字符串宽度
        productNameStrLen = StringUtils.getStringWidthDefault(productNameTitle, printer);
        priceStrLen = StringUtils.getStringWidthDefault(priceTitle, printer);
        qtyStrLen = StringUtils.getStringWidthDefault(qtyTitle, printer);
        amountStrLen = StringUtils.getStringWidthDefault(amountTitle, printer);

        // 一行除去各列标题后剩余的空间
        int unUsedLen = maxLineLen - productNameStrLen - priceStrLen - qtyStrLen - amountStrLen;

        // 名称后的空格占剩余空间的5/9
        int spaceLen2 = unUsedLen * 5 / 9;
        // 然后余下空间均分在单价 数量 金额之间
        fSpaceLen = spaceLen2;
        bSpaceLen = (unUsedLen - fSpaceLen) / 2;

        sb.append(productNameTitle); //名称

        for (int i = 0; i < fSpaceLen; i++) {
            sb.append(" ");
        }

        sb.append(priceTitle); //单价

        for (int i = 0; i < bSpaceLen; i++) {
            sb.append(" ");
        }

        sb.append(qtyTitle);  //数量


        for (int i = 0; i < bSpaceLen; i++) {
            sb.append(" ");
        }

        sb.append(amountTitle).append(printer.newlineStr);

        return sb.toString();
    }

    // 打印备注
    private ArrayList<String> buildRemarkLines() {
        // Prints the ticket's remark or, for a hang order, the order's remark after the remark
        // label; a blank remark adds no line.
        ArrayList<String> lines = new ArrayList<String>();

        String markTmp;

        if (type == TYPE_CLEAR_CASH_TODAY) {
            markTmp = ticket.getRemark();
        } else {
            markTmp = hangTicket.getSdkSocketOrder().getRemark();
        }

        if (!StringUtils.isBlank(markTmp)) {
            markTmp = getResourceString(R.string.mark_str) + markTmp;
            lines.add(markTmp + printer.newlineStr);
        }

        return lines;
    }


    // 顾客信息
    private ArrayList<String> buildShowNameLines() {
        // Called only for industry index 5, from buildHeaderLines; it takes the name from the
        // ticket or the hang order, and a blank name adds no line.
        ArrayList<String> lines = new ArrayList<String>();


        String showName;

        if (type == TYPE_CLEAR_CASH_TODAY) {
            showName = ticket.getShowName();
        } else {
            showName = hangTicket.getSdkSocketOrder().getShowName();
        }

        if (!StringUtils.isBlank(showName)) {
            showName = getResourceString(R.string.customer_pet_name) + ":" + showName;
            lines.add(showName + printer.newlineStr);
        }

        return lines;
    }


    /**
     * 组装整张小票
     *
     * @return
     */
    public ArrayList<String> buildReceipt(PrinterDriver printer) {
        // The printer and formatter are set first because every builder called below reads them.
        this.printer = printer;
        this.formatter = new ReceiptFormatter(this.printer);

        ArrayList<String> receiptLines = new ArrayList<String>();

        // 计算如何割分屏幕,首先获取的是四个列标题的长度
        String firstColumnStr = getResourceString(R.string.product_name);
        firstColumnStr += getResourceString(R.string.price);
        firstColumnStr += getResourceString(R.string.qty);
        firstColumnStr += getResourceString(R.string.money);

        // 再获取的是字符串宽度
        int strLen = StringUtils.getStringWidthDefault(firstColumnStr, printer);
        int unUsedLen = (maxLineLen - strLen);
        int spaceLen2 = unUsedLen * 5 / 9;


        // 名称、单价、数量占屏幕的多少
        firstColumnStr = getResourceString(R.string.product_name);
        firstColumnStr += getResourceString(R.string.price);
        firstColumnStr += getResourceString(R.string.qty);
        strLen = StringUtils.getStringWidthDefault(firstColumnStr, printer);

        // leftWidth spans the name, price and quantity title widths plus the same five-ninths gap
        // used after the name title, and rightWidth is whatever remains of maxLineLen.
        leftWidth = strLen + spaceLen2;
        rightWidth = maxLineLen - leftWidth;


        // 头部公司信息
        receiptLines.addAll(formatter.buildCompanyHeader());
        // 单据头部的信息
        receiptLines.addAll(buildHeaderLines());
        // 中部商品的信息
        receiptLines.addAll(buildBodyLines());
        // 尾部备注的信息
        receiptLines.addAll(buildRemarkLines());
        // 尾部分隔线
        receiptLines.addAll(buildFooterLines());
        // 结尾行
        receiptLines.addAll(formatter.centerText(getResourceString(R.string.table_end)));

        LogUtil2.printLong("TableReceiptJob toPrintStrings = " + receiptLines);

        return receiptLines;
    }


    /**
     * The hang constructor fills hangTicket, and the ticket constructor fills ticket and products;
     * either constructor sets cashier.
     */
    private HangTicket hangTicket;
    private SdkCashier cashier;
    private Ticket ticket;
    private List<Product> products;

}
