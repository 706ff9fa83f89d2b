// Stand-in for the ZQ printer SDK (com.printer), which is not served: a printer on TCP (address, port).
package com.printer.transport;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class WifiPort extends StreamPort {
    private final String address;
    private final int port;
    private Socket socket;

    public WifiPort(String address, int port) {
        this.address = address;
        this.port = port;
    }

    @Override
    public int connect() {
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(address, port), 3000);
            in = socket.getInputStream();
            out = socket.getOutputStream();
            return 0;
        } catch (IOException e) {
            socket = null;
            return -1;
        }
    }

    @Override
    public void disconnect() {
        super.disconnect();
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
        socket = null;
    }
}
