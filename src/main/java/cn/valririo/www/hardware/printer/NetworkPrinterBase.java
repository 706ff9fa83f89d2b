/*
 * Holds the socket state shared by network receipt and label printers and opens the TCP connection
 * to port 9100; subclasses write through the stored output stream.
 */
package cn.valririo.www.hardware.printer;

import cn.valririo.www.log.LogUtil2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 网口小票打印机基类：ESC/POS 数据经 TCP 9100 端口发送
 */
public abstract class NetworkPrinterBase extends PrinterBase {
    public static final int PORT = 9100;

    protected String ipAddress = "";
    protected Socket socket;
    protected OutputStream outputStream;
    protected InputStream inputStream;
    protected boolean initialized = false;

    public NetworkPrinterBase(int index) {
        super();
        this.index = index;
        this.connectionType = 2;
        this.lineWidth = PaperWidth.getPaperWidth();
    }

    /**
     * 连接指定 IP 的打印机，成功后保留 socket 和输出流
     */
    protected boolean connect(String ip) {
        // Any existing connection is closed before the new attempt, and writeTimeout bounds the
        // connect. Success stores the socket and its stream, sets initialized and posts event 1;
        // failure clears initialized and posts event 4.
        this.ipAddress = ip;
        closeStreams();
        try {
            Socket s = new Socket();
            s.connect(new InetSocketAddress(ip, PORT), writeTimeout);
            socket = s;
            outputStream = s.getOutputStream();
            initialized = true;
            postDeviceEvent(1);
        } catch (IOException e) {
            LogUtil2.printLong("NetworkPrinter connect " + ip + " fail: " + e.getMessage());
            initialized = false;
            postDeviceEvent(4);
        }
        return initialized;
    }

    /**
     * Once a connect has succeeded this returns true without checking the socket itself.
     */
    @Override
    protected boolean prepareConnection() {
        return initialized || isConnected();
    }
}
