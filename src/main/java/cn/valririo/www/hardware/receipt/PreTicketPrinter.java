/*
 * Turns a ticket and its product list into the printable lines of a pre-settlement (unpaid)
 * receipt by filling `#{...}` placeholders in a configurable text template. toPrintStrings picks
 * the template by line width, swaps its font markers for printer codes, fills the shop fields and
 * cuts out the per-item layout found between `#item` markers. It then sorts the products and hands
 * the template to buildReceiptLines. That method fills ticket, table, customer and total fields
 * and renders one item block per product through appendPackageHeader and appendProductItem.
 * Running totals kept in fields are built up during the item loop and read afterwards for the
 * summary placeholders.
 */
package cn.valririo.www.hardware.receipt;

import android.text.TextUtils;

import cn.garravan.valririo.sync.entity.SyncProductUnit;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.Constants;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config2.R;
import cn.valririo.www.database.RestaurantAreaDao;
import cn.valririo.www.cart.SellingManager;
import cn.valririo.www.hardware.printer.PrinterDriver;
import cn.valririo.www.hardware.printer.ReceiptFormatter;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.mo.Ticket;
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
import java.util.List;

/**
 * A print job whose output is a list of printer-ready strings; the printer, lineFormatter and item
 * layout fields are only valid after toPrintStrings has set them.
 */
public class PreTicketPrinter extends PrintJob {
    // 指示接下来的单品记录是套系或组合套餐展开的
    private long lastGroupBatchUid = 0L;
    /**
     * Rendered in list order; sortByPromotion reorders this same list in place before any line is
     * built.
     */
    private List<Product> products;
    /**
     * Deep-copied so that the cashier used for the receipt does not change if the source object
     * changes later.
     */
    private SdkCashier cashier;
    /**
     * Base width, in printer width units, given to a product name before any padding from the
     * template is added.
     */
    private int nameColumnWidth = 13;
    /**
     * Shared width of the unit price, subtotal, discounted price, tax and discount columns, all
     * right-aligned.
     */
    private int priceColumnWidth = 6;
    private int qtyColumnWidth = 5;
    /**
     * Recomputed for every item from the spaces that follow the name placeholder in itemTemplate;
     * it holds that space count minus one.
     */
    private int nameSpacePad = 0;
    /**
     * Upper limit for the padded name column; appendItemLine resets it to 17 or 19 for each item.
     */
    private int maxNameWidth = 17;
    private String template;
    private ReceiptFormatter lineFormatter;
    /**
     * These totals are summed by appendProductItem and reset at the start of toPrintStrings, so
     * rendering the job twice does not double them.
     */
    private BigDecimal totalQty = BigDecimal.ZERO;
    private BigDecimal originalAmount = BigDecimal.ZERO;
    private BigDecimal extraQty = BigDecimal.ZERO;
    /**
     * The layout of one product line; it stays null until toPrintStrings runs, and every item
     * render depends on it.
     */
    private String itemTemplate = null;
    private Ticket ticket;

    /**
     * Keeps the list reference itself, so the sort done while printing also reorders the caller's
     * list.
     */
    public PreTicketPrinter(Ticket ticket, List<Product> products) {
        this.ticket = ticket;
        this.products = products;

        // 支持记录历史预结单打印的收银员
        SdkCashier historySdkCashier = ticket.getSdkTicket().getSdkCashier();
        // A stored ticket that already records a cashier prints that cashier; otherwise the
        // currently logged-in cashier is used.
        if (historySdkCashier != null) {
            cashier = historySdkCashier.deepCopy();
        } else {
            cashier = GlobalState.cashierData.getLoginCashier().deepCopy();
        }
    }

