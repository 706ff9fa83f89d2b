// Stand-in for the ZQ printer SDK (com.printer), which is not served: a printer on a serial device file (/dev/<name>), read and written as a
// file; the baud rate is kept for the record only.
package com.printer.transport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class SerialPort extends StreamPort {
    private final String device;
    private final int baudRate;

    public SerialPort(String device, int baudRate) {
        this.device = device;
        this.baudRate = baudRate;
    }

    private File file() {
        return device.startsWith("/") ? new File(device) : new File("/dev", device);
    }

    @Override
    public int connect() {
        try {
            out = new FileOutputStream(file(), true);
            in = new FileInputStream(file());
            return 0;
        } catch (IOException e) {
            disconnect();
            return -1;
        }
    }

    @Override
    public String[] listDevices(boolean detail) {
        File[] files = new File("/dev").listFiles();
        java.util.List<String> names = new java.util.ArrayList<>();
        if (files != null) {
            for (File f : files) {
                if (f.getName().startsWith("ttyS") || f.getName().startsWith("ttyUSB")) {
                    names.add(f.getName());
                }
            }
        }
        return names.toArray(new String[0]);
    }
}
