/*
 * Wraps an SdkPrinterJob's ready-made list of print lines and returns that list as-is from
 * toPrintStrings, after storing the driver on the base class.
 */
package cn.valririo.www.hardware.receipt;

import cn.valririo.www.hardware.printer.PrinterDriver;
import cn.valririo.www.mo.SdkPrinterJob;

import java.util.List;

public class PrinterJobStrings extends PrintJob {
    private SdkPrinterJob job;

    public PrinterJobStrings() {
    }

    public PrinterJobStrings(SdkPrinterJob job) {
        this.job = job;
    }

    @Override
    public List<String> toPrintStrings(PrinterDriver printer) {
        this.printer = printer;
        List<String> jobStrings = job.getJob();

        return jobStrings;
    }
}