    @Override
    public List<String> toPrintStrings(PrinterDriver printer) {
        this.printer = printer;
        // Only a 32-column line width selects the narrow template; every other width uses the wide
        // template.
        template = maxLineLen == 32 ? AppSettings.preTicketPrinterTemplate : AppSettings.preTicketPrinterTemplate80;
        // Created per call because the formatter is bound to the printer passed in.
        lineFormatter = new ReceiptFormatter(printer);
        totalQty = BigDecimal.ZERO;
        originalAmount = BigDecimal.ZERO;
        extraQty = BigDecimal.ZERO;

        // Template shorthand: `[[` and `[%` open medium and big font, and `]]` and `%]` both
        // return to normal font, each mapped to this printer's control strings.
        String printStr = template.replace("[[", printer.mediumFontStr).replace("]]", printer.normalFontStr).replace("[%", printer.bigFontStr).replace("%]", printer.normalFontStr);

        LogUtil2.printLong("FFFFFF printStr = " + printStr);
        String companyName = "";
        String address = "";

        // Carriage returns are removed so that the later replacements anchored on "\n", and the
        // final split on "\n", line up with template lines.
        printStr = printStr.replace("\r", "");

        if (GlobalState.loginUser != null) {
            companyName = GlobalState.loginUser.getCompany();
        }

        // A missing or empty company name leaves the shop-name slot blank rather than printing
        // "null".
        if (companyName != null && !companyName.equals("")) {
            printStr = printStr.replace("#{店名}", companyName);
        } else {
            printStr = printStr.replace("#{店名}", "");
        }

        if (GlobalState.loginUser != null && GlobalState.loginUser.getAddress() != null) {
            // The address goes through CityUtils.normalizeCityName; with no logged-in user or no
            // address, the slot is blank.
            address = CityUtils.normalizeCityName(GlobalState.loginUser.getAddress());
        }
        printStr = printStr.replace("#{店址}", address);

        // The item layout is the text between the first and last `#item` markers. For example,
        // "#item\nA\n#item" gives "A\n": the +6 skips the five-character marker plus the character
        // after it.
        if (printStr.contains("#item")) {
            int firstItemPos = printStr.indexOf("#item");
            int lastItemPos = printStr.lastIndexOf("#item");
            if (firstItemPos < lastItemPos) {
                itemTemplate = printStr.substring(firstItemPos + 6, lastItemPos);
            } else {
                // Fallback item layouts for when the template has fewer than two "#item" markers,
                // chosen by line width; wider paper takes the 48-column layout.
                if (maxLineLen <= 32) {
                    itemTemplate = "#{商品名称}  #{单价}#{数量}#{小计}\n";
                } else if (maxLineLen <= 42) {
                    itemTemplate = "#{商品名称}     #{单价}     #{数量}    #{小计}\n";
                } else {
                    itemTemplate = "#{商品名称}       #{单价}       #{数量}      #{小计}\n";
                }
            }
        } else {
            // A template without item markers gets a built-in layout; each one is a name followed
            // by price, quantity and subtotal, with wider spacing on wider paper.
            if (maxLineLen <= 32) {
                itemTemplate = "#{商品名称}  #{单价}#{数量}#{小计}\n";
            } else if (maxLineLen <= 42) {
                itemTemplate = "#{商品名称}     #{单价}     #{数量}    #{小计}\n";
            } else {
                itemTemplate = "#{商品名称}       #{单价}       #{数量}      #{小计}\n";
            }
        }

        ArrayList<String> result = new ArrayList<>();
        // The centered title and a solid rule always come first, ahead of any reversal or refund
        // banner added by buildReceiptLines.
        result.addAll(lineFormatter.centerText(getResourceString(R.string.pre_ticket_printer_template)));
        result.add(lineFormatter.solidLine());

        // Sorting must come before buildReceiptLines, because package headers are decided by
        // comparing each product with the one printed before it.
        sortByPromotion();

        result.addAll(buildReceiptLines(printStr));

        return result;
    }

