/*
 * Holds at most one open serial port: openPort opens it on the first call and returns that same
 * port on later calls, whatever path or baud rate they pass, until closePort releases it.
 */
package cn.valririo.www.hardware.serial;

import android_serialport_api.SerialPort;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;

public class SerialPortManager {

    private SerialPort serialPort = null;

    public SerialPortManager() {
    }

    public SerialPort openPort(String path, int baudrate) throws IOException {

        if (serialPort == null) {
            // Checked only when no port is open: an empty path or baud rate -1 throws
            // InvalidParameterException, and a null path throws NullPointerException from
            // length().
            if (path.length() == 0 || baudrate == -1) {
                throw new InvalidParameterException();
            } else {
                serialPort = new SerialPort(new File(path), baudrate, 0);
            }
        }
        return serialPort;

    }


    public void closePort() {
        if (serialPort != null) {
            serialPort.close();
            // Cleared so the next openPort opens a fresh port.
            serialPort = null;
        }
    }


}
