/*
 * Reads one ticket text file under PathConfig's root path and returns its content as a single
 * print string. It returns an empty list when the root path or the file content is null.
 */
package cn.valririo.www.hardware.receipt;

import cn.valririo.www.hang.PathConfig;
import cn.valririo.www.hardware.printer.PrinterDriver;
import cn.valririo.www.log.LogUtil2;

import java.util.ArrayList;
import java.util.List;

public class IcbcTicketPrinter extends PrintJob {

    @Override
    public List<String> toPrintStrings(PrinterDriver printer) {
        List<String> strings = new ArrayList<>(1);

        String path = PathConfig.getRootPath();

        if (path != null) {
            path += "/jwMisPos/Ticket/prtTicket.txt";

            String ticketContent = PathConfig.readFile(path);

            LogUtil2.logError("jdoe", "icbc ticket==" + ticketContent);

            if (ticketContent != null) {
                strings.add(ticketContent);
            }
        }

        return strings;
    }
}
