/*
 * Print job that returns the single line given at construction, unchanged and with no newline
 * appended; the printer driver is not used.
 */
package cn.valririo.www.hardware.receipt;

import cn.valririo.www.hardware.printer.PrinterDriver;

import java.util.ArrayList;
import java.util.List;

public class SingleLineJob extends PrintJob {
    private String line;

    public SingleLineJob(String line) {
        this.line = line;
    }

    @Override
    public List<String> toPrintStrings(PrinterDriver printer) {
        List<String> stringList = new ArrayList<String>();
        stringList.add(line);
        return stringList;
    }
}
