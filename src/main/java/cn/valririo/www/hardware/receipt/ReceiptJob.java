/*
 * Wraps a ticket and its products and, at print time, hands them to one of two receipt builders.
 * The choice depends on whether a custom template is configured for the printer's width. Either
 * builder gets the printer's line width as its maximum line length before it builds.
 */
package cn.valririo.www.hardware.receipt;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.hardware.printer.PrinterDriver;
import cn.valririo.www.mo.HangTicket;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.StringUtils;

import java.util.LinkedList;
import java.util.List;

public class ReceiptJob extends PrintJob {
    public ReceiptJob(Ticket ticket, List<Product> products) {
        this.ticket = ticket;

        // The job keeps a new list of each product's deepCopy() result, so adding or removing
        // items in the caller's list afterwards does not change this job.
        List<Product> tmp = new LinkedList<>();
        for (Product p : products) {
            tmp.add(p.deepCopy());
        }

        this.products = tmp;

        type = TYPE_CLEAR_CASH_TODAY;
    }

    // 类型
    private final static int TYPE_CLEAR_CASH_TODAY = 1;


    private HangTicket hangTicket;

    private int type = TYPE_CLEAR_CASH_TODAY;// 默认是实时消费
    private Ticket ticket;
    private List<Product> products;

    @Override
    public List<String> toPrintStrings(PrinterDriver printer) {
        // A 32-column printer reads the text template setting; any other width reads the 80 mm
        // template setting.
        String chitPrintTemp = printer.getLineWidth() == 32 ? AppSettings.chitPrinterTemplateText : AppSettings.chitPrinterTemplate80;
        if (StringUtils.isBlank(chitPrintTemp)) {// 未配置自定义模板时使用默认小票
            TableReceiptJob jub = type == TYPE_CLEAR_CASH_TODAY ? new TableReceiptJob(ticket, products) :
                    new TableReceiptJob(hangTicket);

            // Set before building, because the builder lays out its columns against this length.
            jub.setMaxLineLen(printer.getLineWidth());


            return jub.buildReceipt(printer);
        } else {// 否则就是自定义的小票类型
            ReceiptPrintJob jub = type == TYPE_CLEAR_CASH_TODAY ? new ReceiptPrintJob(ticket, products) :
                    new ReceiptPrintJob(hangTicket);

            jub.setMaxLineLen(printer.getLineWidth());

            return jub.buildPrintStrings(printer);
        }
    }
}
