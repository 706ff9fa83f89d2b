/*
 * Prints a stock-in or stock-out slip for one sync record. The constructor fixes the direction
 * (sync type 12 means stock in) and the confirmation state, and keeps deepCopy results of the
 * logged-in cashier and of each product line. buildPrintStrings stores the driver and a
 * ReceiptFormatter. buildDocument then assembles a centred heading, cashier and time, a
 * name/quantity table with totals, remarks and confirmation status, and three trailing newlines.
 */
package cn.valririo.www.hardware.receipt;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.config2.R;
import cn.valririo.www.hardware.printer.PrinterDriver;
import cn.valririo.www.hardware.printer.ReceiptFormatter;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkSync;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * 出入库的小票。
 */
public class StockFlowPrintJob extends PrintJob {
    private SdkSync sdkSync;
    private SdkCashier sdkCashier;
    private List<SdkProductCK> productCks;
    private boolean flowIn;//true表示入库，false表示出库
    /**
     * Only 1 and 0 have their own text; every other value prints as rejected.
     */
    private int confirmState; //0表示未确认；1表示已确认；其他表示已拒绝。
    private ReceiptFormatter formatter;

    @Override
    public List toPrintStrings(PrinterDriver printer) {
        return buildPrintStrings(printer);
    }

    public StockFlowPrintJob(SdkSync sdkSync, List<SdkProductCK> productCks) {
        this.sdkSync = sdkSync;
        // Any sync type other than 12 is treated as stock out.
        flowIn = sdkSync.getSyncTypeNumber() == 12;
        this.productCks = new ArrayList<>();
        this.confirmState = sdkSync.getConfirmed();
        // Requires a logged-in cashier when the job is created; the cashier name and job number
        // printed later come from this copy.
        sdkCashier = GlobalState.cashierData.getLoginCashier().deepCopy();

        for (SdkProductCK productCK : productCks) {
            this.productCks.add(productCK.deepCopy());
        }
    }

    /**
     * Needs printer and formatter, which buildPrintStrings assigns first, so it is meant to be
     * reached through that method.
     */
    public ArrayList<String> buildDocument() {
        ArrayList<String> lines = new ArrayList<>();

        lines.addAll(buildHeader(flowIn));
        lines.addAll(buildProductSection(productCks));
        lines.add(printer.newlineStr);
        lines.add(printer.newlineStr);
        lines.add(printer.newlineStr);

        return lines;
    }

    private ArrayList<String> buildHeader(boolean flowIn) {
        ArrayList<String> lines = new ArrayList<String>();

        if (flowIn) {
            lines.addAll(formatter.centerTextDashed(getResourceString(R.string.flow_in)));
        } else {
            lines.addAll(formatter.centerTextDashed(getResourceString(R.string.flow_out)));
        }

        // The cashier is printed as name-jobNumber.
        String cashierName = sdkCashier.getName() + "-" + sdkCashier.getJobNumber();
        lines.add(getResourceString(R.string.cashier_str) + cashierName + printer.newlineStr);
        lines.add(getResourceString(R.string.time_str) + ": " + DateUtils.getNowDateTimeString() + printer.newlineStr);

        return lines;
    }


