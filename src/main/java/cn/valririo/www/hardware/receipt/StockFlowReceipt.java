/*
 * Builds the lines of a stock-out or stock-in receipt for a list of products sent to a named
 * store. printReceipt is the entry point: it stores the printer and creates the ReceiptFormatter
 * that buildHeader and buildProductList read. The type field, set through setType before printing,
 * picks the title and the label of the amount total. The product loop prints a barcode line and a
 * name/quantity row for each product while summing quantities and buy-price cost, and the footer
 * masks that cost unless the cashier authority check passes.
 */
package cn.valririo.www.hardware.receipt;

import android.text.TextUtils;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config2.R;
import cn.valririo.www.hardware.printer.PrinterDriver;
import cn.valririo.www.hardware.printer.ReceiptFormatter;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkProduct;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class StockFlowReceipt extends PrintJob {
    private List<Product> products;
    private ReceiptFormatter lineBuilder;
    private SdkCashier sdkCashier;
    private String storeName;

    private String remark;
    private int type = 0; //0是出库单，1是入库单

    @Override
    public List toPrintStrings(PrinterDriver printerDriver) {
        return printReceipt(printerDriver);
    }

    public StockFlowReceipt(String storeName, List<Product> products, String remark) {
        this.storeName = storeName;
        this.remark = remark;
        // 深拷贝产品列表
        this.products = new ArrayList<Product>(products.size());
        for (Product product : products){
            this.products.add(product.deepCopy());
        }
        this.sdkCashier = GlobalState.cashierData.getLoginCashier().deepCopy();
    }

    /**
     * Must be called before printReceipt to have an effect. Values other than 0 and 1 print no
     * title and use the same total label as type 0.
     */
    public void setType(int type) {
        this.type = type;
    }

    public ArrayList<String> buildReceipt() {
        ArrayList<String> lines = new ArrayList<String>();

        lines.addAll(buildHeader());

        lines.addAll(buildProductList());

        lines.add(printer.newlineStr);
        lines.add(printer.newlineStr);
        lines.add(printer.newlineStr);
        return lines;
    }

    private ArrayList<String> buildHeader() {
        ArrayList<String> header = new ArrayList<String>();
        if (type == 0) {
            header.addAll(lineBuilder.centerTextDashed(getResourceString(R.string.flow_out)));
        } else if (type == 1) {
            header.addAll(lineBuilder.centerTextDashed(getResourceString(R.string.flow_in)));
        }

        String cashName = sdkCashier.getName() + "-" + sdkCashier.getJobNumber();
        header.add(getResourceString(R.string.cashier_str) + cashName + printer.newlineStr);
        header.add(getResourceString(R.string.time_str) + ": " + DateUtils.getNowDateTimeString() + printer.newlineStr);
        header.add(getResourceString(R.string.flow_to_store) + storeName + printer.newlineStr);
        return header;
    }

    private ArrayList<String> buildProductList() {
        ArrayList<String> items = new ArrayList<String>();
        items.add(lineBuilder.solidLine());

        //add title
        items.addAll(lineBuilder.twoColumns(
                getResourceString(R.string.product_name),
                getResourceString(R.string.qty)));

        BigDecimal totalQty = BigDecimal.ZERO;
        BigDecimal totalAmount = BigDecimal.ZERO;
        for (Product product : products) {
            String qty = NumberUtil.formatNumber(product.getQty());
            String unitName = product.getProductUnitName();
            // The unit is appended only when it is neither null nor empty.
            if (unitName != null && !unitName.equals("")) {
                qty += unitName;
            }

            SdkProduct sdkProduct = product.getSdkProduct();
            BigDecimal productQty = product.getQty();
            String productName = sdkProduct.getName();
            // The barcode entry carries no newline; the separate newline entry after it ends that
            // line.
            items.add(getResourceString(R.string.barcode) + " " + sdkProduct.getBarcode());
            items.add(printer.newlineStr);

            // Attributes are appended only when industryIndex is 2 or isShoeHatIndustry()
            // holds, and only when both attributes are non-empty.
            if ((AppSettings.industryIndex == 2 || GlobalState.isShoeHatIndustry())) {
                if (!TextUtils.isEmpty(sdkProduct.getAttribute1()) && !TextUtils.isEmpty(sdkProduct.getAttribute2())) {
                    productName = productName + " " + sdkProduct.getAttribute1() + " " + sdkProduct.getAttribute2();
                }
            }

            items.addAll(lineBuilder.twoColumns(productName, qty));

            totalQty = totalQty.add(productQty);
            // Cost uses the buy price for both receipt types.
            BigDecimal lineAmount = sdkProduct.getBuyPrice().multiply(productQty);
            totalAmount = totalAmount.add(lineAmount);
        }
        items.add(lineBuilder.solidLine());

        //备注
        if (!StringUtils.isBlank(remark)) {
            items.add(getResourceString(R.string.mark_str) + remark + printer.newlineStr);
            items.add(lineBuilder.solidLine());
        }

        //判断收银员权限
        String shouldPayStr;
        // Authority is checked through GlobalState rather than the sdkCashier field. The visible
        // total is first rounded half-up to two places, so 12.345 becomes 12.35.
        if (GlobalState.checkCashierAuth(1376879633495704861L)) {
            shouldPayStr = NumberUtil.formatNumber(totalAmount.setScale(2, RoundingMode.HALF_UP));
        } else {
            shouldPayStr = "***";
        }

        // Type 1 uses the selling-amount label; every other type uses flow_request_2_str.
        String temp = getResourceString(type == 1 ? R.string.flow_request_all_selling_amount : R.string.flow_request_2_str);
        items.add(getResourceString(R.string.flow_request_all)
                + products.size()
                + getResourceString(R.string.flow_request_1_str)
                + totalQty
                + temp
                + shouldPayStr
                + printer.newlineStr);

        return items;
    }

    public synchronized ArrayList<String> printReceipt(PrinterDriver printerDriver) {
        this.printer = printerDriver;

        lineBuilder = new ReceiptFormatter(printer);
        return buildReceipt();
    }
}
