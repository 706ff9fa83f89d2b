/*
 * Prints to a USB printer through an OutputStream whose writes become bulk transfers on the
 * device's first interface. initPrinter only checks that a device was given and builds the stream.
 * The USB connection and OUT endpoint are opened lazily on the first write, inside the inner
 * stream, which shares usbConnection with the outer class. Each print runs the base print, closes
 * the stream and pauses 50 ms, and sendBuffer sends the cut command through the same stream.
 */
package cn.valririo.www.hardware.printer;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.hardware.printer.PrinterDriver.PrintException;
import cn.valririo.www.hardware.receipt.PrintJob;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.res.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 兼容USB热敏打印机
 */
public class UsbReceiptPrinter extends PrinterBase {

    public static final String NAME = PosApplication.getInstance().getString(R.string.printer_name_usb_receipt);
    private UsbManager mUsbManager;
    private final int timeoutMs = 500;
    private UsbDevice device;
    private OutputStream outputStream;
    private boolean initialized = false;
    //USB设备连接控制
    private UsbDeviceConnection usbConnection;

    public UsbReceiptPrinter(Context context, UsbDevice device) {
        super();
        lastStatus = 2;
        this.mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        this.device = device;
        // The paper width is read once here, at construction.
        lineWidth = PaperWidth.getPaperWidth();
    }

    private boolean hasDevice() {
        return device != null;
    }

    @Override
    public boolean initPrinter() {
        // Success depends only on a device being present; permission is not checked here, so a
        // missing permission makes openDevice return null and surfaces later as a failed write.
        initialized = hasDevice();
        LogUtil2.printLong("XXXXX isInitedOK = " + initialized);
        if (initialized) {
            outputStream = new UsbOutputStream();
            LogUtil2.printLong("XXXXX outputStream = " + outputStream);
            return true;
        }
        return false;
    }

    @Override
    protected void sendBuffer() {
        try {
            // A write failure here, including a missing endpoint, is only printed, so a failed cut
            // does not fail the job.
            outputStream.write(cutCmd);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public boolean isConnected() {
        // Mirrors the init flag; the device is not probed, so an unplugged printer still reads as
        // connected.
        return initialized;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public void closeStreams() {
        // The inner stream does not override close, so this leaves the USB connection and claimed
        // interface open for the next job.
        try {
            if (outputStream != null) {
                outputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected OutputStream openOutputStream() {
        return outputStream;
    }

    @Override
    protected InputStream openInputStream() {
        return null;
    }

    @Override
    public void addStartupTask() {
        addDefaultStartupTask();
    }

    @Override
    public boolean print(PrintJob printJob) throws PrintException, IOException, InterruptedException {
        // The stream is closed even when the base print returns false, but not when it throws.
        boolean isOk = super.print(printJob);
        closeStreams();
        Thread.sleep(50);
        return isOk;
    }

    public UsbDevice getDevice() {
        return device;
    }

    class UsbOutputStream extends OutputStream {
        UsbEndpoint outEndpoint = null;

        private UsbEndpoint findOutEndpoint() {
            // The endpoint is cached after the first successful lookup, except when
            // AppSettings.company matches the string here; then every write reopens the
            // connection, reclaims the interface and searches again.
            if (outEndpoint == null || AppSettings.company.equals("vellerelERP")) {
                if (device.getInterfaceCount() == 0) {
                    return null;
                }
                // Only interface 0 is searched for an endpoint.
                UsbInterface intf = device.getInterface(0);
                LogUtil2.printLong("XXXXXX intf = " + intf);
                // Any earlier connection is closed before reopening so repeated lookups do not
                // keep extra handles.
                if (usbConnection != null) {
                    usbConnection.close();
                }
                usbConnection = mUsbManager.openDevice(device);
                if (usbConnection == null) {
                    outEndpoint = null;
                    return null;
                }

                LogUtil2.printLong("XXXXXX conn = " + usbConnection);
                // force=true detaches any kernel driver holding the interface. If the claim fails,
                // no endpoint is chosen and that write fails.
                boolean isSingle = usbConnection.claimInterface(intf, true);

                if (isSingle) {
                    // Takes the first endpoint that is both bulk and OUT, in the interface's
                    // order.
                    for (int i = 0; i < intf.getEndpointCount(); i++) {
                        UsbEndpoint ep = intf.getEndpoint(i);
                        LogUtil2.printLong("XXXXXX ep = " + ep);
                        if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                            LogUtil2.printLong("XXXXXX ep = endOut");
                            outEndpoint = ep;
                            break;
                        }
                    }
                }
            }
            LogUtil2.printLong("XXXXXX endOut = " + outEndpoint);

            return outEndpoint;
        }

        @Override
        public void write(byte[] buffer) throws IOException {
            LogUtil2.printLong("XXXXX outputStream write");
            UsbEndpoint endOut = findOutEndpoint();
            // No endpoint, or bulkTransfer sending fewer bytes than given (it returns -1 on
            // error or timeout), fails the write. Each call may wait up to timeoutMs (500 ms).
            if (endOut == null || usbConnection.bulkTransfer(endOut, buffer, buffer.length, timeoutMs) != buffer.length) {
                throw new IOException("USB写入失败");
            }
        }

        @Override
        public void write(int oneByte) {

        }

        @Override
        public void write(byte[] buffer, int offset, int count) throws IOException {
            LogUtil2.printLong("XXXXX outputStream write 222222");
            // For buffer length 10, offset 2 with count 8 passes, while offset 2 with count 9
            // fails because 11 exceeds 10; an offset equal to the length is rejected even with
            // count 0.
            if ((buffer.length > offset) && (buffer.length >= count) && (buffer.length >= (offset + count))) {
                // The slice is copied because bulkTransfer is called from the start of the array
                // it receives.
                byte[] buf = new byte[count];
                for (int i = offset; i < offset + count; i++) {
                    buf[i - offset] = buffer[i];
                }
                UsbEndpoint endOut = findOutEndpoint();
                if (endOut == null || usbConnection.bulkTransfer(endOut, buf, buf.length, timeoutMs) != buf.length) {
                    throw new IOException("USB写入失败");
                }
            } else {
                throw new IOException("打印长度出错");
            }
        }
    }


}
