/*
 * Sends TSPL labels to a USB label printer through Android's USB host API. initPrinter opens the
 * device, claims interface 0 and wraps its first bulk OUT endpoint in an OutputStream; print then
 * writes LabelCommands.build output through that stream. The connection, endpoint, stream and
 * initialized flag are set in initPrinter and all cleared in closeStreams. isConnected just
 * returns the flag, so the device counts as connected exactly while initialization holds.
 */
package cn.valririo.www.hardware.printer;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import cn.valririo.www.hardware.receipt.PackageLabelProtocol;
import cn.valririo.www.hardware.receipt.PrintJob;
import cn.valririo.www.hardware.receipt.PrinterTestJob;
import cn.valririo.www.log.LogUtil2;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * USB 标签打印机（TSPL 指令）
 */
public class UsbLabelPrinterConnector extends PrinterBase {
    public static final String NAME = "USB标签打印机";

    protected UsbManager mUsbManager;
    protected UsbDevice device;
    protected UsbDeviceConnection usbConnection;
    protected UsbEndpoint outEndpoint;
    /**
     * Upper bound for each bulk transfer.
     */
    private final int timeoutMs = 500;
    private boolean initialized = false;
    private OutputStream outputStream;

    public UsbLabelPrinterConnector(Context context, UsbDevice device) {
        super();
        connectionType = 1;
        lineWidth = 32;
        this.mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        this.device = device;
    }

    /**
     * 打开设备，认领接口0，找到批量输出端点
     */
    @Override
    public boolean initPrinter() {
        // A device with no interfaces cannot be used, since interface 0 is the one claimed.
        if (device == null || device.getInterfaceCount() == 0) {
            return false;
        }
        usbConnection = mUsbManager.openDevice(device);
        if (usbConnection == null) {
            return false;
        }
        UsbInterface intf = device.getInterface(0);
        // force=true lets the claim take the interface from a kernel driver; a failed claim closes
        // the connection and clears state.
        if (!usbConnection.claimInterface(intf, true)) {
            closeStreams();
            return false;
        }
        // The first bulk endpoint pointing towards the device is used, and any later ones are
        // ignored.
        for (int i = 0; i < intf.getEndpointCount(); i++) {
            UsbEndpoint ep = intf.getEndpoint(i);
            if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                outEndpoint = ep;
                break;
            }
        }
        initialized = outEndpoint != null;
        if (initialized) {
            outputStream = new OutputStream() {
                @Override
                public void write(int oneByte) throws IOException {
                    write(new byte[]{(byte) oneByte}, 0, 1);
                }

                @Override
                public void write(byte[] buffer, int offset, int count) throws IOException {
                    // Copies the requested slice into a fresh array because the transfer below
                    // always sends from index 0 of the array it is given.
                    byte[] buf = new byte[count];
                    System.arraycopy(buffer, offset, buf, 0, count);
                    // One bulkTransfer per write call; a negative result, meaning failure or
                    // timeout, becomes an IOException.
                    if (usbConnection.bulkTransfer(outEndpoint, buf, count, timeoutMs) < 0) {
                        throw new IOException("USB写入失败");
                    }
                }
            };
        } else {
            // Without a usable endpoint the opened connection is closed again, so nothing stays
            // held.
            closeStreams();
        }
        LogUtil2.printLong("UsbLabelPrinter init = " + initialized);
        return initialized;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    protected boolean isConnected() {
        return initialized;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected OutputStream openOutputStream() {
        return outputStream;
    }

    /**
     * Also clears initialized, so the next open runs initPrinter again.
     */
    @Override
    public void closeStreams() {
        if (usbConnection != null) {
            usbConnection.close();
        }
        usbConnection = null;
        outputStream = null;
        outEndpoint = null;
        initialized = false;
    }

    @Override
    protected PrintJob createTestJob() {
        return new PrinterTestJob();
    }

    @Override
    public void addStartupTask() {
        LabelCommands.addLabelJobTypes(this, 0L);
    }

    @Override
    public boolean print(PrintJob printJob) throws PrintException, IOException, InterruptedException {
        currentJob = printJob;
        List<String> lines = printJob.toPrintStrings(this);
        // Empty output means nothing to do, except for a package label, which builds from its
        // template.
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
        // No feed or cut is sent here, because the TSPL PRINT command ends the label. This stream
        // does not override flush, so the flush itself sends nothing.
        os.flush();
        postDeviceEvent(1);
        postPrintEvent(printJob, 3);
        return true;
    }
}