    /**
     * Fills every placeholder in printStr, renders the item block and the summary figures, and
     * then splits the result into lines ending with the printer newline, adding optional banners
     * before and an order-contact block after. It relies on itemTemplate, lineFormatter and
     * printer having been set by toPrintStrings.
     */
    public ArrayList<String> buildReceiptLines(String printStr) {
        SdkTicket sdkTicket = ticket.getSdkTicket();

        //收银员姓名
        printStr = printStr.replace("#{收银员姓名}", cashier.getName());

        //收银员工号
        printStr = printStr.replace("#{收银员工号}", cashier.getJobNumber());

        // 打印单据号
        printStr = printStr.replace("#{单据号}", "");

        // The seat field (`#{牌号}`) shows the tables when there are any; otherwise it shows the
        // ticket's mark number, or a null text when that is empty or "0".
        List<SdkRestaurantTable> sdkRestaurantTables = ticket.getSdkRestaurantTables();
        //桌台
        if (ListUtil.isNotEmpty(sdkRestaurantTables)) {
            // Tables are sorted so that those of the same area sit next to each other; the area
            // name is then written only when it changes. For example, Hall/A1, Hall/A2, Room/B1
            // gives "HallA1,A2,RoomB1".
            Collections.sort(sdkRestaurantTables);
            StringBuilder sb = new StringBuilder(32);
            String preAreaName = "";
            for (int i = 0; i < sdkRestaurantTables.size(); i++) {
                SdkRestaurantTable sdkRestaurantTable = sdkRestaurantTables.get(i);
                String areaName = sdkRestaurantTable.getRestaurantAreaName();
                // When the table carries no area name, the area is looked up by its uid; if none
                // is found, an empty name is used.
                if (areaName == null || areaName.equals("")) {
                    long areaUid = sdkRestaurantTable.getRestaurantAreaUid();
                    List<SdkRestaurantArea> areaList = RestaurantAreaDao.getInstance().query("uid=?", new String[]{areaUid + ""});
                    if (areaList != null && areaList.size() > 0) {
                        SdkRestaurantArea area = areaList.get(0);
                        areaName = area.getName();
                    } else {
                        areaName = "";
                    }
                }

                if (i == 0 || !preAreaName.equals(areaName)) {
                    sb.append(areaName);
                    preAreaName = areaName;
                }

                // A table with a display name prints as "name(showName)"; each entry ends with a
                // comma, and the last comma is removed after the loop.
                if (!TextUtils.isEmpty(sdkRestaurantTable.getShowName())) {
                    sb.append(sdkRestaurantTable.getName()).append("(").append(sdkRestaurantTable.getShowName()).append("),");
                } else {
                    sb.append(sdkRestaurantTable.getName()).append(",");
                }
            }

            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            LogUtil2.printLong("SBSBSBSBSSB:" + sb);
            printStr = fillMemberCard(printStr, sb.toString());
        } else {
            String markNo = ticket.getMarkNO();
            LogUtil2.printLong("markNo = " + markNo);
            if (markNo != null && !markNo.equals("") && !markNo.equals("0")) {
                printStr = fillMemberCard(printStr, markNo);
            } else {
                printStr = fillMemberCard(printStr, getResourceString(R.string.null_str));
            }
        }

        //点送方式
        SdkTicketDeliveryType sdkTicketDeliveryType = sdkTicket.getSdkTicketDeliveryType();
        printStr = printStr.replace("#{点送方式}", sdkTicketDeliveryType != null && !sdkTicketDeliveryType.equals(SdkTicketDeliveryTypeEnum.NULL) ? sdkTicketDeliveryType.getName() : getResourceString(R.string.null_str));

        //支付方式
        printStr = printStr.replace("#{支付方式}", getResourceString(R.string.not_paid));

        //打印时间
        printStr = printStr.replace("#{打印时间}", DateUtils.getNowDateTimeString());

        //下单时间
        printStr = printStr.replace("#{下单时间}", sdkTicket.getDatetime());

        //人数
        Integer peopleNum = sdkTicket.getPeopleNum();
        if (peopleNum != null && peopleNum > 0) {
            printStr = printStr.replace("#{人数}", peopleNum + "");
        } else {
            printStr = printStr.replace("#{人数}", getResourceString(R.string.null_str));
        }

        //就餐时长
        int useMinute = DateUtils.minutesSince(sdkTicket.getDatetime());
        printStr = printStr.replace("#{就餐时长}", useMinute + getResourceString(R.string.minute));

        StringBuilder sb = new StringBuilder(320);
        // Resetting to 0 means the first package gets its header without a dotted separator above
        // it, and no state is left over from an earlier render.
        lastGroupBatchUid = 0L;
        // Each product first gets a possible package header or separator, then its own line(s);
        // this loop is also what fills originalAmount and totalQty.
        for (Product product : products) {
            appendPackageHeader(product, sb);
            appendProductItem(product, sb);
        }
        String itemsPrintStr = sb.toString();

        // The item layout text inside the template is replaced by all rendered items, and then the
        // leftover `#item` markers are removed together with their line breaks.
        if (printStr.contains("#item")) {
            printStr = printStr.replace(itemTemplate, itemsPrintStr).replace("#item\n", "").replace("#item", "");
        } else {
            printStr = printStr.replace("#{商品信息}\n", itemsPrintStr);
        }

        BigDecimal taxFee = sdkTicket.getTaxFee();
        //税费
        printStr = printStr.replace("#{税费}", NumberUtil.formatMoney(taxFee));

        //服务费
        BigDecimal serviceFee = sdkTicket.getServiceFee();
        printStr = printStr.replace("#{服务费}", NumberUtil.formatMoney(serviceFee));

        //原价
        String priceStr = NumberUtil.formatMoney(originalAmount);
        String qtyStr = NumberUtil.formatNumber(totalQty);
        // 原价
        printStr = printStr.replace("#{总计}", priceStr).replace("#{原价}", priceStr);
        // 总数
        printStr = printStr.replace("#{总数}", qtyStr);
        // 应收
        BigDecimal totalAmount = sdkTicket.getTotalAmount();
        String totalAmountStr = NumberUtil.formatMoney(totalAmount);
        printStr = printStr.replace("#{应收}", totalAmountStr);

        // 实收
        printStr = printStr.replace("#{实收}", NumberUtil.formatMoney(ticket.getTakeMoney()));
        // 找零
        printStr = printStr.replace("#{找零}", NumberUtil.formatMoney(ticket.getChangeMoney()));
        // 已付
        printStr = printStr.replace("#{已付}", "" + NumberUtil.formatMoney(BigDecimal.ZERO));
        // 尾款
        printStr = printStr.replace("#{尾款}", totalAmountStr);

        // 整单折扣

        BigDecimal ticketDiscount = KeyboardUtil.convertDiscount(sdkTicket.getDiscount());
        printStr = printStr.replace("#{整单折扣}", NumberUtil.formatNumber(ticketDiscount));

        // 节省金额
        if (printStr.contains("#{节省金额}")) {
            // Savings are the list-price sum minus the receivable, with the service fee added
            // back, and the tax fee too when enableCashAndCard is off. For example, list 100,
            // receivable 95, service fee 3 gives 100 - 95 + 3 = 8.
            BigDecimal saved = NumberUtil.normalizeAmount(totalAmount);
            saved = originalAmount.subtract(saved);
            if (!AppSettings.enableCashAndCard) {
                if (taxFee != null && taxFee.compareTo(BigDecimal.ZERO) != 0) {
                    saved = saved.add(taxFee);
                }
            }

            if (serviceFee != null && serviceFee.compareTo(BigDecimal.ZERO) != 0) {
                saved = saved.add(serviceFee);
            }

            printStr = printStr.replace("#{节省金额}", NumberUtil.formatMoney(saved));
        }

        SdkCustomer sdkTicketCustomer = sdkTicket.getSdkCustomer();
        //会员姓名，会员号，余额，积分
        if (sdkTicketCustomer != null && sdkTicketCustomer.getUid() != 0) {
            BigDecimal money = sdkTicketCustomer.getMoney();
            BigDecimal point = sdkTicketCustomer.getPoint();

            //会员姓名
            printStr = printStr.replace("#{会员姓名}", getResourceString(R.string.customer_str) + sdkTicketCustomer.getName());

            //会员号
            printStr = printStr.replace("#{会员号}", getResourceString(R.string.customer_num_str) + sdkTicketCustomer.getNumber());

            //会员电话号码
            printStr = printStr.replace("#{会员电话}", getResourceString(R.string.tel_str) + sdkTicketCustomer.getTel());
            //电话
            printStr = printStr.replace("#{电话}", getResourceString(R.string.tel_str) + sdkTicketCustomer.getTel());

            //本次积分
            if (sdkTicket.getReversed() == 0) {
                BigDecimal rewardPoint = ticket.getCustomerRewardPoint();
                if (rewardPoint == null) {
                    rewardPoint = BigDecimal.ZERO;
                }
                printStr = printStr.replace("#{本次积分}", NumberUtil.formatNumber(rewardPoint));
            } else {
                printStr = printStr.replace("#{本次积分}", "0");
            }

            //余额
            String moneyStr = NumberUtil.formatMoney(money);
            printStr = printStr.replace("#{余额}", getResourceString(R.string.balance_str) + moneyStr);

            //积分
            if (point != null) {
                String pointStr = NumberUtil.formatNumber(point);
                printStr = printStr.replace("#{积分}", getResourceString(R.string.point_str) + pointStr);
            } else {
                // The variant with the trailing newline is removed first so that the whole
                // template line disappears instead of leaving a blank line; then any inline
                // occurrence is removed.
                printStr = printStr.replace("#{积分}\n", "");
                printStr = printStr.replace("#{积分}", "");
            }

            //地址
            String address = sdkTicketCustomer.getAddress();
            if (StringUtils.isValidString(address)) {
                printStr = printStr.replace("#{地址}", address);
            } else {
                printStr = printStr.replace("#{地址}", getResourceString(R.string.null_str));
            }
        } else {
            //会员姓名
            printStr = printStr.replace("#{会员姓名}\n", "").replace("#{会员姓名}", "");

            //会员号
            printStr = printStr.replace("#{会员号}\n", "").replace("#{会员号}", "");

            //会员电话号码
            printStr = printStr.replace("#{会员电话}", "");
            //电话
            printStr = printStr.replace("#{电话}", "");

            //余额
            printStr = printStr.replace("#{余额}\n", "").replace("#{余额}", "");

            //积分
            printStr = printStr.replace("#{积分}\n", "").replace("#{积分}", "");

            //地址
            printStr = printStr.replace("#{地址}\n", "").replace("#{地址}", "");

            //本次积分
            printStr = printStr.replace("#{本次积分}", "0");
        }

        LogUtil2.printLong("FFFFFF printStr = " + printStr);

        ArrayList<String> result = new ArrayList<>();

        // Reversed tickets get a deleted-sale or deleted-return banner depending on the refund
        // flag; refunds that are not reversed get a return banner; normal sales get none.
        if (sdkTicket.getReversed() == 1) {
            if (sdkTicket.getRefund() == 0) {
                result.addAll(lineFormatter.centerText(getResourceString(R.string.del_sale_receipt)));
                result.add(lineFormatter.solidLine());
            } else {
                result.addAll(lineFormatter.centerText(getResourceString(R.string.del_return_receipt)));
                result.add(lineFormatter.solidLine());
            }
        } else if (sdkTicket.getRefund() == 1) {
            result.addAll(lineFormatter.centerText(getResourceString(R.string.return_receipt)));
            result.add(lineFormatter.solidLine());
        }

        String remark = ticket.getRemark();
        if (remark != null && !remark.equals("")) {
            printStr = printStr.replace("#{备注}", getResourceString(R.string.mark_str) + remark).replace("#{备注}\n", getResourceString(R.string.mark_str) + remark + "\n");
        } else {
            printStr = printStr.replace("#{备注}\n", "").replace("#{备注}", "");
        }

        SdkGuider sdkGuider = ticket.getSdkGuider();
        LogUtil2.printLong("sdkGuider = " + sdkGuider);
        // A guider with uid 0 is treated as absent and prints the null text.
        if (sdkGuider != null && sdkGuider.getUid() != 0L) {
            printStr = printStr.replace("#{导购员}", sdkGuider.getName() + "/" + sdkGuider.getJobNumber());
        } else {
            printStr = printStr.replace("#{导购员}", getResourceString(R.string.null_str));
        }

        // String.split drops trailing empty strings, so a sentinel line is appended to keep blank
        // lines at the end of the template; the sentinel's own entry is removed after the loop.
        printStr += "\nGSKDL";
        String[] printStrs = printStr.split("\\n");
        for (String s : printStrs) {
            if (s != null) {
                result.add(s + printer.newlineStr);
            }
        }
        result.remove(result.size() - 1);

        // The contact block and its separating rule appear only if a name, phone or address
        // exists; the order comment alone never triggers it.
        if ((ticket.getOrderName() != null && !ticket.getOrderName().equals(""))
                || (ticket.getOrderTel() != null && !ticket.getOrderTel().equals(""))
                || (ticket.getOrderAddress() != null && !ticket.getOrderAddress().equals(""))) {
            result.add(lineFormatter.solidLine());

            if (ticket.getOrderName() != null && !ticket.getOrderName().equals("")) {
                String nameStr = getResourceString(R.string.name_str) + ticket.getOrderName();

                result.add(nameStr + printer.newlineStr);
            }

            if (ticket.getOrderTel() != null && !ticket.getOrderTel().equals("")) {
                String tel = getResourceString(R.string.tel_str) + ticket.getOrderTel();
                result.add(tel + printer.newlineStr);
            }

            if (ticket.getOrderAddress() != null && !ticket.getOrderAddress().equals("")) {
                String address = getResourceString(R.string.addr_str) + ticket.getOrderAddress();
                result.add(address + printer.newlineStr);
            }

            if (ticket.getOrderComment() != null && !ticket.getOrderComment().equals("")) {
                String remarks = getResourceString(R.string.customer_remarks_str) + ticket.getOrderComment();
                result.add(remarks + printer.newlineStr);
            }
        }

        return result;
    }

