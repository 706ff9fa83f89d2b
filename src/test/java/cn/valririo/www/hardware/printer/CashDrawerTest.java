/*
 * Checks the open-cash path against a USB receipt printer. The test builds a fake USB device with
 * one bulk-out endpoint and adds it, with permission, to Robolectric's UsbManager. It then stores
 * a matching SdkUsbInfo in GlobalState and lets PrinterRegistry register the printers with
 * PrintService. Next it presses open cash on the revolving dialog. Finally it finds the
 * UsbReceiptPrinter among PrintService's drivers, waits for its connection and reads back the
 * bytes sent on it. tearDown removes the registered printers so they do not serve later tests.
 */
package cn.valririo.www.hardware.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.mo.SdkUsbInfo;
import cn.valririo.www.service.clientdisplay.PrintService;
import cn.valririo.www.service.clientdisplay.PrintServiceTest;
import cn.valririo.www.valririo_pos_android_new.activity.loginout.RevolvingDialog;
import cn.valririo.www.valririo_pos_android_new.start.StartDriver;

import hardware.printer.PrinterRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 钱箱：开钱箱按钮交给 PrintService 一个空任务，接在 USB 小票打印机上的钱箱收到脉冲命令（ESC p）。
 * USB 口是 Robolectric 的 UsbManager，打印机收到的数据从它的连接上读回。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PrintServiceTest.PrintTestApp.class)
public class CashDrawerTest {

    @After
    public void tearDown() {
        StartDriver.removePrinters();
    }

    @Test
    public void openCashSendsTheDrawerPulseToTheUsbReceiptPrinter() throws Exception {
        // 插上一台 USB 小票打印机（接口0上有一个批量输出端点），应用已获授权
        UsbEndpoint out = new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbInterface intf = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        intf.setEndpoints(new Parcelable[]{out});
        UsbConfiguration configuration = new UsbConfiguration(1, "printer", 0, 50);
        configuration.setInterfaces(new Parcelable[]{intf});
        // Vendor id 0x0483, product id 0x5720 and the device path are repeated in usbInfo below,
        // which ties the saved setting to this device.
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0483, 0x5720, 0, 0, 0,
                "POS", "Receipt Printer", "1.0", new UsbConfiguration[]{configuration}, "1",
                false, false, false, false, false).build(new IUsbSerialReader.Default());
        UsbManager usbManager = (UsbManager) PosApplication.getInstance().getSystemService(Context.USB_SERVICE);
        // The true argument marks the device as permitted, so opening it needs no permission
        // prompt.
        shadowOf(usbManager).addOrUpdateUsbDevice(device, true);

        // 设置里登记的 USB 小票打印机（协议0），登录后由 PrinterRegistry 注册到 PrintService
        SdkUsbInfo usbInfo = new SdkUsbInfo();
        usbInfo.setType(1);
        usbInfo.setProtocolType(0);
        usbInfo.setVendorId(0x0483);
        usbInfo.setProductId(0x5720);
        usbInfo.setDeviceName("/dev/bus/usb/001/002");
        // registerPrinters takes the printers to register from this global list, so the list is
        // filled first.
        GlobalState.usbInfos = new ArrayList<>(Collections.singletonList(usbInfo));
        PrinterRegistry.registerPrinters();

        // 备用金对话框上的“开钱箱”
        RevolvingDialog.newInstance().openCash();

        // If more than one UsbReceiptPrinter were registered, the loop would keep the last one.
        UsbReceiptPrinter printer = null;
        for (PrinterDriver driver : PrintService.getInstance().getPrinters()) {
            if (driver instanceof UsbReceiptPrinter) {
                printer = (UsbReceiptPrinter) driver;
            }
        }
        assertNotNull(printer);
        UsbDeviceConnection connection = null;
        long end = System.currentTimeMillis() + 10000;
        // The private usbConnection field is read by reflection until the driver has opened the
        // device. Opening may lag behind openCash, so this waits up to 10 s, and the same deadline
        // also bounds the data wait below.
        while ((connection = ReflectionHelpers.getField(printer, "usbConnection")) == null
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertNotNull(connection);
        InputStream usbOut = shadowOf(connection).getOutgoingDataStream();
        // Waits until at least the five bytes of the drawer pulse are buffered, then reads exactly
        // what is available; a shorter or longer stream fails the comparison.
        while (usbOut.available() < 5 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        byte[] sent = new byte[usbOut.available()];
        new DataInputStream(usbOut).readFully(sent);
        assertArrayEquals(new byte[]{27, 112, 0, 127, -1}, sent);
    }
}
