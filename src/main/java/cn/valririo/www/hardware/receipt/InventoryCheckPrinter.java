/*
 * Builds the printed lines of an inventory check receipt for a list of counted products.
 * toPrintStrings hands the printer to buildLines, which stores it, creates the formatter, sizes
 * the two columns from the printer's line length, then appends the company header, the check
 * header, the product body and a closing banner. buildHeader and buildBody depend on that
 * formatter and those widths, so they work only after buildLines has set them. The zero-check and
 * final-print flags choose which headings and banners appear.
 */
package cn.valririo.www.hardware.receipt;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config2.R;
import cn.valririo.www.hardware.printer.PrinterDriver;
import cn.valririo.www.hardware.printer.ReceiptFormatter;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductUnit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 商品盘点打印
 */
public class InventoryCheckPrinter extends PrintFormatter {


    /**
     * Created in buildLines for the current printer and null before that, so the header and body
     * builders need it set first.
     */
    private ReceiptFormatter receiptFormatter;
    /**
     * Width of the barcode-and-stock column; these defaults are overwritten in buildLines before
     * any row is built.
     */
    private int nameColumnWidth = 20;
    private int stockColumnWidth = 12;
    /**
     * Set in buildHeader from the cashier's permission; when false the stock column prints as
     * asterisks.
     */
    private boolean canViewStock = false;
    private int type = 0;

    @Override
    public List toPrintStrings(PrinterDriver printer) {
        return buildLines(printer);
    }

    private List<Product> products;
    private boolean isFinalPrint;
    private boolean isZeroCheck;
    private SdkCashier sdkCashier;


    public InventoryCheckPrinter(List<Product> products, boolean isFinalPrint, boolean isZeroCheck) {
        this.products = products;
        this.isFinalPrint = isFinalPrint;
        this.isZeroCheck = isZeroCheck;
        // Requires a logged-in cashier; the header and the stock permission check both read this
        // object.
        sdkCashier = GlobalState.cashierData.getLoginCashier().deepCopy();

    }

    public ArrayList<String> buildHeader() {
        String content;

        ArrayList<String> array = new ArrayList();

        // Stock visibility is decided here, so buildHeader must run before buildBody prints
        // product lines.
        canViewStock = sdkCashier.hasAuth(1369619075620456481L);
        if (isZeroCheck) {
            array.addAll(receiptFormatter.centerTextDashed(getResourceString(R.string.check_zero_data)));
        } else {
            array.addAll(receiptFormatter.centerTextDashed(getResourceString(R.string.check_data)));
        }

        // Cashier is shown as name, a dash, then job number.
        content = sdkCashier.getName() + "-" + sdkCashier.getJobNumber();
        content = getResourceString(R.string.cashier_str) + content + printer.newlineStr;

        array.add(content);
        content = getResourceString(R.string.time_str) + ": " + DateUtils.getNowDateTimeString() + printer.newlineStr;
        array.add(content);

        content = receiptFormatter.solidLine();
        array.add(content);
        return array;
    }

    /**
     * Prints the title row, one block per product, then a two-column summary of the product count
     * and of products whose counted quantity differs from the recorded stock.
     */
    public ArrayList<String> buildBody() {

        ArrayList<String> sb = new ArrayList();

        String content;

        content = buildTitleLine();
        sb.add(content);

        BigDecimal count = BigDecimal.ZERO;
        for (Product product : products) {
            ArrayList<String> lines = buildProductLine(product);
            sb.addAll(lines);
            // compareTo ignores scale, so stock 5.00 and quantity 5 add nothing, while quantity 4
            // adds one to the changed count.
            if (product.getQty().compareTo(product.getOldStock()) != 0) {
                count = count.add(BigDecimal.ONE);
            }
        }
        content = receiptFormatter.solidLine();
        sb.add(content);

        String img1 = getResourceString(R.string.check_1_str);
        if (isZeroCheck) {
            img1 = getResourceString(R.string.check_zero_1_str);
        }
        // products.size() counts every product, changed or not, unlike the changed count on the
        // right.
        String more = img1 + products.size() + getResourceString(R.string.check_3_str);
        String last = getResourceString(R.string.check_2_str) + count + getResourceString(R.string.check_3_str);
        sb.addAll(receiptFormatter.twoColumns(more, last));

        return sb;
    }

