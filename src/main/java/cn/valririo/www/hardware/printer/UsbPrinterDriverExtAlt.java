/*
 * Prepares a USB-to-serial label printer by sending two class control transfers that set up the
 * serial line after the parent connector's initPrinter succeeds; printing otherwise runs through
 * the parent unchanged. The results of the line setup are only logged, so initPrinter reports
 * success even if the device rejects them.
 */
package cn.valririo.www.hardware.printer;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import cn.valririo.www.log.LogUtil2;

/**
 * USB转串口标签打印机：先按串口方式设置线路（9600 8N1），其余同 USB 标签打印机
 */
public class UsbPrinterDriverExtAlt extends UsbLabelPrinterConnector {
    public static final String NAME = "USB转串口标签打印机";

    public UsbPrinterDriverExtAlt(Context context, UsbDevice device) {
        super(context, device);
    }

    @Override
    public boolean initPrinter() {
        // Line setup is attempted only after the parent init succeeds; a false result from the
        // parent is passed straight through and nothing is sent.
        if (!super.initPrinter()) {
            return false;
        }
        // SET_CONTROL_LINE_STATE，再 SET_LINE_CODING：9600 波特，1 停止位，无校验，8 数据位
        usbConnection.controlTransfer(0x21, 34, 0, 0, null, 0, 200);
        byte[] lineCoding = new byte[]{(byte) 0x80, (byte) 0x25, 0x00, 0x00, 0x00, 0x00, 0x08};
        // Each control transfer waits at most 200 ms, and the 7-byte array is sent whole because
        // its own length is passed.
        int ret = usbConnection.controlTransfer(0x21, 32, 0, 0, lineCoding, lineCoding.length, 200);
        LogUtil2.printLong("UsbPrinterDriverExtAlt line coding = " + ret);
        return true;
    }

    @Override
    public String getName() {
        return NAME;
    }
}
