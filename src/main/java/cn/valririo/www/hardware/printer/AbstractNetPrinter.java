/*
 * Drives a network kitchen printer over a raw TCP socket on port 9100, reusing the ESC/POS
 * printing of PrinterBase but supplying the socket's streams. A job runs print → open, which calls
 * the subclass's tryConnect when there is no live socket → PrinterBase.print, which writes through
 * getOutputStream. After a successful job, release closes the socket, so the next job reconnects
 * through open. connect sets the socket and the connected flag, the streams are fetched lazily
 * from that socket, and closeStreams clears all four even when a close fails.
 */
package cn.valririo.www.hardware.printer;

import cn.valririo.www.hardware.receipt.PrintJob;
import cn.valririo.www.log.LogUtil2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 网口厨房打印机基类：连接保持在 socket 上，打印完不断开（由 release 决定）
 */
public abstract class AbstractNetPrinter extends PrinterBase {
    public static final int PORT = 9100;
    /**
     * 厨单任务类型（每台厨打按自己的 index 接收）
     */
    private static final String[] KITCHEN_JOB_CLASSES = {
            "cn.valririo.www.hardware.receipt.KitchenReceiptDispatcher",
            "cn.valririo.www.hardware.receipt.KitchenReceiptFormatter",
            "cn.valririo.www.hardware.receipt.KitchenTicketPrinter",
            "cn.valririo.www.hardware.receipt.TicketLines",
            "cn.valririo.www.hardware.receipt.ReceiptTextBuilder",
            "cn.valririo.www.hardware.receipt.ExchangeTableProtocol",
            "cn.valririo.www.mo.KitchenOrder"};

    protected String printerIp = "";
    protected boolean connected = false;
    protected int connectWaitTime = 300;
    /**
     * 厨单结束：走纸并切纸
     */
    protected byte[] printEndBytes = new byte[]{10, 10, 10, 10, 29, 86, 0};
    protected Socket socket;
    protected InputStream inputStream;
    protected OutputStream outputStream;

    /**
     * The int index is stored as this printer's job-routing index, and connection type 2 marks it
     * as networked, matching the codes documented on the field.
     */
    public AbstractNetPrinter(int index) {
        super();
        this.index = index;
        this.connectionType = 2;
    }

    /**
     * 尝试连接 printerIp，返回 true 表示尝试已做完（连接结果看 isConnected）
     */
    public abstract boolean tryConnect();

    /**
     * release runs first so that a previous socket and its cached streams are closed before a new
     * one replaces them. writeTimeout bounds the connect attempt, and statusTimeout becomes the
     * read timeout for anything later read from getInputStream. Success posts device event 1;
     * failure posts 4 and leaves socket null and connected false.
     */
    protected void connect(String ip) {
        release();
        try {
            Socket s = new Socket();
            s.connect(new InetSocketAddress(ip, PORT), writeTimeout);
            s.setSoTimeout(statusTimeout);
            socket = s;
            connected = true;
            postDeviceEvent(1);
        } catch (IOException e) {
            LogUtil2.printLong("KitchenNetPrinter connect " + ip + " fail: " + e.getMessage());
            socket = null;
            connected = false;
            postDeviceEvent(4);
        }
    }

    /**
     * Reconnects only when there is no socket or it was closed. The result comes from isReady, not
     * from tryConnect, because tryConnect only reports that an attempt was made.
     */
    @Override
    public boolean open() {
        if (socket == null || socket.isClosed()) {
            tryConnect();
        }
        return isReady();
    }

    /**
     * Replaces the default receipt list rather than adding to it, and registers each kitchen job
     * type under this printer's own index. A class that cannot be loaded is logged and skipped, so
     * the rest still register.
     */
    @Override
    public void addStartupTask() {
        for (String name : KITCHEN_JOB_CLASSES) {
            try {
                addJobType(new SupportPrintType(Class.forName(name).asSubclass(PrintJob.class), index));
            } catch (ClassNotFoundException e) {
                LogUtil2.printLong("kitchen job type missing: " + name);
            }
        }
    }

    /**
     * The stream is fetched from the socket once and cached until closeStreams clears it. Null
     * means there is no open socket or getting the stream failed, and PrinterBase.print turns that
     * into an IOException.
     */
    @Override
    protected OutputStream getOutputStream() {
        if (socket == null || socket.isClosed()) {
            return null;
        }
        try {
            if (outputStream == null) {
                outputStream = socket.getOutputStream();
            }
        } catch (IOException e) {
            LogUtil2.logException(e);
            outputStream = null;
        }
        return outputStream;
    }

    /**
     * Cached the same way as the output stream; reads from it are limited by the read timeout set
     * in connect.
     */
    @Override
    protected InputStream getInputStream() {
        if (socket == null || socket.isClosed()) {
            return null;
        }
        try {
            if (inputStream == null) {
                inputStream = socket.getInputStream();
            }
        } catch (IOException e) {
            LogUtil2.logException(e);
            inputStream = null;
        }
        return inputStream;
    }

    /**
     * A missing output stream triggers open so the job can reconnect on demand. On an IOException
     * the streams are closed before rethrowing, so the next job starts with no socket and
     * reconnects; on success release also closes the connection.
     */
    @Override
    public boolean print(PrintJob job) throws PrintException, IOException, InterruptedException {
        if (getOutputStream() == null) {
            open();
        }
        boolean isOk;
        try {
            isOk = super.print(job);
        } catch (IOException e) {
            // 连接已断：丢掉 socket，下一张单重新连接
            closeStreams();
            throw e;
        }
        release();
        return isOk;
    }

    /**
     * 关闭连接
     */
    public void release() {
        closeStreams();
    }

    /**
     * The finally block clears every reference and the connected flag even when a close throws, so
     * getOutputStream and open see a disconnected printer afterwards.
     */
    @Override
    public void closeStreams() {
        try {
            if (outputStream != null) {
                outputStream.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            LogUtil2.logException(e);
        } finally {
            outputStream = null;
            inputStream = null;
            socket = null;
            connected = false;
        }
    }
}
