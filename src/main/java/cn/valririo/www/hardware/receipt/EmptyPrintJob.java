/*
 * A print job that produces no lines: toPrintStrings returns null rather than a list.
 */
package cn.valririo.www.hardware.receipt;

import cn.valririo.www.hardware.printer.PrinterDriver;

import java.util.List;

public class EmptyPrintJob extends PrintJob {
    @Override
    public List<String> toPrintStrings(PrinterDriver printer) {
        return null;
    }
}
