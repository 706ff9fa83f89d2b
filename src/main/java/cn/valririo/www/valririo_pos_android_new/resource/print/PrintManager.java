/*
 * Singleton that turns a PrintRequest into a one-line job on the shared print service queue. The
 * amount text is read again when the service asks the job for its lines, and that line ends with
 * the printer driver's newline string.
 */
package cn.valririo.www.valririo_pos_android_new.resource.print;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.hardware.printer.PrinterDriver;
import cn.valririo.www.hardware.receipt.PrintJob;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.service.clientdisplay.PrintService;

/**
 * 把 PrintRequest 交给打印队列：请求里的金额打成一行。
 */
public class PrintManager {

    private static final PrintManager instance = new PrintManager();

    private PrintManager() {
    }

    public static PrintManager getInstance() {
        return instance;
    }

    public void print(Context context, final PrintRequest request) {
        // A null request or a request with no amount text is dropped without a log entry or any
        // queued job.
        if (request == null || request.getAmountText() == null) {
            return;
        }
        LogUtil2.printLong("PrintManager print amount = " + request.getAmountText());
        // The job keeps a reference to the request instead of a copy of the text, so it prints
        // whatever amount text the request holds when toPrintStrings runs.
        PrintService.getInstance().addJob(new PrintJob() {
            @Override
            public List<String> toPrintStrings(PrinterDriver printer) {
                List<String> lines = new ArrayList<>(1);
                // Ends the line with the driver's own newline string, so the line ending follows
                // the printer in use.
                lines.add(request.getAmountText() + printer.newlineStr);
                return lines;
            }
        });
    }
}
