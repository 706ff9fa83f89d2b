/*
 * Sends print jobs to a printer over TCP port 9100, using the IP stored in settings. The socket
 * and streams are fields inherited from NetworkPrinterBase, so isConnected, openOutputStream and
 * closeStreams all work on the same connection. A socket is opened lazily when the base print asks
 * for an output stream, and each print call closes everything afterwards. Two instances are equal
 * only when the base check passes and both hold the same IP.
 */
package cn.valririo.www.hardware.printer;

import cn.valririo.www.config.PosApplication;
import cn.valririo.www.hardware.printer.PrinterDriver.PrintException;
import cn.valririo.www.hardware.receipt.PrintJob;
import cn.valririo.www.hardware.receipt.ReceiptJob;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.res.R;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.util.KeyboardUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * 网络打印机，通过9100端口连接
 */
public class NetworkPrinter extends NetworkPrinterBase {
    /**
     * Resolved once when the class loads, so the application instance must already exist by then.
     */
    private static final String NAME = PosApplication.getInstance().getString(R.string.printer_name_table);

    public NetworkPrinter(int map) {
        super(map);
    }

    @Override
    public boolean initPrinter() {
        ipAddress = SettingsStore.getPrinterIp();
        LogUtil2.printLong("DDDDD printerIpStr = " + ipAddress);
        // An empty or malformed IP skips connect, but the method still sleeps and returns true, so
        // the result does not show whether a connection was attempted.
        if (!ipAddress.equals("") && KeyboardUtil.isValidIp(ipAddress)) {
            connect(ipAddress);
        }
        try{
            Thread.sleep(super.retryDelay);
        }catch (InterruptedException ex){
            ex.printStackTrace();
        }

        return true;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public boolean isConnected() {
        // A null or closed socket is checked first because Socket.isConnected stays true on a
        // socket that connected once and was later closed.
        if (socket == null || socket.isClosed()) {
            return false;
        } else {
            return socket.isConnected();
        }
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public void closeStreams() {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                outputStream = null;
            }
        }

        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                inputStream = null;
            }
        }

        if (socket != null && !socket.isClosed()) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                socket = null;
            }
        }
    }

    @Override
    protected OutputStream openOutputStream() {
        // A new socket is opened only when none exists or the old one is closed; connect and
        // stream errors are only printed, so this can return null.
        if (!initialized || outputStream == null) {
            try {
                if ((socket == null || socket.isClosed())) {
                    socket = new Socket(ipAddress, 9100);
                }
                outputStream = socket.getOutputStream();
            } catch (UnknownHostException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return outputStream;
    }

    @Override
    protected InputStream openInputStream() {
        return null;
    }

    @Override
    public boolean print(PrintJob printJob) throws PrintException, IOException, InterruptedException {
        // Closing in finally means the next job always reconnects, even when the base print
        // throws.
        try {
            return super.print(printJob);
        } finally {
            closeStreams();
        }
    }

    @Override
    public void addStartupTask() {
        jobTypes.add(new SupportPrintType(ReceiptJob.class, 0L));
    }

    @Override
    public boolean equals(Object o) {
        if (super.equals(o)) {
            NetworkPrinter printer = (NetworkPrinter) o;
            if (printer.ipAddress != null)
                return printer.ipAddress.equals(ipAddress);
        }
        return false;
    }


}