    /**
     * Adds one product's list-price value and quantity to the running totals, builds its
     * description from spec, remarks and attributes, works out its prices and tax, and passes all
     * the formatted strings to appendItemLine.
     */
    private void appendProductItem(Product product, StringBuilder sb) {
        SdkProduct sdkProduct = product.getSdkProduct();
        final BigDecimal quantity = product.getQty();

        final BigDecimal amount = product.getAmount();
        // List value is sell price times quantity. For example, price 12 and quantity 2 add 24 to
        // originalAmount, whatever discount the item actually received.
        BigDecimal thisTimeItemOriginalAmount = sdkProduct.getSellPrice().multiply(quantity);
        originalAmount = originalAmount.add(thisTimeItemOriginalAmount);

        totalQty = totalQty.add(quantity);

        StringBuffer tempbuf;

        String productStr = SellingManager.getSpecDescription(sdkProduct);

        List<SdkProductAttribute> tags;
        String remark;
        tags = product.getTags();
        remark = product.getRemarks();
        if ((remark != null && !remark.equals("")) || (tags != null && tags.size() > 0)) {
            if (ListUtil.isNotEmpty(tags)) {
                // Attributes whose original price is zero are skipped. Each other attribute adds
                // its original price times the quantity to originalAmount, so a tag priced 3 on
                // quantity 2 adds 6 more.
                for (SdkProductAttribute tag : tags) {
                    // 原始价格为零就跳过
                    BigDecimal originalPrice = NumberUtil.parseDecimal(tag.getOriginalAttributeValue());
                    if (originalPrice.compareTo(BigDecimal.ZERO) == 0) {
                        continue;
                    }

                    BigDecimal tempYl = new BigDecimal(tag.getAttributeValue()).multiply(product.getQty());
                    BigDecimal tempOa = originalPrice.multiply(product.getQty());

                    originalAmount = originalAmount.add(tempOa);
                    extraQty = extraQty.add(tempYl);
                }
            }

            // The description joins spec, remark and attribute text with commas, leaving out empty
            // parts; it is printed on its own lines under the item.
            tempbuf = GlobalState.getAttributeText(tags);
            remark = product.getRemarks();
            if (remark != null && !remark.equals("")) {
                if (productStr.equals("")) {
                    productStr = remark;
                } else {
                    productStr = productStr + "," + remark;
                }
            }

            if (tempbuf.length() > 0) {
                if (productStr.length() > 0) {
                    productStr = productStr + "," + tempbuf;
                } else {
                    productStr = tempbuf.toString();
                }
            }
        }

        BigDecimal sellPrice = product.getSdkProduct().getSellPrice();
        String sellPriceStr = NumberUtil.formatMoney(sellPrice);
        String amountStr = NumberUtil.formatMoney(amount);
        String qtyStr = NumberUtil.formatNumber(quantity);
        String name = product.getSdkProduct().getName();
        String barcode = product.getSdkProduct().getBarcode();

        // 税额
        BigDecimal taxFee = product.getTaxFee();
        String taxFeeStr = NumberUtil.formatMoney(taxFee);

        // In cash-and-card mode the per-unit tax, rounded half-up to 3 decimals, is taken off the
        // price for the after-tax column. For example, price 10, tax 1.5 and quantity 3 give
        // 9.500. The quantity check guards the division.
        if (AppSettings.enableCashAndCard) {
            if (quantity.compareTo(BigDecimal.ZERO) > 0 && taxFee != null && taxFee.compareTo(BigDecimal.ZERO) != 0) {
                sellPrice = sellPrice.subtract(taxFee.divide(quantity, 3, BigDecimal.ROUND_HALF_UP));
            }
        }

        // The discounted unit price is the line amount divided by the quantity, worked out by
        // NumberUtil.divideAmount.
        BigDecimal finalPrice = NumberUtil.divideAmount(amount, quantity);
        String finalPriceStr = NumberUtil.formatMoney(finalPrice);

        String guiderStr = null;
        List<SdkGuider> sdkGuiders = product.getSdkGuiders();
        // Guider names are joined with commas and the trailing comma is removed; with no guiders
        // the string stays null, and appendItemLine then prints the null text.
        if (ListUtil.isNotEmpty(sdkGuiders)) {
            StringBuilder sbx = new StringBuilder(32);
            for (SdkGuider sdkGuider : sdkGuiders) {
                sbx.append(sdkGuider.getName()).append(",");
            }

            sbx.deleteCharAt(sbx.length() - 1);

            guiderStr = sbx.toString();
        }

        // 折扣
        BigDecimal itemDiscount = KeyboardUtil.convertDiscount(product.getPromotionDiscount());
        String itemDiscountStr = NumberUtil.formatNumber(itemDiscount);

        String pUnit = getUnitLabel(product.getSdkProduct());

        // A product with a group uid above zero is a package component and is printed with its
        // price columns blank.
        appendItemLine(product.getGroupUid() > 0, sb, sellPriceStr, amountStr, qtyStr, name, barcode, finalPriceStr, productStr,
                guiderStr, taxFeeStr, itemDiscountStr, NumberUtil.formatMoney(sellPrice), pUnit);
    }

