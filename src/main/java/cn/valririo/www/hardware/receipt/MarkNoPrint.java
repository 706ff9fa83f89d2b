/*
 * Builds a queue-number slip: an optional barcode line, the number and current time, an optional
 * product table with totals, and a closing message. buildPrintStrings sets printer and lineBuilder
 * first. buildProductSection, addProductLines and buildProductHeader all read these and the
 * inherited maxLineLen. Each product yields a name/quantity line and a barcode/price/amount line
 * padded into columns. An attribute line and a remarks/tags line follow when there is data for
 * them.
 */
package cn.valririo.www.hardware.receipt;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config2.R;
import cn.valririo.www.hardware.printer.PrinterDriver;
import cn.valririo.www.hardware.printer.ReceiptFormatter;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class MarkNoPrint extends PrintFormatter {
    private ReceiptFormatter lineBuilder;
    /**
     * Widths in print columns: sellPriceColumn spans the barcode plus the unit price, and
     * amountColumn spans the line total that follows it.
     */
    private int sellPriceColumn;
    private int amountColumn;

    private String markNo;
    private List<Product> products;

    @Override
    public List toPrintStrings(PrinterDriver printerDriver) {
        return buildPrintStrings(printerDriver);
    }

    /**
     * Synchronized since it rewrites the shared printer and lineBuilder fields used by every
     * helper.
     */
    public synchronized ArrayList<String> buildPrintStrings(PrinterDriver printerDriver) {
        printer = printerDriver;
        lineBuilder = new ReceiptFormatter(printer);

        ArrayList<String> result = new ArrayList<>();

        //排号条码
        if (AppSettings.enableExtraCheck) {
            result.add("####ABCD" + markNo + "DCBA####" + printer.newlineStr);
            result.add(printer.newlineStr);
        }
        result.add(getResourceString(R.string.paihao_str) + ": " + markNo + printer.newlineStr);
        result.add(getResourceString(R.string.time_str) + ": " + DateUtils.getNowDateTimeString() + printer.newlineStr);
        result.add(lineBuilder.solidLine());

        // Products are listed only when enableLogUpload is on and the list is non-null and
        // non-empty.
        if (AppSettings.enableLogUpload) {//打印所选商品
            if (products != null && products.size() > 0) {
                result.addAll(buildProductSection());
            }
        }

        result.add(lineBuilder.solidLine());

        result.add(getResourceString(R.string.bys_last_msg));

        LogUtil2.printLong("YYYYY end MarkNoJob");

        return result;
    }

    public ArrayList<String> buildProductSection() {
        ArrayList<String> result = new ArrayList<>();
        result.add(buildProductHeader());

        // Totals sum each product's qty and amount. Money is rounded to two places half-up, so
        // 12.345 becomes 12.35; quantity keeps its own scale.
        BigDecimal allQty = BigDecimal.ZERO;
        BigDecimal allMoney = BigDecimal.ZERO;
        for (Product product : products) {
            result.addAll(productLines(product));

            allQty = allQty.add(product.getQty());
            allMoney = allMoney.add(product.getAmount());
        }

        result.add(lineBuilder.solidLine());
        result.addAll(lineBuilder.twoColumns(getResourceString(R.string.all_qty_str) + allQty, getResourceString(R.string.all_money_str) + allMoney.setScale(2, RoundingMode.HALF_UP)));

        return result;
    }


    /**
     * 一个商品的行
     */
    private void addProductLines(Product product, ArrayList<String> result) {
        SdkProduct sdkProduct = product.getSdkProduct();
        String productName = sdkProduct.getName();
        String productQty = "X" + product.getQty();
        result.addAll(lineBuilder.twoColumns(productName, productQty));

        StringBuffer productInfo = new StringBuffer(maxLineLen);
        String sellPrice = NumberUtil.formatNumber(sdkProduct.getSellPrice());
        String amount = NumberUtil.formatNumber(product.getAmount());

        // The barcode is added only with enableTakeoutPrint; otherwise code stays empty and adds
        // zero width.
        String code = "";
        if (AppSettings.enableTakeoutPrint) {//打印条码
            code = sdkProduct.getBarcode();
            productInfo.append(code);
        }

        // Pads so barcode, spaces and price together fill sellPriceColumn, right-aligning the
        // price. Width 20, barcode 13 wide and price 4 wide give 3 spaces. A negative gap adds no
        // spaces.
        int empty = sellPriceColumn - StringUtils.getStringWidthDefault(code, printer) - StringUtils.getStringWidthDefault(sellPrice, printer);
        for (int i = 0; i < empty; i++) {
            productInfo.append(" ");
        }
        productInfo.append(sellPrice);

        // The amount is right-aligned within amountColumn after the price in the same way.
        empty = amountColumn - StringUtils.getStringWidthDefault(amount, printer);
        for (int i = 0; i < empty; i++) {
            productInfo.append(" ");
        }

        productInfo.append(amount);

        LogUtil2.printLong("DDDDD printProducInfo = " + productInfo);
        result.add(productInfo + printer.newlineStr);

        // 商品的属性行
        String attribute1 = sdkProduct.getAttribute1();
        String attribute2 = sdkProduct.getAttribute2();

        productInfo = new StringBuffer(maxLineLen);

        // An attribute is skipped when it is null, empty, or y/n in any case; two kept attributes
        // are joined with a comma.
        if (attribute1 != null && !attribute1.equals("") && !attribute1.equalsIgnoreCase("y") && !attribute1.equalsIgnoreCase("n")) {
            productInfo.append(attribute1);
        }

        if (attribute2 != null && !attribute2.equals("") && !attribute2.equalsIgnoreCase("y") && !attribute2.equalsIgnoreCase("n")) {
            if (productInfo.length() == 0) {
                productInfo.append(attribute2);
            } else {
                productInfo.append(",");
                productInfo.append(attribute2);
            }
        }

        if (productInfo != null && productInfo.length() > 0) {
            // The check counts chars, not print width; a longer line is cut to maxLineLen - 1
            // chars.
            if (productInfo.length() <= maxLineLen) {
                result.add(productInfo + printer.newlineStr);
            } else {
                result.add(productInfo.substring(0, maxLineLen - 1) + printer.newlineStr);
            }
        }

        // 商品的备注、标签
        if ((product.getRemarks() != null && !product.getRemarks().equals("")) || (product.getTags() != null && product.getTags().size() > 0)) {
            StringBuffer buf = new StringBuffer(20);
            if (product.getTags() != null && product.getTags().size() > 0) {
                int len = product.getTags().size();
                for (int i = 0; i < len; i++) {
                    SdkProductAttribute attributeTmp = product.getTags().get(i);
                    // Each tag value must parse as a BigDecimal. A positive price shows as
                    // (+price), a negative one as (price), and zero adds nothing.
                    BigDecimal price = new BigDecimal(attributeTmp.getAttributeValue());
                    String priceStr = "";
                    if (price.signum() == 1) {
                        priceStr = "(+" + NumberUtil.formatNumber(price) + ")";
                    } else if (price.signum() == -1) {
                        priceStr = "(" + NumberUtil.formatNumber(price) + ")";
                    }

                    buf.append(attributeTmp.getAttributeName() + priceStr);
                    if (i != len - 1) {
                        buf.append(",");
                    }
                }
            }
            // Remarks, if present, come first followed by ", ", then the comma-joined tags.
            String atts = (product.getRemarks() != null && !product.getRemarks().equals("") ? product.getRemarks() + ", " : "") + buf;
            if (!atts.equals("")) {
                result.add(atts + printer.newlineStr);
            }
        }
    }

    private ArrayList<String> productLines(Product product) {
        ArrayList<String> result = new ArrayList<>();
        addProductLines(product, result);
        return result;
    }

    private String buildProductHeader() {
        StringBuffer buffer = new StringBuffer(maxLineLen);

        // Label lengths are doubled, counting each character as two print columns. With maxLineLen
        // 32 and three 2-char labels, 32 - 12 = 20 spaces; leftEmpty = 100 / 9 = 11 and
        // centerEmpty = 9.
        int empty = maxLineLen - (getResourceString(R.string.product_name).length() + getResourceString(R.string.price).length() + getResourceString(R.string.money).length()) * 2;

        int leftEmpty = empty * 5 / 9;
        int centerEmpty = empty - leftEmpty;

        buffer.append(getResourceString(R.string.product_name));
        for (int i = 0; i < leftEmpty; i++) {
            buffer.append(" ");
        }
        buffer.append(getResourceString(R.string.price));
        for (int i = 0; i < centerEmpty; i++) {
            buffer.append(" ");
        }
        buffer.append(getResourceString(R.string.money));

        buffer.append(printer.newlineStr);

        return buffer.toString();
    }
}
