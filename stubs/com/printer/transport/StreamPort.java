// Stand-in for the ZQ printer SDK (com.printer), which is not served: the shared part of the stream-based ports (Wi-Fi, serial, file,
// Bluetooth): writes go to an OutputStream, reads come from an InputStream within a timeout.
package com.printer.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

abstract class StreamPort implements Port {
    protected InputStream in;
    protected OutputStream out;

    @Override
    public int writeData(byte[] buffer) {
        if (out == null) {
            return -2;
        }
        try {
            out.write(buffer);
            out.flush();
            return buffer.length;
        } catch (IOException e) {
            return -1;
        }
    }

    @Override
    public int readData(byte[] buffer, int count, int timeout) {
        if (in == null) {
            return -1;
        }
        long end = System.currentTimeMillis() + timeout;
        int read = 0;
        try {
            while (read < count && System.currentTimeMillis() < end) {
                if (in.available() > 0) {
                    int n = in.read(buffer, read, count - read);
                    if (n < 0) {
                        break;
                    }
                    read += n;
                } else {
                    Thread.sleep(10);
                }
            }
        } catch (IOException | InterruptedException e) {
            return read > 0 ? read : -1;
        }
        return read;
    }

    @Override
    public void disconnect() {
        try {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        } catch (IOException ignored) {
        }
        in = null;
        out = null;
    }

    @Override
    public void setParam(int key, String value) {
    }

    @Override
    public boolean isBle() {
        return false;
    }

    @Override
    public String[] listDevices(boolean detail) {
        return new String[0];
    }
}