    /**
     * @param isGroup        套系或组合套餐
     * @param singlePriceStr 单品价格
     * @param pPrice         小计
     * @param pCount         数量
     * @param productName    商品名称
     * @param barcode        条码
     * @param finalPriceStr  折后价
     * @param description    说明
     */
    private void appendItemLine(boolean isGroup, StringBuilder buf, String singlePriceStr, String pPrice, String pCount,
                                String productName, String barcode, String finalPriceStr, String description, String guiderName,
                                String taxFeeStr, String itemDiscountStr, String sellPriceStr, String productUnit) {
        // Fills the item layout for one product and appends it to buf; a name too wide for its
        // column is split over several lines. The first name line keeps the template's font codes,
        // and later lines are indented to where the name starts.
        if (barcode == null) {
            barcode = "";
        }

        // Four price/quantity placeholders mean a crowded line, so the name is capped at 17
        // columns; fewer placeholders allow 19.
        int countItem = countItemPlaceholders(itemTemplate);

        String tmpStr;
        if (countItem == 4) {
            maxNameWidth = 17;
        } else {
            maxNameWidth = 19;
        }

        if (isGroup) {
            // Package components keep their quantity and unit but show blank padding in every
            // price-type column, because the package header already carries the price.
            tmpStr = itemTemplate.replace("#{备注}\n", "").replace("#{备注}", "").replace("#{条码}", barcode).replace("#{颜色尺码}", "");
            tmpStr = tmpStr.replace("#{单价}", StringUtils.flushRight(' ', priceColumnWidth, " ", printer));
            tmpStr = tmpStr.replace("#{数量}", StringUtils.flushRight(' ', qtyColumnWidth, pCount, printer));
            tmpStr = tmpStr.replace("#{小计}", StringUtils.flushRight(' ', priceColumnWidth, " ", printer));
            tmpStr = tmpStr.replace("#{折后价}", StringUtils.flushRight(' ', priceColumnWidth, " ", printer));
            tmpStr = tmpStr.replace("#{单位}", productUnit);
            tmpStr = tmpStr.replace("#{折扣}", StringUtils.flushRight(' ', priceColumnWidth, " ", printer));
            tmpStr = tmpStr.replace("#{税后单价}", StringUtils.flushRight(' ', priceColumnWidth, " ", printer));

        } else {
            tmpStr = itemTemplate.replace("#{备注}\n", "").replace("#{备注}", "").replace("#{条码}", barcode);
            tmpStr = tmpStr.replace("#{单价}", StringUtils.flushRight(' ', priceColumnWidth, singlePriceStr, printer));
            tmpStr = tmpStr.replace("#{数量}", StringUtils.flushRight(' ', qtyColumnWidth, pCount, printer));
            tmpStr = tmpStr.replace("#{小计}", StringUtils.flushRight(' ', priceColumnWidth, pPrice, printer));
            tmpStr = tmpStr.replace("#{折后价}", StringUtils.flushRight(' ', priceColumnWidth, finalPriceStr, printer));
            tmpStr = tmpStr.replace("#{导购员}", (guiderName == null) ? getResourceString(R.string.null_str) : guiderName);
            tmpStr = tmpStr.replace("#{单位}", productUnit);
            tmpStr = tmpStr.replace("#{税费}", StringUtils.flushRight(' ', priceColumnWidth, taxFeeStr, printer));
            tmpStr = tmpStr.replace("#{折扣}", StringUtils.flushRight(' ', priceColumnWidth, itemDiscountStr, printer));
            tmpStr = tmpStr.replace("#{税后单价}", StringUtils.flushRight(' ', priceColumnWidth, sellPriceStr, printer));

        }

        // Counts the spaces right after the name placeholder and keeps one less. For example,
        // "#{商品名称}     #{单价}" has 5 spaces, giving a pad of 4. The name then takes those spaces,
        // while one stays as a separator.
        nameSpacePad = 0;
        int nameIndex = itemTemplate.indexOf("#{商品名称}");
        int start = nameIndex + "#{商品名称}".length();
        int end = itemTemplate.length();
        while (start < end) {
            if (itemTemplate.charAt(start) == ' ') {
                nameSpacePad++;
                start++;
            } else {
                break;
            }
        }

        if (nameSpacePad < 1) {
            nameSpacePad = 0;
        } else {
            nameSpacePad--;
        }


        LogUtil2.logError("qrt", "productNameSpaceLenth===" + nameSpacePad);
        int productNameLen = StringUtils.getStringWidthDefault(productName, printer);
        // A template that puts the name on its own line never wraps it and goes to the plain
        // padded replacement at the end.
        boolean needNewLine = tmpStr.contains("#{商品名称}\n");
        LogUtil2.logError("qrt", "needNewLine===" + needNewLine);
        if (!needNewLine && productNameLen > nameColumnWidth) {
            // The name is wrapped only when it is wider than the base column plus the spare
            // spaces; if it is only wider than the base column, it just takes over those spaces.
            if (productNameLen > nameColumnWidth + nameSpacePad) {
                String[] tmps = tmpStr.split("\n");
                for (String t : tmps) {
                    if (t.contains("#{商品名称}")) {
                        int spaces = 0;
                        StringBuilder spaceBuf = new StringBuilder();
                        // The indent for continuation lines is the printed width of the text
                        // before the name, measured after removing font control strings, which
                        // take up no paper width.
                        int posi = t.indexOf("#{商品名称}");
                        String tx = t.substring(0, posi);
                        if (tx.contains(printer.bigFontStr)) {
                            tx = tx.replace(printer.bigFontStr, "");
                        }

                        if (tx.contains(printer.mediumFontStr)) {
                            tx = tx.replace(printer.mediumFontStr, "");
                        }

                        if (tx.contains(printer.normalFontStr)) {
                            tx = tx.replace(printer.normalFontStr, "");
                        }

                        spaces = StringUtils.getStringWidth(tx, false, printer);
                        int tt = 0;
                        while (tt < spaces) {
                            spaceBuf.append(' ');
                            tt++;
                        }

                        List<String> ls;
                        int cutCn;
                        // A layout with a single price/quantity placeholder has room for a
                        // double-width name chunk (26 at the default width); otherwise the chunk
                        // is the padded column, capped at maxNameWidth.
                        if (countItem == 1) {
                            cutCn = nameColumnWidth * 2;
                        } else {
                            cutCn = nameColumnWidth + nameSpacePad;
                            cutCn = cutCn > maxNameWidth ? maxNameWidth : cutCn;
                        }

                        ls = lineFormatter.splitLinesPlain(productName, cutCn);
                        for (int i = 0; i < ls.size(); i++) {
                            String pName = ls.get(0);
                            String tmptt;
                            // The first chunk takes the name's place in the template line, with a
                            // trailing space added if it is narrower than the chunk width. tmpStr
                            // is then emptied because the lines are now written straight into buf.
                            if (i == 0) {
                                if (StringUtils.getStringWidthDefault(pName, printer) < cutCn) {
                                    pName = pName + " ";
                                }

                                if (nameSpacePad > 0) {
                                    StringBuilder padSpacebf = new StringBuilder();
                                    padSpacebf.append("#{商品名称}");
                                    for (int tat = 0; tat < nameSpacePad; tat++) {
                                        padSpacebf.append(' ');
                                    }
                                    LogUtil2.logError("qrt", "====" + padSpacebf + "====");
                                    t = t.replace(padSpacebf.toString(), StringUtils.flushLeft(' ', cutCn, pName, printer));
                                } else {
                                    t = t.replace("#{商品名称}", StringUtils.flushLeft(' ', cutCn, pName, printer));
                                }
                                buf.append(t + printer.newlineStr);
                                tmpStr = "";
                            } else {
                                // Continuation chunks reuse the big or medium font code found on
                                // the template line so that the wrapped name keeps one size, and
                                // are then reset to normal font.
                                if (StringUtils.isValidString(printer.bigFontStr) && t.contains(printer.bigFontStr)) {
                                    tmptt = printer.bigFontStr + ls.get(i) + printer.normalFontStr;
                                    buf.append(spaceBuf.toString() + StringUtils.flushLeft(' ', maxLineLen - 2, tmptt, printer) + printer.newlineStr);
                                } else if (StringUtils.isValidString(printer.mediumFontStr) && t.contains(printer.mediumFontStr)) {
                                    tmptt = printer.mediumFontStr + ls.get(i) + printer.normalFontStr;
                                    buf.append(spaceBuf.toString() + StringUtils.flushLeft(' ', maxLineLen - 2, tmptt, printer) + printer.newlineStr);
                                } else {
                                    buf.append(spaceBuf.toString() + StringUtils.flushLeft(' ', maxLineLen - 2, ls.get(i), printer) + printer.newlineStr);
                                }
                            }
                        }
                    } else {
                        // Other lines of the layout already have their placeholders filled and are
                        // copied unchanged.
                        buf.append(t + printer.newlineStr);
                    }
                }
            } else {
                StringBuffer spaceBuf = new StringBuffer();
                for (int n = 0; n < nameSpacePad; n++) {
                    spaceBuf.append(' ');
                }
                // Column width is base plus pad, capped at maxNameWidth. For example, 13 + 4 = 17
                // fits, while 13 + 6 is capped at 17 or 19.
                int pnameColumnWidth = nameColumnWidth + nameSpacePad;
                pnameColumnWidth = pnameColumnWidth > maxNameWidth ? maxNameWidth : pnameColumnWidth;
                LogUtil2.printLong("PPPPPP spaceBuf = " + spaceBuf);
                // The placeholder is replaced together with its pad spaces so that the padded name
                // keeps the columns on its right in place.
                tmpStr = tmpStr.replace("#{商品名称}" + spaceBuf, StringUtils.flushLeft(' ', pnameColumnWidth, productName, printer));
            }
        } else {
            int pnameColumnWidth = nameColumnWidth + nameSpacePad;
            StringBuffer spaceBuf = new StringBuffer();
            for (int n = 0; n < nameSpacePad; n++) {
                spaceBuf.append(' ');
            }
            pnameColumnWidth = pnameColumnWidth > maxNameWidth ? maxNameWidth : pnameColumnWidth;
            LogUtil2.printLong("PPPPPP spaceBuf = " + spaceBuf);
            tmpStr = tmpStr.replace("#{商品名称}" + spaceBuf, StringUtils.flushLeft(' ', pnameColumnWidth, productName, printer));
        }

        buf.append(tmpStr);

        // The description is wrapped to the full line width and printed below the item.
        if (description != null && !description.equals("")) {
            List<String> ls = lineFormatter.splitLinesPlain(description, maxLineLen);
            for (String t : ls) {
                buf.append(t + printer.newlineStr);
            }
        }
    }

