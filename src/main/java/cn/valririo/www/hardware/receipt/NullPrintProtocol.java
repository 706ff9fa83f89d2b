/*
 * A shared do-nothing print job: there is one instance, reached through getInstance, and both its
 * toPrintStrings and buildPrintStrings return null.
 */
package cn.valririo.www.hardware.receipt;

import cn.valririo.www.hardware.printer.PrinterDriver;

import java.util.ArrayList;
import java.util.List;

public class NullPrintProtocol extends PrintFormatter {

    @Override
    public List toPrintStrings(PrinterDriver printer) {
        return buildPrintStrings(printer);
    }

    public synchronized ArrayList<String> buildPrintStrings(PrinterDriver printer) {
        return null;
    }

    /**
     * The constructor is private, so the static instance is the only one that exists.
     */
    private NullPrintProtocol() {
    }

    private static final NullPrintProtocol instance = new NullPrintProtocol();

    public final static NullPrintProtocol getInstance() {
        return instance;
    }
}
