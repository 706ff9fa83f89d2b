/*
 * Sends TSPL labels to a network label printer, using one socket per job. print asks the job for
 * its lines, turns them into TSPL through LabelCommands.build and writes them via getOutputStream,
 * which PrinterBase routes to openOutputStream. openOutputStream opens a socket to ipAddress when
 * none is open, and the finally block in print calls closeStreams after every job, whether it
 * succeeded or failed.
 */
package cn.valririo.www.hardware.printer;

import cn.valririo.www.hardware.receipt.PackageLabelProtocol;
import cn.valririo.www.hardware.receipt.PrintJob;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.List;

/**
 * 网口标签打印机（TSPL 指令，9100 端口）。index 为 0 是标签设置页的打印机，其余为用户标签打印机的 uid。
 */
public class NetLabelPrinter extends NetworkPrinterBase {
    private final String name;

    /**
     * The int index passed to the base constructor is overwritten with the long value, and
     * lineWidth 32 replaces the paper width the base constructor set.
     */
    public NetLabelPrinter(long index, String ip, String name) {
        super(0);
        this.index = index;
        this.ipAddress = ip;
        this.name = name;
        this.lineWidth = 32;
    }

    /**
     * Uses NetworkPrinterBase.connect, which records the IP, connects within writeTimeout and sets
     * the initialized flag that isInitialized returns.
     */
    @Override
    public boolean initPrinter() {
        return connect(ipAddress);
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    protected boolean isConnected() {
        return socket != null && !socket.isClosed() && socket.isConnected();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void addStartupTask() {
        LabelCommands.addLabelJobTypes(this, index);
    }

    /**
     * Opens a socket only when none is open. A connection failure is printed and leaves the stream
     * null, which print reports as device event 4 and an IOException.
     */
    @Override
    protected OutputStream openOutputStream() {
        if (outputStream == null) {
            try {
                if (socket == null || socket.isClosed()) {
                    socket = new Socket(ipAddress, PORT);
                }
                outputStream = socket.getOutputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return outputStream;
    }

    /**
     * Leaves the initialized flag untouched, so prepareConnection still reports ready after a job
     * has closed the socket; the next job reconnects through openOutputStream.
     */
    @Override
    public void closeStreams() {
        try {
            if (outputStream != null) {
                outputStream.close();
            }
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            outputStream = null;
            socket = null;
        }
    }

    @Override
    public boolean print(PrintJob printJob) throws PrintException, IOException, InterruptedException {
        currentJob = printJob;
        try {
            List<String> lines = printJob.toPrintStrings(this);
            // A job with no lines counts as done without connecting, except a package label, whose
            // content comes from its template rather than its lines.
            if ((lines == null || lines.isEmpty()) && !(printJob instanceof PackageLabelProtocol)) {
                return true;
            }
            OutputStream os = getOutputStream();
            if (os == null) {
                postDeviceEvent(4);
                throw new IOException("无法连接打印机");
            }
            postPrintEvent(printJob, 2);
            os.write(LabelCommands.build(lines, printJob, charset));
            os.flush();
            postPrintEvent(printJob, 3);
            return true;
        } finally {
            closeStreams();
        }
    }

    /**
     * Two instances are equal when they share index and IP; the name plays no part.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof NetLabelPrinter)) {
            return false;
        }
        NetLabelPrinter other = (NetLabelPrinter) o;
        return other.index == index && ipAddress.equals(other.ipAddress);
    }
}