    /**
     * Shows where packages start and end in the item list. The first component of a new batch gets
     * a "* name(price)   X qty" header, a dotted line separates consecutive packages, and another
     * dotted line closes a package when a plain item follows. For example, the order plain, A, A,
     * B, plain gives header A, two items, dotted line, header B, item, dotted line, plain.
     */
    private void appendPackageHeader(Product product, StringBuilder sb) {
        LogUtil2.printLong("XXXX lastGroupBatchUid = " + lastGroupBatchUid);
        if (product.getGroupUid() > 0) {
            // Components are grouped by batch uid, so two orders of the same package still get
            // separate headers.
            if (lastGroupBatchUid != product.getGroupBatchUId()) {
                if (lastGroupBatchUid != 0L) {
                    sb.append(lineFormatter.dottedLine());
                }

                lastGroupBatchUid = product.getGroupBatchUId();
                TicketItemPackage ticketItemPackage = product.getTicketItemPackage();
                // With no package record, the batch is still tracked but no header line is
                // printed.
                if (ticketItemPackage != null) {
                    BigDecimal qty = ticketItemPackage.getQty();
                    BigDecimal price = ticketItemPackage.getPrice();
                    sb.append("* " + ticketItemPackage.getName() + "(" + Constants.currencySymbol + NumberUtil.formatMoney(price) + ")   X " + NumberUtil.formatNumber(qty) + printer.newlineStr);
                }
            }
        } else {
            if (lastGroupBatchUid != 0L) {
                sb.append(lineFormatter.dottedLine());
            }

            lastGroupBatchUid = 0;
        }
    }