    private ArrayList<String> buildProductSection(List<SdkProductCK> productCks) {
        ArrayList<String> lines = new ArrayList<String>();
        lines.add(formatter.solidLine());
        lines.addAll(formatter.twoColumns(getResourceString(R.string.product_name), getResourceString(R.string.qty)));

        BigDecimal totalAmount = BigDecimal.ZERO;
        BigDecimal totalSellingAmount = BigDecimal.ZERO;
        BigDecimal totalBuyAmount = BigDecimal.ZERO;

        for (SdkProductCK sdkProductCK : productCks) {
            LogUtil2.printLong("DDDDDD" + " ProductsJob print sdkProductCK = " + sdkProductCK.getSdkProduct().getName() + ", num = " + sdkProductCK.getSdkProduct().getStock());
            // The quantity text is the formatted actual quantity, followed by the update unit name
            // when present and a gift-count suffix when the gift quantity is positive.
            BigDecimal uStock = sdkProductCK.getActualQuantity();
            BigDecimal gStock = sdkProductCK.getActualGiftQuantity();
            LogUtil2.printLong("DDDDDD" + " uStock = " + uStock);
            String s = NumberUtil.formatNumber(uStock);
            String updateUnitName = sdkProductCK.getUpdateUnitName();
            if (updateUnitName != null) {
                s += updateUnitName;
            }
            if (gStock != null && gStock.compareTo(BigDecimal.ZERO) > 0) {
                s += PosApplication.getInstance().getString(R.string.all_gift_print_count, NumberUtil.formatNumber(gStock));
            }
            String productName = sdkProductCK.getSdkProduct().getName();
            int len = StringUtils.getStringWidthDefault(productName, printer);
            // If the name does not fit beside the quantity plus one space, the name takes its own
            // row and the quantity moves to the next row behind a four-space left column; e.g. on
            // a 32-wide line with a 6-wide quantity, names up to 25 wide share the row.
            if (len > maxLineLen - StringUtils.getStringWidthDefault(s, printer) - 1) {
                lines.addAll(formatter.twoColumns(productName, ""));
                lines.addAll(formatter.twoColumns("    ", s));
            } else {
                lines.addAll(formatter.twoColumns(productName, s));
            }
            // Totals use the actual quantity only, without gift quantities; the amount totals
            // multiply the sell and buy prices by that quantity.
            totalAmount = totalAmount.add(uStock);
            totalSellingAmount = totalSellingAmount.add(sdkProductCK.getSdkProduct().getSellPrice().multiply(uStock));
            totalBuyAmount = totalBuyAmount.add(sdkProductCK.getSdkProduct().getBuyPrice().multiply(uStock));
        }
        lines.add(formatter.solidLine());

        String mark = sdkSync.getRemarks();
        if (mark != null && !mark.equals("")) {
            lines.add(getResourceString(R.string.mark_str) + mark + printer.newlineStr);
        }

        if (flowIn) {
            String totalBuyAmountStr;
            // The buy total is shown only to cashiers who pass this permission check and is masked
            // as *** otherwise.
            if (GlobalState.checkCashierAuth(1376879633495704861L)) {
                totalBuyAmountStr = NumberUtil.formatMoney(totalBuyAmount);
            } else {
                totalBuyAmountStr = "***";
            }
            lines.add(getResourceString(R.string.all_flow_in) + productCks.size() + getResourceString(R.string.flow_out_1_str) + totalAmount + getResourceString(R.string.flow_request_all_buyprice) + totalBuyAmountStr + printer.newlineStr);
        } else {
            // Stock out shows the line count, the total quantity and the selling total rounded
            // half-up to two places.
            lines.add(getResourceString(R.string.all_flow_out) + productCks.size() + getResourceString(R.string.flow_out_1_str) + totalAmount + getResourceString(R.string.flow_request_all_sellingprice) + totalSellingAmount.setScale(2, RoundingMode.HALF_UP) + printer.newlineStr);
        }

        String confirmedStr;
        if (confirmState == 1) {
            confirmedStr = getResourceString(R.string.flow_data_done);
        } else {
            if (confirmState == 0) {
                confirmedStr = getResourceString(R.string.flow_data_undo);
            } else {
                confirmedStr = getResourceString(R.string.flow_request_reject);
            }
        }

        lines.addAll(formatter.centerText(confirmedStr));

        return lines;
    }

    /**
     * Synchronized since it replaces the shared printer and formatter before building.
     */
    public synchronized ArrayList<String> buildPrintStrings(PrinterDriver printer) {
        this.printer = printer;
        formatter = new ReceiptFormatter(printer);

        return buildDocument();
    }
}