    /**
     * Returns two lines: the name with any attributes, then barcode, stock and counted quantity
     * padded into the two columns.
     */
    private ArrayList<String> buildProductLine(Product product) {
        ArrayList<String> lines = new ArrayList<>();

        SdkProduct sdkProduct = product.getSdkProduct();
        // 属性
        String tag1 = sdkProduct.getAttribute1();
        String tag2 = sdkProduct.getAttribute2();

        StringBuffer tagSb = new StringBuffer(maxLineLen);
        // Attributes that are empty or just a y or n flag in any case are skipped; e.g. "Red" and
        // "L" give Name(Red,L), while "Y" and "L" give Name(L).
        if (tag1 != null && !tag1.equals("") && !tag1.equalsIgnoreCase("y") && !tag1.equalsIgnoreCase("n")) {
            tagSb.append(tag1);
        }
        if (tag2 != null && !tag2.equals("") && !tag2.equalsIgnoreCase("y") && !tag2.equalsIgnoreCase("n")) {
            if (tagSb.length() == 0) {
                tagSb.append(tag2);
            } else {
                tagSb.append(",");
                tagSb.append(tag2);
            }
        }

        String name = sdkProduct.getName();
        if (tagSb != null && tagSb.length() > 0) {
            lines.add(name + "(" + tagSb + ")" + printer.newlineStr);
        } else {
            lines.add(name + printer.newlineStr);
        }

        StringBuffer sb = new StringBuffer(maxLineLen);

        String barCode;
        String stock;
        String amount;
        String unitName;

        barCode = sdkProduct.getBarcode();
        // 打印库存，先去除小数点后无效位再打印
        stock = NumberUtil.stripTrailingZeros(product.getOldStock());
        amount = NumberUtil.stripTrailingZeros(product.getQty());
        unitName = product.getProductUnitName();
        if (unitName == null) {
            unitName = "";

        }

        // Hidden stock still gets the base unit name appended below, so it prints as ** followed
        // by that name.
        if (!canViewStock) {
            stock = "**";
        }

        SdkProductUnit sdkProductUnit = sdkProduct.getBaseUnit();
        if (sdkProductUnit != null) {
            stock += sdkProductUnit.getSyncProductUnit().getName();
        }

        Integer flag = product.getFlag();


        String stockAndQty = "";
        // A stock-reset product shows the recovery text instead of its counted quantity and unit.
        if (flag != null && flag == Product.FLAG_STOCK_RESET) {
            stockAndQty = getResourceString(R.string.recovery);
        } else {
            stockAndQty = amount + unitName;
        }

        sb.append(barCode);

        int needSpaceLen = 0;
        // 计算一行需要几个空格
        needSpaceLen = nameColumnWidth - StringUtils.getStringWidthDefault(barCode, printer) - StringUtils.getStringWidthDefault(stock, printer);


        for (int i = 0; i < needSpaceLen; i++) {
            sb.append(" ");
        }
        // 列
        sb.append(stock);


        // Right-aligns the quantity so it ends at nameColumnWidth plus stockColumnWidth, which
        // buildLines makes equal to maxLineLen.
        needSpaceLen = stockColumnWidth - StringUtils.getStringWidthDefault(stockAndQty, printer);

        for (int i = 0; i < needSpaceLen; i++) {
            sb.append(" ");
        }
        sb.append(stockAndQty);


        LogUtil2.printLong("DDDDD printProducInfo = " + sb);
        lines.add(sb + printer.newlineStr);
        return lines;
    }

    /**
     * Title row laid out with the same widths as the product rows so each label sits above its
     * column; the last label follows the zero-check flag.
     */
    private final String buildTitleLine() {
        StringBuffer sb = new StringBuffer(maxLineLen);

        int needSpaceLen = 0;

        needSpaceLen = nameColumnWidth - StringUtils.getStringWidthDefault(getResourceString(R.string.product_name), printer) - StringUtils.getStringWidthDefault(getResourceString(R.string.stock), printer);


        // 计算一行需要几个空格
        int tmpLen = stockColumnWidth - StringUtils.getStringWidthDefault(getResourceString(isZeroCheck ? R.string.check_zero : R.string.product_check), printer);

        sb.append(getResourceString(R.string.product_name));
        for (int i = 0; i < needSpaceLen; i++) {
            sb.append(" ");
        }

        sb.append(getResourceString(R.string.stock));
        for (int i = 0; i < tmpLen; i++) {
            sb.append(" ");
        }

        if (isZeroCheck) {
            sb.append(getResourceString(R.string.check_zero));
        } else {
            sb.append(getResourceString(R.string.product_check));
        }

        sb.append(printer.newlineStr);
        return sb.toString();
    }


    /**
     * Synchronized because it rewrites the printer, formatter and column width fields the other
     * builders read, so two calls on one instance cannot interleave.
     */
    public synchronized ArrayList<String> buildLines(PrinterDriver printer) {
        this.printer = printer;
        receiptFormatter = new ReceiptFormatter(printer);

        ArrayList<String> array = new ArrayList<>();

        String headStr = getResourceString(R.string.product_name) + getResourceString(R.string.stock) + getResourceString(R.string.product_check);
        // 剩余宽度的七成分给名称和库存列
        int space = (maxLineLen - StringUtils.getStringWidthDefault(headStr, printer)) * 7 / 10;

        // E.g. maxLineLen 48 and a label width of 12 give space (36 * 7) / 10 = 25 by integer
        // division; if the name and stock labels measure 8, nameColumnWidth is 33 and
        // stockColumnWidth 15.
        String tmpName = getResourceString(R.string.product_name) + getResourceString(R.string.stock);
        nameColumnWidth = StringUtils.getStringWidthDefault(tmpName, printer) + space;
        stockColumnWidth = maxLineLen - nameColumnWidth;


        array.addAll(receiptFormatter.buildCompanyHeader());

        array.addAll(buildHeader());
        array.addAll(buildBody());

        // Closing banner is one of four texts, picked by the final-print and zero-check flags.
        if (isFinalPrint) {
            if (isZeroCheck) {
                array.addAll(receiptFormatter.centerTextDashed(getResourceString(R.string.check_zero_finish)));
            } else {
                array.addAll(receiptFormatter.centerTextDashed(getResourceString(R.string.check_finish)));
            }
        } else {
            if (isZeroCheck) {
                array.addAll(receiptFormatter.centerTextDashed(getResourceString(R.string.check_zero_list)));
            } else {
                array.addAll(receiptFormatter.centerTextDashed(getResourceString(R.string.check_list)));
            }
        }

        return array;
    }

}
