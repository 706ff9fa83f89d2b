// Stand-in for android_serialport_api (the native serial-port library), which is not served: a serial port here
// reads and writes the device file it is given, as plain file streams (the baud rate and flags are not applied).
package android_serialport_api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {
    private final File device;
    private FileInputStream inputStream;
    private FileOutputStream outputStream;

    public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
        this.device = device;
        if (!device.exists()) {
            throw new IOException("no such serial device: " + device);
        }
        if (!device.canRead() || !device.canWrite()) {
            throw new SecurityException("no access to " + device);
        }
        inputStream = new FileInputStream(device);
        outputStream = new FileOutputStream(device, true);
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public void close() {
        try {
            inputStream.close();
        } catch (IOException ignored) {
        }
        try {
            outputStream.close();
        } catch (IOException ignored) {
        }
    }
}
