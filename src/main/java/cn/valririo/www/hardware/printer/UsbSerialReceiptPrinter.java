/*
 * Prints through a USB-to-serial adapter. initPrinter opens the device and claims interface 0. It
 * then sends two control requests, each retried up to ten times, and only then builds an
 * OutputStream that turns writes into bulk transfers. That stream shares the connection opened in
 * initPrinter and caches the first bulk OUT endpoint on its first write. sendBuffer picks a
 * partial or full cut by device model, and it and openOutputStream depend on a prior successful
 * initPrinter having created the stream.
 */
package cn.valririo.www.hardware.printer;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;

import cn.valririo.www.config.PosApplication;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.res.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * usb转串口打印机
 * */
public class UsbSerialReceiptPrinter extends PrinterBase {
    public static final String NAME = PosApplication.getInstance().getString(R.string.printer_name_usb_serial_receipt);

    private UsbManager mUsbManager;
    private final int timeoutMs = 500;
    private UsbDevice device;
    private UsbDeviceConnection usbConnection;
    private OutputStream outputStream;
    private boolean initialized = false;

    public UsbSerialReceiptPrinter(Context context, UsbDevice device) {
        super();
        lineWidth = PaperWidth.getPaperWidth();
        lastStatus = 2;
        this.mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        this.device = device;
    }

    public boolean hasDevice() {
        return device != null;
    }

    @Override
    public boolean initPrinter() {
        // The init flag is set only at the very end, after every step below has succeeded.
        if (!hasDevice()) {
            return false;
        }
        LogUtil2.printLong("XXXXX initPrinter start");
        // Re-running initPrinter closes the previous connection before opening a new one;
        // openDevice returns null when the app lacks permission for the device.
        if (usbConnection != null) {
            usbConnection.close();
        }
        usbConnection = mUsbManager.openDevice(device);
        if (usbConnection == null)
            return false;
        LogUtil2.printLong("XXXXX initPrinter start 111");
        {
            if (device.getInterfaceCount() == 0) {
                return false;
            }

            UsbInterface intf = device.getInterface(0);
            boolean isSingle = usbConnection.claimInterface(intf, true);
            if (!isSingle) {
                usbConnection.close();
                return false;
            }

            {
                // The first request counts only a return of exactly 0 as success, trying up to ten
                // times with a 200 ms timeout each, so this step can block for about two seconds.
                int retry = 10;
                while (retry > 0) {
                    int ret = usbConnection.controlTransfer(0x21, 34, 0, 0, null, 0, 200);
                    if (ret == 0) {
                        break;
                    } else {
                        --retry;
                    }
                }
                // retry reaches 0 only when all ten attempts failed; a success on the tenth
                // attempt breaks out with retry still 1.
                if (retry <= 0) {
                    return false;
                }
            }
            {
                // This seven-byte payload goes unchanged with the second request (code 32),
                // retried the same way as the first until a call succeeds.
                byte[] dataBuf = new byte[]{(byte) 0x80, (byte) 0x25, 0x00, 0x00, 0x00, 0x00, 0x08};

                int retry = 10;
                while (retry > 0) {
                    int ret = usbConnection.controlTransfer(0x21, 32, 0, 0, dataBuf, dataBuf.length, 200);
                    // Here any non-negative return counts as success, because a transfer carrying
                    // data returns the number of bytes sent, for example 7.
                    if (ret >= 0) {
                        break;
                    } else {
                        --retry;
                    }
                }
                if (retry <= 0) {
                    return false;
                }
            }
        }

        LogUtil2.printLong("XXXXX initPrinter start 444");
        outputStream = new UsbSerialOutputStream();
        initialized = true;
        LogUtil2.printLong("XXXXX initPrinter end");
        return true;
    }

    @Override
    protected void sendBuffer() {
        try {
            //以下机型使用半切指令
            if ("F24A".equals(Build.MODEL) || "F32A".equals(Build.MODEL) || "B15S".equals(Build.MODEL)
                    || "F15A".equals(Build.MODEL)) {
                outputStream.write(partialCutCmd);
            } else if ("SED".equals(Build.MODEL)) {
                //RK3288 主板返回的Build.MODEL为SED
                LogUtil2.printLong("MODEL_SED_RK3288.......PrintEscByUsb2Serial");
                outputStream.write(partialCutCmd);
            } else {
                outputStream.write(cutCmd);
            }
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
        // Reports the init flag only; the device is not probed after init.
        return initialized;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public void closeStreams() {
        // The inner stream does not override close, so the connection, the claimed interface and
        // the cached endpoint stay usable for the next job.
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

    public UsbDevice getDevice() {
        return device;
    }

    class UsbSerialOutputStream extends OutputStream {
        UsbEndpoint outEndpoint = null;

        private UsbEndpoint findOutEndpoint() {
            // The endpoint is cached for the life of this stream, and each successful initPrinter
            // builds a new stream, which forces a fresh lookup.
            if (outEndpoint == null) {
                if (device.getInterfaceCount() == 0) {
                    return null;
                }
                UsbInterface intf = device.getInterface(0);
                // If this claim fails, outEndpoint stays null, that write fails, and the next
                // write repeats the lookup.
                boolean isSingle = usbConnection.claimInterface(intf, true);

                if (isSingle) {
                    // Takes the first endpoint that is both bulk and OUT, in the interface's
                    // order.
                    for (int i = 0; i < intf.getEndpointCount(); i++) {
                        UsbEndpoint ep = intf.getEndpoint(i);
                        if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                            outEndpoint = ep;
                            break;
                        }
                    }
                }
            }
            return outEndpoint;
        }

        @Override
        public void write(byte[] buffer) throws IOException {
            LogUtil2.printLong("XXXXX PrintEscByUsb2Serial write byte[]");
            UsbEndpoint endOut = findOutEndpoint();
            LogUtil2.printLong("XXXXX PrintEscByUsb2Serial endOut = " + endOut);
            // No endpoint, or fewer bytes transferred than given, fails the write. Each call may
            // block up to timeoutMs (500 ms).
            if (endOut == null || usbConnection.bulkTransfer(endOut, buffer, buffer.length, timeoutMs) != buffer.length) {
                throw new IOException("USB写入失败");
            }
        }

        @Override
        public void write(int oneByte) {

        }

        @Override
        public void write(byte[] buffer, int offset, int count) throws IOException {
            LogUtil2.printLong("XXXXX PrintEscByUsb2Serial write byte[] count");
            // For length 6, offset 0 with count 6 passes, while offset 1 with count 6 fails
            // because 7 exceeds 6.
            if ((buffer.length > offset) && (buffer.length >= count) && (buffer.length >= (offset + count))) {
                // The slice is copied because the transfer starts at index 0 of the array passed
                // to bulkTransfer.
                byte[] buf = new byte[count];
                for (int i = offset; i < offset + count; i++) {
                    buf[i - offset] = buffer[i];
                }
                UsbEndpoint endOut = findOutEndpoint();
                LogUtil2.printLong("XXXXX PrintEscByUsb2Serial endOut = " + endOut);
                if (endOut == null || usbConnection.bulkTransfer(endOut, buf, buf.length, timeoutMs) != buf.length) {
                    throw new IOException("USB写入失败");
                }
            } else {
                throw new IOException("打印长度出错");
            }
        }
    }
}
