/*
 * Builds the kitchen slip saying that an order moved from one restaurant table to another. The
 * constructor records the logged-in cashier's name and the current time. toPrintStrings combines
 * those two values with the target printer label and an "area-table to area-table" line, and
 * returns them as framed printer strings. The printer and a new ReceiptFormatter are set at the
 * start of toPrintStrings because every later step formats through them.
 */
package cn.valririo.www.hardware.receipt;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.hardware.printer.PrinterDriver;
import cn.valririo.www.hardware.printer.ReceiptFormatter;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.LocalUserPrinter;
import cn.valririo.www.resource.R;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.vo.SdkRestaurantTable;

import java.util.ArrayList;
import java.util.List;

public class ExchangeTableProtocol extends PrintFormatter {
    private SdkRestaurantTable fromTable;
    private SdkRestaurantTable toTable;
    private long index;
    private String cashierName;
    private String datetime;
    private ReceiptFormatter formatter;

    /**
     * The cashier name and timestamp are fixed here, so printing the same object later still shows
     * the moment it was created.
     */
    public ExchangeTableProtocol(SdkRestaurantTable fromTable, SdkRestaurantTable toTable, long index) {
        this.fromTable = fromTable;
        this.toTable = toTable;
        this.index = index;
        this.cashierName = GlobalState.cashierData.getLoginCashier().getName();
        datetime = DateUtils.getNowDateTimeString();
    }


    @Override
    public List<String> toPrintStrings(PrinterDriver printer) {
        this.printer = printer;
        this.formatter = new ReceiptFormatter(printer);
        ArrayList<String> result = new ArrayList<String>();

        // 打印小票需要蜂鸣
        if (AppSettings.enableStockCheck) {
            result.add(printer.beepCmdStr);
        }

        // 厨房打印机序号
        if (index >= 0L && index < 4L) {
            if (index == 0L) {
                result.addAll(formatter.centerTextInFrame(getResourceString(R.string.kichen_all)));
            } else {
                result.addAll(formatter.centerTextInFrame(getResourceString(R.string.kichen_printer) + index));
            }
        } else {
            for (LocalUserPrinter userPrinter : GlobalState.localUserPrinters) {
                if (userPrinter.getSyncUserPrinter().getUid() == index) {
                    String userPrinterName = userPrinter.getSyncUserPrinter().getName();
                    result.addAll(formatter.centerTextInFrame(userPrinterName));
                    break;
                }
            }
        }

        result.addAll(formatter.wrapInAltFrame(getResourceString(R.string.time_str) + ": " + datetime));
        result.addAll(formatter.wrapInAltFrame(getResourceString(R.string.cashier_str) + cashierName));

        result.add(formatter.solidLine());

        // The content already ends with the printer newline. splitLines then breaks it to
        // maxLineLen, and each piece is framed on its own.
        String content = fromTable.getRestaurantAreaName() + "-" + fromTable.getName() + " " + getResourceString(R.string.exchange_table_to) + " " + toTable.getRestaurantAreaName() + "-" + toTable.getName() + printer.newlineStr;

        // 打印LOG
        LogUtil2.printLong(content);

        for (String line : formatter.splitLines(content, maxLineLen, true)) {
            result.addAll(formatter.wrapInFrame(line));
        }

        return result;
    }
}
