/*
 * Builds the lines of a customer service record for a ServiceProject: a framed title, the print
 * time, an optional next return-visit time, the project title, an optional remark, and a
 * heading-plus-content pair for each item that has content. Everything happens inside
 * toPrintStrings, which stores the printer and creates the ReceiptFormatter before any line is
 * added.
 */
package cn.valririo.www.hardware.receipt;

import cn.valririo.www.config2.R;
import cn.valririo.www.hardware.printer.PrinterDriver;
import cn.valririo.www.hardware.printer.ReceiptFormatter;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.vo.ServiceProject;
import cn.valririo.www.vo.ServiceProjectItem;

import java.util.ArrayList;
import java.util.List;

public class ServiceProjectReceipt extends PrintJob {
    private ReceiptFormatter lineBuilder;
    private ServiceProject project;

    public ServiceProjectReceipt(ServiceProject project) {
        this.project = project;
    }

    @Override
    public List<String> toPrintStrings(PrinterDriver printer) {
        List<String> lines = new ArrayList<>();
        this.printer = printer;
        lineBuilder = new ReceiptFormatter(this.printer);

        lines.addAll(lineBuilder.centerTextInFrame(getResourceString(R.string.customer_serve_record)));

        lines.add(getResourceString(R.string.print_time) + ": " + DateUtils.getNowDateTimeString() + printer.newlineStr);

        String nextconsumptiontime = project.getNextconsumptiontime();
        String remark = project.getRemark();
        // Null fields are skipped entirely, while an empty string still prints its label.
        if (nextconsumptiontime != null) {
            lines.add(getResourceString(R.string.time_of_next_return_visit) + ": " + nextconsumptiontime + printer.newlineStr);
        }
        String title = project.getTitle();
        // This label ends without printer.newlineStr, unlike the remark label, so its printed line
        // ends only with the title entry that follows.
        lines.add(getResourceString(R.string.nursing_project) + ": ");
        lines.add(title + printer.newlineStr);
        //备注
        if (remark != null) {
            lines.add(getResourceString(R.string.remark) + ": " + printer.newlineStr);
            lines.add(remark + printer.newlineStr);
        }
        List<ServiceProjectItem> items = project.getItems();

        // A null or empty item list adds nothing, and items whose service content is null are
        // skipped.
        if (ListUtil.isNotEmpty(items)) {
            for (ServiceProjectItem item : items) {
                String serviceContent = item.getServiceContent();
                if (serviceContent != null) {
                    lines.add(item.getServiceProjectTypeName() + ":" + printer.newlineStr);
                    lines.add(item.getServiceContent() + printer.newlineStr);
                }
            }
        }

        return lines;
    }
}
