/*
 * Produces a printer test page: the localized test message three times, then three bare newlines
 * to feed the paper.
 */
package cn.valririo.www.hardware.receipt;

import cn.valririo.www.config2.R;
import cn.valririo.www.hardware.printer.PrinterDriver;

import java.util.ArrayList;
import java.util.List;

/**
 * 测试单排版
 */

public class TestReceipt extends PrintFormatter {

    @Override
    public List<String> toPrintStrings(PrinterDriver printer) {
        // Binds the inherited printer field before its newline string is used.
        this.printer = printer;

        List<String> result = new ArrayList<>();

        String message = getResourceString(R.string.printer_test) + printer.newlineStr;
        result.add(message);
        result.add(message);
        result.add(message);
        result.add(printer.newlineStr);
        result.add(printer.newlineStr);
        result.add(printer.newlineStr);

        return result;
    }

}
