/*
 * Turns order data into a list of printer-ready text lines for a receipt, taking them from one of
 * three sources: a raw template string, a per-window order, or an order rendered through a
 * template chosen by line width. Template rendering fills #{...} placeholders, swaps bracket
 * markers for the printer's font control strings, expands a repeated product block and an optional
 * prepaid-card block, and adds invoice and coupon sections. toPrintStrings is the entry point and
 * stores the printer and a helper formatter in fields that the private helpers read.
 * selectTemplate must run before the product lines are built, because it sets the column widths
 * that appendProductItem uses.
 */
package cn.valririo.www.hardware.printer.receipt;

import android.text.TextUtils;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.hardware.printer.PrinterDriver;
import cn.valririo.www.hardware.receipt.PrintJob;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.resource.R;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.H5PrintContent;
import cn.valririo.www.vo.H5PrintProductItem;
import cn.valririo.www.vo.H5SuperPrintContent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ReceiptFormatter extends PrintJob {
    /**
     * Helper from the printer package that supplies solid lines, framed centred text and plain
     * line splitting; it is rebuilt on every toPrintStrings call so that it wraps the current
     * printer.
     */
    private cn.valririo.www.hardware.printer.ReceiptFormatter ticketPrinterFormatter;
    /**
     * Order data for the width-specific template path; it is used only when printTemplate is empty
     * and printContentSuper is null.
     */
    private H5PrintContent printContent;
    /**
     * Order data grouped by pickup window; buildSuperWindowLines prints only the window at
     * printWindowIndex.
     */
    private H5SuperPrintContent printContentSuper;
    /**
     * A complete template; when it is non-empty it takes priority over both content objects and
     * gets no placeholder filling except the invoice marker.
     */
    private String printTemplate;
    /**
     * The single-product line template, either cut from between two #item markers or taken from
     * the width-based defaults; appendProductItem fills one copy of it per product.
     */
    private String itemTemplate;
    /**
     * Display columns reserved for a product name before wrapping; set by selectTemplate from
     * maxLineLen and the wholesale flag.
     */
    private int productNameWidth;
    /**
     * Right-flush width used for price-like columns; the original-subtotal column uses one more
     * than this.
     */
    private int itemPrice;
    /**
     * Right-flush width used for the quantity and discount columns.
     */
    private int itemQty;
    /**
     * Extra columns a long name may borrow from the spaces after its placeholder;
     * appendProductItem recomputes it for each product.
     */
    private int additionMarginLeftLen;
    private int printWindowIndex;
    private String template;

    /**
     * Picks the first available source in this order: raw template, per-window content, order
     * content. It returns null when none is set. The method is synchronized because it overwrites
     * printer, template, itemTemplate and the width fields that the helpers then read, so two
     * overlapping calls would mix their state.
     */
    @Override
    public synchronized List<String> toPrintStrings(PrinterDriver printer) {
        this.printer = printer;
        ticketPrinterFormatter = new cn.valririo.www.hardware.printer.ReceiptFormatter(this.printer);
        ArrayList<String> backResults = new ArrayList<>();
        if (!TextUtils.isEmpty(printTemplate)) {
            // Bracket markers become font switches: [[ opens medium and [% opens big, and both ]]
            // and %] return to normal.
            String printStr = printTemplate.replace("[[", printer.mediumFontStr)
                    .replace("]]", printer.normalFontStr)
                    .replace("[%", printer.bigFontStr)
                    .replace("%]", printer.normalFontStr);

            LogUtil2.printLong("FFFFFF printStr = " + printStr);

            // Carriage returns are removed so that CRLF templates split cleanly on \n below.
            printStr = printStr.replace("\r", "");

            String[] items = printStr.split("\\n");

            for (String item : items) {
                if (item != null) {
                    // A line that holds the invoice marker is replaced as a whole by an
                    // #INVOICE{url} line only when it also carries an order number framed by the
                    // two order-number markers.
                    if (item.contains("#{电子发票}")) {
                        if (item.contains("##订单号") && item.contains("订单号##")) {
                            LogUtil2.printLong("电子发票string。。。。。" + item);
                            int startIndex = item.indexOf("##订单号");
                            int endIndex = item.indexOf("订单号##");
                            // "##订单号" is five characters long, so startIndex + 5 is the first
                            // character after the opening marker. Requiring it to be below
                            // endIndex rejects an empty number; in that case the line is printed
                            // unchanged. Example: "#{电子发票}##订单号A12订单号##" yields orderNo "A12".
                            if (startIndex + 5 < endIndex) {
                                String orderNo = item.substring(startIndex + 5, endIndex);
                                LogUtil2.printLong("orderNo......" + orderNo);
                                String invoiceApiUri = ApiUrlConfig.URL_INVOICE + "invoice/Home/MyInvoice?account=" + GlobalState.valririoAccount.getAccount() + "&webOrderNo=" + orderNo;
                                LogUtil2.printLong("invoiceApiUri = " + invoiceApiUri);
                                item = "#INVOICE{" + invoiceApiUri + "}";
                                LogUtil2.printLong("电子发票last。。。。。" + item);
                            }
                        }
                    }

                    backResults.add(item + printer.newlineStr);
                }
            }

            return backResults;
        } else if (printContentSuper != null) {
            return buildSuperWindowLines(backResults);
        } else if (printContent != null) {
            // Sets template and the column widths for the current maxLineLen before any
            // placeholder is filled.
            selectTemplate();

            String printStr = template.replace("[[", printer.mediumFontStr)
                    .replace("]]", printer.normalFontStr)
                    .replace("[%", printer.bigFontStr)
                    .replace("%]", printer.normalFontStr);

            LogUtil2.printLong("FFFFFF printStr = " + printStr);

            printStr = printStr.replace("\r", "");


            String remarkStr = "";
            if (GlobalState.loginUser != null) {
                remarkStr = GlobalState.loginUser.getCompany();
            }

            // Uses the logged-in user's company as the shop name and clears the placeholder when
            // there is no user or the company is empty.
            if (remarkStr != null && !remarkStr.equals("")) {
                printStr = printStr.replace("#{店名}", remarkStr);
            } else {
                printStr = printStr.replace("#{店名}", "");
            }

            // The mark number is wrapped in big-font and normal-font strings so that only the
            // number prints large.
            printStr = printStr.replace("#{牌号}", printer.bigFontStr + printContent.getMarkNo() + printer.normalFontStr);
            printStr = printStr.replace("#{单据号}", printContent.getOrderNum());
            printStr = printStr.replace("#{下单时间}", printContent.getDatetime());
            printStr = printStr.replace("#{总数}", printContent.getAllCnt());                           // 总数
            printStr = printStr.replace("#{总计}", printContent.getOriginalAmount());                  // 总金额
            printStr = printStr.replace("#{应收}", printContent.getDiscountAmount());                  // 折后金额
            printStr = printStr.replace("#{实收}", printContent.getTakeMoney());                       // 实收
            printStr = printStr.replace("#{整单折扣}", printContent.getDiscount());                    // 整单折扣
            printStr = printStr.replace("#{支付方式}", printContent.getPayment());                     // 支付方式
            printStr = printStr.replace("#{店址}", printContent.getAddress());                         // 店址
            printStr = printStr.replace("#{点送方式}", printContent.getDeliveryType());
            printStr = printStr.replace("#{联系电话}", printContent.getStoreTel());                    // 电话
            printStr = printStr.replace("#{流水号}", printContent.getSerialNumber());                  // 流水号
            printStr = printStr.replace("#{收银员姓名}", printContent.getCashierName());               // 收银员姓名
            printStr = printStr.replace("#{收银员工号}", printContent.getCashierNumber());             // 收银员工号
            printStr = printStr.replace("#{仓库}", printContent.getWarehouseName());                    // 仓库名称
            printStr = printStr.replace("#{档口}", printContent.getDangkou());
            printStr = printStr.replace("#{预约时间}", printContent.getReservationTime());
            printStr = printStr.replace("#{打印时间}", printContent.getPrintTime());
            printStr = printStr.replace("#{结账时间}", printContent.getCheckoutTime());
            printStr = printStr.replace("#{就餐人数}", printContent.getPeopleNum());
            printStr = printStr.replace("#{单号}", printContent.getSn());
            printStr = printStr.replace("#{模糊手机号}", printContent.getFuzzyPhoneNumber());
            printStr = printStr.replace("#{找零}", printContent.getChangeMoney());
            printStr = printStr.replace("#{已付}", printContent.getHasPayMoney());
            printStr = printStr.replace("#{尾款}", printContent.getFinalPayment());
            printStr = printStr.replace("#{存零}", printContent.getChangeSave());
            printStr = printStr.replace("#{会员姓名}", printContent.getCustomerName());
            printStr = printStr.replace("#{会员号}", printContent.getCustomerNum());
            printStr = printStr.replace("#{客户姓名}", printContent.getCustomerName2());
            printStr = printStr.replace("#{会员电话}", printContent.getCustomerTel());
            printStr = printStr.replace("#{欠款金额}", printContent.getArrearAmount());
            printStr = printStr.replace("#{本次积分}", printContent.getCustomerRewardPoint());
            printStr = printStr.replace("#{余额}", printContent.getCustomerBalance());
            printStr = printStr.replace("#{预付款余额}", printContent.getCustomerMoney());
            printStr = printStr.replace("#{积分}", printContent.getReamindPoint());
            printStr = printStr.replace("#{地址}", printContent.getCustomerAddress());
            printStr = printStr.replace("#{货号}", printContent.getArticleNumber());
            printStr = printStr.replace("#{导购员}", printContent.getGuider());
            printStr = printStr.replace("#{税费}", printContent.getTaxFee());
            printStr = printStr.replace("#{服务费}", printContent.getServiceFee());
            printStr = printStr.replace("#{附加费}", printContent.getSurchargeAmount());
            printStr = printStr.replace("#{节省金额}", printContent.getSaveAmount());
            printStr = printStr.replace("#{整单抹零}", printContent.getRounding());
            printStr = printStr.replace("#{营养成分}", printContent.getProductNutrient());
            printStr = printStr.replace("#{优惠券条码}", printContent.getCouponCode());
            // Prepaid-card blocks are expanded before the product block is looked up, because
            // their "#item-预付卡" start marker also contains "#item" and would otherwise change the
            // indexOf/lastIndexOf results below.
            printStr = fillPrepaidCards(printStr);

            if (printStr.contains("#item")) {
                int startIndex = printStr.indexOf("#item");
                int endIndex = printStr.lastIndexOf("#item");
                if (startIndex < endIndex) {
                    // Skips the opening "#item" and its newline and stops at the last "#item", so
                    // the extracted line template excludes both markers.
                    itemTemplate = printStr.substring(startIndex + "#item\n".length(), endIndex);
                } else {
                    // With one marker or none, a default product line is chosen by width. For
                    // maxLineLen above 64 no branch assigns, and itemTemplate keeps whatever the
                    // field already held.
                    if (maxLineLen <= 32) {
                        itemTemplate = "#{商品名称}  #{单价}#{数量}#{小计}" + printer.newlineStr;
                    } else if (maxLineLen <= 48) {
                        itemTemplate = "#{商品名称}       #{单价}       #{数量}      #{小计}" + printer.newlineStr;
                    } else if (maxLineLen <= 64) {
                        itemTemplate = "#{商品名称}         #{单价}         #{数量}        #{小计}" + printer.newlineStr;
                    }
                }
            } else {
                if (maxLineLen <= 32) {
                    itemTemplate = "#{商品名称}  #{单价}#{数量}#{小计}" + printer.newlineStr;
                } else if (maxLineLen <= 48) {
                    itemTemplate = "#{商品名称}       #{单价}       #{数量}      #{小计}" + printer.newlineStr;
                } else if (maxLineLen <= 64) {
                    itemTemplate = "#{商品名称}         #{单价}         #{数量}        #{小计}" + printer.newlineStr;
                }
            }

            // Starts with room for about ten 32-column lines; the builder grows as needed.
            StringBuilder itemResultSb = new StringBuilder(32 * 10);

            for (H5PrintProductItem p : printContent.getPrintLists()) {
                appendProductItem(p, itemResultSb);
            }

            String itemResult = itemResultSb.toString();

            // With a marked block, the template text between the markers is swapped for the
            // rendered product lines and then the markers are deleted. Otherwise the rendered
            // lines replace a "#{商品信息}" line.
            if (printStr.indexOf("#item") < printStr.lastIndexOf("#item")) {
                printStr = printStr.replace(itemTemplate, itemResult);
                printStr = printStr.replace("#item\n", "");
                printStr = printStr.replace("#item", "");
            } else {
                printStr = printStr.replace("#{商品信息}\n", itemResult);
                printStr = printStr.replace("#item\n", "");
                printStr = printStr.replace("#item", "");
            }

            // The category placeholder is not filled here; its line is dropped.
            if (printStr.contains("#{品类}")) {
                printStr = printStr.replace("#{品类}\n", "");
                printStr = printStr.replace("#{品类}", "");
            }

            if (printStr.contains("#{电子发票}")) {
                //0元的时候发票模块去掉
                if (BigDecimal.ZERO.compareTo(new BigDecimal(printContent.getTakeMoney())) >= 0) {
                    printStr = printStr.replace("#{电子发票}\n", "");
                    printStr = printStr.replace("#{电子发票}", "");
                } else {
                    String invoiceApiUri = ApiUrlConfig.URL_INVOICE + "invoice/Home/MyInvoice?account=" + GlobalState.valririoAccount.getAccount() + "&webOrderNo=" + printContent.getOrderNum();
                    LogUtil2.printLong("invoiceApiUri = " + invoiceApiUri);
                    printStr = printStr.replace("#{电子发票}", "#INVOICE{" + invoiceApiUri + "}");
                }
            }

            // String.split drops trailing empty strings, so a non-empty marker line is appended to
            // keep any blank lines at the end of the template. The marker's own entry is removed
            // after the loop. Example: "A\n\n" becomes "A\n\n\nGSKDL", which splits to A, "", "",
            // GSKDL, and the last entry is then removed.
            printStr = printStr + "\n" + "GSKDL";
            String[] items = printStr.split("\\n");

            for (String item : items) {
                if (item != null) {
                    backResults.add(item + printer.newlineStr);
                }
            }

            backResults.remove(backResults.size() - 1);

            // The coupon section is added after the template body: a solid line, a framed title,
            // and then fixed text.
            if (!StringUtils.isBlank(printContent.getCouponCode())) {
                backResults.add(ticketPrinterFormatter.solidLine());
                backResults.addAll(ticketPrinterFormatter.centerTextInFrame(getResourceString(R.string.coupon)));

                String couponCode = printContent.getCouponCode();

                String couponCodePrintStr = "--------------------------------\r\n" +
                        "请妥善保管、及时使用，遗失不补\r\n" +
                        "#{优惠券条码}\r\n" +
                        "优惠券码：#{优惠券码}\r\n" +
                        "如有任何问题请联系门店服务台\r\n" +
                        "优惠券使用规则：\r\n" +
                        "该券只能在有效期内购买商品时使用\r\n" +
                        "该券不可分次使用";

                // Same trailing-marker pattern as the body: the marker keeps the final line
                // through the split, and its entry is removed after the loop.
                couponCodePrintStr = couponCodePrintStr.replace("\r", "") + printer.newlineStr + "GSKDL";
                // The barcode placeholder becomes the coupon code between fixed delimiter strings.
                // The plain code placeholder gets the code alone.
                couponCodePrintStr = couponCodePrintStr.replace("#{优惠券条码}", "####ABCD" + couponCode + "DCBA####");
                couponCodePrintStr = couponCodePrintStr.replace("#{优惠券码}", couponCode);

                String[] lines = couponCodePrintStr.split("\n");
                for (String l : lines) {
                    backResults.add(l + printer.newlineStr);
                }

                backResults.remove(backResults.size() - 1);
            }

            return backResults;
        }

        return null;
    }

    /**
     * Builds a fixed receipt layout for one window of a per-window order and appends it to the
     * given list. If the window entry is null, the list comes back unchanged. List.get throws when
     * printWindowIndex is outside the window list.
     */
    private ArrayList<String> buildSuperWindowLines(ArrayList<String> backResults) {
        H5SuperPrintContent.WindowItem windowItem = printContentSuper.getPrintLists().get(printWindowIndex);
        if (windowItem != null) {
            backResults.addAll(ticketPrinterFormatter.centerTextInFrame(printContentSuper.getCompany() + printer.newlineStr));
            backResults.add("取餐口:" + windowItem.getWindowName() + printer.newlineStr);
            backResults.add("牌号:" + printContentSuper.getMarkNo() + printer.newlineStr);
            backResults.add("点送方式:" + printContentSuper.getDeliveryType() + printer.newlineStr);
            backResults.add("单据号:" + printContentSuper.getOrderNum() + printer.newlineStr);
            backResults.add("下单时间:" + printContentSuper.getDatetime() + printer.newlineStr);
            backResults.add(ticketPrinterFormatter.solidLine() + printer.newlineStr);
            backResults.add("商品名称            单价    数量      小计" + printer.newlineStr);

            // Column spacing is fixed here and does not depend on maxLineLen.
            String itemTemplate = "#{商品名称}       #{单价}    #{数量}    #{小计}" + printer.newlineStr;

            List<H5SuperPrintContent.WindowItem.ProductItem> products = windowItem.getProduct();
            for (int i = 0; i < products.size(); i++) {
                String itemTemplateTmp = itemTemplate;
                H5SuperPrintContent.WindowItem.ProductItem product = products.get(i);
                String productName = product.getProductName();

                //商品名称长度拼接情况
                String newlinePlus = "";
                // Name length here is a character count, not the display width used by
                // appendProductItem.
                int productNameLength = productName.length();
                int productPriceLength = 6;
                // The price column starts at width 6. Names under 7 characters are padded to 7
                // (for example "Cola" gets 3 spaces). Names of 7 to 14 characters narrow the price
                // width by the overflow (10 characters gives 6 - 3 = 3). Longer names end with a
                // newline, and the price moves to the next line with width 17.
                if (productNameLength < 7) {
                    int gap = 7 - productNameLength;
                    for (int j = 0; j < gap; j++) {
                        newlinePlus = newlinePlus + " ";
                    }
                } else if (productNameLength >= 7 && productNameLength <= 14) {
                    productNameLength -= 7;
                    productPriceLength -= productNameLength;
                } else {
                    newlinePlus = newlinePlus + printer.newlineStr;

                    productPriceLength = 6 + 11;
                }

                itemTemplateTmp = itemTemplateTmp.replace("#{商品名称}", product.getProductName() + newlinePlus);
                itemTemplateTmp = itemTemplateTmp.replace("#{单价}", StringUtils.flushRight(' ', productPriceLength, product.getPrice(), printer));
                itemTemplateTmp = itemTemplateTmp.replace("#{数量}", product.getNum());
                itemTemplateTmp = itemTemplateTmp.replace("#{小计}", product.getTotalAmount());
                backResults.add(itemTemplateTmp);

                if (!StringUtils.isBlank(product.getAttributeName())) {
                    backResults.add("(" + product.getAttributeName() + ")" + printer.newlineStr);
                }
            }
            // The solid line is added without an extra newline string, as the helper returns it.
            backResults.add(ticketPrinterFormatter.solidLine());

            // The footer is one list entry that holds three lines separated by plain \n rather
            // than the printer newline string.
            String footTemplate = "原价：#{总计}      总数：#{总数}\n" +
                    "现价：#{应收}      支付：#{支付方式}\n" +
                    "实收：#{实收}\n";

            footTemplate = footTemplate.replace("#{总计}", printContentSuper.getOriginalAmount());                 // 总金额
            footTemplate = footTemplate.replace("#{总数}", printContentSuper.getAllCnt());                        // 总数
            footTemplate = footTemplate.replace("#{应收}", printContentSuper.getDiscountAmount());                 // 折后金额
            footTemplate = footTemplate.replace("#{支付方式}", printContentSuper.getPayment());                    // 支付方式
            footTemplate = footTemplate.replace("#{实收}", printContentSuper.getTakeMoney());                      // 实收

            backResults.add(footTemplate);
            backResults.add(ticketPrinterFormatter.solidLine());

            // The closing line ends with two printer newlines, which leaves blank space after the
            // text.
            backResults.add("              欢迎光临！" + printer.newlineStr + printer.newlineStr);
        }

        return backResults;
    }

    /**
     * Chooses the stored template for 32, 48 or 64 columns, using the 48-column (80) template for
     * any other width. It then sets the name, price and quantity widths according to whether the
     * template has a product block. For widths outside 32, 42, 48 and 64, the width fields keep
     * their previous values unless the wholesale override applies.
     */
    private void selectTemplate() {
        LogUtil2.printLong("DDDDDD maxLineLen:" + maxLineLen);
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

        additionMarginLeftLen = 0;

        // Templates with an #item block get explicit price and quantity widths. The branch without
        // a block sets only the name width and a left margin, so itemPrice and itemQty keep their
        // earlier values there.
        if (template.contains("#item")) {
            if (maxLineLen == 32) {
                productNameWidth = 12;
                itemPrice = 5;
                itemQty = 3;
            } else if (maxLineLen == 42) {
                productNameWidth = 12;
                itemPrice = 5;
                itemQty = 3;
            } else if (maxLineLen == 48) {
                productNameWidth = 12;
                itemPrice = 5;
                itemQty = 3;
            } else if (maxLineLen == 64) {
                productNameWidth = 14;
                itemPrice = 6;
                itemQty = 4;
            }
        } else {
            if (maxLineLen == 32) {
                productNameWidth = 12;
                additionMarginLeftLen = 2;
            } else if (maxLineLen == 42) {
                productNameWidth = 12;
                additionMarginLeftLen = 5;
            } else if (maxLineLen == 48) {
                productNameWidth = 12;
                additionMarginLeftLen = 7;
            } else if (maxLineLen == 64) {
                productNameWidth = 13;
                additionMarginLeftLen = 7;
            }
        }

        // In wholesale mode the name column is widened for every width, overriding the values
        // above; any width not listed gets 30.
        if (GlobalState.isWholesaleIndustry()) {
            if (maxLineLen == 32) {
                productNameWidth = 16;
            } else if (maxLineLen == 48) {
                productNameWidth = 20;
            } else if (maxLineLen == 64) {
                productNameWidth = 36;
            } else {
                productNameWidth = 30;
            }
        }
    }

    /**
     * Renders one product into itemResultSb by filling a copy of itemTemplate. Most value columns
     * are right-flushed to itemPrice or itemQty. The name is left-flushed to productNameWidth,
     * allowed to borrow spare spaces, or wrapped over several lines, depending on its display
     * width.
     */
    private void appendProductItem(H5PrintProductItem p, StringBuilder itemResultSb) {
        String itemTemplateTmp = itemTemplate;
        // The remark placeholder is not filled for products; its line is removed.
        itemTemplateTmp = itemTemplateTmp.replace("#{备注}\n", "");
        itemTemplateTmp = itemTemplateTmp.replace("#{备注}", "");
        itemTemplateTmp = itemTemplateTmp.replace("#{条码}", p.getBarcode());
        itemTemplateTmp = itemTemplateTmp.replace("#{单价}", StringUtils.flushRight(' ', itemPrice, p.getPrice(), printer));
        itemTemplateTmp = itemTemplateTmp.replace("#{数量}", StringUtils.flushRight(' ', itemQty, p.getNum(), printer));
        itemTemplateTmp = itemTemplateTmp.replace("#{小计}", StringUtils.flushRight(' ', itemPrice, p.getTotalAmount(), printer));
        itemTemplateTmp = itemTemplateTmp.replace("#{折后价}", StringUtils.flushRight(' ', itemPrice, p.getDstPrice(), printer));
        itemTemplateTmp = itemTemplateTmp.replace("#{折扣}", StringUtils.flushRight(' ', itemQty, p.getDiscount(), printer));
        itemTemplateTmp = itemTemplateTmp.replace("#{颜色尺码}", StringUtils.flushRight(' ', itemPrice, p.getColorSizes(), printer));
        itemTemplateTmp = itemTemplateTmp.replace("#{导购员}", p.getGuider());
        itemTemplateTmp = itemTemplateTmp.replace("#{单位}", p.getProductUnit());
        itemTemplateTmp = itemTemplateTmp.replace("#{税费}", StringUtils.flushRight(' ', itemPrice, p.getTaxFee(), printer));
        itemTemplateTmp = itemTemplateTmp.replace("#{税后单价}", StringUtils.flushRight(' ', itemPrice, p.getPriceWithoutTax(), printer));
        itemTemplateTmp = itemTemplateTmp.replace("#{商品原价小计}", StringUtils.flushRight(' ', itemPrice + 1, p.getOriginalItemAmount(), printer));

        String productNameTmp = p.getProductName();

        // 统计原始商品模板中商品名称后面的空格数
        additionMarginLeftLen = 0;
        // Counts the spaces directly after the name placeholder in the unfilled template. Four of
        // them are kept as a column gap and the rest become borrowable margin. Example: seven
        // spaces give additionMarginLeftLen = 3, and three or fewer spaces give 0.
        int startIndex = itemTemplate.indexOf("#{商品名称}") + "#{商品名称}".length();
        int itemTemplateLength = itemTemplate.length();
        for (int i = startIndex; i < itemTemplateLength; i++) {
            char c = itemTemplate.charAt(i);
            if (c == ' ') {
                additionMarginLeftLen++;
            } else {
                break;
            }
        }

        if (additionMarginLeftLen < 4) {
            additionMarginLeftLen = 0;
        } else {
            additionMarginLeftLen -= 4;
        }

        int productNameLen = StringUtils.getStringWidthDefault(productNameTmp, printer);
        // When the template puts the name alone on its line, there is no following column to
        // collide with, so the name is only padded and never wrapped.
        boolean needNewLine = itemTemplateTmp.contains("#{商品名称}\n");
        LogUtil2.logError("chl", "needNewLine===" + needNewLine);
        if (!needNewLine && productNameLen > productNameWidth) {
            // Names wider than the column plus the borrowable margin are wrapped. Names that fit
            // within that margin take the else branch and only eat spaces.
            if (productNameLen > productNameWidth + additionMarginLeftLen) {
                String[] list = itemTemplateTmp.split("\n");
                for (int i = 0; i < list.length; i++) {
                    String text = list[i];
                    if (text.contains("#{商品名称}")) {
                        StringBuilder spaceStrBuf = new StringBuilder();
                        // The text before the placeholder, minus font control strings, gives the
                        // display indent for continuation lines, so that wrapped text lines up
                        // under the first name chunk.
                        String tmp = text.substring(0, text.indexOf("#{商品名称}"));
                        if (tmp.contains(printer.bigFontStr)) {
                            tmp = tmp.replace(printer.bigFontStr, "");
                        }
                        if (tmp.contains(printer.mediumFontStr)) {
                            tmp = tmp.replace(printer.mediumFontStr, "");
                        }
                        if (tmp.contains(printer.normalFontStr)) {
                            tmp = tmp.replace(printer.normalFontStr, "");
                        }

                        int startMarginLeft = StringUtils.getStringWidth(tmp, false, printer);

                        int contentSafeWidth = maxLineLen - 2;

                        for (int j = 0; j < startMarginLeft; j++) {
                            spaceStrBuf.append(' ');
                        }

                        // The name is cut into chunks of productNameWidth + additionMarginLeftLen
                        // columns. The first chunk replaces the placeholder together with its
                        // borrowed spaces, so it fits into the same span as an unwrapped name.
                        List<String> lines = ticketPrinterFormatter.splitLinesPlain(productNameTmp, productNameWidth + additionMarginLeftLen);
                        for (int j = 0; j < lines.size(); j++) {
                            if (j == 0) {
                                if (additionMarginLeftLen > 0) {
                                    StringBuilder sb = new StringBuilder();
                                    sb.append("#{商品名称}");

                                    for (int k = 0; k < additionMarginLeftLen; k++) {
                                        sb.append(' ');
                                    }
                                    LogUtil2.logError("chl", "====" + sb + "====");
                                    text = text.replace(sb.toString(), StringUtils.flushLeft(' ', productNameWidth, lines.get(j), printer));
                                } else {
                                    text = text.replace("#{商品名称}", StringUtils.flushLeft(' ', productNameWidth, lines.get(j), printer));
                                }

                                itemResultSb.append(text + printer.newlineStr);
                                // The first line has been written straight to the builder, so the
                                // template copy is emptied; this keeps the append after the branch
                                // from writing the product again.
                                itemTemplateTmp = "";
                            } else {
                                // Continuation chunks reuse the big or medium font of the name
                                // line so that wrapped text keeps the same size, and they are
                                // padded to two columns less than the line width.
                                if (StringUtils.isValidString(printer.bigFontStr) && text.contains(printer.bigFontStr)) {
                                    String newlineStr = printer.bigFontStr + lines.get(j) + printer.normalFontStr;
                                    itemResultSb.append(spaceStrBuf.toString() + StringUtils.flushLeft(' ', contentSafeWidth, newlineStr, printer) + printer.newlineStr);
                                } else if (StringUtils.isValidString(printer.mediumFontStr) && text.contains(printer.mediumFontStr)) {
                                    String newlineStr = printer.mediumFontStr + lines.get(j) + printer.normalFontStr;
                                    itemResultSb.append(spaceStrBuf.toString() + StringUtils.flushLeft(' ', contentSafeWidth, newlineStr, printer) + printer.newlineStr);
                                } else {
                                    itemResultSb.append(spaceStrBuf.toString() + StringUtils.flushLeft(' ', contentSafeWidth, lines.get(j), printer) + printer.newlineStr);
                                }
                            }
                        }
                    } else {
                        // Lines without the name placeholder, such as a second template line, are
                        // copied unchanged.
                        itemResultSb.append(text + printer.newlineStr);
                    }
                }
            } else {
                StringBuffer spaceBuf = new StringBuffer(16);
                // The name overruns its column by `space` columns, so that many spaces after the
                // placeholder are removed together with it and the next column stays aligned.
                // Example: width 12, margin 3 and a 14-column name remove two spaces. The match
                // exists because space never exceeds the margin, and the margin is at most the
                // trailing space count minus four.
                int space = productNameLen - productNameWidth;
                for (int i = 0; i < space; i++) {
                    spaceBuf.append(' ');
                }
                LogUtil2.printLong("PPPPPP spaceBuf = " + spaceBuf);
                itemTemplateTmp = itemTemplateTmp.replace("#{商品名称}" + spaceBuf.toString(), productNameTmp);
            }
        } else {
            itemTemplateTmp = itemTemplateTmp.replace("#{商品名称}", StringUtils.flushLeft(' ', productNameWidth, productNameTmp, printer));
        }
        itemResultSb.append(itemTemplateTmp);

        // 属性
        if (!StringUtils.isBlank(p.getAttributeName())) {
            // A non-blank attribute prints on its own line in parentheses under the product.
            itemResultSb.append("(" + p.getAttributeName() + ")" + printer.newlineStr);
        }
    }

    /**
     * Fills prepaid-card data into the template. A block that starts with "#item-预付卡" and ends at
     * the next "#item" is repeated once per card. Without such a block, the single balance
     * placeholder gets one balance value.
     */
    private String fillPrepaidCards(String template) {
        List<H5PrintContent.PrepaidCard> prepaidCardCosts = printContent.getPrepaidCardCosts();

        if (template.contains("#item-预付卡")) { // 按预付卡逐张展开明细模板段
            int startContainsIndex = template.indexOf("#item-预付卡");

            String itemPrepaidTemplateStrTmp = template.substring(startContainsIndex, template.length());

            // The search starts at offset 1 of the substring so that it skips the start marker,
            // which itself begins with "#item". If no end marker follows, indexOf gives -1, the
            // result falls below startContainsIndex, and the template is returned unchanged.
            int endContainsIndex = itemPrepaidTemplateStrTmp.indexOf("#item", 1) + startContainsIndex;

            String itemPrepaidTemplateStr = "";
            if (endContainsIndex > startContainsIndex) {
                // The block text covers both markers. Replacing it with the joined copies removes
                // the markers, and an empty or missing card list removes the block entirely.
                itemPrepaidTemplateStr = template.substring(startContainsIndex, endContainsIndex + "#item".length());
                LogUtil2.printLong("jcs---->itemPrepaidTemplateStr=" + itemPrepaidTemplateStr);

                String printStr = "";

                if (ListUtil.isNotEmpty(prepaidCardCosts)) {
                    for (H5PrintContent.PrepaidCard prepaidCard : prepaidCardCosts) {
                        String tempTemplate = itemPrepaidTemplateStr;

                        tempTemplate = tempTemplate.replace("#item-预付卡\n", "");
                        tempTemplate = tempTemplate.replace("#item-预付卡", "");

                        tempTemplate = tempTemplate.replace("#{预付卡卡号}", "" + prepaidCard.getCardNumber());
                        tempTemplate = tempTemplate.replace("#{预付卡余额}", "" + NumberUtil.format(prepaidCard.getBalance()));
                        tempTemplate = tempTemplate.replace("#{预付卡消费}", "" + prepaidCard.getAmount());
                        tempTemplate = tempTemplate.replace("#item\n", "");
                        tempTemplate = tempTemplate.replace("#item", "");

                        printStr += tempTemplate;
                    }
                }

                template = template.replace(itemPrepaidTemplateStr, printStr);
            }
        } else {
            if (ListUtil.isNotEmpty(prepaidCardCosts)) {
                BigDecimal balanceObj = BigDecimal.ZERO;
                for (H5PrintContent.PrepaidCard prepaidCard : prepaidCardCosts) {
                    // Without a block, the first card with a balance above zero is used. If no
                    // card has one, the balance prints as formatted zero.
                    if (BigDecimal.ZERO.compareTo(prepaidCard.getBalance()) < 0) {
                        balanceObj = prepaidCard.getBalance();
                        break;
                    }
                }

                template = template.replace("#{预付卡余额}", "" + NumberUtil.format(balanceObj));
            } else {
                // With no cards at all, the balance placeholder gets the null_str resource text
                // instead of a number.
                template = template.replace("#{预付卡余额}", getResourceString(R.string.null_str));
            }
        }

        return template;
    }

}
