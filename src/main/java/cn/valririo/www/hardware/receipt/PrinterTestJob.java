/*
 * Produces a printer test page: the localized test text three times, then a final "finish" line,
 * with no newline strings appended.
 */
package cn.valririo.www.hardware.receipt;

import cn.valririo.www.config2.R;
import cn.valririo.www.hardware.printer.PrinterDriver;

import java.util.ArrayList;
import java.util.List;

public class PrinterTestJob extends PrintJob {

    @Override
    public List<String> toPrintStrings(PrinterDriver printer) {
        this.printer = printer;
        List<String> stringList = new ArrayList<String>();
        String text = getResourceString(R.string.printer_test);
        stringList.add(text);
        stringList.add(text);
        stringList.add(text);
        stringList.add("finish");
        return stringList;
    }
}
