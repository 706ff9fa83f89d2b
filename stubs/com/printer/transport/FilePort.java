// Stand-in for the ZQ printer SDK (com.printer), which is not served: "prints" by appending to ZQPrinterSDK.dat in the given folder.
package com.printer.transport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FilePort extends StreamPort {
    private final String dir;

    public FilePort(String dir) {
        this.dir = dir;
    }

    @Override
    public int connect() {
        try {
            out = new FileOutputStream(new File(dir, "ZQPrinterSDK.dat"), true);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }
}