    /**
     * Fills the seat placeholder with s. When managerCommFunction is 4 and the customer screen is
     * enabled, any font codes around the placeholder are removed first and the value is always
     * printed in big font.
     */
    private final String fillMemberCard(String printStr, String s) {
        if (AppSettings.managerCommFunction != 4 || !AppSettings.enableCustomerScreen) {
            printStr = printStr.replace("#{牌号}", s);
        } else {
            if ((printStr.contains(printer.mediumFontStr + "#{牌号}") || printStr.contains(printer.bigFontStr + "#{牌号}"))
                    && printStr.contains("#{牌号}" + printer.normalFontStr)) {
                printStr = printStr.replace(printer.bigFontStr + "#{牌号}" + printer.normalFontStr, "#{牌号}")
                        .replace(printer.mediumFontStr + "#{牌号}" + printer.normalFontStr, "#{牌号}");
            }

            printStr = printStr.replace("#{牌号}", printer.bigFontStr + s + printer.normalFontStr);
        }
        return printStr;
    }

    /**
     * The label comes from the product's base unit and its sync unit; if any link in that chain is
     * null, a fixed resource string is used.
     */
    private String getUnitLabel(SdkProduct sdkProduct) {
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
     * Sorts by promotion uid, largest first. Collections.sort is stable, so products with the same
     * promotion keep their original order.
     */
    private void sortByPromotion() {
        Collections.sort(products, new Comparator() {
            @Override
            public int compare(Object oa, Object ob) {
                Product first = (Product) oa;
                Product two = (Product) ob;

                return comparePromotion(first, two);
            }


            public int comparePromotion(Product first, Product two) {
                if (two.getPromotionUid() > first.getPromotionUid()) {
                    return 1;
                } else if (two.getPromotionUid() == first.getPromotionUid()) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });
    }

    /**
     * Returns how many of the quantity, discounted-price, unit-price and subtotal placeholders the
     * layout contains (0 to 4); this sets the name width limits in appendItemLine.
     */
    private int countItemPlaceholders(String itemTemplate) {
        int result = 0;
        if (itemTemplate.contains("#{数量}")) {
            result++;
        }

        if (itemTemplate.contains("#{折后价}")) {
            result++;
        }

        if (itemTemplate.contains("#{单价}")) {
            result++;
        }


        if (itemTemplate.contains("#{小计}")) {
            result++;
        }

        LogUtil2.logError("qrt", "isSimpleProductItem cnt ===" + result);
        return result;
    }
}
