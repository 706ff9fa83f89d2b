// Stand-in for the ZQ printer SDK (com.printer), which is not served: a connection to a printer. Return codes: 0 or a byte count on
// success, negative on failure.
package com.printer.transport;

public interface Port {
    int connect();

    void disconnect();

    int writeData(byte[] buffer);

    int readData(byte[] buffer, int count, int timeout);

    void setParam(int key, String value);

    boolean isBle();

    String[] listDevices(boolean detail);
}
