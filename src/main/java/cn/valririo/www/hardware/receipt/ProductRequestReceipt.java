/*
 * Builds the lines of a transfer request receipt from an SdkProductRequest. printReceipt is the
 * entry point: it stores the printer and creates the ReceiptFormatter that buildHeader and
 * buildItemList read, so buildReceipt must not run before it. Each request item becomes a
 * name/quantity row. The same loop sums quantities and a cost total, looking up each product
 * through ProductDao to convert its buy price to the item's unit. The footer reports the counts,
 * the cost total or a mask, and whether the request was sent.
 */
package cn.valririo.www.hardware.receipt;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config2.R;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.hardware.printer.PrinterDriver;
import cn.valririo.www.hardware.printer.ReceiptFormatter;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductRequest;
import cn.valririo.www.vo.SdkProductRequestItem;
import cn.valririo.www.vo.SdkProductUnit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 调拨单打印小票
 */
public class ProductRequestReceipt extends PrintJob {
    private SdkProductRequest request;
    private SdkCashier sdkCashier;
    private ReceiptFormatter lineBuilder;

    @Override
    public List toPrintStrings(PrinterDriver printerDriver) {
        return printReceipt(printerDriver);
    }

    public ProductRequestReceipt(SdkProductRequest request) {
        this.request = request;
        this.sdkCashier = GlobalState.cashierData.getLoginCashier().deepCopy();
    }

    public ArrayList<String> buildReceipt() {
        ArrayList<String> lines = new ArrayList<String>();

        lines.addAll(buildHeader());

        lines.addAll(buildItemList());

        // Three trailing newline entries end the receipt with blank lines.
        lines.add(printer.newlineStr);
        lines.add(printer.newlineStr);
        lines.add(printer.newlineStr);
        return lines;
    }

    private ArrayList<String> buildHeader() {
        ArrayList<String> header = new ArrayList<String>();
        header.addAll(lineBuilder.centerTextDashed(getResourceString(R.string.flow_request)));

        String cashName = sdkCashier.getName() + "-" + sdkCashier.getJobNumber();
        header.add(getResourceString(R.string.cashier_str) + cashName + printer.newlineStr);
        // The time comes from the request's own datetime, not from the print time.
        header.add(getResourceString(R.string.time_str) + ": " + request.getDatetime() + printer.newlineStr);
        return header;
    }

    private ArrayList<String> buildItemList() {
        ArrayList<String> items = new ArrayList<String>();
        items.add(lineBuilder.solidLine());

        //add title
        items.addAll(lineBuilder.twoColumns(
                getResourceString(R.string.product_name),
                getResourceString(R.string.qty)));

        BigDecimal totalQty = BigDecimal.ZERO;
        BigDecimal totalAmount = BigDecimal.ZERO;
        List<SdkProductRequestItem> items1 = request.getSdkProductRequestItems();
        for (SdkProductRequestItem item : items1) {
            String qty = NumberUtil.formatNumber(item.getQuantity());
            String unitName = item.getProductUnitName();
            // The unit name is appended directly to the quantity text, so "2" becomes "2<unit>";
            // nothing is added when the unit name is null.
            if (unitName != null) {
                qty += unitName;
            }
            items.addAll(lineBuilder.twoColumns(item.getProductName(), qty));

            totalQty = totalQty.add(item.getQuantity());
            //获取调拨单对应商品的成本金额
            BigDecimal price = item.getProductBuyPrice();
            // Each item triggers a query by product uid. When that product has a base unit, the
            // item's buy price is converted from the base unit to the item's unit before it is
            // multiplied by the quantity.
            SdkProduct sdkProduct = ProductDao.getInstance().queryOneProduct("uid=?", new String[]{"" + item.getProductUid()});
            SdkProductUnit baseUnit = sdkProduct.getBaseUnit();
            if (baseUnit != null) {
                Long unitId = item.getProductUnitUid();
                // A missing unit uid is passed to the conversion as 0.
                if (unitId == null) {
                    unitId = 0l;
                }
                price = sdkProduct.getConvertUnitBuyPrice(baseUnit.getSyncProductUnit().getUid(), unitId, item.getProductBuyPrice());
            }
            BigDecimal lineAmount = price.multiply(item.getQuantity());
            totalAmount = totalAmount.add(lineAmount);
        }
        items.add(lineBuilder.solidLine());

        //备注
        String remark = request.getRemarks();
        if (!StringUtils.isBlank(remark)) {
            items.add(getResourceString(R.string.mark_str) + remark + printer.newlineStr);
            items.add(lineBuilder.solidLine());
        }

        //判断收银员权限
        String shouldPayStr = "**";
        // Here the mask is two stars, and the visible value goes through formatAmount rather than
        // formatNumber.
        if (sdkCashier.hasAuth(1376879633495704861L)) {
            shouldPayStr = NumberUtil.formatAmount(totalAmount);
        }

        // totalQty is appended through BigDecimal string conversion, unlike the per-row
        // quantities, which NumberUtil formats.
        items.add(getResourceString(R.string.flow_request_all)
                + items1.size()
                + getResourceString(R.string.flow_request_1_str)
                + totalQty
                + getResourceString(R.string.flow_request_2_str)
                + shouldPayStr
                + printer.newlineStr);
        int isSent = request.getIsSent();
        // isSent 1 selects the done footer; any other value selects the undo footer.
        int resId = isSent == 1 ? R.string.flow_request_done : R.string.flow_request_undo;
        items.addAll(lineBuilder.centerTextDashed(getResourceString(resId)));

        return items;
    }

    public synchronized ArrayList<String> printReceipt(PrinterDriver printerDriver) {
        this.printer = printerDriver;

        lineBuilder = new ReceiptFormatter(printer);

        //打印内容
        ArrayList<String> lines = buildReceipt();
        return lines;
    }
}
