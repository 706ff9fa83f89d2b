/*
 * Builds the lines of a discard receipt that lists products with their quantity and discard
 * reason. buildReceipt is the entry point: it stores the printer, creates the ReceiptFormatter and
 * computes the product and reason column widths from maxLineLen. It then appends the company
 * header, buildHeader, buildProductList, the remark and a closing banner. buildProductList calls
 * buildColumnTitle first, which resets nameWidth before buildProductLine uses it, so these
 * builders depend on that order and on the fields set in buildReceipt. buildReceipt is
 * synchronized because it rewrites those shared fields on each call.
 */
package cn.valririo.www.hardware.receipt;

import cn.garravan.valririo.sync.entity.SyncDiscardReason;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config2.R;
import cn.valririo.www.cart.SellingManager;
import cn.valririo.www.hardware.printer.PrinterDriver;
import cn.valririo.www.hardware.printer.ReceiptFormatter;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkCashier;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class DiscardReceipt extends PrintJob {
    private ReceiptFormatter lineBuilder;
    private SdkCashier sdkCashier;
    private List<Product> products;
    private String remark;
    /**
     * Starting values only; buildReceipt recomputes both widths before any line is built.
     */
    private int productColumnWidth = 20;
    private int reasonColumnWidth = 12;
    /**
     * Reset by buildColumnTitle from the title padding, so the default of 20 holds only if product
     * lines are built without the title.
     */
    private int nameWidth = 20;

    @Override
    public List toPrintStrings(PrinterDriver printerDriver) {
        return buildReceipt(printerDriver);
    }

    public DiscardReceipt(List<Product> products, String remark) {
        this.remark = remark;
        // 深拷贝产品列表
        this.products = new ArrayList<>(products.size());
        for (Product product : products) {
            this.products.add(product.deepCopy());
        }

        this.sdkCashier = GlobalState.cashierData.getLoginCashier().deepCopy();
    }

    public ArrayList<String> buildHeader() {
        ArrayList<String> header = new ArrayList<>();
        header.addAll(lineBuilder.centerTextDashed(getResourceString(R.string.discard_receipt)));

        String cashName = sdkCashier.getName() + "-" + sdkCashier.getJobNumber();
        header.add(getResourceString(R.string.cashier_str) + cashName + printer.newlineStr);
        header.add(getResourceString(R.string.time_str) + ": " + DateUtils.getNowDateTimeString() + printer.newlineStr);
        header.add(lineBuilder.solidLine());
        return header;
    }

    public ArrayList<String> buildProductList() {
        ArrayList<String> items = new ArrayList<>();
        items.add(buildColumnTitle());
        BigDecimal totalQty = BigDecimal.ZERO;
        BigDecimal totalAmount = BigDecimal.ZERO;
        for (Product product : products) {
            LogUtil2.printLong("ProductDiscardJob product = " + product.getSdkProduct().getName());
            items.addAll(buildProductLine(product));

            totalQty = totalQty.add(product.getQty());
            // Cost uses the product's buy price; for example, quantity 3 at buy price 2.50 adds
            // 7.50 to the total.
            BigDecimal lineAmount = product.getQty().multiply(product.getSdkProduct().getBuyPrice());
            totalAmount = totalAmount.add(lineAmount);
        }
        items.add(lineBuilder.solidLine());

        //判断收银员权限
        String shouldPayStr;
        // When the cashier lacks the authority that hasAuth checks for this id, the cost total is
        // masked as ***, while the quantity total is still shown.
        if (sdkCashier.hasAuth(1376879633495704861L)) {
            shouldPayStr = NumberUtil.formatNumber(totalAmount);
        } else {
            shouldPayStr = "***";
        }

        // The summary line gives the number of product entries (not units), the total quantity,
        // and then the cost total or its mask.
        items.add(products.size()
                + getResourceString(R.string.discard_chang_str)
                + NumberUtil.formatNumber(totalQty)
                + getResourceString(R.string.discard_chang_2_str)
                + shouldPayStr
                + printer.newlineStr);

        return items;
    }

    private ArrayList<String> buildProductLine(Product product) {
        ArrayList<String> line = new ArrayList<>();
        String productName = SellingManager.getProductName(product.getSdkProduct(), true);
        String qty = NumberUtil.formatNumber(product.getQty());
        // Falls back to the null_str resource when the product has no discard reason.
        String reason = getResourceString(R.string.null_str);
        SyncDiscardReason discardReason = product.getSyncDiscardReason();
        if (discardReason != null) {
            reason = discardReason.getDetail();
        }
        // A name wider than nameWidth gets its own line, and the row below starts with an empty
        // name so that the quantity and reason still line up.
        if (StringUtils.getStringWidthDefault(productName, printer) > nameWidth) {
            line.add(productName + printer.newlineStr);
            productName = "";
        }

        StringBuffer sb = new StringBuffer(maxLineLen);
        sb.append(productName);
        //算出最大空格数
        int maxSpace = productColumnWidth - StringUtils.getStringWidthDefault(productName, printer) - StringUtils.getStringWidthDefault(qty, printer);
        for (int i = 0; i < maxSpace; i++) {
            sb.append(" ");
        }
        sb.append(qty);

        // The reason is right-aligned the same way within the remaining reasonColumnWidth columns.
        maxSpace = reasonColumnWidth - StringUtils.getStringWidthDefault(reason, printer);

        for (int i = 0; i < maxSpace; i++) {
            sb.append(" ");
        }
        sb.append(reason);
        LogUtil2.printLong("DDDDD printProducInfo = " + sb);

        line.add(sb + printer.newlineStr);
        return line;
    }

    private final String buildColumnTitle() {
        StringBuffer sb = new StringBuffer(maxLineLen);
        String totalName = getResourceString(R.string.product_name)
                + getResourceString(R.string.qty)
                + getResourceString(R.string.discard_reason);
        //算出最大空格数
        int maxSpace = maxLineLen - StringUtils.getStringWidthDefault(totalName, printer);
        int maxSpacePName = maxSpace * 2 / 3;
        int maxSpaceQty = maxSpace - maxSpacePName;

        // 商品名称超过该宽度时单独一行打印
        nameWidth = maxSpacePName + getResourceString(R.string.product_name).length();

        sb.append(getResourceString(R.string.product_name));
        for (int i = 0; i < maxSpacePName; i++) {
            sb.append(" ");
        }

        sb.append(getResourceString(R.string.qty));
        for (int i = 0; i < maxSpaceQty; i++) {
            sb.append(" ");
        }

        sb.append(getResourceString(R.string.discard_reason));
        sb.append(printer.newlineStr);
        return sb.toString();
    }

    public synchronized ArrayList<String> buildReceipt(PrinterDriver printerDriver) {
        this.printer = printerDriver;

        lineBuilder = new ReceiptFormatter(printer);
        ArrayList<String> lines = new ArrayList<>();


        // 第一步先定义 name 与 Qty 列的长度
        int totalCharWidth = (getResourceString(R.string.product_name).length()
                + getResourceString(R.string.qty).length()
                + getResourceString(R.string.discard_reason).length()) * 2;

        // Title characters are counted as two columns each. Example with maxLineLen 32 and titles
        // of 4, 2 and 4 characters: totalCharWidth is 20, usedCharWidth 12, the name share 8,
        // productColumnWidth 8+12=20 and reasonColumnWidth 12.
        int usedCharWidth = maxLineLen - totalCharWidth;
        int usedNameCharWidth = usedCharWidth * 2 / 3;
        productColumnWidth = usedNameCharWidth + (getResourceString(R.string.product_name).length() + getResourceString(R.string.qty).length()) * 2;
        reasonColumnWidth = maxLineLen - productColumnWidth;
        lines.addAll(lineBuilder.buildCompanyHeader());

        lines.addAll(buildHeader());

        lines.addAll(buildProductList());

        //备注
        if (!StringUtils.isBlank(remark)) {
            lines.add(getResourceString(R.string.mark_str) + remark + printer.newlineStr);
        }

        lines.addAll(lineBuilder.centerTextDashed(getResourceString(R.string.discard_finish)));

        return lines;
    }
}
